/*
 * Builds descriptive paragraphs about one entity of a subject domain from semantic-unit messages.
 * Core messages whose first parameter is the entity are selected, and messages sharing a two-slot
 * typed template are merged into one message with a list of objects. When paraphrases are on,
 * potential messages whose template relates every entity slot replace the single-relation messages
 * they cover. With the hybrid switch, domain messages built from these are added and
 * near-duplicates dropped; generateParagraphs then passes the result through the document planner
 * and the realizer. main gathers messages for all entities to set corpus terms before it writes
 * one output file per entity.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.core.TemplateParameterList;
import edu.columbia.ob.gen.domainMessageBuilder.DomainMessageBuilder;
import edu.columbia.ob.gen.domainMessageBuilder.PotentialSelectionDomainMessageBuilder;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.PreGenRuntime;
import edu.columbia.ob.gen.env.StaticVectors;
import edu.columbia.ob.gen.extractor.ExtractorUtils;
import edu.columbia.ob.gen.generator.Generator;
import edu.columbia.ob.gen.planner.DiscourseAndCoherenceDocumentPlanner;
import edu.columbia.ob.gen.planner.DocumentPlanner;
import edu.columbia.ob.gen.realizer.LanguageModelTemplateRealizer;
import edu.columbia.ob.gen.realizer.Realizer;
import edu.columbia.ob.gen.realizer.TaxonomyLexicalChoice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import ob.util.Pair;
import ob.util.Utils;
import ob.util.collections.MultiMap;

public class RdfAppGenerator implements Generator {

	/**
	 * Passed together with the subject domain to look up the domain info manager that every other
	 * component is built on.
	 */
	private static final String FUNCTIONAL_DOMAIN = "cdesc";
	/**
	 * Set as the runtime core type at the start of main, before any generator is built.
	 */
	private static final String CORE_TYPE = "company";

	/**
	 * Paraphrase switch: enables multi-relation replacement in adjustAndFilter and is handed to
	 * the realizer.
	 */
	private static boolean _useParaphrases = true;
	/**
	 * Handed to both the planner and the realizer when the constructor runs, so changing it later
	 * does not affect an existing instance.
	 */
	private static boolean _useDiscourseModel = true;
	private static boolean _useTaxonomy = true;
	/**
	 * Read on every getMessages call; when false, only the selected core messages are returned.
	 */
	private static boolean _useHybrid = true;

	private String _subjectDomain;
	private DomainInfoMgr _domainInfoMgr;
	private DomainMessageBuilder _domainMessageBuilder;
	private DocumentPlanner _documentPlanner;
	private Realizer _realizer;

	/**
	 * The domain info manager must be obtained first, because the message builder and the planner
	 * are constructed from it.
	 */
	public RdfAppGenerator(String subjectDomain) {
		_subjectDomain = subjectDomain;
		_domainInfoMgr = PreGenEnv.getDomainInfoMgr(FUNCTIONAL_DOMAIN, _subjectDomain);
		_domainMessageBuilder = new PotentialSelectionDomainMessageBuilder(_domainInfoMgr);
		_documentPlanner = new DiscourseAndCoherenceDocumentPlanner(_domainInfoMgr, _useDiscourseModel);
		_realizer = new LanguageModelTemplateRealizer(subjectDomain, new TaxonomyLexicalChoice(subjectDomain,
				_useTaxonomy), _useParaphrases, _useDiscourseModel);
	}

	/**
	 * Get messages (returns null if no core messages are available) 
	 */
	public Collection<SemanticUnit> getMessages(String entity) {
		// Null comes back only when the domain info manager has no core messages for the entity's
		// parameter.
		Collection<SemanticUnit> messages = selectCoreMessages(entity);
		if (messages == null) { return null; }
		if (_useHybrid) {
			Collection<SemanticUnit> domainMessages = _domainMessageBuilder.getDomainMessages(messages);
			// combine collapses equal objects but loses order; removeDuplicates then drops
			// distinct messages that sameMessage treats as equal.
			messages = combine(messages, domainMessages);
			messages = removeDuplicates(messages);
		}
		return messages;
	}

	/**
	 * Quadratic scan that keeps the first message of each equal group in iteration order.
	 */
	private Collection<SemanticUnit> removeDuplicates(Collection<SemanticUnit> messages) {
		Collection<SemanticUnit> adj = new ArrayList<SemanticUnit>();
		for (SemanticUnit message : messages) {
			boolean duplicate = false;
			for (SemanticUnit existing : adj) {
				if (sameMessage(existing, message)) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) adj.add(message);
		}
		return adj;
	}

	/**
	 * Equal when parameter names match pairwise in order and templates match pairwise after norm;
	 * the past flag and template identity are not compared.
	 */
	private boolean sameMessage(SemanticUnit existing, SemanticUnit message) {
		if (existing.getParameters().size() != message.getParameters().size()) { return false; }
		for (int i = 0; i < existing.getParameters().size(); i++) {
			if (!existing.getParameters().get(i).getName().equals(message.getParameters().get(i).getName())) {
				return false;
			}
		}
		if (existing.getStt().getTemplates().size() != message.getStt().getTemplates().size()) { return false; }
		for (int i = 0; i < existing.getStt().getTemplates().size(); i++) {
			if (!norm(existing.getStt().getTemplates().get(i)).equals(norm(message.getStt().getTemplates().get(i)))) { return false; }
		}
		return true;
	}

	private String norm(String string) {
		// Example: " Ford, Inc. " lowercases and trims to "ford, inc.", then loses punctuation to
		// give "ford inc".
		return string.toLowerCase().trim().replaceAll("[^A-Za-z0-9\\s]", "");
	}

	/**
	 * Generate paragraphs (returns null if no core messages are available) 
	 */
	public Collection<String> generateParagraphs(String entity) {
		Collection<SemanticUnit> messages = getMessages(entity);
		if (messages == null) { return null; }
		// The planner groups messages into paragraphs and the realizer turns each paragraph into
		// text.
		Collection<Paragraph> paragraphs = _documentPlanner.getParagraphs(messages);
		return _realizer.realize(paragraphs);
	}

	// Only pick up messages in which the instance entity is the first entity, and merge messages that
	// share the same stt
	private Collection<SemanticUnit> selectCoreMessages(String entity) {
		String entityId = _domainInfoMgr.getEntityId(entity);
		Collection<SemanticUnit> allCoreMessages = _domainInfoMgr.getCoreDomainMessagesForParameter(_domainInfoMgr.getTemplateParameter(entityId));
		return adjustAndFilter(allCoreMessages, entityId);
	}

	/**
	 * Counts multi-relation replacements across all calls and instances; printed at the end of
	 * main.
	 */
	static int multiCount = 0;

	private Collection<SemanticUnit> adjustAndFilter(Collection<SemanticUnit> messages, String entityId) {
		if (messages == null) { return null; }
		TemplateParameter entityParam = _domainInfoMgr.getTemplateParameter(entityId);
		MultiMap<SemanticTypedTemplate, SemanticUnit> sttToSu = new MultiMap<SemanticTypedTemplate, SemanticUnit>();
		for (SemanticUnit su : messages) {
			// Every message must have at least one parameter; those whose subject is not the
			// entity are skipped.
			if (!entityParam.equals(su.getParameters().get(0))) continue;
			sttToSu.add(su.getStt(), su);
		}
		Collection<SemanticUnit> adj = new ArrayList<SemanticUnit>();
		for (SemanticTypedTemplate stt : sttToSu.keySet()) {
			if (sttToSu.get(stt).size() == 1) {
				adj.add(sttToSu.get(stt).iterator().next());
			}
			else {
				// Merging needs exactly two slots (subject, object); other shared templates keep
				// all their messages unmerged and are reported on stderr.
				if (stt.getEntityTypes().size() != 2) {
					adj.addAll(sttToSu.get(stt));
					System.err.println("WTF? "+stt.getId());
					continue;
				}
				// Merge messages into a single one with a list of objects
				TemplateParameterList objectsParam = new TemplateParameterList();
				boolean past = false;
				for (SemanticUnit su : sttToSu.get(stt)) {
					// The merged message is past if any source message is past.
					if (su.isPast()) past = true;
					if (!su.getParameters().get(0).equals(entityParam)) { throw new RuntimeException("WTF?!?"); }
					objectsParam.addParameter(su.getParameters().get(1));
				}
				// Example: (E, A), (E, B) and (E, C) on one template become a single message with
				// parameters (E, [A, B, C]).
				adj.add(ExtractorUtils.makeSu(Utils.list(entityParam, objectsParam), stt, past));
			}
		}
		if (_useParaphrases) {
			Collection<SemanticUnit> extraMessages = _domainInfoMgr.getPotentialDomainMessagesForParameter(_domainInfoMgr.getTemplateParameter(entityId));
			if (extraMessages != null) {
				for (SemanticUnit su : extraMessages) {
					if (!isFullRelationStt(su.getStt())) continue;
					Collection<String> suRelations = new HashSet<String>(su.getStt().getEntityRelations().values());
					Collection<SemanticUnit> toRemove = new HashSet<SemanticUnit>();
					for (SemanticUnit existingSu : adj) {
						// Only messages with exactly one relation can be replaced, and only when
						// that relation is among the new message's relations.
						if (existingSu.getStt().getEntityRelations().size() != 1) continue;
						if (suRelations.contains(existingSu.getStt().getEntityRelations().values().iterator().next())) {
							toRemove.add(existingSu);
						}
					}
					System.out.println("MULTI-RELATION SU REPLACEMENT!  removing "+toRemove.size()+" sus for this one: "+su.getStt().getTemplates().iterator().next());
					adj.removeAll(toRemove);
					// The full-relation message is added even when nothing was removed.
					adj.add(su);
					multiCount++;
				}
			}
		}
		return adj;
	}

	/**
	 * Example: three slots with relation pairs (0,1) and (1,2) cover every index and give true;
	 * with only (0,1), slot 2 remains and gives false. A template with no slots gives true.
	 */
	private boolean isFullRelationStt(SemanticTypedTemplate stt) {
		Collection<Integer> entityIndeces = new HashSet<Integer>();
		for (int i = 0; i < stt.getEntityTypes().size(); i++) entityIndeces.add(i);
		for (Pair<Integer> indexPair : stt.getEntityRelations().keySet()) {
			entityIndeces.remove(indexPair.getFirst());
			entityIndeces.remove(indexPair.getSecond());
		}
		return entityIndeces.isEmpty();
	}

	/////////////
	// Helpers //
	/////////////

	@SafeVarargs
	private static <T> Collection<T> combine(Collection<T> ... collections) {
		// The HashSet drops elements equal across inputs; the returned order follows hash
		// iteration, not input order.
		Collection<T> combined = new HashSet<T>();
		for (Collection<T> collection : collections) {
			combined.addAll(collection);
		}
		return new ArrayList<T>(combined);
	}

	/////////////
	// Testing //
	/////////////

	public static void main(String[] args) throws Exception {
		PreGenRuntime.setCoreType(CORE_TYPE);
		String domainName = "automotive-expanded2";
		String domainEntitiesFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "selected_domain_articles").getAbsolutePath();
		RdfAppGenerator generator = new RdfAppGenerator(domainName);
		Collection<String> entities = Utils.readLines(domainEntitiesFile);
		Collection<SemanticUnit> allMessages = new ArrayList<SemanticUnit>();
		// First pass collects every entity's messages so corpus terms are set before any paragraph
		// is realized.
		for (String entity : entities) {
			entity = RdfUtils.normalizeEntity(entity);
			Collection<SemanticUnit> messages = generator.getMessages(entity);
			if (messages == null) { continue; }
			allMessages.addAll(messages);
		}
		StaticVectors.setCorpusTerms(allMessages, readTaxonomyTerms(domainName));
		// The directory name gains one suffix for each disabled switch, e.g. "-ntl" when the
		// taxonomy is off.
		File dir = new File("C:/dev/working/PreGen", domainName + (_useDiscourseModel ? "" : "-ndm") + (_useTaxonomy ? "" : "-ntl") + (_useParaphrases ? "" : "-npr") + (_useHybrid ? "" : "-nhg"));
		dir.mkdirs();
		for (String entity : entities) {
			System.out.println("*** "+entity+" ***");
			entity = RdfUtils.normalizeEntity(entity);
			// The instance entity is set on the runtime before generating for it.
			PreGenRuntime.setInstanceEntity(entity);
			Collection<String> paragraphs = generator.generateParagraphs(entity);
			if (paragraphs == null) { continue; }
			// Example: "Ford Motor Co." becomes "ford motor co.", then "ford_motor_co.", then
			// "ford_motor_co".
			File outfile = new File(dir, entity.toLowerCase().replace(" ", "_").replaceAll("[^a-z0-9\\_]", ""));
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outfile), "UTF-8"));
			for (String paragraph : paragraphs) {
				pw.println(paragraph);
				pw.println();
			}
			pw.close();
			// Cache is cleared after each entity so its cached vectors do not carry into the next
			// one.
			StaticVectors.clearCache();
		}
		System.out.println("multi count: "+multiCount );
	}

	/**
	 * Each taxonomy line needs at least two tab-separated columns; both are split on whitespace
	 * and all pieces go into one set.
	 */
	public static Collection<String> readTaxonomyTerms(String domainName) {
		Collection<String> terms = new HashSet<String>();
		for (String line : Utils.readLinesDynamically(new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "taxonomy").getAbsolutePath())) {
			String[] tokens = line.split("\\t");
			for (String term : tokens[0].split("\\s")) {
				terms.add(term);
			}
			for (String term : tokens[1].split("\\s")) {
				terms.add(term);
			}
		}
		return terms;
	}

}
