/*
 * Tests the document planners, which split semantic units into paragraphs joined by discourse
 * relations; the potential-selection message builder; and the two template realizers that turn a
 * paragraph into text. domain() writes a small file-backed domain named plan once. It holds
 * templates with weights, parameter types and wordings, plus entities, core, definitional and
 * selection messages, a taxonomy, realization models and word vectors. It then loads the domain
 * through PreGenEnv and collects the core units into _units. The helpers ids, selected and
 * paragraph turn planner results into lists of template ids or build ready inputs. Most tests
 * index into _units, so the order of the core messages written below matters.
 */
package edu.columbia.ob.gen.planner;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import edu.columbia.ob.gen.TestModels;
import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.ParagraphImpl;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.domainMessageBuilder.PotentialSelectionDomainMessageBuilder;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.FileBackedDomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.PreGenRuntime;
import edu.columbia.ob.gen.env.StaticVectors;
import edu.columbia.ob.gen.realizer.LanguageModelTemplateRealizer;
import edu.columbia.ob.gen.realizer.NoOpLexicalChoice;
import edu.columbia.ob.gen.realizer.RandomTemplateRealizer;
import edu.columbia.ob.gen.realizer.TaxonomyLexicalChoice;

public class PlannersAndRealizersTest {

	/**
	 * Loaded once in domain() and shared by every test.
	 */
	private static DomainInfoMgr _domain;
	/** Toyota's p1, p2 and p3 units, then Honda's p4 unit. */
	private static List<SemanticUnit> _units;

	@BeforeClass
	public static void domain() throws Exception {
		String plan = "domains/plan/";
		// Each template line holds an id, a weight, parameter types joined by ||#||, a parameter
		// and predicate field, and one or more tab-separated wordings with [[n]] slots. p1 has two
		// wordings for the realizer to choose from, and the m and n templates feed the selection
		// test.
		write(plan + "registry/stts", "p1\t1.0\tcompany||#||product\t0,1,product\tthe product of [[0]] is [[1]]\t[[0]] 's product is [[1]]",
				"p2\t0.5\tcompany||#||product\t0,1,product\t[[0]] sells [[1]]",
				"p3\t0.8\tcompany||#||location\t0,1,location\t[[0]] is based in [[1]]",
				"p4\t0.1\tcompany||#||date\t0,1,foundingYear\t[[0]] was founded in [[1]]",
				"p5\t0.3\tcompany||#||product||#||location\t0,1,product\t[[0]] makes [[1]] in [[2]]",
				"q\t0.2\tcompany||#||product||#||product||#||product\t0,1,product\t[[0]] makes [[1]], [[2]] and [[3]]",
				"m0\t0\tcompany\t0,1,has\t[[0]] has [[1]]", "m1\t-5\tcompany\t0,1,has\t[[0]] has [[1]]",
				"m2\t-2\tcompany\t0,1,has\t[[0]] has [[1]]", "m3\t3\tcompany\t0,1,has\t[[0]] has [[1]]",
				"n1\t1\tcompany\t0,1,has\t[[0]] has [[1]]", "n6\t-6\tcompany\t0,1,has\t[[0]] has [[1]]");
		write(plan + "registry/entities", "de1\tcompany\tToyota", "de2\tcompany\tHonda", "de3\tcompany\tMazda");
		write(plan + "registry/extra_entities", "ee1\tproduct\tCorolla", "ee2\tproduct\tPrius", "ee3\tlocation\tAichi", "ee5\tdate\t1948",
				"ee6\tproduct\tCivic", "ee7\tproduct\tAccord", "ee8\tproduct\tFit", "en1\tengine\tV6", "en2\tengine\tV8",
				"pl1\tplant\tTahara", "pl2\tplant\tMotomachi", "mo1\tmodel\tSupra", "mo2\tmodel\tCelica", "mo3\tmodel\tCrown",
				"ty1\ttype\tsedan");
		// Marks p1 followed by p2 as a comparison, the relation the planner tests look for.
		write(plan + "registry/stt_discourse", "p1\tp2\tcomparison\ttrue");
		write(plan + "messages/core", "p1\tde1\tee1", "p2\tde1\tee2", "p3\tde1\tee3", "p4\tde2\tee5", "p4\tde3\tee5");
		write(plan + "messages/definitional", "q\tde2\tee6\tee7\tee8", "q\tde2\tee8\tee6\tee7", "p5\tde2\tee6\tee3");
		// Selection messages attach engine, plant, model and type entities to de1 and de3 through
		// templates of positive, zero and negative weight, the input the selection test works on.
		write(plan + "messages/selection", "m0\tde1\ten1\tpl1", "m1\tde1\ten2", "m2\tde1\tpl2\tmo1\tmo2\tty1", "m3\tde1\tmo3",
				"m1\tde3\ten1", "m1\tde3\tpl1", "n6\tde3\tty1", "m3\tde3\tmo1\tty1", "n1\tde3\ten2", "m0\tde3\tpl2\tmo2\tty1");
		// The plan taxonomy offers markets for sells; the lex taxonomy offers an alternative that
		// itself contains sells.
		write(plan + "corpus/taxonomy", "sells\tmarkets\tsynonym");
		write("domains/lex/corpus/taxonomy", "sells\treally sells\tsynonym");
		// The length model holds only length 5 here.
		write(plan + "corpus/realization_model_length", "5\t4");
		write(plan + "corpus/realization_model_word", "based\tproduct\t0.5");
		write(plan + "corpus/realization_model_word_normalizer", "based\t0.5", "product\t0.5");
		write(plan + "corpus/realization_model_pos_ngram", "NNP_VBZ\tNNP_VBZ\t0.5");
		write(plan + "corpus/realization_model_pos_ngram_normalizer", "NNP_VBZ\t1.0");
		// The vectors are read from the file that the settings name.
		List<String> settings = read("config/pregen.properties");
		// The line is appended to the shared properties file itself, so the file keeps it after
		// this class finishes.
		settings.add("vectors_file=vectors/plan");
		write("config/pregen.properties", settings.toArray(new String[0]));
		// markets, toyota and prius share the auto feature while sells lies on food; really also
		// lies on auto.
		write("vectors/plan", "toyota\tauto:5", "prius\tauto:5", "markets\tauto:5", "sells\tfood:5", "really\tauto:5");
		// The contingency marker holds a period between its slots, the case the last test expects
		// to be refused.
		write("data/discourse_markers/contingency", "$1; as a result. $2");
		write("data/discourse_markers/temporal", "after $1, $2");
		TestModels.hmm();

		// The core type and instance entity are set before the domain manager is loaded.
		PreGenRuntime.setCoreType("company");
		PreGenRuntime.setInstanceEntity("Toyota");
		_domain = PreGenEnv.getDomainInfoMgr("cdesc", "plan");
		_units = new ArrayList<>(_domain.getCoreDomainMessagesForParameter(_domain.getTemplateParameter("de1")));
		_units.addAll(_domain.getCoreDomainMessagesForParameter(_domain.getTemplateParameter("de2")));
		StaticVectors.setCorpusTerms(_units, Arrays.asList("sells", "markets", "really"));
	}

