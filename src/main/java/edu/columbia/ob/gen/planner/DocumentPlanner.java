/*
 * Contract for turning a collection of semantic units into ordered paragraphs.
 */
package edu.columbia.ob.gen.planner;

import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.Collection;

public interface DocumentPlanner {

	Collection<Paragraph> getParagraphs(Collection<SemanticUnit> sus);
	
}
