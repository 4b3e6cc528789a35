/*
 * Tests the paraphrase-mining pipeline stage by stage, then end to end through
 * GenerateParaphrases. MakePosTags tags raw article text. FindEntities rewrites tagged sentences
 * with bracketed and typed entities. MatchSentences groups sentences whose entities reduce to the
 * same typed placeholders, and TransductiveClustering splits a group into clusters using the word
 * vectors written once in models(). Each stage reads the file the previous one writes, so the last
 * test checks the line count of every file in that chain.
 */
package edu.columbia.ob.gen.paraphraseMining;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.sorted;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import edu.columbia.ob.gen.TestModels;
import edu.columbia.ob.gen.app.GenerateParaphrases;

public class ParaphraseMiningTest {

	/**
	 * Two articles, each opened by a ####name#### line; the first also holds a heading line. Three
	 * sentences carry a percentage and a year, the shape the later grouping needs.
	 */
	private static final String[] CORPUS = { "####Toyota####",
			"Toyota was founded by Kiichiro Toyoda in Japan in 1937. Sales rose 5 % in 2011. Sales grew 7 % in 2012.",
			"== History ==", "####Honda####", "Sales fell 3 % in 2009. Honda sells cars in America and Japan." };

	@BeforeClass
	public static void models() throws Exception {
		// Prepares the tagger and taxonomy input shared by all tests before any of them runs.
		TestModels.tagger();
		TestModels.taxonomyInput();
		// The vectors put rose and grew on the same up feature and fell on down, the input the
		// clustering stage works from.
		write("C:/Users/user/Desktop/wp/vectors.culled.real10.tfidf", "rose\tup:100000000\tdown:2", "grew\tup:99000000\tdown:2",
				"fell\tup:2\tdown:100000000", "sales\tmoney:5.0");
	}

	@Test
	public void makePosTagsTagsEachSentenceOnItsOwnLine() throws Exception {
		write("paraphrase/corpus", CORPUS);
		MakePosTags.main(new String[] { "paraphrase/corpus", "paraphrase/corpus.pos" });
		// Article markers and headings pass through unchanged. Each sentence of a paragraph gets
		// its own line of word_TAG tokens, ending in a space.
		assertEquals(Arrays.asList("####Toyota####",
				"Toyota_NNP was_VBD founded_VBD by_IN Kiichiro_NNP Toyoda_NNP in_IN Japan_NNP in_IN 1937_CD ._. ",
				"Sales_NNS rose_VBD 5_CD %_NN in_IN 2011_CD ._. ", "Sales_NNS grew_VBD 7_CD %_NN in_IN 2012_CD ._. ", "== History =="),
				read("paraphrase/corpus.pos").subList(0, 5));
	}

	@Test
	public void findEntitiesBracketsTheEntitiesOfSentencesWithAVerb() throws Exception {
		write("paraphrase/find.pos", "####Toyota####", "Toyota_NNP was_VBD founded_VBN by_IN Kiichiro_NNP Toyoda_NNP in_IN Japan_NNP in_IN 1937_CD ._.",
				"Toyota_NNP and_CC Honda_NNP ._.", "Honda_NNP sold_VBD 5_CD %_NN more_JJR cars_NNS in_IN May_NNP 2010_CD ._.");
		// The last two arguments, an entity type and a file of names, are null here, so no name
		// list is used.
		FindEntities.main(new String[] { "paraphrase/find.pos", "paraphrase/find.entities", null, null });
		// The line without a verb and the article marker produce no output. Runs of proper nouns
		// are bracketed as one entity, and numbers become typed date or percentage entities.
		assertEquals(Arrays.asList("[[Toyota]] was founded by [[Kiichiro Toyoda]] in [[Japan]] in [[date|1937]] .",
				"[[Honda]] sold [[percentage|5 %]] more cars in [[date|May 2010]] ."), read("paraphrase/find.entities"));
	}

	@Test
	public void findEntitiesBracketsMultiWordNamesOfTheTaxonomyWhole() throws Exception {
		write("paraphrase/names.pos", "Boeing_NNP is_VBZ based_VBN in_IN Arlington_NNP ,_, Virginia_NNP ._.",
				"Acme_NNP Widgets_NNS was_VBD founded_VBN in_IN Ohio_NNP ._.");
		// Listing the two-word name keeps its NNS second word inside the same bracket, as the
		// expected output shows.
		write("paraphrase/names.list", "Acme Widgets");
		FindEntities.main(new String[] { "paraphrase/names.pos", "paraphrase/names.entities", "company", "paraphrase/names.list" });
		// The comma between two proper nouns stays inside a single entity.
		assertEquals(Arrays.asList("[[Boeing]] is based in [[Arlington , Virginia]] .", "[[Acme Widgets]] was founded in [[Ohio]] ."),
				read("paraphrase/names.entities"));
	}

