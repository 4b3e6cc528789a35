/*
 * Builds a subject domain's generation data from a corpus of article lines. Core entities are read
 * from a tab-separated name/type file, given ids and registered. Each sentence from an article
 * titled with a core entity that mentions that entity is turned into a single-template STT and a
 * matching SU, with entity mentions replaced by numbered placeholders. Hypernym rows of the domain
 * taxonomy whose first column is a core entity's normalized name are then written out as messages
 * linking that entity's id to a newly numbered extra entity, and those extras are registered. The
 * static id counters and _entityIds keep growing across calls in one JVM.
 */
package edu.columbia.ob.gen.extractor;

import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticTypedTemplateImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.core.TemplateParameterSingular;
import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ob.util.Pair;
import ob.util.Utils;

public class ParaphrasalTemplatesDomainMessageExtractor {
	public static void main(String[] args) {
		// Exactly one argument, the domain name, is accepted; any other count prints the usage
		// line and exits with status 0.
		if (args.length != 1) {
			System.out.println("USAGE: ParaphrasalTemplatesDomainMessageExtractor <domainName>");
			System.exit(0);
		}
		
		String domainName = args[0];
		// Both inputs are fixed file names inside the domain's corpus directory from PreGenEnv.
		String domainCorpusFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "corpus").getAbsolutePath();
		String coreDomainEntitiesFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "domain_entities").getAbsolutePath();
		
		Map<String, String> coreDomainEntities = readCoreDomainEntities(coreDomainEntitiesFile);
		
		doDomainInformationExtractionAndSetup(domainName, domainCorpusFile, coreDomainEntities);
	}

	/**
	 * The map argument goes from entity name to type. Core ids must exist before sentences are
	 * parameterized with them, so the registration steps run first.
	 */
	public static void doDomainInformationExtractionAndSetup(String domainName, String domainCorpus, 
			Map<String, String> coreDomainEntities) {
		//register the core domain entities and get their ids
		System.out.println("registering core subject domain entities");
		Map<String, String> coreEntityIdMap = ExtractorUtils.makeDomainEntityToIdMap(coreDomainEntities.keySet());
		ExtractorUtils.registerDomainEntities(domainName, coreEntityIdMap, coreDomainEntities);
		
		//find the definitional sentences and register domain STTs & messages
		System.out.println("registering subject domain STTs and messages");
		registerDomainMessagesAndStts(domainName, domainCorpus, coreDomainEntities, coreEntityIdMap);
		
		// Extra entities can only be registered after this step, because getEntityId fills
		// _entityIds while the taxonomy is read.
		System.out.println("registering taxonomy messages");
		registerTaxonomyMessages(domainName, coreEntityIdMap);
		
		//register the extra entities collected from the taxonomy
		ExtractorUtils.registerExtraEntities(domainName, _entityIds, ExtractorUtils.uniformMap(_entityIds.keySet(), "type"));
	}
	
	
	/**
	 * Each taxonomy line needs at least three tab-separated columns, otherwise indexing the split
	 * fails and the exception is rethrown wrapped in a RuntimeException. The first column is
	 * compared unchanged against normalized core names, so it must already be in normalized form.
	 */
	private static void registerTaxonomyMessages(String domainName, Map<String, String> coreEntityIdMap) {
		// If two core names normalize to the same string, only one of them survives as the value
		// in this inverse map.
		Map<String, String> inverseCoreEntityNormalizedMap = makeInverseCoreEntityNormalizedMap(coreEntityIdMap);

		// try-with-resources closes the output file even when reading a line throws.
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(
					PreGenEnv.getSubjectDomainMessageDir(domainName), "taxonomy")))) {

			for (String line : Utils.readLinesDynamically(new File(
					PreGenEnv.getSubjectDomainCorpusDir(domainName),
					"taxonomy").getAbsolutePath())) {
				String[] tokens = line.split("\\t");
				String first = tokens[0];
				String second = tokens[1];
				String relation = tokens[2];

				if (relation.equals("hypernym")) {
					if (inverseCoreEntityNormalizedMap.containsKey(first)) {
						// Example: rows "x\ty\thypernym", "x\tz\thypernym" and "x\ty\thypernym",
						// where x is a core entity's normalized name, produce lines ending in ee1,
						// ee2 and ee1 again, each prefixed by that entity's core id.
						String secondEntityId = getEntityId(second);
						pw.println("gs1\t"
								+ coreEntityIdMap.get(inverseCoreEntityNormalizedMap
										.get(first)) + "\t" + secondEntityId);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//map from domain entity string to domain entity id
	private static Map<String, String> _entityIds = new LinkedHashMap<String, String>();
	/**
	 * Insertion order is kept, so extras are registered in first-seen order; the counter is shared
	 * with getEntityId below.
	 */
	private static int _entityIdCounter = 0;
	/**
	 * Gives each distinct string a stable id: "a", "b", "a" yields ee1, ee2, ee1. The counter is
	 * static and never reset.
	 */
	private static String getEntityId(String entity) {
		if (!_entityIds.containsKey(entity)) {
			_entityIds.put(entity, "ee" + (++_entityIdCounter));
		}
		return _entityIds.get(entity);
	}
	
	/**
	 * coreEntityTypeMap is the name-to-type map read from the entities file. Each kept sentence
	 * gets the next ds id, one STT and one SU built from the same parameter list. Nothing is
	 * registered until the whole corpus has been read.
	 */
	private static void registerDomainMessagesAndStts(String domainName, String domainCorpus, 
			Map<String, String> coreEntityTypeMap, Map<String, String> coreEntityIdMap) {
		Collection<TemplateAndEntities> definitionalSentences =
				 getDefinitionalSentences(domainCorpus, coreEntityTypeMap, coreEntityIdMap);
		
		Collection<SemanticTypedTemplate> stts = new ArrayList<SemanticTypedTemplate>();
		Collection<SemanticUnit> sus = new ArrayList<SemanticUnit>();
		
		System.out.println(" done reading corpus");
		
		for (TemplateAndEntities templateAndEntities : definitionalSentences) {
			String sttId = getNextDomainSttId();
			SemanticTypedTemplate stt = makeStt(templateAndEntities, sttId);
			stts.add(stt);
			
			SemanticUnit su = ExtractorUtils.makeSu(templateAndEntities.getEntities(), stt);
			sus.add(su);
		}
		
		System.out.println(" done making objects");
		
		ExtractorUtils.registerDomainStts(stts, domainName);
		ExtractorUtils.registerDomainSus(sus, domainName);
		
		System.out.println(" done registering");
	}
	
	

	
	/**
	 * Each corpus line is a paragraph. A header line "####Title####" picks the current article's
	 * core entity, which stays set for every following line until the next header.
	 */
	private static Collection<TemplateAndEntities> getDefinitionalSentences(String domainCorpus, 
			Map<String, String> coreEntityTypeMap, Map<String, String> coreEntityIdMap) {
		Collection<TemplateAndEntities> result = new ArrayList<TemplateAndEntities>();



		Map<String, String> coreEntityNormalizedMap = makeCoreEntityNormalizedMap(coreEntityIdMap);
		
		// c counts lines, s counts sentences split from article text, rejected ones included, and
		// f counts kept sentences. All three are printed every 1000 lines.
		int c = 0;
		int s = 0;
		int f = 0;
		String entity = null;
		for (String paragraph : Utils.readLinesDynamically(domainCorpus)) {
			c++;
			if (c % 1000 == 0) {
				System.out.println("went through " + c + " paragraphs, " + s + " relevant sentences, found " + f + " definitional messages");
			}

			// The length check guarantees a nonempty title between the four-character markers:
			// "####Bayes####" has length 13, and substring(4, 9) gives "Bayes". Shorter "####"
			// lines leave entity unchanged and are skipped below.
			if (paragraph.startsWith("####")  &&  paragraph.length() > 8) {
				String article = paragraph.substring(4, paragraph.length() - 4);
				//check if a domain entity here.
				entity = null;
				// When several core names match, the last one in HashMap iteration order wins.
				// When none match, entity stays null and the article's lines are skipped.
				for (String e : coreEntityNormalizedMap.keySet()) {
					if (ExtractorUtils.normalizeEntity(article.toLowerCase()).equals(coreEntityNormalizedMap.get(e))) {
						entity = e;
					}
				}
			}
		
			if (entity == null  ||  paragraph.startsWith("####")  ||  paragraph.startsWith("=")) {
				continue;
			}

			
			List<String> sentences = ExtractorUtils.splitToSentences(paragraph);
			
			s += sentences.size();
			for (String sentence : sentences) {
				if (ExtractorUtils.badSentence(sentence)) {
					continue;
				}
				
				List<String> entitiesInSentence = getEntitiesInSentence(sentence, coreEntityNormalizedMap);
				// A sentence is kept only if it mentions the article's own entity. Other core
				// entities found in it become extra parameters.
				if (entitiesInSentence.contains(entity)) {
					f++;
					// Punctuation is cleaned after entities are detected but before placeholders
					// are inserted.
					sentence = ExtractorUtils.cleanPunctuation(sentence);
					String template = templatize(sentence, entitiesInSentence, coreEntityNormalizedMap);
					// templatize and makeParameters take the same entitiesInSentence list, so
					// placeholder [[i]] stands for parameter i.
					List<TemplateParameter> parameters = makeParameters(entitiesInSentence, coreEntityIdMap, coreEntityTypeMap); 
					
					result.add(new TemplateAndEntities(template, parameters));
				}
			}
		}



		return result;
	}

	/**
	 * Maps each core name to its normalized form, which is matched against sentences and article
	 * titles.
	 */
	private static Map<String, String> makeCoreEntityNormalizedMap(Map<String, String> coreEntityIdMap) {
		Map<String, String> map = new HashMap<String, String>();
		for (String entity : coreEntityIdMap.keySet()) {
			map.put(entity, ExtractorUtils.normalizeEntity(entity));
		}
		return map;
	}

	private static Map<String, String> makeInverseCoreEntityNormalizedMap(Map<String, String> coreEntityIdMap) {
		Map<String, String> map = new HashMap<String, String>();
		for (String entity : coreEntityIdMap.keySet()) {
			map.put(ExtractorUtils.normalizeEntity(entity), entity);
		}
		return map;
	}


	
	//replace every mention of the i-th entity with the placeholder [[i]]
	private static String templatize(String sentence, List<String> entitiesInSentence, Map<String, String> coreEntityNormalizedMap) {
		// Replaces the first case-insensitive occurrence again and again until none remains.
		// Example: if entity 0's normalized form is "prior odds", "Prior odds can change." becomes
		// "[[0]] can change.". Earlier entities are replaced first, so later ones cannot match
		// text already swapped out.
		for (int i = 0; i < entitiesInSentence.size(); i++) {
			String entity = coreEntityNormalizedMap.get(entitiesInSentence.get(i));
			int index;
			while (sentence.toLowerCase().contains(entity)) {
				index = sentence.toLowerCase().indexOf(entity);
				sentence = sentence.substring(0, index) + "[[" + i + "]]" + sentence.substring(index + entity.length());
			}
		}
		return sentence;
	}



	/**
	 * Uses a plain substring test on the lowercased sentence, with no word boundaries. The key
	 * "prior" is never reported, and the result order follows HashMap key iteration.
	 */
	private static List<String> getEntitiesInSentence(String sentence, Map<String, String> coreEntityNormalizedMap) {
		List<String> entities = new ArrayList<String>();
		for (String entity : coreEntityNormalizedMap.keySet()) {
			if (!entity.equals("prior")) {
				if (sentence.toLowerCase().contains(coreEntityNormalizedMap.get(entity))) {
					entities.add(entity);
				}
			}
		}
		return entities;
	}
	
	/**
	 * Keeps entity order. Id and type are looked up by raw name.
	 */
	private static List<TemplateParameter> makeParameters(List<String> entities, Map<String, String> coreEntityIdMap, 
			Map<String, String> coreEntityTypeMap) {
		List<TemplateParameter> parameters = new ArrayList<TemplateParameter>();
		for (String entity : entities) {
			String id = coreEntityIdMap.get(entity);
			String type = coreEntityTypeMap.get(entity);
			parameters.add(new TemplateParameterSingular(id, type, entity, true));
		}
		return parameters;
	}
	
	
	
	
	
	/**
	 * entityTypes runs parallel to the parameters, so type i belongs to [[i]]. Each STT has one
	 * template, no relations and preference 1.0.
	 */
	private static SemanticTypedTemplate makeStt(TemplateAndEntities templateAndEntities, String sttId) {
		List<String> entityTypes = new ArrayList<String>();
		for (TemplateParameter parameter : templateAndEntities.getEntities()) {
			entityTypes.add(parameter.getType());
		}
		Map<Pair<Integer>, String> entityRelations = new HashMap<Pair<Integer>, String>();
		List<String> templates = Utils.list(templateAndEntities.getTemplate());
		double preferenceScore = 1.0;
		
		return new SemanticTypedTemplateImpl(sttId, entityTypes, entityRelations, templates, null, preferenceScore);
	}
	
	private static int _sttIdCounter = 0;
	/**
	 * Yields ds1, ds2 and so on. The static counter keeps numbering across calls.
	 */
	private static String getNextDomainSttId() {
		return "ds" + (++_sttIdCounter);
	}

	/**
	 * Pairs a placeholder template with its parameters in placeholder order.
	 */
	private static class TemplateAndEntities {
		String _template;
		List<TemplateParameter> _entities;
		
		public TemplateAndEntities(String template, List<TemplateParameter> entities) {
			_template = template;
			_entities = entities;
		}
		
		public String getTemplate() {
			return _template;
		}
		
		public List<TemplateParameter> getEntities() {
			return _entities;
		}
	}
	
	
	
	
	
	/**
	 * Each line is "name\ttype", and a line without a tab throws. A duplicate name keeps its last
	 * type, and the TreeMap makes the key set iterate in sorted order.
	 */
	private static Map<String, String> readCoreDomainEntities(String coreDomainEntitiesFile) {
		Map<String, String> map = new TreeMap<String, String>();
		
		for (String line : Utils.readLinesDynamically(coreDomainEntitiesFile)) {
			String[] tokens = line.split("\\t");
			map.put(tokens[0], tokens[1]);
		}
		
		return map;
	}
}
