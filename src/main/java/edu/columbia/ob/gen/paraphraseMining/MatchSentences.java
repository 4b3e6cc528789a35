/*
 * Reads lines whose entities are marked as [[name]] or [[type|name]] and picks one taxonomy type
 * for each untyped entity by comparing word vectors of nearby words with the words of each
 * candidate sense and its ancestor types. Each line is rewritten into a template whose links hold
 * type labels. Lines whose sorted label lists match are grouped, and groups with two or more
 * distinct templates are written tab-separated to the output file and indented to a ".pretty"
 * file. The sentence list and taxonomy are static fields set by main and read by every helper, so
 * main must set them first; the vector table is loaded on first use.
 */
package edu.columbia.ob.gen.paraphraseMining;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ob.util.Counts;
import ob.util.Utils;

public class MatchSentences {

	/**
	 * Input lines; getVectors also builds the vector vocabulary from them.
	 */
	private static List<String> _sentences;
	private static Taxonomy _taxonomy;
	/**
	 * When true, links keep "type|name" so main can find entities shared by a whole cluster and
	 * write them back as plain text.
	 */
	private static boolean _modifyFixedEntities = false;
	/**
	 * Null until getVectors first loads it.
	 */
	private static Vectors _vectors;

	public static void main(String [] args) throws Exception {
		// Exactly four arguments are required.
		if (args.length != 4) {
			throw new RuntimeException("expected four arguments: entities (input) file, output file, domain article type (optional) and domain article list file (optional)");
		}
		String entitiesFile = args[0];
		String outfile = args[1];
		String prettyOutfile = outfile+".pretty";
		String domainArticleType = args[2];
		String domainArticleListFile = args[3];
		
		_sentences = Utils.readLines(entitiesFile);
		// Taxonomy covers every entity name found in the input plus the domain article map.
		_taxonomy = new DbpediaWordNetTaxonomy(getCorpusEntities(_sentences),ParaphraseUtils.getDomainCorpusTaxonomy(domainArticleType, domainArticleListFile));
		System.out.println("loaded taxonomy");
		Map<String,Collection<String>> clusters = new TreeMap<String, Collection<String>>();
		for (String sentence : _sentences) {

			// Null means some untyped entity had no types, so the whole line is skipped.
			Map<String,String> entityTypes = chooseSingleTypes(sentence);
			if (entityTypes == null)
				continue;
			
			String modifiedSentence = modifySentenceWithTypes(sentence,entityTypes,_modifyFixedEntities);

            // Checked after the rewrite because modifySentenceWithTypes removes entities replaced
            // by their own type word, so those don't count toward the two needed.
            if (entityTypes.size() < 2)
                continue;
			
			List<String> types = new ArrayList<String>(entityTypes.values()); 
			Collections.sort(types);
			
			// Key is the sorted label list. Labels carry per-type counters, so two person entities
			// give "... (person) 1" and "... (person) 2", and lines with different counts of a
			// type never share a key.
			String id = types.toString();
			Collection<String> clusterSentences = clusters.get(id);
			if (clusterSentences == null) {
				// TreeSet drops duplicate templates, so a cluster of identical rewrites has size 1
				// and is never written.
				clusterSentences = new TreeSet<String>();
				clusters.put(id, clusterSentences);
			}
			
			clusterSentences.add(modifiedSentence);
		}
		
		System.out.println("Done with grouping");

		if (_modifyFixedEntities) {
			Map<String,Collection<String>> modClusters = new TreeMap<String, Collection<String>>();		
			
			Set<String> toRemove = new HashSet<String>();
			for (String id : clusters.keySet()) {
				Collection<String> cluster = modifyClusterWithFixedEntity(clusters.get(id));
				// The same instance comes back when nothing is shared, so a reference check
				// detects a change.
				if (cluster != clusters.get(id)) {
					toRemove.add(id);
					// New key comes from the links left in one template, which now hold only
					// non-fixed entities; putAll later replaces any existing cluster with that
					// key.
					Map<String, String> typesToEntities = getTemplateTypesToEntities(cluster.iterator().next());
					List<String> types = new ArrayList<String>(typesToEntities.keySet());
					Collections.sort(types);
					id = types.toString();
					modClusters.put(id, cluster);
				}
			}
			// Removal waits until iteration is over because the key set can't change while it is
			// being walked.
			for (String id : toRemove) {
				clusters.remove(id);
			}
			clusters.putAll(modClusters);
			
		}

		PrintWriter pw = new PrintWriter(new FileWriter(outfile));
		for (String id : clusters.keySet()) {
			// Only clusters with at least two distinct templates are written.
			if (clusters.get(id).size() > 1) {
				pw.print(id);
				for (String sentence : clusters.get(id))
					pw.print("\t"+sentence);
				pw.println();
			}
		}
		pw.close();

		pw = new PrintWriter(new FileWriter(prettyOutfile));
		for (String id : clusters.keySet()) {
			if (clusters.get(id).size() > 1) {
				pw.println(id);
				for (String sentence : clusters.get(id))
					pw.println("  "+sentence);
				pw.println();
			}
		}
		pw.close();
	}