	/**
	 * Lists the template id of each unit of a paragraph, in order, so assertions can compare plain
	 * strings.
	 */
	private static List<String> ids(Paragraph paragraph) {
		List<String> ids = new ArrayList<>();
		for (SemanticUnit su : paragraph.getSus())
			ids.add(su.getStt().getId());
		return ids;
	}

	@Test
	public void discourseAndCoherencePlannerGroupsUnitsOfAlikeParametersAndPutsThePreferredFirst() {
		// The three de1 units become two paragraphs: the location unit alone first, then both
		// product units.
		List<Paragraph> paragraphs = new ArrayList<>(new DiscourseAndCoherenceDocumentPlanner(_domain).getParagraphs(_units.subList(0, 3)));
		assertEquals(2, paragraphs.size());
		assertEquals(Arrays.asList("p3"), ids(paragraphs.get(0)));
		List<String> products = ids(paragraphs.get(1));
		// The order within the product paragraph is not fixed, so it is sorted before comparing.
		products.sort(null);
		assertEquals(Arrays.asList("p1", "p2"), products);
		// A paragraph's first unit has no relation; the second may get comparison or expansion.
		assertNull(paragraphs.get(1).getRelations().get(0));
		assertTrue(Arrays.asList(DiscourseRelation.comparison, DiscourseRelation.expansion).contains(paragraphs.get(1).getRelations().get(1)));
	}

	/** Honda's units of the definitional messages: two of q, then p5. */
	private static List<SemanticUnit> definitional() {
		return new ArrayList<>(_domain.getPotentialDomainMessagesForParameter(_domain.getTemplateParameter("de2")));
	}

	@Test
	public void unitsSharingLessThanHalfTheirParametersGetNoExpansion() {
		// The p4 unit and the p5 unit of de2 share only the de2 parameter and end up in separate
		// paragraphs.
		List<SemanticUnit> units = Arrays.asList(_units.get(3), definitional().get(2));
		assertEquals(2, new DiscourseAndCoherenceDocumentPlanner(_domain).getParagraphs(units).size());
	}

