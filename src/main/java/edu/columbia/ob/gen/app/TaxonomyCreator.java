/*
 * Builds a taxonomy file for a subject domain by scoring every pair of the domain's article titles
 * with a stored classifier. main reads the titles and makes one entry per unordered pair, holding
 * two feature-value lists: one with the pair in its stored order and one with the roles swapped.
 * The add*Features methods then stream the redirect, vector and link files under the wikipedia
 * directory. They append values to both lists in step with names appended to one shared feature
 * list, so the position in that list is what ties a value to its feature. Each direction is then
 * classified, and the pair is written as synonym, hypernym or nothing.
 */
package edu.columbia.ob.gen.app;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ob.core.CentralFactory;
import ob.core.Feature;
import ob.core.FeatureVector;
import ob.core.FeatureVectorImpl;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.ml.Learner;
import ob.ml.YNUtils;
import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.weka.WekaClassifier;
import ob.ml.classifier.weka.WekaClassifierFactory;
import ob.operators.CosineSimilarity;
import ob.operators.VectorCombination;
import ob.util.CharacterUtils;
import ob.util.Pair;
import ob.util.Utils;

public class TaxonomyCreator
{
	/**
	 * Resolved against the working directory, so the program must be started from the folder that
	 * holds models/.
	 */
	private static final String MODEL_FILE = "models/ontology.smo.model";
	/**
	 * Applies fix to article titles and to every key read from the wikipedia files alike, so
	 * turning it off for one input only would stop keys from matching.
	 */
	private static final boolean FIX = true;
	
	/**
	 * Expects the domain name and the wikipedia directory, then runs pair building, the three
	 * feature stages and classification in that order. The order matters because later stages rely
	 * on the concept set that readRedirects has grown.
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length != 2)
		{
			System.out.println("usage: TaxonomyCreator <domain_name> <wikipedia_dir>");
			System.exit(0);
		}
		
		String domainName = args[0];
		String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);
		List<String> selectedArticles = Utils.readLines(new File(corpusDir, "expanded_domain_articles").getAbsolutePath());
		File outfile = new File(corpusDir, "taxonomy");
		
		String wikipediaDir = args[1];

		List<String> features = new ArrayList<>();
		
		// Each progress line prints the heap in use, total minus free memory in bytes, grouped by
		// the default locale.
		System.out.println("class map  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		Map<Pair<String>, Pair<List<String>>> pairsMap = createPairsMap(selectedArticles);
		
		// The returned set is mutable on purpose: readRedirects adds redirect endpoints to it, so
		// the vectors and links read afterwards also cover redirect targets.
		Collection<String> conceptSet = makeConceptSet(pairsMap.keySet());
		
		System.out.println("vector/redirect features  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		addVectorAndRedirectFeatures(pairsMap, features, conceptSet, wikipediaDir);
		
		System.out.println("link features  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		addLinkFeatures(pairsMap, features, conceptSet, wikipediaDir);
		
		System.out.println("simple features  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		addSimpleFeatures(pairsMap, features);
		
		System.out.println("classifying...");
		Learner learner = WekaClassifierFactory.load(MODEL_FILE);
		
		// Built after all stages so the array holds every name, in the same order as each pair's
		// value lists.
		Feature[] featureArray = makeFeatureArray(features);

		PrintWriter pw = new PrintWriter(new FileWriter(outfile));
		
		// The LinkedHashMap makes output rows follow the order of the article list. With fewer
		// than two articles the map is empty and the file is left empty.
		for(Pair<String> pair : pairsMap.keySet())
		{
			boolean hypernym12 = predict(learner, featureArray, pairsMap.get(pair).getFirst());
			boolean hypernym21 = predict(learner, featureArray, pairsMap.get(pair).getSecond());
			
			// Both directions positive gives a synonym row; with one direction positive, the pair
			// is printed in the order of the direction that won.
			if(hypernym12 && hypernym21)
			{
				pw.println(pair.getFirst() + "\t" + pair.getSecond() + "\t" + "synonym");
			}
			else if(hypernym12)
			{
				pw.println(pair.getFirst() + "\t" + pair.getSecond() + "\t" + "hypernym");
			}
			else if(hypernym21)
			{
				pw.println(pair.getSecond() + "\t" + pair.getFirst() + "\t" + "hypernym");
			}
		}
		
		pw.close();
	}

	/**
	 * Checked before setFeatures, but nothing in this class assigns it.
	 */
	private static boolean _featuresSet = false; 
	/**
	 * Casts the learner to WekaClassifier, so the loaded model has to be one, and reports whether
	 * the predicted label counts as positive in YNUtils.
	 */
	private static boolean predict(Learner learner, Feature[] featureArray, List<String> featureValues)
	{
		DataPoint dp = makeDataPoint(featureArray, featureValues);
		
		if(!_featuresSet)
		{
			((WekaClassifier)learner).setFeatures(dp);
		}
		
		return YNUtils.isPositive(learner.predict(dp));
	}
	
