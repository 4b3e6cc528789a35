/*
 * Picks a template for each semantic unit by scoring candidates against the previously realized
 * sentence with three corpus-based rankers, then combining their rankings by vote. The constructor
 * loads a sentence-length model, a part-of-speech pair model and a word-pair model from the
 * subject domain's corpus directory. For the first unit, a relevant template is drawn at random.
 * After that, each ranker sorts the relevant templates by ascending score, each position earns
 * more votes the higher it ranks, and the template with the most votes across all rankers wins.
 * getWords provides the tokenisation that every ranker shares.
 */
package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.util.PosTagging;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import ob.util.Counts;
import ob.util.Utils;
import ob.util.collections.Map3;

public class LanguageModelTemplateRealizer extends AbstractTemplateRealizer {
	private String _subjectDomain;
	private boolean _useParaphrases;
	/**
	 * Scorers in the order length, part-of-speech, word; each contributes one ranking to the vote
	 * in chooseTemplate.
	 */
	private List<TemplateRanker> _rankers = new ArrayList<TemplateRanker>();
	

	public LanguageModelTemplateRealizer(String subjectDomain, LexicalChoice lexicalChoice, boolean useParaphrases, boolean useDiscourseModel) {
		super(lexicalChoice, useDiscourseModel);
		_subjectDomain = subjectDomain;
		_useParaphrases = useParaphrases;
		// All three models are loaded here, once per realizer. A line with too few tab fields, or
		// with a non-numeric value, makes the parse throw during construction.
		_rankers.add(loadLengthModel(new File(PreGenEnv.getSubjectDomainCorpusDir(_subjectDomain), "realization_model_length")));
		_rankers.add(loadPosNgramModel(new File(PreGenEnv.getSubjectDomainCorpusDir(_subjectDomain), "realization_model_pos_ngram"), new File(PreGenEnv.getSubjectDomainCorpusDir(subjectDomain), "realization_model_pos_ngram_normalizer")));
		_rankers.add(loadNgramModel(new File(PreGenEnv.getSubjectDomainCorpusDir(_subjectDomain), "realization_model_word"), new File(PreGenEnv.getSubjectDomainCorpusDir(subjectDomain), "realization_model_word_normalizer")));
	}
	
	/**
	 * Returns null when no ranker yields any template, and the base realize method treats that
	 * unit as skipped.
	 */
	@Override
	protected String chooseTemplate(SemanticUnit su, List<String> previousSentences) {
		// With no previous sentence the rankers have nothing to compare against, so the first
		// template is drawn at random, without the paraphrase filtering that rankTemplates
		// applies.
		if (previousSentences.isEmpty()) {
			return chooseFirstTemplate(su.getRelevantTemplates());
		}
		String lastSentence = previousSentences.get(previousSentences.size()-1);
		List<List<String>> ranks = new ArrayList<List<String>>();
		for (TemplateRanker ranker : _rankers) {
			ranks.add(rankTemplates(su, lastSentence, ranker));
		}
		//TODO: STRATEGY: Currently we combine by selecting the template ranked highest most often, but we might want to weight the rankers somehow
		Counts<String> rankCounts = new Counts<String>();
		// Position i in a list earns i+1 votes, so with three templates per list the last,
		// highest-scoring one earns 3. A template placed last by two rankers and in the middle by
		// the third collects 3+3+2 = 8.
		for (List<String> rankerRanks : ranks) {
			for (int i=0; i<rankerRanks.size(); i++) {
				for (int j=0; j<i+1; j++) {
					rankCounts.add(rankerRanks.get(i)); //ranks are sorted by ascending score, so higher i-values are added more often
				}
			}
		}
		// The strict greater-than keeps the template met first among equal counts. Because
		// bestCount starts at 0, any counted template replaces the initial null.
		String bestTemplate = null;
		int bestCount = 0;
		for (String template : rankCounts) {
			if (rankCounts.getCount(template) > bestCount) {
				bestCount = rankCounts.getCount(template);
				bestTemplate = template;
			}
		}
		return bestTemplate;
    }

