/*
 * Tests the command-line programs that turn DBpedia-style N-Triples into tab-separated domain
 * files and report on them. Each test writes its input files through TestFiles.write, runs a
 * program's main, then checks either the files the program writes, through read, or its console
 * text, captured by output. Several programs take no arguments and read fixed paths, so the tests
 * write their inputs to exactly those paths. The mappings helper supplies the mapping-based
 * property lines that two of the programs read.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import static edu.columbia.ob.gen.TestFiles.output;
import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.sorted;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import edu.columbia.ob.gen.app.tester.ListDbPediaEntities;
import edu.columbia.ob.gen.app.tester.ShowPredicates;
import edu.columbia.ob.gen.app.tester.sb;

public class RdfProgramsTest {

	/**
	 * Prefixes of resource and ontology URIs, from which each test line is built as a full
	 * N-Triples statement.
	 */
	private static final String R = "<http://dbpedia.org/resource/";
	private static final String O = "<http://dbpedia.org/ontology/";

	@Test
	public void prepareDomainRdfKeepsTheDomainSubjectsAndStripsEachObjectForm() throws Exception {
		// Only subjects listed in domain_entities are kept, so the last triple below, whose
		// subject is not listed, is expected to vanish.
		write("domains/prep/corpus/domain_entities", "Porsche", "Ford_Motor_Company");
		write("dbpedia/prep.nt", "# comment",
				R + "Porsche> " + O + "foundedBy> " + R + "Ferdinand_Porsche> .",
				R + "Porsche> " + O + "motto> \"Driven by dreams\"@en .",
				R + "Porsche> " + O + "motto> \"Faszination\"@de .",
				R + "Porsche> " + O + "foundingYear> \"1931\"^^<http://www.w3.org/2001/XMLSchema#gYear> .",
				R + "Porsche> " + O + "netIncome> \"2.3E9\"^^<http://dbpedia.org/datatype/euro> .",
				R + "Porsche> " + O + "homepage> <http://www.porsche.com/> .",
				R + "Ford_Motor_Company> " + O + "location> " + R + "Dearborn,_Michigan> .",
				R + "Mazda> " + O + "location> " + R + "Hiroshima> .");

		// The first argument names the domain directory, which decides where rdf_triples is
		// written; the second is the N-Triples input.
		PrepareDomainRdf.main(new String[] { "prep", "dbpedia/prep.nt" });

		// A resource object becomes its local name, and the English literal loses its quotes and
		// tag while the German one is dropped. The XML Schema year literal keeps its bare value,
		// the other datatype adds its local name after the value, and a plain URI loses its
		// brackets. The comment line yields nothing.
		assertEquals(Arrays.asList("Porsche\tfoundedBy\tFerdinand_Porsche", "Porsche\tmotto\tDriven by dreams",
				"Porsche\tfoundingYear\t1931", "Porsche\tnetIncome\t2.3E9 euro", "Porsche\thomepage\thttp://www.porsche.com/",
				"Ford_Motor_Company\tlocation\tDearborn,_Michigan"), read("domains/prep/corpus/rdf_triples"));
	}

	@Test(expected = RuntimeException.class)
	public void prepareDomainRdfRefusesAnUnknownObjectForm() throws Exception {
		write("domains/prep2/corpus/domain_entities", "Porsche");
		// An object that is neither bracketed nor quoted matches no handled form, and the run must
		// end in a RuntimeException.
		write("dbpedia/prep2.nt", R + "Porsche> " + O + "motto> bare .");
		PrepareDomainRdf.main(new String[] { "prep2", "dbpedia/prep2.nt" });
	}

	@Test
	public void expandCoreEntitiesTakesGoodObjectsOfCommonPredicates() throws Exception {
		String corpus = "domains/video_game_industry-expanded/corpus/";
		// The location and founder predicates recur across subjects, while foundingPlace appears
		// once. The expected list leaves out that object, the numeric founder value and an object
		// that is itself a subject here. A place named by two triples is listed once.
		write(corpus + "rdf_triples", "Nintendo\tlocation\tKyoto", "Nintendo\tfounder\tFusajiro_Yamauchi",
				"Sega\tlocation\tTokyo", "Sega\tfounder\tDavid_Rosen", "Sega\tfounder\t12",
				"Capcom\tlocation\tOsaka", "Capcom\tlocation\tKyoto", "Konami\tfoundingPlace\tToyonaka",
				"Konami\tlocation\tSega");

		// Takes no arguments and uses a fixed corpus directory, which is why the input is written
		// to that exact path.
		ExpandCoreEntities.main(new String[0]);

		assertEquals(Arrays.asList("David_Rosen", "Fusajiro_Yamauchi", "Kyoto", "Osaka", "Tokyo"),
				sorted(read(corpus + "expanded_domain_entities")));
	}

	@Test
	public void listDbPediaEntitiesWritesPersonsAndPrintsNearMatches() throws Exception {
		write("C:/dev/workspace/OntologyExtraction/data/dbpedia/instance_types_en.nt", "# types",
				R + "Ada_Lovelace> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " + O + "Person> .",
				R + "Ada_Lovelace> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " + O + "Person> .",
				R + "Ford> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " + O + "Company> .",
				R + "Pele> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> " + O + "SportsPerson> .");
		// The program writes tmp/person, so the directory is created beforehand.
		new File("tmp").mkdirs();

		// Captures what main prints to the console so it can be searched.
		String printed = output(() -> ListDbPediaEntities.main(new String[0]));

		// The duplicated Person line gives one entry, and the Company and SportsPerson subjects
		// are left out of the file.
		assertEquals(Arrays.asList("Ada_Lovelace"), read("tmp/person"));
		// A subject typed with a longer class name ending in Person is printed with its type
		// rather than written to the file.
		assertTrue(printed.contains("Pele\t\tSportsPerson"));
	}

	/**
	 * Builds a mapping-based properties file: a comment line, three subjects with occupations (two
	 * of them with more predicates), then any extra lines.
	 */
	private static String[] mappings(String... extra) {
		List<String> lines = new ArrayList<>(Arrays.asList("# mapping-based properties",
				R + "Ada> " + O + "occupation> " + R + "Politician> .",
				R + "Ada> " + O + "birthPlace> " + R + "London> .",
				R + "Ada> " + O + "spouse> " + R + "William> .",
				R + "Bob> " + O + "occupation> " + R + "Novelist> .",
				R + "Bob> " + O + "birthPlace> " + R + "Paris> .",
				R + "Eve> " + O + "occupation> " + R + "Chef> ."));
		lines.addAll(Arrays.asList(extra));
		return lines.toArray(new String[0]);
	}

	@Test
	public void showPredicatesPrintsPredicateCountsOfTheListedEntities() throws Exception {
		List<String> tenPoliticians = new ArrayList<>();
		// Ten extra Politician subjects plus the first subject of mappings() make the eleven
		// asserted below.
		for (int i = 0; i < 10; i++) tenPoliticians.add(R + "P" + i + "> " + O + "occupation> " + R + "Politician> .");
		write("C:/Users/user/Desktop/mappingbased_properties_en.nt", mappings(tenPoliticians.toArray(new String[0])));
		// Only the subjects listed here are counted per predicate: both have birthPlace, and only
		// the first has spouse.
		write("tmp/Politician", "Ada", "Bob");

		String printed = output(() -> ShowPredicates.main(new String[0]));

		assertTrue(printed, printed.contains("birthPlace\t\t\t -- \t\t\t2"));
		assertTrue(printed, printed.contains("spouse\t\t\t -- \t\t\t1"));
		assertTrue(printed, printed.contains("Politician\t11"));
		assertTrue(printed, printed.trim().endsWith("2.5"));
	}

	@Test
	public void chooseKeyPredicateArticlesGroupsEntitiesByOccupation() throws Exception {
		write("C:/Users/someuser/Desktop/mappingbased_properties_en.nt", mappings());
		// Each listed subject is filed under its occupation in a tmp file named after that
		// occupation.
		write("tmp/person", "Ada", "Bob", "Eve");

		String printed = output(() -> ChooseKeyPredicateArticles.main(new String[0]));

		assertEquals(Arrays.asList("Ada"), read("tmp/Politician"));
		assertEquals(Arrays.asList("Bob"), read("tmp/Novelist"));
		// The printed block for the Politician group counts each predicate of its single member
		// once.
		assertTrue(printed, printed.contains("Politician\n  occupation: \t1\n  birthPlace: \t1\n  spouse: \t1\n"));
		// The third subject has no predicate besides occupation, and no file is written for its
		// occupation.
		assertTrue(printed, !new File("tmp/Chef").exists());
	}

	@Test
	public void sbPrintsTheLengthScores() throws Exception {
		// Needs no input files; only one line of the printed scores is checked.
		String printed = output(() -> sb.main(new String[0]));
		assertTrue(printed, printed.contains("7: 1.0  --  1.5"));
	}

}