	/**
	 * Nominal class attribute named "type" whose values come from YNUtils.
	 */
	private static final Feature CLASS_FEATURE = new StringFeature("type", YNUtils.getNominals());
	
	/**
	 * Pairs feature j with value j, so featureValues must hold at least as many entries as
	 * features. Each value is a string made by Double.toString, so parseDouble reads it back
	 * exactly. Every point gets class "N"; only the learner's prediction is used afterwards.
	 */
	private static DataPoint makeDataPoint(Feature[] features, List<String> featureValues)
	{
		DataPointImpl dp = new DataPointImpl();

		dp.setClassFeature(CLASS_FEATURE);
		dp.setClassValue(CentralFactory.getStringValue("N"));
		
		for(int j=0; j<features.length; j++)
		{
			dp.addValue(features[j], CentralFactory.getNumericValue(Double.parseDouble(featureValues.get(j))));
		}
		
		return dp;
	}
	
	private static Feature[] makeFeatureArray(List<String> features)
	{
		Feature[] featureArray = new Feature[features.size()];
		
		for(int i=0; i<features.size(); i++)
		{
			featureArray[i] = new NumericFeature(features.get(i));
		}
		
		return featureArray;
	}
	
	/**
	 * n titles yield n(n-1)/2 ordered pairs with i < j; 4 titles give 6 keys. Each key starts with
	 * two empty lists that the feature stages fill.
	 */
	private static Map<Pair<String>, Pair<List<String>>> createPairsMap(List<String> selectedArticles)
	{
		Map<Pair<String>, Pair<List<String>>> map = new LinkedHashMap<>();

		for(int i=0; i<selectedArticles.size()-1; i++)
		{
			// Prints the outer index as progress, starting a new line every 100 indices.
			System.out.print(i + " ");
			if(i%100 == 0)
			{
				System.out.println();
			}
			
			for(int j=i+1; j<selectedArticles.size(); j++)
			{
				String concept1 = selectedArticles.get(i);
				String concept2 = selectedArticles.get(j);
				
				if(FIX)
				{
					concept1 = fix(concept1);
					concept2 = fix(concept2);
				}
				
				Pair<List<String>> listPair = new Pair<>(new ArrayList<>(), new ArrayList<>());
				
				map.put(new Pair<>(concept1, concept2), listPair);
			}
		}
		
		System.out.println();

		return map;
	}
		
	private static Collection<String> makeConceptSet(Collection<Pair<String>> pairs)
	{
		Collection<String> set = new HashSet<>();

		for(Pair<String> pair : pairs)
		{
			set.add(pair.getFirst());
			set.add(pair.getSecond());
		}
		
		return set;
	}
	
	private static NumberFormat nf = NumberFormat.getIntegerInstance();
	
	private static String nf(long l)
	{
		return nf.format(l);
	}