	// entities shared by every template of the cluster are written back in place of their type
	private static Collection<String> modifyClusterWithFixedEntity(Collection<String> cluster) {
		
		// Starts as the first template's type-to-name map and is narrowed by each later template;
		// only types a later template also has are compared, and an empty result returns the
		// original cluster at once.
		Map<String,String> commonEntities = null;
		for (String template : cluster) {
			Map<String, String> typesToEntities = getTemplateTypesToEntities(template);
			if (commonEntities == null) {
				commonEntities = new HashMap<String, String>();
				for (String type : typesToEntities.keySet()) {
					commonEntities.put(type,typesToEntities.get(type));
				}
			} else {
				for (String type : typesToEntities.keySet()) {
					if (!typesToEntities.get(type).equals(commonEntities.get(type)))
						commonEntities.remove(type);
				}
			}
			if (commonEntities.isEmpty())
				return cluster;
		}
		
		Collection<String> modCluster = new TreeSet<String>();
		for (String template : cluster) {
			for (String type : commonEntities.keySet()) 
				template = template.replace("[["+type+"|"+commonEntities.get(type)+"]]", commonEntities.get(type));
			modCluster.add(template);
		}
		return modCluster;
	}

	/**
	 * Parses each "[[type|name]]" link into a type-to-name entry, e.g. "[[A 1|x]] met [[B 1|y]]"
	 * gives {A 1=x, B 1=y}. Every link must contain "|", and a repeated type keeps its last name.
	 */
	private static Map<String, String> getTemplateTypesToEntities(String template) {
		Map<String,String> typesToEntities = new HashMap<String, String>();
		// indexOf(...)+2 is 1 once no further "[[" is found
		for (int index = template.indexOf("[[")+2; index > 1; index = template.indexOf("[[",index)+2) {
			String [] typeAndEntity = template.substring(index, template.indexOf("]]",index)).split("\\|");
			typesToEntities.put(typeAndEntity[0], typeAndEntity[1]);
		}
		return typesToEntities;
	}

	/**
	 * Maps each entity name, in first-seen order, to a label "type (word) n", where n counts
	 * entities of that type so far. Two untyped names both resolved to type T with word "city" get
	 * "T (city) 1" and "T (city) 2"; entities typed in the input get "N/A (type) n".
	 */
	private static Map<String, String> chooseSingleTypes(String sentence) {
		Map<String,String> entityTypes = new LinkedHashMap<String, String>();
		List<Entity> entities = getEntities(sentence);
		Counts<String> typeCounts = new Counts<String>();
		for (int i = 0; i < entities.size(); ++i) {
			Entity entity = entities.get(i);

			// Pre-typed entities are counted and relabelled on every occurrence, so a repeat
			// replaces the earlier label with a higher count.
			if (entity.getType() != null) {
				typeCounts.add(entity.getType());
				entityTypes.put(entity.getName(), "N/A ("+entity.getType()+") "+typeCounts.getCount(entity.getType()));
			} else if (!entityTypes.containsKey(entity.getName())) {
				String context = getEntityContext(i,sentence);
				Collection<String> typesForEntity = getTypesForBestSense(entity.getName(),context);
				if (typesForEntity == null || typesForEntity.isEmpty()) {
					System.out.println("no types for entity: "+entity.getName());
					return null;
				}
                // Picks one type from the winning sense together with all its ancestors.
                String type = chooseBestType(typesForEntity,context);
				typeCounts.add(type);
				type += " ("+makeTypeWord(type)+") "+typeCounts.getCount(type);
				entityTypes.put(entity.getName(), type);
			}
		}
		return entityTypes;
	}
	
