/*
 * Builds one domain end to end in @BeforeClass, running the programs in the order their files
 * depend on. The tests then check what each step wrote, and the last one generates descriptions.
 * All tests share this domain. The second test copies parts of it into a separate domain before
 * changing them, so the other tests still see the original files.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.sorted;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import edu.columbia.ob.gen.TestModels;
import edu.columbia.ob.gen.app.DomainCorpusCreator;
import edu.columbia.ob.gen.app.RealizationModelsCreator;
import edu.columbia.ob.gen.app.TaxonomyCreator;
import edu.columbia.ob.gen.paraphraseMining.MakePosTags;

/**
 * A domain of three car makers made by the programs themselves, from a tiny DBpedia and
 * Wikipedia extract, and then described by RdfAppGenerator.
 */
public class GenerationChainTest {

	private static final String DOMAIN = "automotive-expanded2";
	private static final String CORPUS = "domains/" + DOMAIN + "/corpus/";
	private static final String R = "<http://dbpedia.org/resource/";
	private static final String O = "<http://dbpedia.org/ontology/";
	/**
	 * Tail of a typed gYear literal, so a triple ends as "1937"^^<…#gYear> .
	 */
	private static final String YEAR = "\"^^<http://www.w3.org/2001/XMLSchema#gYear> .";

	@BeforeClass
	public static void makeDomain() throws Exception {
		write(CORPUS + "domain_entities", "Toyota", "Honda", "Ford_Motor_Company");
		write("dbpedia/automotive.nt",
				R + "Toyota> " + O + "foundedBy> " + R + "Kiichiro_Toyoda> .",
				R + "Toyota> " + O + "foundingYear> \"1937" + YEAR,
				R + "Toyota> " + O + "location> " + R + "Aichi> .",
				R + "Toyota> " + O + "product> " + R + "Corolla> .",
				R + "Toyota> " + O + "product> " + R + "Prius> .",
				R + "Honda> " + O + "foundedBy> " + R + "Soichiro_Honda> .",
				R + "Honda> " + O + "foundingYear> \"1948" + YEAR,
				R + "Honda> " + O + "location> " + R + "Tokyo> .",
				R + "Honda> " + O + "product> " + R + "Civic> .",
				R + "Ford_Motor_Company> " + O + "foundedBy> " + R + "Henry_Ford> .",
				R + "Ford_Motor_Company> " + O + "foundingYear> \"1903" + YEAR,
				R + "Ford_Motor_Company> " + O + "location> " + R + "Detroit> .",
				R + "Mazda> " + O + "location> " + R + "Hiroshima> .");
		// Articles under ####title#### lines; the last one belongs to no domain entity.
		write("wp/automotive/wiki-clean.txt",
				"####Toyota####",
				"Toyota is a large Japanese maker of cars and trucks in Aichi. Toyota was founded by Kiichiro Toyoda in 1937 in Japan. "
						+ "Its products include the Corolla and the Prius in America.",
				"####Honda####",
				"Honda is a Japanese maker of cars and motorcycles in Tokyo. Honda was founded in 1948 by Soichiro Honda in Japan.",
				"####Ford Motor Company####",
				"Ford Motor Company is an American maker of cars in Detroit. The company was founded by Henry Ford in 1903. "
						+ "It is headquartered in Detroit.",
				"####Mazda####",
				"Mazda sold 1000 cars in May 2010.");
		write(CORPUS + "selected_domain_articles", "Toyota", "Honda", "Ford_Motor_Company");
		// Titles that match the article names in the extract writeWikipedia adds before
		// TaxonomyCreator runs.
		write(CORPUS + "expanded_domain_articles", "Car", "Porsche", "Kyōto");

		// Order matters. The corpus step writes corpus, and the tagger model must exist before
		// MakePosTags tags that corpus into corpus.pos. The HMM is trained before
		// RealizationModelsCreator, and the SMO model before TaxonomyCreator.
		PrepareDomainRdf.main(new String[] { DOMAIN, "dbpedia/automotive.nt" });
		DomainCorpusCreator.main(new String[] { DOMAIN, "wp/automotive" });
		TestModels.tagger();
		MakePosTags.main(new String[] { CORPUS + "corpus", CORPUS + "corpus.pos" });
		RdfAppExtractCoreStts.main(new String[] { DOMAIN });
		TestModels.hmm();
		RealizationModelsCreator.main(new String[] { DOMAIN });
		TestModels.smo();
		edu.columbia.ob.gen.app.TaxonomyCreatorTest.writeWikipedia("wp/automotive");
		TaxonomyCreator.main(new String[] { DOMAIN, "wp/automotive" });
		// Word vectors for two core entities and for the type words company and maker, written for
		// the generation test.
		write("C:/Users/someuser/Desktop/wp/vectors.culled.real10.tfidf", "toyota\tcar:0.9\tjapan:0.5",
				"honda\tcar:0.8\tjapan:0.6", "company\tcar:0.3\tfirm:0.9", "maker\tcar:0.4\tfirm:0.8");
	}