	/**
	 * Appends four values per direction. Similarity and redirect-to-same are symmetric, so both
	 * lists get the same value; the two redirect flags are written in swapped order in the second
	 * list, so that there "1" means the pair's second title.
	 */
	private static void addVectorAndRedirectFeatures(Map<Pair<String>, Pair<List<String>>> map, Collection<String> features, Collection<String> conceptSet, String wikipediaDir)
	{
		features.add("cosine similarity");
		features.add("1 redirects to 2");
		features.add("2 redirects to 1");
		features.add("both redirect to same");

		// Redirects must be read before vectors, because readRedirects widens conceptSet and
		// readVectors then loads vectors for the added targets.
		Map<String,String> redirects = readRedirects(conceptSet, wikipediaDir);
		Map<String,FeatureVector> vectors = readVectors(conceptSet, wikipediaDir);
		
		for(Pair<String> pair : map.keySet())
		{
			double similarity = getSimilarity(pair, vectors, redirects);
			
			map.get(pair).getFirst().add(Double.toString(similarity));
			map.get(pair).getSecond().add(Double.toString(similarity));
			
			// 1.0 when the first title's redirect target equals the second title, else 0.0; a
			// missing redirect gives null, which equals nothing.
			double redirect12 = booleanToDouble(pair.getSecond().equals(redirects.get(pair.getFirst())));
			double redirect21 = booleanToDouble(pair.getFirst().equals(redirects.get(pair.getSecond())));

			map.get(pair).getFirst().add(Double.toString(redirect12));
			map.get(pair).getSecond().add(Double.toString(redirect21));
			
			map.get(pair).getFirst().add(Double.toString(redirect21));
			map.get(pair).getSecond().add(Double.toString(redirect12));
			
			// The null check keeps two titles that both lack a redirect from counting as
			// redirecting to the same page.
			double redirectToSame = booleanToDouble(
				redirects.get(pair.getSecond()) != null && redirects.get(pair.getSecond()).equals(redirects.get(pair.getFirst())));
			
			map.get(pair).getFirst().add(Double.toString(redirectToSame));
			map.get(pair).getSecond().add(Double.toString(redirectToSame));
		}
	}
	
