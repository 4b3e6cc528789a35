/*
 * Contract for rewording single words or whole template text for a semantic unit.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.List;

public interface LexicalChoice {
	public String chooseLexeme(String word, List<String> context);

	public String doLexicalChoice(String sentence, SemanticUnit su);
}
