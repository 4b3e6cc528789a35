/*
 * Holds sparse feature vectors for single terms, read from a tab-separated file, and derives
 * vectors for whole sentences from them. getCombinedVector splits a sentence on whitespace and
 * looks up each token. For unknown compounds it falls back to splitting on underscores or hyphens
 * and combining the parts. It then combines the token vectors as a per-feature geometric mean of
 * values shifted by _missingValue. The resulting maps feed the cosine and Euclidean measures, and
 * can be memoized in _combinedCache, keyed by the sentence string.
 */
package edu.columbia.ob.gen.paraphraseMining;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ob.util.StopWatch;
import ob.util.Utils;

public class Vectors {

	/**
	 * readFromFile keeps only scores strictly greater than this.
	 */
	private static final Double DEFAULT_MINIMUM_SCORE = 1.0;
	/**
	 * Added to every token feature value, and used on its own where a token lacks the feature, so
	 * a missing feature multiplies the product by this value.
	 */
	private static final Double DEFAULT_MISSING_VALUE = 1.0;

	private boolean _useCache = true;
	private double _missingValue = DEFAULT_MISSING_VALUE;
	/**
	 * Maps each term to its feature-to-score map; terms whose scores were all filtered out are
	 * absent.
	 */
	private Map<String,Map<String,Double>> _map = new HashMap<String,Map<String,Double>>();
	/**
	 * Keyed by sentence; null results are stored too, so they are not recomputed.
	 */
	private Map<String,Map<String, Double>> _combinedCache = new HashMap<String, Map<String, Double>>();

	public static Vectors readFromFile(String vectorFile) {
		return readFromFile(vectorFile, null);
	}

	public static Vectors readFromFile(String vectorFile, Set<String> termsInCorpus) {
		return readFromFile(vectorFile, termsInCorpus, DEFAULT_MINIMUM_SCORE);
	}

	/**
	 * A null termsInCorpus loads every term. Each line is a term followed by tab-separated
	 * feature:score entries. The progress line prints before the count is incremented, so it
	 * reports the totals before the current line.
	 */
	public static Vectors readFromFile(String vectorFile, Set<String> termsInCorpus, Double minimumScore) {
		if (termsInCorpus != null) {
			System.out.println("terms in corpus: " + termsInCorpus.size());
		}
		Vectors vectors = new Vectors();
		int c = 0;
		int d = 0;
		StopWatch sw = new StopWatch();
		for (String line : Utils.readLinesDynamically(vectorFile)) {
			if (c % 10000 == 0) {
				System.out.println("read " + d + " out of " + c + " vectors  --  " + Utils.usedMemory() + "  --  " + sw.getTimeElapsedPretty());
			}
			c++;
			String[] tokens = line.split("\\t");
			String term = tokens[0];
			if (termsInCorpus == null || termsInCorpus.contains(term)) {
				d++;
				Map<String, Double> vector = new HashMap<String, Double>();
				for (int i = 1; i < tokens.length; i++) {
					String[] featureAndScore = tokens[i].split(":");
					Double score = Double.parseDouble(featureAndScore[1]);
					if (score > minimumScore) {
						vector.put(featureAndScore[0], score);
					}
				}
				if (!vector.isEmpty()) {
					vectors._map.put(term, vector);
				}
			}
		}
		return vectors;
	}

	public double cosineSimilarity(String sentence1, String sentence2) {
		Map<String, Double> vector1 = getCombinedVector(sentence1);
		Map<String, Double> vector2 = getCombinedVector(sentence2);

		if (vector1 == null) {
			System.out.println("null vector for sentence: " + sentence1);
			return 0;
		}
		if (vector2 == null) {
			System.out.println("null vector for sentence: " + sentence2);
			return 0;
		}

		return cosineSimilarity(vector1, vector2);
	}

	/**
	 * A zero norm on either side gives 0/0, which is NaN.
	 */
	public static double cosineSimilarity(Map<String, Double> vector1, Map<String, Double> vector2) {
		double numerator = dotProduct(vector1, vector2);
		double denominator = euclideanNorm(vector1) * euclideanNorm(vector2);
		return numerator / denominator;
	}

	private static double euclideanNorm(Map<String, Double> vector) {
		double norm = 0;
		for (Double value : vector.values()) {
			norm += Math.pow(value, 2);
		}
		norm = Math.sqrt(norm);
		return norm;
	}

	/**
	 * Sums only over features present in both maps.
	 */
	private static double dotProduct(Map<String, Double> vector1, Map<String, Double> vector2) {
		double dotProduct = 0;
		for (String feature : vector1.keySet()) {
			Double value2 = vector2.get(feature);
			if (value2 != null) {
				dotProduct += value2 * vector1.get(feature);
			}
		}
		return dotProduct;
	}

