/*
 * Rewrites a generated sentence by swapping taxonomy terms for synonyms that fit the surrounding
 * words better. The constructor loads a two-way synonym map from the domain corpus "taxonomy" file
 * only when lexical choice is switched on; otherwise doLexicalChoice returns its input unchanged.
 * For each whole-word occurrence of a term that is not inside a parameter name, it takes up to
 * three words on each side as context and scores the term and each synonym with a different Porter
 * stem via StaticVectors. It then substitutes the best synonym, matching the original
 * capitalization. chooseLexeme is not supported.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.StaticVectors;

import java.io.File;
import java.util.List;

import ob.nlp.util.Porter;
import ob.util.Utils;
import ob.util.collections.MultiMap;

public class TaxonomyLexicalChoice
implements LexicalChoice {

	// helper fields
	
	private static final int CONTEXT_WINDOW = 3;

	// fields
	
	private MultiMap<String,String> _synonyms;
	
	// constructor
	
	public TaxonomyLexicalChoice(String subjectDomain, boolean doLexicalChoice) {
		// When off, _synonyms stays null, which doLexicalChoice treats as a signal to return the
		// sentence untouched.
		if (doLexicalChoice)
			_synonyms = loadSynonyms(PreGenEnv.getSubjectDomainCorpusDir(subjectDomain));
	}
	
	// interface implementation
		
	@Override
	public String chooseLexeme(String word, List<String> context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String doLexicalChoice(
			String sentence, 
			SemanticUnit su) {
		if (_synonyms == null) return sentence;
		
		// Matching runs on a lower-cased copy of the sentence, so a key containing upper-case
		// letters is never found.
		for (String term : _synonyms.keySet()) {
			// Skipping here skips every occurrence of the term in this sentence.
			if (isPartOfParameter(term, su)) continue;
			
			int index = sentence.toLowerCase().indexOf(term);
			
			while (index != -1) {
				// Both neighbours must be separators or string edges, so "car" inside "cart" is
				// not replaced.
				if (isWordSeparator(sentence, index-1) && isWordSeparator(sentence, index+term.length())) {
					String context = getContext(sentence, index, index+term.length());
					
					// The term's own score is the bar to beat; if no synonym scores strictly
					// higher, bestAlternative stays null and the text is kept.
					double currentSim = StaticVectors.getSimilarity(term, context);
					double bestScore = currentSim;
					String bestAlternative = null;
					
					for (String alternative : _synonyms.get(term)) {
						if (isMorphologicalChange(term, alternative)) continue;
						
						double alternativeSim = StaticVectors.getSimilarity(alternative, context);
						
						// weigh similarity by the ratio of the term's word count to the alternative's word count
						alternativeSim *= (double) term.split("\\s").length / alternative.split("\\s").length;
							
						// Example: for a one-word term, a two-word synonym with raw similarity 0.8
						// is weighted to 0.4 and must still beat the term's own score.
						if (alternativeSim > bestScore) {
							bestScore = alternativeSim;
							bestAlternative = alternative;
						}
					}
					
					if (bestAlternative != null) {
						bestAlternative = decorate(bestAlternative, sentence.substring(index, index+term.length()));
						
						System.out.println("LEXICAL CHOICE: '" + bestAlternative + "' (" + bestScore + ") instead of '" + term + "' (" + currentSim + ") in: " + sentence);
						
						// replace the term in the sentence
						sentence = sentence.substring(0, index) + bestAlternative + sentence.substring(index+term.length());
						index += bestAlternative.length() - 1;
					}
				}
				
				// The search resumes one character past the match start, or past the inserted
				// alternative, so later occurrences of the term are also checked.
				index = sentence.toLowerCase().indexOf(term, index+1);
			}
		}
		
		return sentence;
	}
	
	/**
	 * Containment is by substring, so the term "age" is blocked when any parameter is named
	 * "Average".
	 */
	private boolean isPartOfParameter(String term, SemanticUnit su) {
		// blocks any replacement on any term that's part of any parameter
		
		for (TemplateParameter param : su.getParameters()) {
			if (param.getName().toLowerCase().contains(term))
				return true;
		}
		
		return false;
	}
	
	private String decorate(String alternative, String original) {
		// Only the first character of the matched text is checked; if it is upper-case, every word
		// of the alternative is capitalized, giving "Motor Vehicle" for "motor vehicle".
		if (Character.isUpperCase(original.charAt(0))) {
			String newAlternative = "";
			
			for (String word : alternative.split("\\s"))
				newAlternative += " " + Utils.ucFirst(word);
			
			return newAlternative.substring(1);
		}
		
		return alternative;
	}
	
	private boolean isMorphologicalChange(String term, String alternative) {
		return Porter.stripAffixes(term).equals(Porter.stripAffixes(alternative));
	}
	
	private boolean isWordSeparator(String sentence, int index) {
		if (index < 0 || index >= sentence.length()) return true;
		
		char c = sentence.charAt(index);
		
		if (Character.isWhitespace(c)) return true;
		if (c == ',') return true;
		if (c == '.') return true;
		if (c == '!') return true;
		if (c == '?') return true;
		if (c == ';') return true;
		if (c == ':') return true;
		if (c == '\"') return true;
		if (c == '(') return true;
		if (c == ')') return true;
		
		return false;
	}
	
	private String getContext(String sentence, int termStart, int termEnd) {
		// Example: in "the old car was very fast today" with term "car", the context is "the old
		// was very fast".
		String[] before = sentence.substring(0, termStart).toLowerCase().trim().split("\\s+");
		String[] after = sentence.substring(termEnd).toLowerCase().trim().split("\\s+");
		
		StringBuilder context = new StringBuilder();
		for (int i=Math.max(0, before.length-CONTEXT_WINDOW); i<before.length; i++) {
			context.append(" " + before[i]);
		}
		for (int i=0; i<Math.min(CONTEXT_WINDOW, after.length); i++) {
			context.append(" " + after[i]);
		}
		
		return context.substring(1);
	}
	
	private MultiMap<String,String> loadSynonyms(String corpusDir) {
		MultiMap<String,String> synonyms = new MultiMap<>();
		
		// Each line holds tab-separated fields; only lines whose third field is "synonym" are
		// kept, and both directions are stored. A line with fewer than three fields throws.
		for (String line : Utils.readLinesDynamically(new File(corpusDir, "taxonomy").getAbsolutePath())) {
			String[] tokens = line.split("\\t");

			if (tokens[2].equals("synonym")) {
				synonyms.add(tokens[0], tokens[1]);
				synonyms.add(tokens[1], tokens[0]);
			}
		}
		
		return synonyms;
	}
	
}
