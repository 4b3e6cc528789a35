/*
 * Realizer that picks each unit's template uniformly at random from its template set, ignoring
 * previous sentences, with discourse markers enabled.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.List;
import java.util.Random;

public class RandomTemplateRealizer extends AbstractTemplateRealizer {

	public RandomTemplateRealizer(LexicalChoice lexicalChoice) {
		super(lexicalChoice, true);
	}
	
	@Override
    protected String chooseTemplate(SemanticUnit su, List<String> previousSentences) {
		int templateIndex = new Random().nextInt(su.getStt().getTemplates().size());
	    return su.getStt().getTemplates().get(templateIndex);
    }
}