	/**
	 * Adds five outgoing-link values per direction, then eight in total once the incoming-link
	 * values are appended. A link counts when the target appears among either the real or the name
	 * links of the source. The similarity and ratios use only real links.
	 */
	private static void addLinkFeatures(Map<Pair<String>, Pair<List<String>>> map, Collection<String> features, Collection<String> conceptSet, String wikipediaDir)
	{
		Pair<Map<String,Collection<String>>> links = readLinks(conceptSet, wikipediaDir);
		Map<String,Collection<String>> realLinks = links.getFirst();
		Map<String,Collection<String>> nameLinks = links.getSecond();
		
		features.add("1 links to 2");
		features.add("2 links to 1");
		
		features.add("outgoing link similarity");
		features.add("outgoing link ratio 1 to 2");
		features.add("outgoing link ratio 2 to 1");
		
		for(Pair<String> pair : map.keySet())
		{
			double link12 = booleanToDouble(
				(realLinks.containsKey(pair.getFirst()) && realLinks.get(pair.getFirst()).contains(pair.getSecond()))
					||
				(nameLinks.containsKey(pair.getFirst()) && nameLinks.get(pair.getFirst()).contains(pair.getSecond()))); 
			
			double link21 = booleanToDouble(
				(realLinks.containsKey(pair.getSecond()) && realLinks.get(pair.getSecond()).contains(pair.getFirst()))
					||
				(nameLinks.containsKey(pair.getSecond()) && nameLinks.get(pair.getSecond()).contains(pair.getFirst()))); 
			
			map.get(pair).getFirst().add(Double.toString(link12));
			map.get(pair).getSecond().add(Double.toString(link21));

			map.get(pair).getFirst().add(Double.toString(link21));
			map.get(pair).getSecond().add(Double.toString(link12));

			double outLinkSimilarity = getLinkSimilarity(realLinks.get(pair.getFirst()), realLinks.get(pair.getSecond()));
			map.get(pair).getFirst().add(Double.toString(outLinkSimilarity));
			map.get(pair).getSecond().add(Double.toString(outLinkSimilarity));
			
			double outLinkRatio12 = getLinkRatio(realLinks.get(pair.getFirst()), realLinks.get(pair.getSecond()));
			double outLinkRatio21 = getLinkRatio(realLinks.get(pair.getSecond()), realLinks.get(pair.getFirst()));
			map.get(pair).getFirst().add(Double.toString(outLinkRatio12));
			map.get(pair).getSecond().add(Double.toString(outLinkRatio21));

			map.get(pair).getFirst().add(Double.toString(outLinkRatio21));
			map.get(pair).getSecond().add(Double.toString(outLinkRatio12));
		}
		
		// Dropping these references lets the name-link map be garbage collected before the
		// reversed map is built, which keeps peak memory lower.
		nameLinks = null;
		links = null;

		System.out.println("making reverse link map  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		// The reversed map is keyed by link target and holds the concepts that link to it. Since
		// readLinks kept only sources in the concept set, incoming links count only links from
		// concept pages.
		Map<String,Collection<String>> reversedRealLinks = makeReversedLinks(realLinks);
		realLinks = null;
		System.out.println("done with reverse link map  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));

		features.add("incoming link similarity");
		features.add("incoming link ratio 1 to 2");
		features.add("incoming link ratio 2 to 1");
		
		for(Pair<String> pair : map.keySet())
		{
			double inLinkSimilarity = getLinkSimilarity(reversedRealLinks.get(pair.getFirst()), reversedRealLinks.get(pair.getSecond()));
			map.get(pair).getFirst().add(Double.toString(inLinkSimilarity));
			map.get(pair).getSecond().add(Double.toString(inLinkSimilarity));
			
			double inLinkRatio12 = getLinkRatio(reversedRealLinks.get(pair.getFirst()), reversedRealLinks.get(pair.getSecond()));
			double inLinkRatio21 = getLinkRatio(reversedRealLinks.get(pair.getSecond()), reversedRealLinks.get(pair.getFirst()));
			map.get(pair).getFirst().add(Double.toString(inLinkRatio12));
			map.get(pair).getSecond().add(Double.toString(inLinkRatio21));

			map.get(pair).getFirst().add(Double.toString(inLinkRatio21));
			map.get(pair).getSecond().add(Double.toString(inLinkRatio12));
		}
	}

	/**
	 * Both values are symmetric, so each direction receives the same numbers.
	 */
	private static void addSimpleFeatures(Map<Pair<String>, Pair<List<String>>> map, Collection<String> features)
	{
		features.add("word count difference");
		features.add("word overlap");
		
		for(Pair<String> pair : map.keySet())
		{
			double wordNumDifference = getWordNumDifference(pair);
			map.get(pair).getFirst().add(Double.toString(wordNumDifference));
			map.get(pair).getSecond().add(Double.toString(wordNumDifference));
			
			double wordOverlap = getWordOverlap(pair);
			map.get(pair).getFirst().add(Double.toString(wordOverlap));
			map.get(pair).getSecond().add(Double.toString(wordOverlap));
		}
	}
	
	/**
	 * Counts every pair of equal tokens, repeats included: "new york new" against "new jersey"
	 * gives 2. Splitting on a single whitespace character means a double space yields empty
	 * tokens, and those match each other.
	 */
	private static double getWordOverlap(Pair<String> pair)
	{
		String[] tokens1 = pair.getFirst().split("\\s");
		String[] tokens2 = pair.getSecond().split("\\s");

		int overlap = 0;
		
		for(int i=0; i<tokens1.length; i++)
		{
			for(int j=0; j<tokens2.length; j++)
			{
				if(tokens1[i].equals(tokens2[j]))
				{
					overlap++;
				}
			}
		}
		
		return overlap;
	}
	
	/**
	 * Example: "red giant" against "red giant star" is |2 - 3| = 1.
	 */
	private static double getWordNumDifference(Pair<String> pair)
	{
		int numWords1 = pair.getFirst().split("\\s").length;
		int numWords2 = pair.getSecond().split("\\s").length;
		
		return Math.abs(numWords1 - numWords2);
	}
	
	/**
	 * Gives the share of links1 also found in links2. For links1 {a,b,c,d} and links2 {b,d,x} the
	 * result is 2/4 = 0.5, and 2/3 in the other direction. A null or empty links1, or a null
	 * links2, gives 0.
	 */
	private static double getLinkRatio(Collection<String> links1, Collection<String> links2)
	{
		if(links1 == null || links2 == null)
		{
			return 0;
		}
		
		if(links1.size() == 0)
		{
			return 0;
		}
		
		double ratio = 0;
		
		for(String link : links1)
		{
			if(links2.contains(link))
			{
				ratio += 1;
			}
		}
		
		return ratio/links1.size();
	}
	
	/**
	 * Every link gets weight 1.0, so the cosine reduces to shared links over the square root of
	 * the product of the two set sizes. A concept with no recorded links yields 0 rather than a
	 * comparison.
	 */
	private static double getLinkSimilarity(Collection<String> links1, Collection<String> links2)
	{
		if(links1 == null || links2 == null)
		{
			return 0;
		}
		
		FeatureVector vector1 = buildVector(links1);
		FeatureVector vector2 = buildVector(links2);
		
		return _pairSimilarity.getValue(vector1, vector2);
	}
	
	private static FeatureVector buildVector(Collection<String> links)
	{
		FeatureVector vector = new FeatureVectorImpl();
		
		for(String link : links)
		{
			vector.set(new NumericFeature(link), 1.0);
		}
		
		return vector;
	}
	
	/**
	 * Inverts source-to-targets into target-to-sources. HashSet values make a source appear once
	 * per target even if the link was listed repeatedly.
	 */
	private static Map<String,Collection<String>> makeReversedLinks(Map<String,Collection<String>> links)
	{
		Map<String,Collection<String>> map = new HashMap<>();
		
		for(String concept : links.keySet())
		{
			for(String link : links.get(concept))
			{
				Collection<String> concepts = map.get(link);
				
				if(concepts == null)
				{
					concepts = new HashSet<>();
					map.put(link, concepts);
				}
				
				concepts.add(concept);
			}
		}
		
		return map;
	}
	
	private static double booleanToDouble(boolean b)
	{
		return b ? 1 : 0;
	}
	
	/**
	 * Initialised with the class, so it is ready before main reaches getSimilarity or
	 * getLinkSimilarity.
	 */
	private static final VectorCombination _pairSimilarity = new CosineSimilarity();
	/**
	 * Uses a title's own vector, or the vector of its redirect target when it has none. If either
	 * side still lacks one, the similarity is 0.
	 */
	private static double getSimilarity(Pair<String> pair, Map<String,FeatureVector> vectors, Map<String,String> redirects)
	{
		FeatureVector vector1 = vectors.get(pair.getFirst());
		
		if(vector1 == null && redirects.containsKey(pair.getFirst()))
		{
			vector1 = vectors.get(redirects.get(pair.getFirst()));
		}
		
		FeatureVector vector2 = vectors.get(pair.getSecond());
		
		if(vector2 == null && redirects.containsKey(pair.getSecond()))
		{
			vector2 = vectors.get(redirects.get(pair.getSecond()));
		}

		double similarity = 0;
		
		if(vector1 != null && vector2 != null)
		{
			similarity = _pairSimilarity.getValue(vector1, vector2);
		}
		
		return similarity;
	}

	/**
	 * Keeps only lines with exactly two tab-separated fields. A line is kept when either end is
	 * already a concept, and both ends are then added to conceptSet. Because the file is read in a
	 * single pass, a title added early can pull in later lines that mention it. If a source
	 * repeats, its last target wins.
	 */
	private static Map<String,String> readRedirects(Collection<String> conceptSet, String wikipediaDir)
	{
		Map<String,String> map = new HashMap<>();
		
		for(String line : Utils.readLinesDynamically(new File(wikipediaDir, "wiki.redirect").getAbsolutePath()))
		{
			String[] tokens = line.split("\\t");
			
			if(tokens.length != 2) continue;
			
			String word1 = tokens[0];
			String word2 = tokens[1];
			
			if(FIX)
			{
				word1 = fix(word1);
				word2 = fix(word2);
			}
			
			if(conceptSet.contains(word1) || conceptSet.contains(word2))
			{
				conceptSet.add(word1);
				conceptSet.add(word2);
				map.put(word1, word2);
			}
		}

		return map;
	}
	
	/**
	 * Each line is a concept followed by tab-separated word:#:value entries. A line holding only a
	 * concept is skipped, and a later line for the same concept replaces the earlier vector.
	 */
	private static Map<String,FeatureVector> readVectors(Collection<String> conceptSet, String wikipediaDir)
	{
		Map<String,FeatureVector> vectors = new HashMap<>();
		
		for(String line : Utils.readLinesDynamically(new File(wikipediaDir, "wiki.vector").getAbsolutePath()))
		{
			String[] tokens = line.split("\\t");
			
			String concept = tokens[0];
			
			if(FIX)
			{
				concept = fix(concept);
			}
			
			if(conceptSet.contains(concept))
			{
				if(tokens.length < 2)
				{
					continue;
				}
	
				FeatureVector vector = new FeatureVectorImpl();
				
				for(int i=1; i<tokens.length; i++)
				{
					String[] wordAndValue = tokens[i].split(":#:");
					String word = wordAndValue[0];
					Double value = Double.parseDouble(wordAndValue[1]);
					
					vector.set(new StringFeature(word), value);
				}
			
				vectors.put(concept, vector);
			}
		}
		
		return vectors;
	}
	
	/**
	 * Each usable line has at least three fields: concept, real link and name link. The real link
	 * is always recorded. The name link is recorded only when it differs from the real link, so
	 * nameLinks holds just the differing ones.
	 */
	private static Pair<Map<String,Collection<String>>> readLinks(Collection<String> conceptSet, String wikipediaDir)
	{
		Map<String,Collection<String>> realLinks = new HashMap<>();
		Map<String,Collection<String>> nameLinks = new HashMap<>();
		
		int c = 0;
		
		for(String line : Utils.readLinesDynamically(new File(wikipediaDir, "wiki.link").getAbsolutePath()))
		{
			String[] tokens = line.split("\\t");
			
			if(tokens.length < 3) continue;
			
			String concept = tokens[0];
			String realLink = tokens[1];
			String nameLink = tokens[2];
			
			if(FIX)
			{
				concept = fix(concept);
				realLink = fix(realLink);
				nameLink = fix(nameLink);
			}
			
			if(!conceptSet.contains(concept))
			{
				continue;
			}
			
			Collection<String> conceptRealLinks = realLinks.get(concept);
			
			if(conceptRealLinks == null)
			{
				conceptRealLinks = new HashSet<>();
				realLinks.put(concept, conceptRealLinks);
			}
			
			conceptRealLinks.add(realLink);
			
			if(!realLink.equals(nameLink))
			{
				Collection<String> conceptNameLinks = nameLinks.get(concept);
				
				if(conceptNameLinks == null)
				{
					conceptNameLinks = new HashSet<>();
					nameLinks.put(concept, conceptNameLinks);
				}
				
				conceptNameLinks.add(nameLink);
			}
			
			// c counts only lines whose concept passed the filter, so the first kept line prints
			// at 0 and then every millionth kept line.
			if(c%1000000 == 0)
			{
				System.out.println("links - " + c + "  --  " + nf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
			}
			
			c++;
		}

		return new Pair<>(realLinks, nameLinks);
	}
	
	/**
	 * Example: "Mercury_(planet)" normalizes to "mercury (planet)", then loses the parenthesized
	 * text to become "mercury". The pattern needs at least one character inside, so "()" is left
	 * as is.
	 */
	private static String fix(String token)
	{
		token = normalize(token);
		// drop parenthesized disambiguation text
		token = token.replaceAll("\\([^\\)]+\\)", "").trim();
		
		return token;
	}
	
	/**
	 * Removing diacritics before lowercasing means accented and plain spellings map to the same
	 * key.
	 */
	private static String normalize(String word)
	{
		word = CharacterUtils.removeDiacritics(word);
		word = word.toLowerCase();
		
		word = word.replace('_', ' ');
		
		word = word.trim();
		
		return word;
	}
}
