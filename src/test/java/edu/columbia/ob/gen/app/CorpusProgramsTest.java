/*
 * Runs the corpus-building programs on tiny files written in place and checks the files they
 * write. It covers category selection, article copying by two corpus creators, and link-based
 * expansion of the domain's articles.
 */
package edu.columbia.ob.gen.app;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import edu.columbia.ob.gen.gems.rdfApps.CorpusExpander;

public class CorpusProgramsTest {

	@Test
	public void subsetCreatorWalksCategoriesBelowTheDomainLessExcludedAndFiltered() {
		String corpus = "domains/subset/corpus/";
		write(corpus + "domain_category", "Cars");
		write(corpus + "excluded_categories", "Car_racing");
		// After a header comment, filter lines give text, match type and case sensitivity. The
		// first drops categories containing "stubs" in any case; the second drops those starting
		// with "Fictional".
		write(corpus + "filters", "# text, type, case sensitive", "stubs\tcontains\tfalse", "Fictional\tstarts\ttrue");
		// Lines are child then parent. From Cars the walk reaches Sports_cars and then Roadsters.
		// Car_racing is excluded, so its child is never reached.
		write("wp/subset/categories-of-categories", "Sports_cars\tCars", "Car_racing\tCars", "Racing_drivers\tCar_racing",
				"Car_stubs\tCars", "Fictional_cars\tCars", "Roadsters\tSports_cars");
		write("wp/subset/categories-of-articles", "Porsche_911\tSports_cars", "Lewis_Hamilton\tRacing_drivers",
				"Ford\tCompanies\tCars", "Tiny_car\tCar_stubs", "Mazda_MX-5\tRoadsters\tSports_cars", "KITT\tFictional_cars");

		SubjectDomainWikipediaSubsetCreator.main(new String[] { "subset", "wp/subset" });

		// An article stays when any of its categories is selected, so the one also listed under
		// Companies is kept. Input order is kept too.
		assertEquals(Arrays.asList("Cars", "Roadsters", "Sports_cars"), read(corpus + "selected_domain_categories"));
		assertEquals(Arrays.asList("Porsche_911", "Ford", "Mazda_MX-5"), read(corpus + "selected_domain_articles"));
	}

	/**
	 * Articles start at a ####title#### line, with spaces where domain_entities has underscores.
	 * Text before the first title belongs to no article.
	 */
	private static final String[] WIKIPEDIA = { "text before any article", "####Porsche 911####", "The Porsche 911 is a sports car.",
			"It has a rear engine.", "####Ford####", "Ford is a maker.", "####Mazda####", "Mazda makes the MX-5." };

	@Test
	public void corpusCreatorCopiesTheSelectedArticles() throws Exception {
		write("domains/corpus1/corpus/domain_entities", "Porsche_911", "Mazda");
		write("wp/corpus1/wiki-clean.txt", WIKIPEDIA);

		DomainCorpusCreator.main(new String[] { "corpus1", "wp/corpus1" });

		assertEquals(Arrays.asList("####Porsche 911####", "The Porsche 911 is a sports car.", "It has a rear engine.",
				"####Mazda####", "Mazda makes the MX-5."), read("domains/corpus1/corpus/corpus"));
	}

	@Test
	public void rdfAppsCorpusCreatorCopiesTheSelectedArticles() throws Exception {
		write("domains/corpus2/corpus/domain_entities", "Ford");
		write("wp/corpus2/wiki-clean.txt", WIKIPEDIA);

		edu.columbia.ob.gen.gems.rdfApps.DomainCorpusCreator.main(new String[] { "corpus2", "wp/corpus2" });

		assertEquals(Arrays.asList("####Ford####", "Ford is a maker."), read("domains/corpus2/corpus/corpus"));
	}

	@Test
	public void corpusExpanderKeepsOutsideArticlesLinkedTwice() {
		write("domains/expand/corpus/domain_entities", "Porsche_911", "Ford");
		write("wp/expand/wiki-clean.link", "Porsche_911\tPorsche", "porsche_911\tporsche", "Porsche_911\tFord",
				"Ford\tFord", "Ford\tHenry_Ford", "Porsche_911\t1999", "Porsche_911\t1999", "Mazda\tJapan", "Mazda\tJapan");

		CorpusExpander.main(new String[] { "expand", "wp/expand" });

		// Only the lower-cased target reached by two lines that differ only in case is expected.
		// The year linked by two identical lines, the target linked only from an outside source,
		// and the domain entities themselves are all left out.
		assertEquals(Arrays.asList("porsche"), read("domains/expand/corpus/expanded_domain_articles"));
	}

}