	/**
	 * Uniform random pick. The list must not be empty, since Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	private String chooseFirstTemplate(List<String> templates) {
		return templates.get(new Random().nextInt(templates.size()));  //TODO: choose between high frequency and low frequency
	}

	/**
	 * Builds a ranking with the lowest score first. Templates are map keys, so identical template
	 * strings collapse into one entry.
	 */
	private List<String> rankTemplates(SemanticUnit su, String lastSentence, TemplateRanker ranker) {
		Map<String, Double> scores = new HashMap<String, Double>();
		List<String> relevant = su.getRelevantTemplates();
		for (String template : relevant) {
			// With paraphrases disabled, paraphrase templates are dropped unless the unit has only
			// one relevant template, so a unit never loses its only option.
			if (!_useParaphrases && relevant.size() > 1 && RealizerUtils.isParaphraseTemplate(template)) continue;
			Double score = ranker.scoreTemplate(lastSentence, template, su.getParameters());
			score = adjustHeuristically(score, template);
			scores.put(template, score);
		}
	    // The comparator takes the sign of the score difference rather than casting the difference
	    // itself, which would truncate a gap such as 0.2 to 0 and treat the two templates as
	    // equal.
	    List<String> rankedTemplates = new ArrayList<String>(scores.keySet());
	    Collections.sort(rankedTemplates, new Comparator<String>() {
			@Override
            public int compare(String o1, String o2) {
	             return (int) Math.signum(scores.get(o1) - scores.get(o2)); 
            } 
	    });
	    return rankedTemplates;
    }
	
	/**
	 * For paraphrase templates the ranker's score is replaced by 1.5 raised to the cube root of (8
	 * − word count), which favours short paraphrases. For example, 7 words give 1.5^1 = 1.5, 8
	 * words give 1.0, and 16 words give 1.5^−2 ≈ 0.44. Math.cbrt accepts negatives, so long
	 * templates get values below 1 instead of NaN. Other templates keep their score.
	 */
	private Double adjustHeuristically(Double score, String template) {
		if (RealizerUtils.isParaphraseTemplate(template)) {
			double lengthScore = Math.cbrt(8 - template.split("\\s").length);
			score = Math.pow(1.5, lengthScore); //TODO: Make better, make configurable, make separate possibility instead of just as voting
		}
	    return score;
    }
	
	

