/*
 * Builds sentence templates and semantic units for one subject domain from the domain's entity
 * lists, RDF triples and POS-tagged corpus, then registers them through ExtractorUtils. main first
 * gives each core entity a type from the taxonomy or the domain definition. It then cleans the
 * triples, derives object types and makes one base template per predicate and subject type. After
 * linking discourse pairs and emitting one base unit per usable triple, it scans corpus sentences
 * of articles with triples, matching the entities in each sentence to the subject's triples. Every
 * helper shares the static maps and counters, so _entityToIdMap must be loaded before getEntityId
 * runs and types must be assigned before templates are built.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticTypedTemplateImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.core.TemplateParameterSingular;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.extractor.ExtractorUtils;
import edu.columbia.ob.gen.paraphraseMining.DbpediaWordNetTaxonomy;
import edu.columbia.ob.gen.paraphraseMining.FindEntitiesUtils;
import edu.columbia.ob.gen.paraphraseMining.Taxonomy;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.MultiMap;
import ob.util.collections.MultiMap3;

public class RdfAppExtractCoreStts2 {
	
	/**
	 * Domain definition consulted for bad, past, death and redundant predicates, known object
	 * types, discourse pairs, predicate normalizations and the domain entity type.
	 */
	private static final RdfAppDefinition _rad = new CdescDefinition ();
	
	
	/**
	 * Keys are currency names as they appear in the second token of a triple object; isCurrency
	 * and fixCurrency are its only readers.
	 */
	private static Map<String, String> _currencies = new HashMap<String, String> ();
	static {
		_currencies.put("usDollar", "USD");
		_currencies.put("euro", "EUR");
		_currencies.put("japaneseYen", "JPY");
		_currencies.put("poundSterling", "GBP");
		_currencies.put("romanianNewLeu", "RON");
		_currencies.put("ukrainianHryvnia", "UAH");
		_currencies.put("swedishKrona", "SEK");
		_currencies.put("russianRouble", "RUB");
		_currencies.put("polishZ\\u0142oty", "PLN");
		_currencies.put("indianRupee", "INR");
		
	}
	
	
	
	/**
	 * Stays null until main loads it, so getEntityId and the id lookups must not run earlier.
	 */
	private static Map<String, String> _entityToIdMap;
	/**
	 * Holds templates whose parameters are all bound by relations; getExistingStt searches it in
	 * insertion order, base predicate templates first.
	 */
	static List<SemanticTypedTemplate> _allParamStts = new ArrayList<SemanticTypedTemplate> ();
	
	/**
	 * Ids for entities outside the domain map, handed out as "ee1", "ee2", … in first-seen order.
	 */
	static Map<String, String> _extraEntityToId = new LinkedHashMap<String, String> ();
	static int _extraEntityIdCounter = 0;
	/**
	 * Pre-incremented by getNextDomainSttId, so the first id is "ds1".
	 */
	private static int _sttIdCounter = 0;
	/**
	 * get never returns null: an unknown key reads as the generic "type", though containsKey still
	 * reports real presence. put merges a conflicting type. An equal value is kept, and the domain
	 * entity type wins if either side has it. Otherwise the entry collapses to "type", so "date"
	 * followed by "number" yields "type".
	 */
	static Map<String, String> _entityToType = new HashMap<String, String> () {
		public String get (Object key) {
			String value = super.get(key);
			if (value == null) {
				return "type";
			} else {
				return value;
			}
		}
		
		public String put (String key, String value) {
			if (containsKey (key)) {
				if (value.equals (get(key))) {
					return value;
				} else if (value.equals (_rad.getDomainEntityType()) || get (key).equals (_rad.getDomainEntityType())) {
					return super.put (key, _rad.getDomainEntityType ());
				} else {
					return super.put (key, "type");
				}
			} else {
				return super.put (key, value);
			}
		}
	};
	
	public static void main (String[] args) {
		if (args.length != 1) {
			System.out.println ("USAGE: RdfAppExtractCoreStts <domainName>");
			System.exit(0);
		}
		String domainName = args [0];
		/*
		 * read domain entities
		 */
		String domainEntitiesFile = new File (PreGenEnv.getSubjectDomainCorpusDir (domainName), 
			 "domain_entities").getAbsolutePath ();
		// Must come before any call to getEntityId or makeTemplateParameter with a mapped id.
		_entityToIdMap = ExtractorUtils.makeDomainEntityToIdMap (
			RdfUtils.readDomainEntities (domainEntitiesFile));
		
		// Entities from the selected articles get the domain entity type; the rest are typed
		// through the taxonomy.
		Set<String> originalEntities = RdfUtils.readDomainEntities (new File (PreGenEnv.getSubjectDomainCorpusDir (domainName), 
			 "selected_domain_articles").getAbsolutePath ());
		// The map is still empty here, so no merge rule applies yet.
		_entityToType.putAll (getCoreEntityTypes (_entityToIdMap.keySet (), originalEntities));
		
		
		// At this point the type map holds only the core entity types; the types derived later are
		// passed on at the end of main.
		ExtractorUtils.registerDomainEntities (domainName, _entityToIdMap, _entityToType);
		
		String rdfTriplesFile = new File (PreGenEnv.getSubjectDomainCorpusDir (domainName), 
			 "rdf_triples").getAbsolutePath ();
		String domainCorpusPosFile = new File (PreGenEnv.getSubjectDomainCorpusDir (domainName), 
			 "corpus.pos").getAbsolutePath ();
		
		/*
		 * read RDF triples as a multimap:
		 * 	key: entity name
		 * 	value 1: predicate
		 * 	value 2: target
		 */
		MultiMap3<String, String, String> triples = RdfUtils.readRdfTriples (rdfTriplesFile);
		
		
		// Runs before formatting and typing, so objects of a dropped predicate never contribute
		// types.
		for (Pair<String> pair : _rad.getRedundencyPairs()) {
			removeRedudencies (triples, pair.getFirst(), pair.getSecond());	
		}
		
		
		// Numbers are reformatted first, so the surface check below sees "1,200,000 USD" rather
		// than "1200000 usDollar".
		fixObjectFormatting (triples);
		
		// Both puts go through the merge rule. An object typed "date" by its surface and given
		// some other known type by its predicate ends up "type", unless one side is the domain
		// entity type.
		for (String subject : triples.keySet()) {
			for (String predicate : triples.get(subject).keySet()) {
				for (String object : triples.get (subject).get (predicate)) {
					String surfaceType = getSurfaceType (object);
					if (surfaceType != null) {
						_entityToType.put(object, surfaceType);
					}
					
					String knownType = _rad.getKnownType (predicate);
					if (knownType != null) {
						_entityToType.put(object, knownType);
					}
				}
			}
		}
		
		
		
		
		List<SemanticTypedTemplate> stts = new ArrayList<SemanticTypedTemplate> ();
		
		Map<Pair<String>, SemanticTypedTemplate> basePredicateStts = new HashMap<Pair<String>, SemanticTypedTemplate> ();
		
		// One base template per distinct predicate and subject type. Parameter 0 has the subject
		// type, parameter 1 the generic "type", and relation 0→1 carries the predicate.
		for (Pair<String> predicateAndType : getAllPredicatesAndTypes (triples)) {
			String predicate = predicateAndType.getFirst();
			String type = predicateAndType.getSecond ();
			
			if (badPredicate (predicate)) {
				continue;
			}
			Map<Pair<Integer>, String> relations = new HashMap<Pair<Integer>, String> ();
			relations.put (new Pair<Integer> (0, 1), predicate);
			
			String id = getNextDomainSttId ();
			SemanticTypedTemplate stt = new SemanticTypedTemplateImpl (id, Utils.list (type, "type"), relations, 
					makeBasePredicateTemplates (predicate), makeBasePredicateListTemplates (predicate), 1.0);
			stts.add (stt);
			basePredicateStts.put (predicateAndType, stt);
			_allParamStts.add (stt);
		}
		
		Map<Pair<SemanticTypedTemplate>, String> sttDiscourse = new HashMap<Pair<SemanticTypedTemplate>, String> ();
		// Each subject type has its own base templates, so the pair is linked for each type.
		for (Pair<String> predicatePair : _rad.getDiscoursePredicatePairs().keySet()) {
			for (Pair<String> predicateAndType : basePredicateStts.keySet()) {
				if (predicateAndType.getFirst().equals (predicatePair.getFirst())) {
					// The stored value is the relation label that the domain definition gives the
					// predicate pair.
					sttDiscourse.put(new Pair<SemanticTypedTemplate> (basePredicateStts.get (predicateAndType),
							basePredicateStts.get (new Pair<String> (predicatePair.getSecond(), predicateAndType.getSecond()))), _rad.getDiscoursePredicatePairs().get (predicatePair));
				}
			}
		}
		ExtractorUtils.registerDomainSttDiscourse (sttDiscourse, domainName);
		

		
		List<SemanticUnit> baseSus = new ArrayList<SemanticUnit> ();
		for (String subject : triples.keySet()) {
			TemplateParameter subjectParam = makeTemplateParameter (subject, _entityToIdMap.get(subject), _entityToType.get(subject), true);
			// A subject with any death predicate makes every one of its base units past tense.
			boolean pastSubject = isDeadEntity (triples.get(subject).keySet());
			for (String predicate : triples.get(subject).keySet()) {
				if (badPredicate (predicate)) {
					continue;
				}
				// Key matches those built in getAllPredicatesAndTypes; bad predicates were skipped
				// there too, which is why they are skipped here.
				SemanticTypedTemplate stt = basePredicateStts.get (new Pair<String> (predicate, _entityToType.get(subject)));
				boolean past = pastSubject || isPastPredicate (predicate);
				for (String object : triples.get (subject).get (predicate)) {
					// Drops objects naming a list page or containing the subject text, such as
					// subject "Paris" with object "Paris Metro".
					if (!object.startsWith ("List of") && !object.contains(subject)) {
						TemplateParameter objectParam = makeTemplateParameter(object, getEntityId (object), _entityToType.get (object), false);
						
						SemanticUnit su = ExtractorUtils.makeSu (Utils.list (subjectParam, objectParam), stt, past);
						baseSus.add (su);
					}
				}
			}
		}
		ExtractorUtils.registerCoreDomainSus (baseSus, domainName);
		
		
		
		List<SemanticUnit> sus = new ArrayList<SemanticUnit> ();
		
		// c counts sentences read and f the ones that matched triples; progress prints every 1000
		// sentences.
		int c = 0;
		int f = 0;
		String entity = null;
		for (String sentence : Utils.readLinesDynamically (domainCorpusPosFile)) {
			c++;
			if (c % 1000 == 0) {
				System.out.println ("went through " + c + " sentences, found " + f + " definitional messages");
			}
			// A header "####Title####" switches the current article: four characters are cut from
			// each end, so "####Paris####" gives "Paris". An article without triples sets entity
			// to null and skips every line until the next header.
			if (sentence.startsWith ("####") && sentence.length() > 8) {
				String article = sentence.substring (4, sentence.length() - 4);
				entity = RdfUtils.normalizeEntity (article);
				if (!triples.keySet().contains(entity)) {
					entity = null;
				}
			}
			// Skips headers, "=" section lines, lines containing "|" and lines with no verb.
			if (entity == null || sentence.startsWith ("####") || sentence.startsWith ("=") ||
					sentence.contains("|") || FindEntitiesUtils.hasNoVerb(sentence)) {
				continue;
			}
			
			if (specialWikiLine (sentence)) {
				continue;
			}
			
			MultiMap<String, String> subjectTriples = triples.get (entity);
			if (ExtractorUtils.badSentence (sentence)) {
				continue;
			}
			// The slotted sentence marks entities as [[name]] or [[type|name]], the forms
			// getEntities and templatize parse.
			String slottedSentence = FindEntitiesUtils.findEntitiesInPosSentence (sentence, null);
			if (!FindEntitiesUtils.passes (slottedSentence, 1)) {
				continue;
			}
			
			// Entities are read before punctuation cleaning; getEntities also records any types
			// given in the markers.
			List<String> entities = getEntities (slottedSentence);
			slottedSentence = ExtractorUtils.cleanPunctuation (slottedSentence);
			MultiMap<String, String> matchingTriples = findMatchingTriples (entities, subjectTriples, entity);
			
			// Parameter 0 is always the article subject. Each matched object gets one parameter,
			// shared when it appears under several predicates, and relation (0, i) holds its
			// predicate.
			if (!matchingTriples.isEmpty()) {
				f++;
				List<TemplateParameter> params = new ArrayList<TemplateParameter> ();
				Map<Pair<Integer>, String> relationships = new HashMap<Pair<Integer>, String> ();
				
				params.add (makeTemplateParameter (entity, _entityToIdMap.get(entity), _entityToType.get(entity), true));
				
				for (String predicate : matchingTriples.keySet()) {
					for (String object : matchingTriples.get (predicate)) {
						String objectId = getEntityId (object);
						int objectIndex = indexOf (params, object);
						if (objectIndex == -1) {
							params.add (makeTemplateParameter(object, objectId, _entityToType.get(object), false));
							objectIndex = params.size() - 1;
						}
						
						relationships.put (new Pair<Integer> (0, objectIndex), predicate);
					}
				}
				// Counts the entities that are added below as unbound parameters. For example, 4
				// distinct entities with 2 matched objects give 1, and a score of 1/2.
				int unmatchedEntities = 0;
				
				for (String e : entities) {
					if (indexOf (params, e) == -1) {
						unmatchedEntities++;
						String eid = getEntityId (e);
						// A surface type only refines entities that still have the generic type,
						// so a specific type is never overwritten here.
						if (_entityToType.get(e).equals ("type")) {
							String surfaceType = getSurfaceType (e);
							if (surfaceType != null) {
								_entityToType.put(e, surfaceType);	
							}
						}
						params.add (makeTemplateParameter (e, eid, _entityToType.get(e), false));
					}
				}
				
				String template = templatize (slottedSentence, params);
				// Reuse is tried only when every parameter is bound by a relation. A reused
				// template gains the new sentence only if it is under 50 characters per parameter,
				// so with 3 parameters the sentence must stay under 150 characters.
				SemanticTypedTemplate stt = unmatchedEntities == 0 ? getExistingStt (params, relationships) : null;
				if (stt == null) {
					String sttId = getNextDomainSttId ();
					// Score 1/(1+unmatched): 1.0 when fully bound, 0.5 with one unbound entity.
					stt = makeStt (Utils.list (template), params, relationships, sttId, 1.0 / (1 + unmatchedEntities));
					stts.add (stt);
					if (unmatchedEntities == 0) {
						_allParamStts.add (stt);
					}
					SemanticUnit su = ExtractorUtils.makeSu (params, stt);
					sus.add (su);
				} else if (template.length() < 50 * params.size()) {
					stt.getTemplates ().add (template);
				}
				
				System.out.println (sttToString (stt));
			} else if (matchesMainEntity (entities, entity)) {
				List<TemplateParameter> params = new ArrayList<TemplateParameter> ();
				params.add (makeTemplateParameter (entity, _entityToIdMap.get(entity), _entityToType.get(entity), true));
				
				int nonParamEntities = 0;
				for (String e : entities) {
					if (indexOf (params, e) == -1) {
						nonParamEntities++;
						String eid = getEntityId (e);
						if (_entityToType.get(e).equals ("type")) {
							String surfaceType = getSurfaceType (e);
							if (surfaceType != null) {
								_entityToType.put(e, surfaceType);	
							}
						}
						params.add (makeTemplateParameter (e, eid, _entityToType.get(e), false));
					}
				}

				String template = templatize (slottedSentence, params);
				String sttId = getNextDomainSttId ();
				// Integer division on the length. One extra entity and an 85-character template
				// give 0.5 - 1 - 8 = -8.5. The score never exceeds 0, so these rank below every
				// triple-backed template, whose score is positive.
				double preferenceScore = 1.0 / (1 + nonParamEntities) - 1 - (template.length() / 10);
				SemanticTypedTemplate stt = makeStt (Utils.list (template), params, new HashMap<Pair<Integer>, String> (), sttId, preferenceScore);
				stts.add (stt);
				System.out.println (sttToString (stt));
				SemanticUnit su = ExtractorUtils.makeSu (params, stt);
				sus.add (su);
			} 
		}
		
		// Registers the ids and types gathered during the corpus scan, after the last entity has
		// been seen.
		ExtractorUtils.registerExtraEntities (domainName, _extraEntityToId, _entityToType);
		
		ExtractorUtils.registerDomainStts (stts, domainName);
		ExtractorUtils.registerDomainSus (sus, domainName);
		
		
	}


	/**
	 * Domain entities listed in the selected articles get the domain entity type. Each other
	 * entity takes the first type found in the taxonomy, or "type" if none is found.
	 */
	private static Map<String, String> getCoreEntityTypes(Set<String> entities,
			Set<String> originalEntities) {
		// The taxonomy keeps only the terms whose normalized form is among the names it is given.
		Set<String> taxonomyEntities = new HashSet<String> ();
		for (String entity : entities) {
			taxonomyEntities.add (taxonomyNorm (entity));
		}
		Taxonomy taxonomy = new DbpediaWordNetTaxonomy (taxonomyEntities);
		
		Map<String, String> map = new HashMap<String, String> ();
		
		for (String entity : entities) {
			if (originalEntities.contains (entity)) {
				map.put(entity, _rad.getDomainEntityType ());
			} else {
				map.put (entity, getType (entity, taxonomy ));
			}
		}
		
		return map;
	}


	/**
	 * Gathers the types of all senses in order and keeps the first. It returns that type's first
	 * word with everything from ":::" on removed. With no senses or no types the result is "type".
	 */
	private static String getType(String entity, Taxonomy taxonomy) {
		Collection<String> senses = taxonomy.getSenses (taxonomyNorm (entity));
		if (senses == null) {
			System.err.println ("no senses found for " + entity);
			return "type";
		}
		Collection<String> types = new LinkedHashSet<String> ();
		for (String sense : senses) {
			types.addAll (taxonomy.getTypes (sense));
		}
		if (types.isEmpty ()) {
			return "type";
		} else if (types.size () > 1) {
			System.err.println (types.size () + " types found for " + entity);
		}
		String type = types.iterator().next ();
		return taxonomy.getWords (type).iterator().next ().split (":::")[0];
	}


	/**
	 * "New York" becomes "new_york".
	 */
	private static String taxonomyNorm(String string) {
		return string.replaceAll("\\s+", "_").toLowerCase ();
	}


	/**
	 * True as soon as one predicate of the subject is listed among the domain's death predicates.
	 */
	private static boolean isDeadEntity(Set<String> predicates) {
		for (String predicate : predicates) {
			if (_rad.getDeathPredicates().contains (predicate)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Fixes are gathered first and applied after the object loop, so the object collection is not
	 * changed while it is iterated.
	 */
	private static void fixObjectFormatting(MultiMap3<String, String, String> triples) {
		for (String subject : triples.keySet()) {
			for (String predicate : triples.get(subject).keySet()) {
				Map<String, String> objectFixes = new HashMap<String, String> ();
				for (String object : triples.get (subject).get (predicate)) {
					String fixed = fixObjectFormatting (object);
					if (!fixed.equals (object)) {
						objectFixes.put (object, fixed);
					}
				}
				for (String object : objectFixes.keySet()) {
					triples.get(subject).get(predicate).remove (object);
					triples.get(subject).get(predicate).add (objectFixes.get (object));
				}
			}
		}
	}


	/**
	 * "1200000 usDollar" becomes "1,200,000 USD" in a US English locale. A number followed by an
	 * unknown word is printed as a warning and left unchanged. A bare number is reformatted only
	 * if it is not a date, so the year "1999" does not become "1,999".
	 */
	private static String fixObjectFormatting(String object) {
		if (object.contains (" ")) {
			String[] tokens = object.split("\\s");
			if (tokens.length == 2 && isNumber (tokens[0])) {
				if (isCurrency (tokens[1])) {
					return fixNumber (tokens[0]) + " " + fixCurrency (tokens[1]);
				} else {
					System.err.println ("!!!!!!!!MAYBE NEW CURRENCY!!!!!!!! " + object);
				}
			}
		} else if (!isDate (object) && isNumber (object)) {
			return fixNumber (object);
		}		
		return object;
	}

	/**
	 * Maps a currency name to its ISO 4217 code.
	 */
	private static String fixCurrency(String string) {
		return _currencies.get (string);
	}


	/**
	 * Commas are stripped, then the value is reformatted with the default locale. NumberFormat's
	 * default of at most three fraction digits makes "3.14159" become "3.142" and "2.5E3" become
	 * "2,500".
	 */
	private static String fixNumber(String object) {
		return NumberFormat.getNumberInstance().format(Double.parseDouble (object.replace(",", "")));
	}


	/**
	 * For each subject holding both predicates, every object of the redundant predicate is
	 * dropped.
	 */
	private static void removeRedudencies(
			MultiMap3<String, String, String> triples, String preferred, String redundent) {
		for (String subject : triples.keySet()) {
			if (triples.get (subject).containsKey (preferred) && triples.get(subject).containsKey (redundent)) {
				triples.get (subject).remove (redundent);
			}
		}
	}


	/**
	 * Dates are checked before numbers, so "1999" is a date. The currency form, a number followed
	 * by three capital letters, is what fixObjectFormatting produces.
	 */
	private static String getSurfaceType(String object) {
		if (isDate (object)) {
			return "date";
		}
		if (isNumber (object)) {
			return "number";
		}
		if (object.contains (" ")) {
			String[] tokens = object.split("\\s");
			if (tokens.length == 2 && isNumber (tokens[0]) && tokens[1].matches("[A-Z][A-Z][A-Z]")) {
				return "currency";
			}
		} 
			
		return null;
	}
	
	private static boolean isCurrency(String string) {
		if (_currencies.containsKey (string)) {
			return true;
		}
		return false;
	}


	/**
	 * Accepts an optional minus sign, comma groups, a decimal part and an exponent written with an
	 * upper-case E only. "-1,234.5" and "3E10" pass; "1e5" does not.
	 */
	private static boolean isNumber (String object) {
		return object.matches ("\\-?(\\d+\\,)*\\d*\\.?\\d+(E\\d+)?");
	}

	
	/**
	 * Accepts four-digit years starting with 1 or 2, dd-dd-dddd and dddd-dd-dd.
	 */
	private static boolean isDate(String object) {
		if (object.matches("[12]\\d\\d\\d")) {
			return true;
		}
		if (object.matches("\\d\\d\\-\\d\\d\\-\\d\\d\\d\\d")) {
			return true;
		}
		if (object.matches("\\d\\d\\d\\d\\-\\d\\d\\-\\d\\d")) {
			return true;
		}
		
		return false;
	}

	private static boolean badPredicate(String predicate) {
		return _rad.getBadPredicates ().contains (predicate);
	}





	/**
	 * Subject types come from _entityToType, so the result depends on the typing done before the
	 * call.
	 */
	private static Set<Pair<String>> getAllPredicatesAndTypes(
			MultiMap3<String, String, String> triples) {
		Set<Pair<String>> set = new HashSet<Pair<String>> ();
		for (String subject : triples.keySet()) {
			for (String predicate : triples.get (subject).keySet()) {
				set.add (new Pair<String> (predicate, _entityToType.get (subject)));
			}
		}
		return set;
	}



	/**
	 * A prepositional predicate gives "[[0]] is located in [[1]]". Otherwise "birthPlace" becomes
	 * "birth place", giving "the birth place of [[0]] is [[1]]" and "[[0]] 's birth place is
	 * [[1]]".
	 */
	private static List<String> makeBasePredicateTemplates (String predicate) {
		predicate = normalizePredicate (predicate);
		if (isActivePredicate (predicate)) {
			return Utils.list ("[[0]] is " + predicate + " [[1]]");
		} else {
			return Utils.list ("the " + predicate + " of [[0]] is [[1]]", "[[0]] 's " + predicate + " is [[1]]");
		}
	}
	
	/**
	 * Prepositional predicates get null; the rest get plural forms such as "the birth places of
	 * [[0]] are [[1]]".
	 */
	private static List<String> makeBasePredicateListTemplates (String predicate) {
		predicate = normalizePredicate (predicate);
		if (isActivePredicate (predicate)) {
			return null;
		} else {
			return Utils.list ("the " + pluralize (predicate) + " of [[0]] are [[1]]", "[[0]] 's " + pluralize (predicate) + " are [[1]]");
		}
	}


	private static boolean isPastPredicate(String predicate) {
		return _rad.getPastPredicates ().contains (predicate);
	}


	/**
	 * "class" becomes "classes", "country" becomes "countries", "knife" becomes "knives", and
	 * words already ending in "s" are left unchanged.
	 */
	private static String pluralize(String predicate) {
		if (predicate.endsWith ("ss")) {
			return predicate + "es";
		} else if (predicate.endsWith ("s")) {
			return predicate;
		} else if (predicate.endsWith ("y")) {
			return predicate.substring (0, predicate.length () - 1) + "ies";
		} else if (predicate.endsWith ("fe")) {
			return predicate.substring (0, predicate.length () - 2) + "ves";
		} else {
			return predicate + "s";
		}
	}


	/**
	 * A predicate counts as active when its normalized form ends with a space and one of six
	 * prepositions.
	 */
	private static boolean isActivePredicate(String predicate) {
		if (predicate.endsWith (" by")) {
			return true;
		}
		if (predicate.endsWith (" in")) {
			return true;
		}
		if (predicate.endsWith (" on")) {
			return true;
		}
		if (predicate.endsWith (" to")) {
			return true;
		}
		if (predicate.endsWith (" of")) {
			return true;
		}
		if (predicate.endsWith (" for")) {
			return true;
		}
		
		return false;
	}


	/**
	 * A domain normalization takes precedence. Otherwise each upper-case letter starts a new
	 * lower-cased word, so "birthPlace" gives "birth place".
	 */
	private static String normalizePredicate(String predicate) {
		String domainNormalization = _rad.getDomainNormalization (predicate);
		if (domainNormalization != null) {
			return domainNormalization;
		}
		
		List<String> words = new ArrayList<String> ();
		
		int index = 0;
		for (int i = 0; i < predicate.length(); i++) {
			if (Character.isUpperCase(predicate.charAt (i))) {
				words.add (predicate.substring (index, i).toLowerCase ());
				index = i;
			}
		}
		words.add (predicate.substring (index).toLowerCase ());
		
		StringBuffer normalized = new StringBuffer ();
		for (String word : words) {
			normalized.append (" ").append (word);
		}
		return normalized.toString().substring (1);
	}


	/**
	 * The first match in _allParamStts wins.
	 */
	private static SemanticTypedTemplate getExistingStt(
			List<TemplateParameter> params,
			Map<Pair<Integer>, String> relationships) {
		for (SemanticTypedTemplate stt : _allParamStts) {
			if (stt.matches (params, relationships)) {
				System.out.println ("MATCH!!");
				return stt;
			}
		}
		return null;
	}


	/**
	 * Printed as the id, a tab, "[i] type; " for each parameter, then "[a]-[b]: predicate; " for
	 * each relation.
	 */
	private static String sttToString(SemanticTypedTemplate stt) {
		String str = stt.getId() + "\t";
		for (int i=0; i<stt.getEntityTypes().size(); i++) {
			str += "[" + i + "] " + stt.getEntityTypes().get(i) + "; ";
		}
		
		for (Pair<Integer> relationPair : stt.getEntityRelations().keySet()) {
			str += "[" + relationPair.getFirst ()+ "]-[" + relationPair.getSecond() + "]: " +
					stt.getEntityRelations().get(relationPair) + "; ";
		}
		return str;
	}


	/**
	 * Types follow the parameter order, so type i belongs to [[i]] in the templates; these
	 * templates have no list forms.
	 */
	private static SemanticTypedTemplate makeStt(List<String> templates, List<TemplateParameter> params,
			Map<Pair<Integer>, String> relationships, String sttId, double preferenceScore) {
		List<String> types = new ArrayList<String> ();
		for (TemplateParameter param : params) {
			types.add (param.getType());
		}
		
		return new SemanticTypedTemplateImpl (sttId, types, relationships, templates, null, preferenceScore);
	}


	/**
	 * Linear search by entity name returning the first position, or -1.
	 */
	private static int indexOf(List<TemplateParameter> params, String entity) {
		for (int i=0; i<params.size(); i++) {
			if (entity.equals(params.get (i).getName())) {
				return i;
			}
		}
		return -1;
	}



	private static TemplateParameter makeTemplateParameter(String entity, String id,
			String type, boolean coreEntity) {
		return new TemplateParameterSingular(id, type, entity, coreEntity);
	}

	/**
	 * Flags lines with fewer than two tokens, and lines whose first token starts with "File" and
	 * whose second starts with ":".
	 */
	private static boolean specialWikiLine(String sentence) {
		String[] tokens = sentence.split("\\s");
		if (tokens.length < 2) {
			return true;
		}
		if (tokens[1].startsWith (":") && tokens[0].startsWith ("File")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Domain entities keep their mapped id. Any other entity receives one generated id that is
	 * reused on every later call.
	 */
	private static String getEntityId(String entity) {
		if (_entityToIdMap.containsKey (entity)) {
			return _entityToIdMap.get (entity);
		} else {
			
			if (!_extraEntityToId.containsKey (entity)) {
				_extraEntityToId.put (entity, "ee" + (++_extraEntityIdCounter));
			}
			return _extraEntityToId.get (entity);
		}
	}
	
	private static String getNextDomainSttId () {
		return "ds" + (++_sttIdCounter);
	}

	
	/**
	 * With parameters [Paris, France], "[[city|Paris]] is in [[France]]" becomes "[[0]] is in
	 * [[1]]". Markers for non-parameters are replaced by their bare text. index is moved back two
	 * places so the next search starts where the marker was, since two characters were removed
	 * before that point.
	 */
	private static String templatize (String sentence, List<TemplateParameter> params) {
		String template = sentence;
		int index = 0;
		while (template.indexOf ("[[", index) != -1) {
			index = template.indexOf ("[[", index) + 2;
			int end = template.indexOf ("]]", index);
			String entity = template.substring(index, end);
			
			if (entity.contains ("|")) {
				entity = entity.split("\\|")[1];
			}
			
			int entityIndex = indexOf (params, entity);
			if (entityIndex == -1) {
				// not a parameter: keep the plain entity text
				template = template.substring (0, index - 2) + entity + template.substring (end + 2);
				index -= 2;
			} else {
				template = template.substring (0, index - 2) + "[[" + entityIndex + "]]" + template.substring (end + 2);
			}
		}
		return template;
	}

	/**
	 * Compares names after normalize, so "Paris (France)" matches the subject "Paris".
	 */
	private static boolean matchesMainEntity(List<String> entities, String entity) {
		Set<String> entitySet = new HashSet<String> ();
		for (String e : entities) {
			entitySet.add (normalize (e));	
		}
		
		String normSubject = normalize (entity);
		return entitySet.contains (normSubject);
	}
	
	/**
	 * Returns an empty map unless the subject appears in the sentence. Objects that normalize to
	 * the subject are skipped, and only non-bad predicates whose object appears in the sentence
	 * are kept.
	 */
	private static MultiMap<String, String> findMatchingTriples (List<String> entities, 
			MultiMap<String, String> subjectTriples, String entity) {
		MultiMap<String, String> map = new MultiMap<String, String> ();
		Set<String> entitySet = new HashSet<String> ();
		for (String e : entities) {
			entitySet.add (normalize (e));	
		}
		
		String normSubject = normalize (entity);
		if (entitySet.contains (normSubject)) {
			for (String predicate : subjectTriples.keySet()) {
				if (badPredicate (predicate)) {
					continue;
				}
				
				for (String object : subjectTriples.get (predicate)) {
					String normObject = normalize (object);
					if (normObject.equals (normSubject)) {
						continue;
					}
					
					if (entitySet.contains (normObject)) {
						map.add (predicate, object);
					}
				}
			}
			return map;
		} else {
			return map;
		}
	}
	
	
	/**
	 * Collects the name of each [[…]] marker in order. A marker [[type|name]] also records the
	 * type: a new entity takes it, and a conflicting type is written as "type". The merge rule
	 * still keeps the domain entity type on a conflict.
	 */
	private static List<String> getEntities(String sentence) {
		List<String> entities = new ArrayList<String> ();
		
		int index = 0;
		while (sentence.indexOf ("[[", index) != -1) {
			index = sentence.indexOf ("[[", index) + 2;
			int end = sentence.indexOf ("]]", index);
			String type = null;
			String entity = sentence.substring(index, end);
			if (entity.contains ("|")) {
				String[] tokens = entity.split("\\|");
				type = tokens[0];
				entity = tokens[1];
			}
			
			entities.add (entity);
			if (type != null) {
				if (_entityToType.containsKey(entity)) {
					if (!type.equals(_entityToType.get(entity))) {
						_entityToType.put(entity, "type");
					}	
				} else {
					_entityToType.put(entity, type);
				}
			}
		}
		
		return entities;
	}

	/**
	 * Text from a "(" that is not at the start is dropped, then the name is lower-cased and
	 * stripped to letters, digits, spaces, hyphens and underscores. "Paris (France)" becomes
	 * "paris" and "St. Louis" becomes "st louis".
	 */
	private static String normalize(String string) {
		if (string.indexOf ("(") > 0) {
			string = string.substring (0, string.indexOf ("(")).trim ();
		}
		return string.toLowerCase ().replaceAll("[^a-z0-9\\s\\-\\_]", "").replaceAll("\\s+", " ").trim();
	}

}