	/**
	 * Walks the links in the order getEntities returns them, with startIndex at the current link.
	 * An entity that is itself its chosen sense becomes its capitalized type word; others get
	 * their label inside the brackets. removedEntities makes later repeats of a replaced name
	 * reuse the same word after its map entry is gone.
	 */
	private static String modifySentenceWithTypes(String sentence, Map<String,String> entityTypes, boolean modifyFixedEntities) {
		int startIndex = 0;
		List<Entity> entities = getEntities(sentence);
        boolean entityChosen = false;
        Map<String,String> removedEntities = new HashMap<String, String>();
		for (int i = 0; i < entities.size(); ++i) {
			Entity entity = entities.get(i);
			String type = entityTypes.get(entity.getName());
			// Every entity must have a label or have been replaced already; otherwise the map and
			// the sentence disagree.
			if (type != null || removedEntities.containsKey(entity.getName())) {
				if (removedEntities.containsKey(entity.getName()) || isSame(entity,type)) {
					// the entity is itself the chosen type: replace the whole link by its plain word
					startIndex = sentence.indexOf("[[", startIndex);
					int endIndex = sentence.indexOf("]]", startIndex)+2;
					// Word comes from between the label's parentheses, e.g. "T (new york) 1" gives
					// "New York".
					String entityForSentence = removedEntities.containsKey(entity.getName()) ? removedEntities.get(entity.getName()) : ucFirsts(type.substring(type.indexOf("(")+1,type.indexOf(")")));
					sentence = sentence.substring(0, startIndex)+entityForSentence+sentence.substring(endIndex, sentence.length());
					entityChosen = true;
					if (!removedEntities.containsKey(entity.getName())) {
						// Removing the entry from the caller's map keeps this entity out of main's
						// size check and cluster key.
						entityTypes.remove(entity.getName());
						removedEntities.put(entity.getName(), entityForSentence);
					}
				} else {
					// Only the text inside the brackets is replaced, and startIndex moves past
					// "[[" so the next search finds the following link.
					startIndex = sentence.indexOf("[[",startIndex)+2;
					int endIndex = sentence.indexOf("]]",startIndex);
					sentence = sentence.substring(0, startIndex)+type+(modifyFixedEntities ? "|"+entity.getName() : "")+sentence.substring(endIndex,sentence.length());
				}
			} else {
				throw new RuntimeException("WTF?!?");
			}
		}
        if (entityChosen)
            System.out.println("ENTITY CHOSEN: "+sentence);
		return sentence;
	}

	/**
	 * Underscores become spaces and each word's first letter is upper-cased, e.g. "new_york" gives
	 * "New York".
	 */
	private static String ucFirsts(String string) {
		StringBuilder sb = new StringBuilder();
        string  = string.replace("_"," ");
		for (String word : string.split("\\s+")) {
			word = word.substring(0, 1).toUpperCase()+word.substring(1);
			sb.append(" "+word);
		}
		return sb.toString().substring(1);
	}

	/**
	 * True when one of the entity's senses equals the label's first token, which is the chosen
	 * type id.
	 */
	private static boolean isSame(Entity entity, String type) {
		Collection<String> senses = _taxonomy.getSenses(entity.getName());
		if (senses == null)
			return false;
		for (String sense : senses) {
			if (sense.equals(type.split("\\s+")[0])) return true;
		}
		return false;
	}

	/**
	 * For each sense, collects the sense plus all ancestors not filtered by ignore, scores that
	 * set against the context and returns the best set; null when no sense is found.
	 */
	private static Collection<String> getTypesForBestSense(String entity, String context) {
		
		Collection<String> senses = _taxonomy.getSenses(entity);

        // A number like 12 uses the senses of "integer"; a four-character number keeps its own
        // senses if the taxonomy lists any.
        if (isNumber(entity) && (senses == null || entity.length() != 4))
            senses = _taxonomy.getSenses("integer");

        // Plural fallback, e.g. "dogs" tries "dog".
        if (senses == null && entity.endsWith("s"))
            senses = _taxonomy.getSenses(entity.substring(0,entity.length()-1));

		double bestScore = Double.NEGATIVE_INFINITY;
		Collection<String> bestTypes = null;
		
		if (senses != null) {
			
			for (String sense : senses) {
				Collection<String> types = new HashSet<String>();
				types.add(sense);
				if (_taxonomy.getTypes(sense) != null) {
					for (String type : _taxonomy.getTypes(sense))
						if (!ignore(type))
							types.add(type);
				}			
				
				// recursive scan over the parent types
				Collection<String> done = new HashSet<String>();
				// Each pass adds one more level of parents and runs until every collected type has
				// been expanded; done only grows, so cycles end.
				while (!types.containsAll(done) || !done.containsAll(types)) {
					Collection<String> newTypes = new HashSet<String>(types);
					for (String type : types) {
						if (!done.contains(type)) {
							Collection<String> typesAgain = _taxonomy.getTypes(type);
							if (typesAgain != null) {
								for (String typeAgain : typesAgain)
									if (!ignore(typeAgain))
										newTypes.add(typeAgain);
							}
							done.add(type);
						}
					}
					types = newTypes;
				}
				
				if (types.isEmpty())
					continue;
				
				double score = getSenseScore(types,context);
				// Strict comparison keeps the earlier sense on ties.
				if (score > bestScore) {
					bestScore = score;
					bestTypes = types;
				}
			}
			
			return bestTypes;
		} else
			return bestTypes;
	}

