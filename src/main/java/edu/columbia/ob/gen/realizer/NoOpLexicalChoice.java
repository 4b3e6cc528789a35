/*
 * Lexical choice that changes nothing: both methods return their input, so templates keep their
 * own wording.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.SemanticUnit;

import java.util.List;

public class NoOpLexicalChoice implements LexicalChoice {
	@Override
	public String chooseLexeme(String word, List<String> context) {
		return word;
	}

	@Override
	public String doLexicalChoice(String sentence, SemanticUnit su) {
		return sentence;
	}
}
