/*
 * Builds semantic typed templates and semantic units for one subject domain from its RDF triples
 * and its POS-tagged article corpus, and registers them through ExtractorUtils. main first cleans
 * the triples by dropping redundant predicates and reformatting numbers and currencies, types each
 * object, and makes one two-slot base template per predicate and one unit per kept triple. It then
 * walks the corpus article by article, reads the bracketed entities in each sentence, matches them
 * against the current subject's triples by normalized name, and turns the sentence into a template
 * whose slots point at parameters. The static maps and counters hold entity types, ids and
 * template ids shared by every step of the run.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticTypedTemplateImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.core.TemplateParameterSingular;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.extractor.ExtractorUtils;
import edu.columbia.ob.gen.paraphraseMining.FindEntitiesUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.MultiMap;
import ob.util.collections.MultiMap3;

public class RdfAppExtractCoreStts {
	/**
	 * Domain settings used throughout: the core entity type, redundant and bad predicates, death
	 * and past predicates, known object types by predicate, discourse pairs and wording overrides
	 * for predicates.
	 */
	private static final RdfAppDefinition _rad = new CdescDefinition();

	/**
	 * Maps the currency word in a triple object to the three-letter code that replaces it;
	 * getSurfaceType later recognises the code form as a currency. The Polish key holds a literal
	 * backslash followed by u0142, because a doubled backslash stops Java from reading a Unicode
	 * escape, so it only matches objects spelled that way.
	 */
	private static Map<String, String> _currencies = new HashMap<String, String>();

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

	public static void main(String[] args) {
		// Exactly one argument, the domain name, is needed; any other count prints the usage and
		// exits with status 0.
		if (args.length != 1) {
			System.out.println("USAGE: RdfAppExtractCoreStts <domainName>");
			System.exit(0);
		}

		String domainName = args[0];
		String domainEntitiesFile = new File(
				PreGenEnv.getSubjectDomainCorpusDir(domainName),
				"domain_entities").getAbsolutePath();
		// Domain entity ids are kept statically because getEntityId and the parameter builders
		// read them later; every domain entity is registered with the same core type.
		_entityToIdMap = ExtractorUtils.makeDomainEntityToIdMap(RdfUtils
				.readDomainEntities(domainEntitiesFile));

		ExtractorUtils.registerDomainEntities(
				domainName,
				_entityToIdMap,
				ExtractorUtils.uniformMap(_entityToIdMap.keySet(),
						_rad.getDomainEntityType()));

		String rdfTriplesFile = new File(
				PreGenEnv.getSubjectDomainCorpusDir(domainName), "rdf_triples")
				.getAbsolutePath();
		String domainCorpusPosFile = new File(
				PreGenEnv.getSubjectDomainCorpusDir(domainName), "corpus.pos")
				.getAbsolutePath();

		MultiMap3<String, String, String> triples = RdfUtils
				.readRdfTriples(rdfTriplesFile);

		// Redundancy is removed before formatting and typing, so objects under a dropped predicate
		// are never typed or turned into units.
		for (Pair<String> pair : _rad.getRedundencyPairs()) {
			removeRedudencies(triples, pair.getFirst(), pair.getSecond());
		}

		// Numbers and currencies are rewritten before typing so the pass below sees the normalized
		// forms; for example 1234 euro becomes 1,234 EUR and is then typed currency.
		fixObjectFormatting(triples);

		for (String subject : triples.keySet()) {
			for (String predicate : triples.get(subject).keySet()) {
				for (String object : triples.get(subject).get(predicate)) {
					// The surface type is put first and a predicate's known type after it, so the
					// known type wins when both apply; an object reached by several predicates
					// keeps whichever type was put last.
					String surfaceType = getSurfaceType(object);
					if (surfaceType != null) {
						_entityToType.put(object, surfaceType);
					}
					String knownType = _rad.getKnownType(predicate);
					if (knownType != null) {
						_entityToType.put(object, knownType);
					}
				}
			}
		}

		List<SemanticTypedTemplate> stts = new ArrayList<SemanticTypedTemplate>();

		Map<String, SemanticTypedTemplate> basePredicateStts = new HashMap<String, SemanticTypedTemplate>();

		// One base template per distinct predicate: subject in slot 0 with the core type, object
		// in slot 1 with the generic type, linked by the predicate, preference 1.0. These are also
		// the first entries of _allParamStts, so getExistingStt tries them before corpus
		// templates.
		for (String predicate : getAllPredicates(triples)) {
			if (badPredicate(predicate)) {
				continue;
			}

			Map<Pair<Integer>, String> relations = new HashMap<Pair<Integer>, String>();
			relations.put(new Pair<Integer>(0, 1), predicate);

			String id = getNextDomainSttId();
			SemanticTypedTemplate stt = new SemanticTypedTemplateImpl(id, Utils
					.list(_rad.getDomainEntityType(), "type"), relations,
					makeBasePredicateTemplates(predicate),
					makeBasePredicateListTemplates(predicate), 1.0);

			stts.add(stt);
			basePredicateStts.put(predicate, stt);

			_allParamStts.add(stt);
		}

		Map<Pair<SemanticTypedTemplate>, String> sttDiscourse = new HashMap<Pair<SemanticTypedTemplate>, String>();

		// Discourse relations are keyed by pairs of base templates; a predicate with no base
		// template, such as a bad one, puts null into its pair.
		for (Pair<String> predicatePair : _rad.getDiscoursePredicatePairs()
				.keySet()) {
			sttDiscourse.put(new Pair<SemanticTypedTemplate>(basePredicateStts
					.get(predicatePair.getFirst()), basePredicateStts
					.get(predicatePair.getSecond())), _rad
					.getDiscoursePredicatePairs().get(predicatePair));
		}

		ExtractorUtils.registerDomainSttDiscourse(sttDiscourse, domainName);

		List<SemanticUnit> baseSus = new ArrayList<SemanticUnit>();

		for (String subject : triples.keySet()) {
			TemplateParameter subjectParam = makeTemplateParameter(subject,
					_entityToIdMap.get(subject), _rad.getDomainEntityType(),
					true);

			// A subject with any death predicate marks all of its units as past; otherwise only
			// past predicates do.
			boolean pastSubject = isDeadEntity(triples.get(subject).keySet());

			for (String predicate : triples.get(subject).keySet()) {
				if (badPredicate(predicate)) {
					continue;
				}

				SemanticTypedTemplate stt = basePredicateStts.get(predicate);

				boolean past = pastSubject || isPastPredicate(predicate);

				for (String object : triples.get(subject).get(predicate)) {
					// Objects that are list pages or that contain the subject's own name as a
					// substring get no unit.
					if (object.startsWith("List of")
							|| object.contains(subject)) {
						continue;
					}

					TemplateParameter objectParam = makeTemplateParameter(
							object, getEntityId(object),
							_entityToType.get(object), false);

					SemanticUnit su = ExtractorUtils.makeSu(Utils.list(
							subjectParam, objectParam), stt, past);

					baseSus.add(su);
				}
			}
		}

		ExtractorUtils.registerCoreDomainSus(baseSus, domainName);

		List<SemanticUnit> sus = new ArrayList<SemanticUnit>();

		// c counts corpus lines read and f counts lines matched to at least one triple; both only
		// feed the progress message every 1000 lines.
		int c = 0;
		int f = 0;
		// The subject of the article being read, or null inside an article whose title is not a
		// triple subject, so all of that article's lines are skipped.
		String entity = null;
		for (String sentence : Utils.readLinesDynamically(domainCorpusPosFile)) {
			c++;
			if (c % 1000 == 0) {
				System.out.println("went through " + c
						+ " sentences, found " + f + " definitional messages");
			}

			// Header lines look like ####Title####; the length check keeps the title non-empty
			// once four marker characters are cut from each end.
			if (sentence.startsWith("####") && sentence.length() > 8) {
				String article = sentence
						.substring(4, sentence.length() - 4);
				entity = RdfUtils.normalizeEntity(article);

				if (!triples.keySet().contains(entity)) {
					entity = null;
				}
			}

			if (entity == null) {
				continue;
			}

			// Headers, section lines starting with =, table lines with |, verbless lines and file
			// lines carry no usable sentence.
			if (sentence.startsWith("####") || sentence.startsWith("=")
					|| sentence.contains("|") || FindEntitiesUtils.hasNoVerb(sentence)
					|| specialWikiLine(sentence)) {
				continue;
			}

			MultiMap<String, String> subjectTriples = triples.get(entity);

			if (ExtractorUtils.badSentence(sentence)) {
				continue;
			}

			String slottedSentence = FindEntitiesUtils.findEntitiesInPosSentence(
					sentence, null);
			if (!FindEntitiesUtils.passes(slottedSentence, 1)) {
				continue;
			}

			// Entities are read before punctuation is cleaned, and reading them also records any
			// type|name types into _entityToType.
			List<String> entities = getEntities(slottedSentence);

			slottedSentence = ExtractorUtils
					.cleanPunctuation(slottedSentence);

			MultiMap<String, String> matchingTriples = findMatchingTriples(
					entities, subjectTriples, entity);
			// With no triple matched, two fallbacks still keep the sentence: it names the subject,
			// or it names some object of the subject without the subject, since
			// findMatchingTriples returns nothing whenever the subject is absent.
			if (matchingTriples.isEmpty()) {
				if (matchesMainEntity(entities, entity)) {
					// The subject takes slot 0 as core entity and every other distinct entity is
					// appended, so this template has slots but no relationships.
					List<TemplateParameter> params = new ArrayList<TemplateParameter>();
					params.add(makeTemplateParameter(entity,
							_entityToIdMap.get(entity),
							_rad.getDomainEntityType(), true));

					int nonParamEntities = 0;

					for (String e : entities) {
						if (indexOf(params, e) == -1) {
							nonParamEntities++;
							String eid = getEntityId(e);
							// _entityToType.get returns type for unknown names, so only generic or
							// conflicting entities fall back to their surface type here.
							if (_entityToType.get(e).equals("type")) {
								String surfaceType = getSurfaceType(e);
								if (surfaceType != null) {
									_entityToType.put(e, surfaceType);
								}
							}
							params.add(makeTemplateParameter(e, eid, _entityToType.get(e), false));
						}
					}

					String template = templatize(slottedSentence, params);
					String sttId = getNextDomainSttId();

					// Shorter templates score closer to zero: a 10-token template gives -1/5 =
					// -0.2, while every template of 14 or more tokens gives -1/1.
					double preferenceScore = -1.0 / Math.max(1, 15 - template
							.split("\\s+").length);

					SemanticTypedTemplate stt = makeStt(Utils.list(template), params, new HashMap<Pair<Integer>, String>(), sttId, preferenceScore);
					stts.add(stt);
					System.out.println(sttToString(stt));
					
					SemanticUnit su = ExtractorUtils.makeSu(params, stt);
					sus.add(su);
				} else if (matchesMainEntityObject(entities, entity, triples)) {
					// Only sentence entities become parameters here, none of them core; slot 0 is
					// the first entity in the sentence, not necessarily an object of the subject.
					List<TemplateParameter> params = new ArrayList<TemplateParameter>();

					for (String e : entities) {
						if (indexOf(params, e) == -1) {
							String eid = getEntityId(e);
							if (_entityToType.get(e).equals("type")) {
								String surfaceType = getSurfaceType(e);
								if (surfaceType != null) {
									_entityToType.put(e, surfaceType);
								}
							}
							params.add(makeTemplateParameter(e, eid, _entityToType.get(e), false));
						}
					}

					String template = templatize(slottedSentence, params);
					String sttId = getNextDomainSttId();

					double preferenceScore = -1.0 / Math.max(1, 15 - template
							.split("\\s+").length);

					SemanticTypedTemplate stt = makeStt(Utils.list(template), params, new HashMap<Pair<Integer>, String>(), sttId, preferenceScore);
					stts.add(stt);
					System.out.println(sttToString(stt));
					
					SemanticUnit su = ExtractorUtils.makeSu(params, stt);
					sus.add(su);
				}

				// Both fallbacks end the sentence here, so f counts only lines with matched
				// triples.
				continue;
			}

			f++;
			// Slot 0 is the subject; each matched object gets one slot, reused if already present,
			// and a (0, slot) relation naming the predicate. A later predicate for the same slot
			// replaces the earlier one in the map.
			List<TemplateParameter> params = new ArrayList<TemplateParameter>();
			Map<Pair<Integer>, String> relationships = new HashMap<Pair<Integer>, String>();
			params.add(makeTemplateParameter(entity, _entityToIdMap.get(entity),
					_rad.getDomainEntityType(), true));

			for (String predicate : matchingTriples.keySet()) {
				for (String object : matchingTriples.get(predicate)) {
					String objectId = getEntityId(object);

					int objectIndex = indexOf(params, object);
					if (objectIndex == -1) {
						params.add(makeTemplateParameter(object, objectId,
								_entityToType.get(object), false));
						objectIndex = params.size() - 1;
					}

					relationships
							.put(new Pair<Integer>(0, objectIndex), predicate);
				}
			}

			// This counts the entities added below as unbound parameters, each once. For example,
			// 4 entities with the subject and one object matched leaves 2, giving a score of
			// -1/max(1,3) = -1/3. With 0 left the score is -1/5.
			int unmatchedEntities = 0;

			for (String e : entities) {
				if (indexOf(params, e) == -1) {
					unmatchedEntities++;
					String eid = getEntityId(e);
					if (_entityToType.get(e).equals("type")) {
						String surfaceType = getSurfaceType(e);
						if (surfaceType != null) {
							_entityToType.put(e, surfaceType);
						}
					}
					params.add(makeTemplateParameter(e, eid, _entityToType.get(e), false));
				}
			}

			String template = templatize(slottedSentence, params);

			// Only sentences with every entity bound may reuse an existing template; those with
			// unbound entities always get a new one.
			SemanticTypedTemplate stt = unmatchedEntities == 0 ? getExistingStt(params,
					relationships) : null;
			if (stt == null) {
				String sttId = getNextDomainSttId();
				stt = makeStt(Utils.list(template), params, relationships, sttId, -1.0 / Math.max(1, 5 - unmatchedEntities));
				stts.add(stt);
				// Only a new template with every entity bound joins _allParamStts, so later
				// sentences with the same parameters and relations can reuse it.
				if (unmatchedEntities == 0) {
					_allParamStts.add(stt);
				}

				SemanticUnit su = ExtractorUtils.makeSu(params, stt);
				sus.add(su);
			} else {
				// A reused template gains this wording only when it is shorter than 50 characters
				// per parameter, e.g. under 100 for two parameters; this branch makes no new unit.
				if (template.length() < 50 * params.size()) {
					stt.getTemplates().add(template);
				}
			}

			System.out.println(sttToString(stt));
		}

		// Registration comes after the corpus pass so the extra ids and types gathered while
		// reading sentences are included.
		ExtractorUtils.registerExtraEntities(domainName, _extraEntityToId,
				_entityToType);
		ExtractorUtils.registerDomainStts(stts, domainName);
		ExtractorUtils.registerDomainSus(sus, domainName);
	}

	/**
	 * True as soon as any of the subject's predicates is a death predicate; an empty set gives
	 * false.
	 */
	private static boolean isDeadEntity(Set<String> predicates) {
		for (String predicate : predicates) {
			if (_rad.getDeathPredicates().contains(predicate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fixes are gathered first and applied after the inner loop so the object collection is not
	 * changed while it is being iterated; each changed object is removed and its fixed form added.
	 */
	private static void fixObjectFormatting(
			MultiMap3<String, String, String> triples) {
		for (String subject : triples.keySet()) {
			for (String predicate : triples.get(subject).keySet()) {
				Map<String, String> objectFixes = new HashMap<String, String>();
				for (String object : triples.get(subject).get(predicate)) {
					String fixed = fixObjectFormatting(object);
					if (!fixed.equals(object)) {
						objectFixes.put(object, fixed);
					}
				}

				for (String object : objectFixes.keySet()) {
					triples.get(subject).get(predicate).remove(object);
					triples.get(subject).get(predicate).add(
							objectFixes.get(object));
				}
			}
		}
	}

	/**
	 * Handles two shapes: number plus currency word, e.g. 1234.5 euro becomes 1,234.5 EUR under an
	 * English default locale, and a lone number that is not a date, so a year like 1999 stays
	 * instead of becoming 1,999. A number followed by an unknown word is reported on stderr and
	 * kept; objects with more than two tokens are untouched.
	 */
	private static String fixObjectFormatting(String object) {
		if (object.contains(" ")) {
			String[] tokens = object.split("\\s");
			if (tokens.length == 2 && isNumber(tokens[0])) {
				if (isCurrency(tokens[1])) {
					return fixNumber(tokens[0]) + " " + fixCurrency(tokens[1]);
				} else {
					System.err.println("!!!!!!!!MAYBE NEW CURRENCY!!!!!!!! "
							+ object);
				}
			}
		} else {
			if (!isDate(object) && isNumber(object)) {
				return fixNumber(object);
			}
		}

		return object;
	}

	/**
	 * Returns null for an unknown word; the caller checks isCurrency first.
	 */
	private static String fixCurrency(String string) {
		return _currencies.get(string);
	}

	/**
	 * Grouping commas are stripped before parsing and reinserted by the default-locale number
	 * format, which also rounds to at most three fraction digits; e.g. 2500000 prints as 2,500,000
	 * under an English locale.
	 */
	private static String fixNumber(String object) {
		return NumberFormat.getNumberInstance().format(
				Double.parseDouble(object.replace(",", "")));
	}

	/**
	 * When a subject has both predicates, every object under the redundant one is dropped;
	 * subjects with only one of them are left alone.
	 */
	private static void removeRedudencies(
			MultiMap3<String, String, String> triples, String preferred,
			String redundent) {
		for (String subject : triples.keySet()) {
			if (triples.get(subject).containsKey(preferred)
					&& triples.get(subject).containsKey(redundent)) {
				triples.get(subject).remove(redundent);
			}
		}
	}

	/**
	 * The date test comes first because years such as 1999 also match the number pattern. A
	 * currency is a number plus exactly one three-capital code, the form fixObjectFormatting
	 * produces; anything else gives null, leaving the type to a known predicate type or the
	 * generic default.
	 */
	private static String getSurfaceType(String object) {
		if (isDate(object)) {
			return "date";
		} else if (isNumber(object)) {
			return "number";
		} else if (object.contains(" ")) {
			String[] tokens = object.split("\\s");
			if (tokens.length == 2 && isNumber(tokens[0])
					&& tokens[1].matches("[A-Z][A-Z][A-Z]")) {
				return "currency";
			}
		}

		return null;
	}

	private static boolean isCurrency(String string) {
		if (_currencies.containsKey(string)) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts an optional minus, comma-grouped digits, an optional decimal part and an upper-case
	 * E exponent: -12, 1,234.5, .5 and 2E10 match, while 5. and 1e5 do not.
	 */
	private static boolean isNumber(String object) {
		return object.matches("\\-?(\\d+\\,)*\\d*\\.?\\d+(E\\d+)?");
	}

	/**
	 * Only the digit layout is checked: a four-digit year starting with 1 or 2, dd-dd-dddd, or
	 * dddd-dd-dd; month and day ranges are not validated.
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
		return _rad.getBadPredicates().contains(predicate);
	}

	private static Set<String> getAllPredicates(
			MultiMap3<String, String, String> triples) {
		Set<String> set = new HashSet<String>();

		for (String subject : triples.keySet()) {
			set.addAll(triples.get(subject).keySet());
		}

		return set;
	}

	/**
	 * Predicates ending in a preposition read as a passive clause, e.g. directedBy gives [[0]] is
	 * directed by [[1]]; others read as a noun, e.g. birthPlace gives the birth place of [[0]] is
	 * [[1]] and [[0]] 's birth place is [[1]].
	 */
	private static List<String> makeBasePredicateTemplates(String predicate) {
		predicate = normalizePredicate(predicate);

		if (isActivePredicate(predicate)) {
			return Utils.list("[[0]] is " + predicate + " [[1]]");
		}

		return Utils.list("the " + predicate + " of [[0]] is [[1]]", "[[0]] 's "
				+ predicate + " is [[1]]");
	}

	/**
	 * Plural wordings for listing several objects; prepositional predicates return null, so their
	 * base template has no list form.
	 */
	private static List<String> makeBasePredicateListTemplates(String predicate) {
		predicate = normalizePredicate(predicate);

		if (isActivePredicate(predicate)) {
			return null;
		}

		return Utils.list("the " + pluralize(predicate) + " of [[0]] are [[1]]",
				"[[0]] 's " + pluralize(predicate) + " are [[1]]");
	}

	private static boolean isPastPredicate(String predicate) {
		return _rad.getPastPredicates().contains(predicate);
	}

	/**
	 * The checks run in order so ss wins over s: address becomes addresses, genus stays, country
	 * becomes countries, wife becomes wives, and anything else gains s.
	 */
	private static String pluralize(String predicate) {
		if (predicate.endsWith("ss")) {
			return predicate + "es";
		}

		if (predicate.endsWith("s")) {
			return predicate;
		}

		if (predicate.endsWith("y")) {
			return predicate.substring(0, predicate.length() - 1) + "ies";
		}

		if (predicate.endsWith("fe")) {
			return predicate.substring(0, predicate.length() - 2) + "ves";
		}

		return predicate + "s";
	}

	/**
	 * Tested on the normalized, space-separated form, so the preposition must be a separate last
	 * word.
	 */
	private static boolean isActivePredicate(String predicate) {
		if (predicate.endsWith(" by")) {
			return true;
		}

		if (predicate.endsWith(" in")) {
			return true;
		}

		if (predicate.endsWith(" on")) {
			return true;
		}

		if (predicate.endsWith(" to")) {
			return true;
		}

		if (predicate.endsWith(" of")) {
			return true;
		}

		if (predicate.endsWith(" for")) {
			return true;
		}

		return false;
	}

	/**
	 * A domain override wins; otherwise camel case is split before each upper-case letter and
	 * lower-cased, e.g. releaseDate becomes release date.
	 */
	private static String normalizePredicate(String predicate) {
		String domainNormalization = _rad.getDomainNormalization(predicate);
		if (domainNormalization != null) {
			return domainNormalization;
		}

		List<String> words = new ArrayList<String>();

		int index = 0;
		for (int i = 0; i < predicate.length(); i++) {
			if (Character.isUpperCase(predicate.charAt(i))) {
				words.add(predicate.substring(index, i).toLowerCase());
				index = i;
			}
		}

		words.add(predicate.substring(index).toLowerCase());

		StringBuffer normalized = new StringBuffer();

		for (String word : words) {
			normalized.append(" ").append(word);
		}

		return normalized.toString().substring(1);
	}

	/**
	 * Templates whose every parameter is bound by a relation, in creation order: all base
	 * predicate templates, then corpus templates with no unbound entities.
	 */
	static List<SemanticTypedTemplate> _allParamStts = new ArrayList<SemanticTypedTemplate>();

	/**
	 * Returns the first template whose matches accepts these parameters and relations, so earlier
	 * templates take precedence; null when none does.
	 */
	private static SemanticTypedTemplate getExistingStt(
			List<TemplateParameter> params,
			Map<Pair<Integer>, String> relationships) {
		for (SemanticTypedTemplate stt : _allParamStts) {
			if (stt.matches(params, relationships)) {
				System.out.println("MATCH!!");
				return stt;
			}
		}

		return null;
	}

	/**
	 * Debug line: id, a tab, then [i] type; per slot and [a]-[b]: relation; per link, e.g. ds7,
	 * tab, [0] film; [1] type; [0]-[1]: director; .
	 */
	private static String sttToString(SemanticTypedTemplate stt) {
		String str = stt.getId() + "\t";

		for (int i = 0; i < stt.getEntityTypes().size(); i++) {
			str += "[" + i + "] " + stt.getEntityTypes().get(i) + "; ";
		}

		for (Pair<Integer> relationPair : stt.getEntityRelations().keySet()) {
			str += "[" + relationPair.getFirst() + "]-["
					+ relationPair.getSecond() + "]: "
					+ stt.getEntityRelations().get(relationPair) + "; ";
		}

		return str;
	}

	/**
	 * Slot types come from the parameters in order, so type i matches slot [[i]] in the templates;
	 * corpus templates get no list templates.
	 */
	private static SemanticTypedTemplate makeStt(List<String> templates,
			List<TemplateParameter> params,
			Map<Pair<Integer>, String> relationships, String sttId, double preferenceScore) {
		List<String> types = new ArrayList<String>();
		for (TemplateParameter param : params) {
			types.add(param.getType());
		}

		return new SemanticTypedTemplateImpl(sttId, types, relationships,
				templates, null, preferenceScore);
	}

	/**
	 * Entity name to type, shared by typing, getEntities and registration; it is created in the
	 * static block below with a get that returns type instead of null for unknown names, while
	 * containsKey still reports them absent.
	 */
	static Map<String, String> _entityToType;

	/**
	 * Exact, case-sensitive name match returning the first slot, or -1; unlike the normalize-based
	 * checks, differently written names count as different entities here.
	 */
	private static int indexOf(List<TemplateParameter> params, String entity) {
		for (int i = 0; i < params.size(); i++) {
			if (entity.equals(params.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * coreEntity is true only for the article subject in slot 0.
	 */
	private static TemplateParameter makeTemplateParameter(String entity,
			String id, String type, boolean coreEntity) {
		return new TemplateParameterSingular(id, type, entity, coreEntity);
	}

	/**
	 * Lines with fewer than two whitespace tokens count as special, as do lines whose first token
	 * starts with File and second with a colon.
	 */
	private static boolean specialWikiLine(String sentence) {
		String[] tokens = sentence.split("\\s");
		if (tokens.length < 2) {
			return true;
		}

		if (tokens[1].startsWith(":") && tokens[0].startsWith("File")) {
			return true;
		}

		return false;
	}

	/**
	 * Domain entities keep their registered id; any other name gets ee1, ee2 and so on when first
	 * seen and the same id afterwards, with the LinkedHashMap keeping first-seen order.
	 */
	private static String getEntityId(String entity) {
		if (_entityToIdMap.containsKey(entity)) {
			return _entityToIdMap.get(entity);
		}

		if (!_extraEntityToId.containsKey(entity)) {
			_extraEntityToId.put(entity, "ee" + (++_extraEntityIdCounter));
		}
		return _extraEntityToId.get(entity);
	}

	/**
	 * Pre-increment makes the first id ds1; base and corpus templates draw from this one counter,
	 * so their ids never collide.
	 */
	private static String getNextDomainSttId() {
		return "ds" + (++_sttIdCounter);
	}

	private static Map<String, String> _entityToIdMap;
	static Map<String, String> _extraEntityToId = new LinkedHashMap<String, String>();
	static int _extraEntityIdCounter = 0;
	private static int _sttIdCounter = 0;

	/**
	 * Replaces each [[name]] or [[type|name]] marker with [[i]] when name is parameter i,
	 * otherwise with the bare name. Example: [[person|X Y]] was born in [[city|Paris]] with
	 * parameters X Y, Paris gives [[0]] was born in [[1]]. Every [[ needs a closing ]] or
	 * substring throws.
	 */
	private static String templatize(String sentence,
			List<TemplateParameter> params) {
		String template = sentence;
		int index = 0;
		while (template.indexOf("[[", index) != -1) {
			index = template.indexOf("[[", index) + 2;
			int end = template.indexOf("]]", index);
			String entity = template.substring(index, end);
			if (entity.contains("|")) {
				entity = entity.split("\\|")[1];
			}

			int entityIndex = indexOf(params, entity);

			if (entityIndex == -1) {
				template = template.substring(0, index - 2) + entity
						+ template.substring(end + 2);
				// Unwrapping shortens the text by two characters, so the search restarts at the
				// start of the bare name; this keeps a marker right after a one-letter name from
				// being skipped.
				index -= 2;
			} else {
				template = template.substring(0, index - 2) + "[["
						+ entityIndex + "]]" + template.substring(end + 2);
			}
		}
		return template;
	}

	/**
	 * Compares normalized forms, so case, punctuation and a trailing parenthetical do not block a
	 * match.
	 */
	private static boolean matchesMainEntity(List<String> entities,
			String entity) {
		Set<String> entitySet = new HashSet<String>();
		for (String e : entities) {
			entitySet.add(normalize(e));
		}

		String normSubject = normalize(entity);
		return entitySet.contains(normSubject);
	}

	/**
	 * True when any object of the subject, under any predicate including bad ones, appears among
	 * the sentence entities after normalization.
	 */
	private static boolean matchesMainEntityObject(List<String> entities,
			String entity, MultiMap3<String, String, String> triples) {
		Set<String> entitySet = new HashSet<String>();
		for (String e : entities) {
			entitySet.add(normalize(e));
		}

		for (String predicate : triples.get(entity).keySet()) {
			for (String object : triples.get(entity).get(predicate)) {
				String normObject = normalize(object);
				if (entitySet.contains(normObject)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns predicate to objects for the subject's objects named in the sentence, empty unless
	 * the subject itself is named; bad predicates and objects that normalize to the subject are
	 * left out.
	 */
	private static MultiMap<String, String> findMatchingTriples(
			List<String> entities,
			MultiMap<String, String> subjectTriples, String entity) {
		MultiMap<String, String> map = new MultiMap<String, String>();
		Set<String> entitySet = new HashSet<String>();
		for (String e : entities) {
			entitySet.add(normalize(e));
		}

		String normSubject = normalize(entity);
		if (!entitySet.contains(normSubject)) {
			return map;
		}

		for (String predicate : subjectTriples.keySet()) {
			if (badPredicate(predicate)) {
				continue;
			}

			for (String object : subjectTriples.get(predicate)) {
				String normObject = normalize(object);
				if (normObject.equals(normSubject)) {
					continue;
				}

				if (entitySet.contains(normObject)) {
					map.add(predicate, object);
				}
			}
		}

		return map;
	}

	/**
	 * Returns marker names in sentence order with duplicates kept. A type|name marker records its
	 * type; if the name already has a different type it becomes the generic type, so conflicting
	 * evidence picks neither side.
	 */
	private static List<String> getEntities(String string) {
		List<String> entities = new ArrayList<String>();

		int index = 0;
		while (string.indexOf("[[", index) != -1) {
			index = string.indexOf("[[", index) + 2;
			int end = string.indexOf("]]", index);

			String type = null;

			String entity = string.substring(index, end);
			if (entity.contains("|")) {
				String[] tokens = entity.split("\\|");
				type = tokens[0];
				entity = tokens[1];
			}
			entities.add(entity);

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

	static {
		_allParamStts = new ArrayList<SemanticTypedTemplate>();
		_extraEntityToId = new LinkedHashMap<String, String>();
		_extraEntityIdCounter = 0;
		_sttIdCounter = 0;
		_entityToType = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String value = super.get(key);
				if (value == null) {
					return "type";
				}
				return value;
			}
		};
	}

	/**
	 * Cuts a parenthetical suffix when ( is not the first character, lower-cases, drops all but
	 * letters, digits, whitespace, - and _, and squeezes spaces, e.g. Paris (France) gives paris
	 * and New  York, N.Y. gives new york ny.
	 */
	private static String normalize(String string) {
		if (string.indexOf("(") > 0) {
			string = string.substring(0, string.indexOf("(")).trim();
		}
		return string.toLowerCase().replaceAll("[^a-z0-9\\s\\-\\_]", "")
				.replaceAll("\\s+", " ").trim();
	}
}