	/**
	 * Joins the words of every type in the set and compares them with the context by cosine
	 * similarity.
	 */
	private static double getSenseScore(Collection<String> types, String context) {
        String typesSentence = buildTypesSentence(types);
        return getVectors().cosineSimilarity(typesSentence,context);


	}

    /**
     * Accepts an optional minus and digits with "." or "," groups, optionally followed by
     * _thousand, _million, _billion or _trillion, e.g. "-1,200.5" or "3_million".
     */
    private static boolean isNumber(String entity) {
        if (entity.matches("\\-?\\d*([\\.\\,]?\\d+)+"))
            return true;
        if (entity.matches("\\-?\\d*([\\.\\,]?\\d+)+_thousand"))
            return true;
        if (entity.matches("\\-?\\d*([\\.\\,]?\\d+)+_million"))
            return true;
        if (entity.matches("\\-?\\d*([\\.\\,]?\\d+)+_billion"))
            return true;
        if (entity.matches("\\-?\\d*([\\.\\,]?\\d+)+_trillion"))
            return true;

        return false;
    }

    /**
     * Vocabulary is limited to corpus terms, so _sentences and _taxonomy must be set before the
     * first call.
     */
    private static Vectors getVectors() {
        if (_vectors == null) {
            Set<String> corpusTerms = getCorpusTerms(_sentences,_taxonomy);

            _vectors = Vectors.readFromFile(ParaphraseMiningConfig.VECTOR_FILE,corpusTerms,3.0);
            _vectors.setUseCache(false);
        }
        return _vectors;
    }

	/**
	 * Vocabulary is the normalized tokens of every input line plus the underscore-split parts of
	 * taxonomy words made only of lower-case letters, hyphens and underscores.
	 */
	private static Set<String> getCorpusTerms(List<String> sentences, Taxonomy taxonomy) {
		Set<String> terms = new HashSet<String>();
		for (String sentence : sentences) {
			String normalized = ParaphraseUtils.normalizeText(sentence);
			for (String token : normalized.split("\\s+")) {
				terms.add(token);
			}
		}
		for (String word : taxonomy.getAllWords()) {
			if (!word.matches("[a-z\\-\\_]+"))
				continue;
			for (String token : word.split("_"))
				terms.add(token);
		}
		return terms;
	}
	
	private static Set<String> getCorpusEntities(List<String> sentences) {
		Set<String> terms = new HashSet<String>();
		for (String sentence : sentences) {
			List<Entity> entities = getEntities(sentence);
			for (Entity entity : entities) {
				terms.add(entity.getName());
			}
		}
		return terms;
	}

	private static String buildTypesSentence(Collection<String> types) {
		StringBuilder typesSentence = new StringBuilder();
		for (String type : types)
			typesSentence.append(makeTypeSentence(type)+" ");
		return typesSentence.toString().trim();
	}

	/**
	 * Listed ids are skipped when collecting a sense's ancestors; the sense itself is always kept.
	 */
	private static boolean ignore(String type) {
		if (type.equals("00001740")) return true;
		if (type.equals("00002119")) return true;
		if (type.equals("00002236")) return true;
		if (type.equals("00001930")) return true;
		if (type.equals("00003122")) return true;
		if (type.equals("00007127")) return true;
		if (type.equals("00004359")) return true;
		if (type.equals("00004576")) return true;
		if (type.equals("00031433")) return true;
		if (type.equals("00029714")) return true;
		if (type.equals("13401506")) return true;
		if (type.equals("00002533")) return true;
		if (type.equals("00002819")) return true;
		if (type.equals("00002929")) return true;
		if (type.equals("00003037")) return true;
		if (type.equals("00003991")) return true;
		if (type.equals("00018635")) return true;
		if (type.equals("00019102")) return true;
		if (type.equals("00020846")) return true;
		if (type.equals("00021810")) return true;
		if (type.equals("00022007")) return true;
		if (type.equals("00022178")) return true;
		if (type.equals("00032028")) return true;
		if (type.equals("06264091")) return true;
		if (type.equals("13401274")) return true;
		if (type.equals("00023153")) return true;
		if (type.equals("04668449")) return true;
		if (type.equals("00023591")) return true;
		if (type.equals("05737450")) return true;
		if (type.equals("07011460")) return true;
		if (type.equals("13741363")) return true;
		if (type.equals("03536069")) return true;
		if (type.equals("00026552")) return true;
		if (type.equals("09251280")) return true;
		if (type.equals("14387488")) return true;
		if (type.equals("07843441")) return true;
		if (type.equals("05077585")) return true;
		if (type.equals("07842951")) return true;
		if (type.equals("05631017")) return true;
		if (type.equals("07889030")) return true;
		return false;
	}