	public Map<String, Double> getCombinedVector(String sentence) {
		if (!_useCache) {
			return makeCombinedVector(sentence);
		}

		if (!_combinedCache.containsKey(sentence)) {
			Map<String, Double> vector = makeCombinedVector(sentence);
			_combinedCache.put(sentence, vector);
		}
		return _combinedCache.get(sentence);
	}

	/**
	 * With _missingValue 1, a token with f=3 and a token without f give (3+1)*1 = 4, and in a
	 * two-word sentence the root gives 4^(1/2) = 2. Returns null when no token has a vector.
	 */
	private Map<String, Double> makeCombinedVector(String sentence) {
		Map<String, Double> vector = null;

		Collection<Map<String, Double>> tokenVectors = getTokenVectors(sentence);
		Set<String> features = getAllFeatures(tokenVectors);

		// multiply the token vectors feature by feature
		for (Map<String, Double> tokenVector : tokenVectors) {
			if (vector == null) {
				vector = new HashMap<String, Double>();
				for (String feature : features) {
					double value = getValue(tokenVector, feature);
					vector.put(feature, value);
				}
			} else {
				for (String feature : features) {
					double value = getValue(tokenVector, feature);
					vector.put(feature, vector.get(feature)*value);
				}
			}
		}

		if (vector == null) {
			return null;
		}

		// take the n-th root, n being the number of words in the sentence
		double normalizer = 1.0 / sentence.split("[\\s_]").length;
		for (String feature : vector.keySet()) {
			vector.put(feature, Math.pow(vector.get(feature), normalizer));
		}

		return vector;
	}

	/**
	 * With a positive _missingValue, a feature missing from one token does not zero out the
	 * product.
	 */
	private Double getValue(Map<String, Double> vector, String feature) {
		return vector.containsKey(feature) ? vector.get(feature) + _missingValue : _missingValue;
	}

	private Set<String> getAllFeatures(Collection<Map<String, Double>> vectors) {
		Set<String> features = new HashSet<String>();
		for (Map<String, Double> vector : vectors) {
			features.addAll(vector.keySet());
		}
		return features;
	}

	private Collection<Map<String, Double>> getTokenVectors(String sentence) {
		Collection<Map<String, Double>> tokenVectors = new ArrayList<Map<String, Double>>();
		// Tokens with no vector are dropped without notice.
		for (String token : sentence.split("\\s+")) {
			Map<String, Double> tokenVector = getVector(token);
			if (tokenVector != null) {
				tokenVectors.add(tokenVector);
			}
		}
		return tokenVectors;
	}

	/**
	 * An unknown compound term falls back to the combined vector of its parts, split first on
	 * underscores and then on hyphens; this recursion goes through getCombinedVector and so uses
	 * the cache when it is on.
	 */
	public Map<String, Double> getVector(String term) {
		Map<String, Double> vector = _map.get(term);
		if (vector == null && term.contains("_")) {
			vector = getCombinedVector(term.replace("_", " "));
		}
		if (vector == null && term.contains("-")) {
			vector = getCombinedVector(term.replace("-", " "));
		}
		return vector;
	}

	public Double euclideanDistance(String sentence1, String sentence2) {
		Map<String, Double> vector1 = getCombinedVector(sentence1);
		Map<String, Double> vector2 = getCombinedVector(sentence2);
		return euclideanDistance(vector1, vector2);
	}

	/**
	 * Only the features of vector1 are visited, and a feature contributes only when both values
	 * are nonzero, so swapping the arguments can change the result.
	 */
	public static Double euclideanDistance(Map<String, Double> vector1, Map<String, Double> vector2) {
		double dist = 0;
		for (String feature : vector1.keySet()) {
			Double vector2Value = vector2.get(feature);
			if (vector2Value == null) {
				vector2Value = 0.0;
			}
			if (vector2Value != 0.0 && vector1.get(feature) != 0.0) {
				double featureDistance = (vector1.get(feature) - vector2Value);
				dist += Math.pow(featureDistance, 2);
			}
		}
		dist = Math.sqrt(dist);
		return dist;
	}

	/**
	 * The sentence vector is passed as the first argument, so its features are the ones visited.
	 */
	public double euclideanDistance(Map<String, Double> vector, String sentence) {
		Map<String, Double> sentenceVector = getCombinedVector(sentence);
		return euclideanDistance(sentenceVector, vector);
	}

	public void setUseCache(boolean useCache) {
		_useCache  = useCache;
	}

	public void setMissingValue(double missingValue) {
		_missingValue = missingValue;
	}

	/**
	 * Replaces the cache with an empty map; maps already returned are unaffected.
	 */
	public void clearCache() {
		_combinedCache = new HashMap<String, Map<String, Double>>();
	}

}