	@Test
	public void rdfAppExtractCoreSttsRegistersBaseTemplatesCoreMessagesAndCorpusTemplates() {
		List<String> stts = read("domains/" + DOMAIN + "/registry/stts");
		// Template ids depend on extraction order, so lines are matched by pattern or by ending
		// rather than in full.
		assertTrue(stts.toString(), stts.stream().anyMatch(line -> line.matches("ds\\d+\t1.0\tcompany\\|\\|#\\|\\|type\t0,1,foundedBy\t\\[\\[0\\]\\] is founded by \\[\\[1\\]\\]")));
		assertTrue(stts.toString(), stts.stream().anyMatch(line -> line.endsWith("\t0,1,foundingYear||#||0,2,foundedBy\t[[0]] was founded by [[2]] in [[1]] in [[3]] ")));
		List<String> core = read("domains/" + DOMAIN + "/messages/core");
		assertEquals(11, core.size());
		assertEquals(2, core.stream().filter(line -> line.endsWith("\t*PAST*")).count());
		// Names have underscores turned into spaces. Ids need not follow input order, so both
		// lists are sorted before comparing.
		assertEquals(Arrays.asList("de1\tcompany\tToyota", "de2\tcompany\tFord Motor Company", "de3\tcompany\tHonda"),
				sorted(read("domains/" + DOMAIN + "/registry/entities")));
	}

