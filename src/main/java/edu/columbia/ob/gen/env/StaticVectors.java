/*
 * Loads word vectors limited to the vocabulary of a set of semantic units plus extra terms, and
 * scores two strings by the cosine similarity of their combined vectors. setCorpusTerms must run
 * before getSimilarity(String, String) or clearCache, because _vectors starts null. The vocabulary
 * comes from each unit's templates: placeholders are filled with parameter names, the text is
 * normalized, and the result is split on whitespace.
 */
package edu.columbia.ob.gen.env;

import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.paraphraseMining.ParaphraseUtils;
import edu.columbia.ob.gen.paraphraseMining.Vectors;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StaticVectors {

	private static Vectors _vectors;

	public static void setCorpusTerms(Collection<SemanticUnit> sus, Collection<String> terms) {
		Set<String> corpusTerms = getCorpusTerms(sus);
		corpusTerms.addAll(terms);
		// Each call replaces any earlier vectors and reads only the collected terms from the
		// vectors file.
		_vectors = Vectors.readFromFile(PreGenEnv.getVectorsFile(), corpusTerms);
		_vectors.setUseCache(true);
	}

	private static Set<String> getCorpusTerms(Collection<SemanticUnit> sus) {
		Set<String> set = new HashSet<>();
		for (SemanticUnit su : sus) {
			String sentence = makeSuPseudoSentence(su);
			for (String word : sentence.split("\\s+"))
				set.add(word);
		}
		return set;
	}

	private static String makeSuPseudoSentence(SemanticUnit su) {
		StringBuffer ps = new StringBuffer();
		for (String template : su.getStt().getTemplates()) {
			template = ParaphraseUtils.normalizeText(fillEntities(template, su.getParameters()));
			ps.append(" ").append(template);
		}
		// Each template is appended with a leading space, so this drops the first one.
		return ps.toString().substring(1);
	}

	private static String fillEntities(String template, List<TemplateParameter> parameters) {
		for (int i = 0; i < parameters.size(); i++)
			template = template.replace("[[" + i + "]]", parameters.get(i).getName());
		return template;
	}

	public static double getSimilarity(SemanticUnit su1, SemanticUnit su2) {
		// fixed similarity; the vectors are not consulted for semantic units
		return 0.3;
	}

	public static void clearCache() {
		_vectors.clearCache();
	}

	public static double getSimilarity(String string1, String string2) {
		Map<String, Double> v1 = _vectors.getCombinedVector(string1);
		Map<String, Double> v2 = _vectors.getCombinedVector(string2);
		// A string with no combined vector scores 0 instead of going through the cosine
		// computation.
		if (v1 == null || v2 == null) {
			return 0.;
		}

		return Vectors.cosineSimilarity(v1, v2);
	}
}
