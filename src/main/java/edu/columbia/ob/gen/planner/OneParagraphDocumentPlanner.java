/*
 * Puts every unit into a single paragraph in the input's iteration order, with no reordering. The
 * units are copied into a new list, so later changes to the input collection do not reach the
 * paragraph.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.ParagraphImpl;
import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.ArrayList;
import java.util.Collection;

public class OneParagraphDocumentPlanner implements DocumentPlanner {

	@Override
	public Collection<Paragraph> getParagraphs(Collection<SemanticUnit> sus) {
		Collection<Paragraph> paragraphs = new ArrayList<Paragraph>();
		paragraphs.add(new ParagraphImpl(new ArrayList<SemanticUnit>(sus)));
		return paragraphs;
	}

}