	@Test
	public void thePathFollowsUnitsOfManySharedTypesAndRestartsWhereEveryEdgeScoresZero() {
		// Both q units carry the same four parameters in different orders and are joined by
		// comparison.
		List<SemanticUnit> products = definitional().subList(0, 2);
		List<Paragraph> paragraphs = new ArrayList<>(new DiscourseAndCoherenceDocumentPlanner(_domain).getParagraphs(products));
		assertEquals(1, paragraphs.size());
		assertEquals(DiscourseRelation.comparison, paragraphs.get(0).getRelations().get(1));

		// The planner built while the file scores comparison at 0 keeps that score after the file
		// is restored, and the two units then split. Restoring before getParagraphs leaves the
		// original model for the other tests.
		List<String> model = read("data/relation_ngram_model");
		write("data/relation_ngram_model", "comparison: 0");
		DiscourseAndCoherenceDocumentPlanner zero = new DiscourseAndCoherenceDocumentPlanner(_domain);
		write("data/relation_ngram_model", model.toArray(new String[0]));
		assertEquals(2, zero.getParagraphs(products).size());
	}

	/**
	 * Runs the selection builder on the single core unit at index core of the entity and returns
	 * the sorted template ids of the units it selects.
	 */
	private static List<String> selected(DomainInfoMgr domain, String entity, int core) {
		List<String> selected = new ArrayList<>();
		for (SemanticUnit su : new PotentialSelectionDomainMessageBuilder(domain)
				.getDomainMessages(new ArrayList<>(domain.getCoreDomainMessagesForParameter(domain.getTemplateParameter(entity))).subList(core, core + 1)))
			selected.add(su.getStt().getId());
		selected.sort(null);
		return selected;
	}

	/**
	 * For Toyota, selection keeps m0, m2 and m3: the max flow often leaves flow on both edges
	 * between two units, and m0 is then reached only back over an edge that carries flow. For
	 * Mazda, an edge is saturated up to a rounding error of its weight.
	 */
	@Test
	public void potentialSelectionKeepsTheSourceSideOfTheMinimumCut() {
		// Sixty freshly loaded managers are checked, so a result that varies between runs shows up
		// as a failure.
		for (int i = 0; i < 60; i++) {
			DomainInfoMgr domain = new FileBackedDomainInfoMgr("data/global/registry", "data/functional/cdesc/registry",
					"domains/plan/registry", "domains/plan/messages");
			assertEquals(Arrays.asList("m0", "m2", "m3"), selected(domain, "de1", 2));
		}
		// Index 0 of de3's core messages is its p4 unit.
		assertEquals(Arrays.asList("m0", "m3"), selected(_domain, "de3", 0));
	}