	@Test
	public void rdfAppExtractCoreStts2TypesTheCoreEntitiesFromTheTaxonomy() throws Exception {
		TestModels.taxonomyInput();
		String corpus = "domains/automotive2/corpus/";
		// Copies the shared domain's files, so this test's changes stay out of the domain the
		// other tests read.
		for (String file : new String[] { "domain_entities", "selected_domain_articles", "rdf_triples", "corpus.pos" })
			write(corpus + file, read(CORPUS + file).toArray(new String[0]));
		// Adds entities that are not companies, whose types the expected registry draws from the
		// taxonomy input files.
		write(corpus + "domain_entities", "Toyota", "Honda", "Ford_Motor_Company", "Henry_Ford", "Detroit", "Car");
		List<String> triples = read(CORPUS + "rdf_triples");
		// Extra triples: one more predicate for a company, a location for the person, and a number
		// written with grouping commas.
		triples.addAll(Arrays.asList("Honda\textinctionYear\t2099", "Henry_Ford\tlocation\tDearborn", "Honda\tnumberOfEmployees\t1,000"));
		write(corpus + "rdf_triples", triples.toArray(new String[0]));
		List<String> pos = read(CORPUS + "corpus.pos");
		// Inserted at index 3: a sentence that names both the founder and the company twice, which
		// is the source of template ds10.
		pos.add(3, "Toyota_NNP was_VBD founded_VBN in_IN 1937_CD by_IN Kiichiro_NNP Toyoda_NNP ,_, and_CC Kiichiro_NNP Toyoda_NNP led_VBD Toyota_NNP ._. ");
		write(corpus + "corpus.pos", pos.toArray(new String[0]));

		RdfAppExtractCoreStts2.main(new String[] { "automotive2" });

		// Types now differ by entity (city, vehicle, person, company) instead of being company for
		// all.
		assertEquals(Arrays.asList("de1\tcity\tDetroit", "de2\tcompany\tToyota", "de3\tvehicle\tCar", "de4\tcompany\tFord Motor Company",
				"de5\tperson\tHenry Ford", "de6\tcompany\tHonda"), sorted(read("domains/automotive2/registry/entities")));
		List<String> stts = read("domains/automotive2/registry/stts");
		assertTrue(stts.toString(), stts.contains("ds9\t0.5\tcompany||#||date||#||agent||#||type\t0,1,foundingYear||#||0,2,foundedBy"
				+ "\t[[0]] was founded by [[2]] in [[1]] in [[3]] "));
		// Naming an entity twice leaves no entity unbound.
		assertTrue(stts.toString(), stts.contains("ds10\t1.0\tcompany||#||date||#||agent\t0,1,foundingYear||#||0,2,foundedBy"
				+ "\t[[0]] was founded in [[1]] by [[2]] , and [[2]] led [[0]] "));
		// Each subject type has its own base template of a predicate.
		Map<String, String> types = new HashMap<>();
		for (String stt : stts)
			types.put(stt.split("\t")[0], stt.split("\t")[2] + "\t" + stt.split("\t")[3]);
		for (String message : read("domains/automotive2/messages/core"))
			if (types.get(message.split("\t")[0]).endsWith("\t0,1,location"))
				assertEquals(message, message.contains("\tde5\t") ? "type||#||type\t0,1,location" : "company||#||type\t0,1,location",
						types.get(message.split("\t")[0]));
		assertTrue(read("domains/automotive2/registry/stt_discourse").contains("ds1\tds3\ttemporal,comparison\tfalse"));

		// A number written with grouping commas is read as a number.
		RdfAppExtractCoreStts.main(new String[] { "automotive2" });
	}

	@Test
	public void realizationModelsCreatorWritesTheFiveModels() {
		assertEquals(Arrays.asList("9\t5", "10\t10", "11\t9.5", "12\t10"), read(CORPUS + "realization_model_length"));
		assertEquals("in\tin\t0.019656019656019656", read(CORPUS + "realization_model_word").get(0));
		assertEquals("NNP_NNP\tNNP_NNP\t0.034031413612565446", read(CORPUS + "realization_model_pos_ngram").get(0));
		// The second column of each normalizer file must sum to 1 within 1e-9, so it forms a
		// probability distribution.
		for (String normalizer : new String[] { "word", "pos_ngram" }) {
			double total = 0;
			for (String line : read(CORPUS + "realization_model_" + normalizer + "_normalizer"))
				total += Double.parseDouble(line.split("\t")[1]);
			assertEquals(1.0, total, 1e-9);
		}
	}

	@Test
	public void rdfAppGeneratorDescribesEachEntityOfTheDomainItsProgramsMade() throws Exception {
		// Reads the domain built above and writes one file per domain entity, named in lower case
		// with underscores kept.
		RdfAppGenerator.main(new String[0]);

		File dir = new File("C:/dev/working/PreGen/" + DOMAIN);
		assertEquals(Arrays.asList("ford_motor_company", "honda", "toyota"), sorted(Arrays.asList(dir.list())));
		String toyota = String.join("\n", read(new File(dir, "toyota").getPath()));
		assertTrue(toyota, toyota.contains("Toyota was founded by Kiichiro Toyoda"));
		// The two products may be listed in either order.
		assertTrue(toyota, toyota.contains("Prius and Corolla") || toyota.contains("Corolla and Prius"));
	}

}