	/**
	 * A single candidate returns without loading vectors; otherwise the type whose words best
	 * match the context wins, with ties keeping the earlier one.
	 */
	private static String chooseBestType(Collection<String> typesForEntity, String context) {
		
		if (typesForEntity.size() == 1)
			return typesForEntity.iterator().next();
		
		double bestScore = Double.NEGATIVE_INFINITY;
		String bestType = null;
		for (String type : typesForEntity) {
			double score = getVectors().cosineSimilarity(context, makeTypeSentence(type));
			if (score > bestScore) {
				bestScore = score;
				bestType = type;
			}
		}
		return bestType;
	}

	/**
	 * First word getWords lists for the type, cut at ":::" and lower-cased.
	 */
	private static String makeTypeWord(String type) {
		return _taxonomy.getWords(type).iterator().next().split(":::")[0].toLowerCase();
	}
	
	private static String makeTypeSentence(String type) {
		StringBuilder sb = new StringBuilder();
		for (String word : _taxonomy.getWords(type)) {
			sb.append(word.split(":::")[0].toLowerCase()+" ");
		}
		return sb.toString().trim();
	}
	
	/**
	 * Finds the entityIndex-th "[[" and takes up to five normalized tokens before and after that
	 * link; earlier links' words count as context.
	 */
	private static String getEntityContext(int entityIndex, String sentence) {
		
		int startIndex = sentence.indexOf("[[");
		for (int i = 0; i < entityIndex; ++i)
			startIndex = sentence.indexOf("[[", startIndex+2);
		int endIndex = sentence.indexOf("]]",startIndex);
		String preContext = ParaphraseUtils.normalizeText(sentence.substring(0,startIndex));
		String postContext = ParaphraseUtils.normalizeText(sentence.substring(endIndex,sentence.length()));
		
		String [] preContextTokens = preContext.split("\\s+");
		String [] postContextTokens = postContext.split("\\s+");

		int ARTICLE_WORD_LEEWAY = 5;
		preContextTokens = Arrays.copyOfRange(preContextTokens, Math.max(0,preContextTokens.length-ARTICLE_WORD_LEEWAY), preContextTokens.length);
		postContextTokens = Arrays.copyOfRange(postContextTokens, 0, Math.min(postContextTokens.length,ARTICLE_WORD_LEEWAY));

		StringBuilder sb = new StringBuilder();
		for (String token : preContextTokens)
			sb.append(token+" ");
		for (String token : postContextTokens)
			sb.append(token+" ");
		
		return sb.toString().trim();
	}
	
	private static String normalize(String string) {
		return string.replaceAll("\\s+","_").toLowerCase();
	}

	/**
	 * Consumes links left to right: "[[x]]" gives an untyped name, "[[T|x]]" gives name x with
	 * type T. Names are lower-cased with whitespace turned into underscores, e.g. "[[New York]]"
	 * gives "new_york"; more than one "|" is rejected.
	 */
	private static List<Entity> getEntities(String sentence) {
		
		List<Entity> entities = new ArrayList<Entity>();
		
		while (sentence.contains("[[")) {
			
			String entity = sentence.substring(sentence.indexOf("[[")+2, sentence.indexOf("]]"));
			sentence = sentence.substring(sentence.indexOf("]]")+2);
			
			String [] tokens = entity.split("\\|");
			if (tokens.length > 2)
				throw new RuntimeException("WTF?!?");
			
			entity = tokens.length == 2 ? tokens[1] : tokens[0];
			entity = normalize(entity);
			
			String type = tokens.length == 2 ? tokens[0] : null;
			
			entities.add(new Entity(entity,type));
		}
		
		return entities;
	}
	
	private static class Entity {
		
		String _name;
		String _type;

		public Entity(String name, String type) {
			_name = name;
			_type = type;
		}
		
		public String getName() {
			return _name;
		}
		
		public String getType() {
			return _type;
		}
		
	}
}