	@Test
	public void theOldPlannerFollowsRelationsAndRestartsWithNorelWhereNoneLeads() {
		// With all four units, the first paragraph starts with p1 and holds three units, and p4
		// opens a second paragraph with norel.
		List<Paragraph> paragraphs = new ArrayList<>(new DiscourseAndCoherenceDocumentPlannerOld(_domain).getParagraphs(_units));
		assertEquals(2, paragraphs.size());
		assertEquals("p1", ids(paragraphs.get(0)).get(0));
		assertEquals(3, paragraphs.get(0).getSus().size());
		assertEquals(Arrays.asList("p4"), ids(paragraphs.get(1)));
		assertEquals(DiscourseRelation.norel, paragraphs.get(1).getRelations().get(0));

		// The one-paragraph planner keeps the units in their given order.
		List<Paragraph> one = new ArrayList<>(new OneParagraphDocumentPlanner().getParagraphs(_units));
		assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), ids(one.get(0)));
	}

	/**
	 * Builds a two-unit paragraph from _units: the first unit with no relation, the second joined
	 * by the given relation.
	 */
	private static Paragraph paragraph(int first, int second, DiscourseRelation relation) {
		ParagraphImpl paragraph = new ParagraphImpl();
		paragraph.addSemanticUnit(_units.get(first), null);
		paragraph.addSemanticUnit(_units.get(second), relation);
		return paragraph;
	}

	@Test
	public void languageModelRealizerChoosesTheTemplateTheModelsFavourAfterThePreviousSentence() {
		LanguageModelTemplateRealizer realizer = new LanguageModelTemplateRealizer("plan", new NoOpLexicalChoice(), true, true);
		// Of p1's two wordings the models favour the possessive one, and 's is attached to the
		// name. Each sentence ends with a period, a space and a newline.
		assertEquals("Toyota is based in Aichi. \nToyota's product is Corolla. \n", realizer.realize(paragraph(2, 0, DiscourseRelation.norel)));
		// A paragraph of one unit gives one sentence.
		assertEquals("Honda was founded in 1948. \n", realizer.realize(new ParagraphImpl(_units.subList(3, 4))));
	}

	@Test
	public void bothRealizersRealizeAParagraphOfTheOneParagraphPlanner() {
		Paragraph one = new OneParagraphDocumentPlanner().getParagraphs(_units.subList(2, 4)).iterator().next();
		String text = "Toyota is based in Aichi. \nHonda was founded in 1948. \n";
		assertEquals(text, new LanguageModelTemplateRealizer("plan", new NoOpLexicalChoice(), true, true).realize(one));
		// With one wording per template, both realizers produce the same text.
		assertEquals(text, new RandomTemplateRealizer(new NoOpLexicalChoice()).realize(one));
	}

	@Test(timeout = 20000)
	public void theLengthModelStartsFromTheNearestLengthItHolds() {
		for (String model : new String[] { "word", "word_normalizer", "pos_ngram", "pos_ngram_normalizer" })
			write("domains/short/corpus/realization_model_" + model, read("domains/plan/corpus/realization_model_" + model).toArray(new String[0]));
		// The length model holds only lengths 2 and 3, not the 5 of plan. The timeout makes the
		// test fail rather than hang if finding a held length never ends.
		write("domains/short/corpus/realization_model_length", "2\t5", "3\t4");
		LanguageModelTemplateRealizer realizer = new LanguageModelTemplateRealizer("short", new NoOpLexicalChoice(), true, true);
		assertEquals("Toyota is based in Aichi. \nToyota's product is Corolla. \n", realizer.realize(paragraph(2, 0, DiscourseRelation.norel)));
	}

	@Test
	public void randomRealizerJoinsWithADiscourseMarkerAndTakesTheSynonymTheVectorsFavour() {
		String text = new RandomTemplateRealizer(new NoOpLexicalChoice()).realize(paragraph(2, 1, DiscourseRelation.comparison));
		// The comparison relation gives either a leading However or a join with but, and both
		// forms are accepted.
		assertTrue(text, text.equals("Toyota is based in Aichi. \nHowever, Toyota sells Prius. \n")
				|| text.equals("Toyota is based in Aichi, but Toyota sells Prius. \n"));

		// With taxonomy choice, sells is replaced by markets, whose vector shares auto with the
		// company and product words while sells lies on food.
		String chosen = new RandomTemplateRealizer(new TaxonomyLexicalChoice("plan", true)).realize(new ParagraphImpl(_units.subList(1, 2)));
		assertEquals("Toyota markets Prius. \n", chosen);
	}

	@Test
	public void noMarkerFollowsAMarkerWhereEveryMarkerWouldJoinTheSentences() {
		ParagraphImpl paragraph = new ParagraphImpl();
		paragraph.addSemanticUnit(_units.get(2), null);
		// The first temporal marker joins units 2 and 1; the expected text shows the second
		// temporal relation adding no marker.
		paragraph.addSemanticUnit(_units.get(1), DiscourseRelation.temporal);
		paragraph.addSemanticUnit(_units.get(3), DiscourseRelation.temporal);
		assertEquals("After Toyota is based in Aichi, Toyota sells Prius. \nHonda was founded in 1948. \n",
				new RandomTemplateRealizer(new NoOpLexicalChoice()).realize(paragraph));
	}

	@Test(timeout = 20000)
	public void anAlternativeHoldingItsTermIsPutInOnce() {
		// The alternative contains the word it replaces, and the expected text has really only
		// once. The timeout fails the test rather than letting it run on.
		String chosen = new RandomTemplateRealizer(new TaxonomyLexicalChoice("lex", true)).realize(new ParagraphImpl(_units.subList(1, 2)));
		assertEquals("Toyota really sells Prius. \n", chosen);
	}

	@Test
	public void aDiscourseMarkerWithAPeriodInsideIsRefused() {
		try {
			// The contingency marker holds a period inside, so realize must throw; reaching the
			// next line fails the test.
			new RandomTemplateRealizer(new NoOpLexicalChoice()).realize(paragraph(2, 1, DiscourseRelation.contingency));
			throw new AssertionError("the marker was taken");
		} catch (RuntimeException e) {
			assertEquals("Cannot handle discourse marker template: $1; as a result. $2", e.getMessage());
		}
	}

}