	/**
	 * Each model line holds two tab-separated words and a pair frequency. Each normalizer line
	 * holds one word and its frequency, which NgramModel.scoreTemplate divides by.
	 */
	private NgramModel loadNgramModel(File modelFile, File normalizerFile) {
		NgramModel model = new NgramModel();
		for (String line : Utils.readLinesDynamically(modelFile.getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			model.add(tokens[0], tokens[1], Double.parseDouble(tokens[2]));
		}
		for (String line : Utils.readLinesDynamically(normalizerFile.getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			model.addNormalizer(tokens[0], Double.parseDouble(tokens[1]));
		}
		return model;
    }
	
	/**
	 * Same file layout as loadNgramModel, but the grams are part-of-speech pairs such as "A_B",
	 * built as in PosNgramModel.scoreTemplate.
	 */
	private PosNgramModel loadPosNgramModel(File modelFile, File normalizerFile) {
		PosNgramModel model = new PosNgramModel();
		for (String line : Utils.readLinesDynamically(modelFile.getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			model.add(tokens[0], tokens[1], Double.parseDouble(tokens[2]));
		}
		for (String line : Utils.readLinesDynamically(normalizerFile.getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			model.addNormalizer(tokens[0], Double.parseDouble(tokens[1]));
		}
		return model;
	}

	/**
	 * Each line maps a previous-sentence length in words to the target length that
	 * LengthModel.scoreTemplate compares templates against. A repeated length keeps its last
	 * value.
	 */
	private LengthModel loadLengthModel(File modelFile) {
		LengthModel model = new LengthModel();
		for (String line : Utils.readLinesDynamically(modelFile.getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			model.add(Integer.parseInt(tokens[0]), Double.parseDouble(tokens[1]));
		}
		return model;
    }
	
	/**
	 * Scores a template by how close its word count, with placeholders filled in, comes to the
	 * target length stored for the previous sentence's word count.
	 */
	private  static class LengthModel implements TemplateRanker {
		private SortedMap<Integer, Double> _map = new TreeMap<Integer, Double>();
		
		public void add(int currentLength, double nextAvgLength) {
			_map.put(currentLength, nextAvgLength);
		}
 
		@Override
        public Double scoreTemplate(String lastSentence, String template, List<TemplateParameter> parameters) {
			List<String> sentenceWords = getWords(lastSentence, parameters);
			List<String> templateWords = getWords(template, parameters);
			Double nextAvg = null;
			
			//Locate nearest nextAvg available in corpus map by hill climb (corpus probably doesn't contain all lengths! (this may not be correct strategy)
			// The search starts within the model's lengths, so it ends at the nearest one. The map
			// must not be empty.
			int length = Math.max(_map.firstKey(), Math.min(_map.lastKey(), sentenceWords.size()));
			nextAvg = _map.get(length);
			// A length that falls between stored keys is resolved by stepping up to the next
			// stored length, or down for sentences over 50 words. Clamping to the first and last
			// keys guarantees that a stored key is reached in either direction.
			while (nextAvg == null) {
				if (sentenceWords.size() > 50) {
					length--; //hill climb down    (default: above average; perhaps should be randomly 50/50 or something)
				} else {
					length++; //hill climb up
				}
				nextAvg = _map.get(length);
			}
			
			//Calculate local average
			double total = 1;
			// Smooths the target by averaging it with stored values up to 3 lengths on either
			// side. For example, stored values 4→8, 5→10, 6→12 and 7→14 with length 5 give
			// (10+12+14+8)/4 = 11. A 9-word template then scores 1/|9−11| = 0.5, and templates
			// closer to 11 words score higher.
			for (int i=1; i<4; i++) {
				Double nextAvgPlus = _map.get(length+i);
				if (nextAvgPlus != null) {
					nextAvg += nextAvgPlus;
					total++;
				}
				Double nextAvgMinus = _map.get(length-i);
				if (nextAvgMinus != null) {
					nextAvg += nextAvgMinus;
					total++;
				}
			}
			nextAvg = nextAvg / total;
			
			/** Score based on how close in absolute terms to average **/
			return (1.0 / Math.abs(templateWords.size() - nextAvg));
        }
	}
	
	/**
	 * Scores by word co-occurrence between the previous sentence and the template. Each pair's
	 * stored frequency is divided by both words' normalizer values, and the sum is averaged over
	 * all pairs.
	 */
	private static class NgramModel implements TemplateRanker {
		private Map3<String, String, Double> _map = new Map3<String, String, Double>();
		private Map<String, Double> _normalizerMap = new HashMap<String, Double>();
		
		public void add(String gram1, String gram2, double frequency) {
			_map.add(gram1, gram2, frequency);
		}

		public void addNormalizer(String gram, double frequency) {
			_normalizerMap.put(gram, frequency);
		}
		
		@Override
        public Double scoreTemplate(String lastSentence, String template, List<TemplateParameter> parameters) {
	        List<String> sentenceWords = getWords(lastSentence, null);
	        List<String> templateWords = getWords(template, parameters);
	        double score = 0;
	        double normalizer = 0;
	        // Pairs missing any of the three values add nothing but still count in the
	        // denominator, so unknown words lower the average. For example, 2 sentence words × 3
	        // template words = 6 pairs; if one pair has frequency 4 with normalizers 2 and 1, it
	        // adds 2, giving 2/6 ≈ 0.33.
	        for (String word1 : sentenceWords) {
	        	for (String word2 : templateWords) {
	        		Double ngramScore = _map.get(word1, word2);
	        		Double word1Score = _normalizerMap.get(word1);
	        		Double word2Score = _normalizerMap.get(word2);
	        		if (ngramScore != null && word1Score != null && word2Score != null) {  // There are actually quite a few sentences for which we don't have scores... (smoothing?)
		        		ngramScore = ngramScore / word1Score;
		        		ngramScore = ngramScore / word2Score;
		    	        score += ngramScore;
	        		}
	    	        normalizer++;   //Should be quicker ways of doing this, and what about language models that assign a small score to all terms?
	        	}
	        }
	        return score / normalizer;
        }
	}

	/**
	 * Same scoring as NgramModel, but over adjacent part-of-speech tag pairs instead of words,
	 * with placeholders filled in for both texts.
	 */
	private static class PosNgramModel implements TemplateRanker {
		private Map3<String, String, Double> _map = new Map3<String, String, Double>();
		private Map<String, Double> _normalizerMap = new HashMap<String, Double>();
		
		public void add(String gram1, String gram2, double frequency) {
			_map.add(gram1, gram2, frequency);
		}
 
		public void addNormalizer(String gram, double frequency) {
			_normalizerMap.put(gram, frequency);
		}
		
		@Override
        public Double scoreTemplate(String lastSentence, String template, List<TemplateParameter> parameters) {
	        List<String> sentenceWords = getWords(lastSentence, parameters);
	        List<String> templateWords = getWords(template, parameters);
	        String[] sentencePos = PosTagging.getPos(sentenceWords.toArray(new String[sentenceWords.size()]));
	        String[] templatePos = PosTagging.getPos(templateWords.toArray(new String[templateWords.size()]));
	        double score = 0;
	        double normalizer = 0;
	        // The loops start at 1 so that each gram joins a tag with its predecessor: tags A, B,
	        // C give "A_B" and "B_C", and a one-word text gives no grams.
	        for (int i=1; i<sentencePos.length; i++) {
	        	String pos1 = sentencePos[i-1] + "_" + sentencePos[i];
	        	for (int j=1; j<templatePos.length; j++) {
	        		String pos2 = templatePos[j-1] + "_" + templatePos[j];
		        	Double ngramScore = _map.get(pos1, pos2);
		        	Double word1Score = _normalizerMap.get(pos1);
		        	Double word2Score = _normalizerMap.get(pos2);
	        		if (ngramScore != null && word1Score != null && word2Score != null) {  // There are actually quite a few sentences for which we don't have scores... (smoothing?)
		        		ngramScore = ngramScore / word1Score;
		        		ngramScore = ngramScore / word2Score;
		    	        score += ngramScore;
	        		}
	    	        normalizer++;   //Should be quicker ways of doing this, and what about language models that assign a small score to all terms?
	        	}
	        	
	        }
	        return score / normalizer;
        }
	}
	
	/**
	 * Higher values mean better templates, since rankTemplates sorts ascending and the last
	 * positions earn the most votes.
	 */
	private interface TemplateRanker {
		Double scoreTemplate(String lastSentence, String template, List<TemplateParameter> parameters);
	}
	
	/**
	 * Fills each "[[n]]" with the name of parameter n, splits on whitespace, strips a trailing
	 * "'s", and removes characters other than letters, digits, hyphen and underscore. It then
	 * lowercases and drops empty tokens. For example, "[[0]]'s price rose." with parameter 0 named
	 * "Alpha" gives alpha, price, rose. parameters may be null only when the text contains no
	 * "[[".
	 */
	private static List<String> getWords(String sentence, List<TemplateParameter> parameters) {
		List<String> words = new ArrayList<String>();
		while(sentence.contains("[[")) {   //Replace parameters in template with actual parameter
			sentence = sentence.substring(0, sentence.indexOf("[[")) + parameters.get(Integer.parseInt(sentence.substring(sentence.indexOf("[[")+2, sentence.indexOf("]]")))).getName() + sentence.substring(sentence.indexOf("]]")+2);
		}

		for (String token : sentence.split("\\s+")) {
			if (token.endsWith("'s")) {    //Strip trailing 's
				token = token.substring(0, token.length()-2);
			}
			token = token.replaceAll("[^A-Za-z0-9\\-\\_]", ""); //Remove punctation
			if (!token.trim().isEmpty()) {
				words.add(token.toLowerCase());
			}
		}
		return words;
	}
}