	@Test
	public void findEntitiesUtilsMarksDatesMoneyAndPercentages() {
		String[] sentences = { "Toyota_NNP earned_VBD $_$ 5_CD million_CD in_IN May_NNP 2010_CD ._.",
				"Sales_NNS rose_VBD 12_CD percent_NN on_IN January_NNP 5_CD ,_, 2011_CD ._.",
				"It_PRP sold_VBD 3_CD cars_NNS in_IN the_DT 21st_JJ century_NN ._.",
				"It_PRP paid_VBD 2.5_CD billion_CD yen_NNS in_IN 1999_CD ._.", "Rome_NNP won_VBD 3-1_CD in_IN 500-BC_CD ._." };
		String[] expected = { "[[Toyota]] earned [[money|$ 5 million]] in [[date|May 2010]] .",
				"[[Sales]] rose [[percentage|12 percent]] on [[date|January 5 , 2011]] .",
				"It sold [[number|3]] cars in the [[counter|21st]] century .", "It paid [[money|2.5 billion yen]] in [[date|1999]] .",
				"[[Rome]] won [[number|3-1]] in [[date|500-BC]] ." };
		// Covers money with a currency sign or a currency word, a spelled-out percent, a full
		// date, plain and hyphenated numbers, an ordinal as counter, and a hyphenated era year as
		// date. Pronouns and lowercase common nouns stay unbracketed.
		for (int i = 0; i < sentences.length; i++)
			assertEquals(expected[i], FindEntitiesUtils.findEntitiesInPosSentence(sentences[i], null));
	}

	@Test
	public void matchSentencesGroupsSentencesOfTheSameEntityTypes() throws Exception {
		write("paraphrase/match.entities", "Sales rose [[percentage|5 %]] in [[date|2011]] .", "Sales grew [[percentage|7 %]] in [[date|2012]] .",
				"[[Toyota]] was founded by [[Kiichiro Toyoda]] in [[date|1937]] .", "Sales fell [[percentage|3 %]] to [[Nowhere Land]] .");
		// Each distinct entity is replaced by a placeholder holding its type and an index. The
		// sentences with an untyped entity leave no line.
		MatchSentences.main(new String[] { "paraphrase/match.entities", "paraphrase/match.groups", null, null });
		// A group line is the sorted placeholder list, a tab, then each member sentence in sorted
		// order, separated by tabs.
		assertEquals(Arrays.asList("[N/A (date) 1, N/A (percentage) 1]\tSales grew [[N/A (percentage) 1]] in [[N/A (date) 1]] ."
				+ "\tSales rose [[N/A (percentage) 1]] in [[N/A (date) 1]] ."), read("paraphrase/match.groups"));
		// The pretty file puts the key on one line, each member on its own line indented by two
		// spaces, then a blank line.
		assertEquals(Arrays.asList("[N/A (date) 1, N/A (percentage) 1]", "  Sales grew [[N/A (percentage) 1]] in [[N/A (date) 1]] .",
				"  Sales rose [[N/A (percentage) 1]] in [[N/A (date) 1]] .", ""), read("paraphrase/match.groups.pretty"));
	}

	@Test
	public void transductiveClusteringKeepsCloseTemplatesTogether() throws Exception {
		// The leading empty line comes before a group holding the fell, grew and rose templates.
		write("paraphrase/cluster.groups", "", "[N/A (date) 1, N/A (percentage) 1]\tSales fell [[N/A (percentage) 1]] in [[N/A (date) 1]] ."
				+ "\tSales grew [[N/A (percentage) 1]] in [[N/A (date) 1]] .\tSales rose [[N/A (percentage) 1]] in [[N/A (date) 1]] .");
		TransductiveClustering.main(new String[] { "paraphrase/cluster.groups", "paraphrase/cluster.paraphrases" });
		List<String> clusters = read("paraphrase/cluster.paraphrases");
		// The first line is a cluster header: the group key followed by -C. The two lines after it
		// are the grew and rose templates, in either order.
		assertEquals(4, clusters.size());
		assertTrue(clusters.get(0).startsWith("[N/A (date) 1, N/A (percentage) 1]-C"));
		assertEquals(Arrays.asList("  Sales grew [[N/A (percentage) 1]] in [[N/A (date) 1]] .",
				"  Sales rose [[N/A (percentage) 1]] in [[N/A (date) 1]] ."), sorted(clusters.subList(1, 3)));
	}

	@Test
	public void generateParaphrasesRunsAllFourStages() throws Exception {
		// Earlier outputs are deleted so that every asserted file is written by this run.
		for (String stage : new String[] { "pos", "entities", "groups", "paraphrases" })
			new File("domains/paraphrase/corpus/corpus." + stage).delete();
		write("domains/paraphrase/corpus/corpus", CORPUS);
		GenerateParaphrases.main(new String[] { "paraphrase" });
		String corpus = "domains/paraphrase/corpus/corpus.";
		// Eight tagged lines: two article markers, one heading and five sentences. The five
		// sentences all have verbs and give five entity lines. The three sales sentences share the
		// percentage and date placeholders and form one group, whose pretty form is the key, three
		// members and a blank line.
		assertEquals(8, read(corpus + "pos").size());
		assertEquals(5, read(corpus + "entities").size());
		assertEquals(1, read(corpus + "groups").size());
		assertEquals(5, read(corpus + "groups.pretty").size());
		assertEquals(sorted(Arrays.asList("  Sales grew [[N/A (percentage) 1]] in [[N/A (date) 1]] .",
				"  Sales rose [[N/A (percentage) 1]] in [[N/A (date) 1]] .")), sorted(read(corpus + "paraphrases").subList(1, 3)));
	}

}
