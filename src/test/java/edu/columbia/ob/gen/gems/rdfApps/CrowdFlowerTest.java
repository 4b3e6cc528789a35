/*
 * Checks four evaluation programs on generated files. Two build CSV tasks from each system's
 * generated texts. The other two read judgement CSVs, print averages or win counts, and write
 * score pairs for significance tests. Each test reads and writes fixed paths under the working
 * directory.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import static edu.columbia.ob.gen.TestFiles.output;
import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.sorted;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CrowdFlowerTest {

	private static final String DOMAIN = "video_game_industry-expanded";
	/**
	 * Suffixes of the systems' output folders. The empty suffix is the full system, and the
	 * expected rows label these full, ntl and baseline among others.
	 */
	private static final String[] SYSTEMS = { "", "-ndm", "-npr", "-ntl", "-ndm-ntl-npr-nhg" };

	/**
	 * 101 studios, Studio 1 with the fewest predicates, and the text of each system for each.
	 */
	private static void writeTexts() {
		List<String> triples = new ArrayList<>();
		for (int i = 1; i <= 101; i++) {
			triples.add("Studio_" + i + "\tlocation\tKyoto");
			// Every studio but the first gets a second predicate. So Studio 1 has the fewest
			// predicates and is the one left out of the richest hundred.
			if (i > 1) triples.add("Studio_" + i + "\tfoundedBy\tSomeone");
			for (String system : SYSTEMS)
				write("C:/dev/working/PreGen/" + DOMAIN + system + "/studio_" + i, "Studio " + i + " by" + system + ", \"fun\".",
						"It is in Kyoto.", "", "active years 1990", "Second paragraph.");
		}
		write("domains/" + DOMAIN + "/corpus/rdf_triples", triples.toArray(new String[0]));
		new File("working").mkdirs();
	}

	private static String text(int studio, String system) {
		// The expected CSV cell joins a paragraph's lines with <br> and closes the <p> at a blank
		// line. It drops the "active years" line, turns each double quote into two single quotes,
		// and quotes the whole cell.
		return "\"<p>Studio " + studio + " by" + system + ", ''fun''.<br>It is in Kyoto.</p><p>Second paragraph.</p>\"";
	}

	@Test
	public void buildDataForEval1WritesOneRowPerSystemForTheRichestHundredInstances() throws Exception {
		writeTexts();
		output(() -> BuildDataForCrowdFlowerEval1.main(new String[0]));

		List<String> rows = read("working/cf_eval1_cdesc2.csv");
		// One header plus 100 instances × 5 systems.
		assertEquals(501, rows.size());
		assertEquals("system,application,domain,instance,text", rows.get(0));
		assertTrue(rows.contains("full,cdesc,video games,\"Studio 2\"," + text(2, "")));
		assertTrue(rows.contains("baseline,cdesc,video games,\"Studio 101\"," + text(101, "-ndm-ntl-npr-nhg")));
		assertTrue(rows.contains("ntl,cdesc,video games,\"Studio 7\"," + text(7, "-ntl")));
		assertFalse(rows.toString().contains("\"Studio 1\""));
	}

	@Test
	public void buildDataForEval2PairsTheFullTextWithEachOtherSystem() throws Exception {
		writeTexts();
		output(() -> BuildDataForCrowdFlowerEval2.main(new String[0]));

		List<String> rows = read("working/cf_eval2_cdesc.csv");
		// One header plus 100 instances × the 4 systems other than full. Full only appears as a
		// paired text, never as a system label.
		assertEquals(401, rows.size());
		assertEquals("system,application,domain,fullfirst,instance,text1,text2", rows.get(0));
		String full = text(5, ""), ndm = text(5, "-ndm");
		// The order of a pair may differ per row, and fullfirst records which text is the full
		// one.
		assertTrue(rows.contains("ndm,cdesc,video games,true,\"Studio 5\"," + full + "," + ndm)
				|| rows.contains("ndm,cdesc,video games,false,\"Studio 5\"," + ndm + "," + full));
		assertFalse(rows.toString().contains("full,"));
	}

	@Test
	public void evaluateResults1AveragesAgreeingJudgementsAndPairsThemWithFull() throws Exception {
		String header = "system,application,domain,instance,_worker_id,_trust,content,ordering,style,overall,text";
		// The quoted cells with an inner comma, and the empty last text cells, exercise the CSV
		// reading.
		write("working/results/eval1/f930574-full.csv", header, "full,cdesc,video games,A,w1,0.9,4,4,4,4,\"<p>a, b</p>\"",
				"full,cdesc,video games,A,w2,0.8,5,5,5,5,\"<p>a, b</p>\"", "ndm,cdesc,video games,A,w1,0.9,2,2,2,2,text",
				"ndm,cdesc,video games,A,w2,0.9,2,2,2,2,text", "npr,cdesc,video games,A,w1,0.9,3,3,3,3,",
				"npr,cdesc,video games,A,w2,0.9,3,3,3,3,");
		write("working/results/eval1/f930748-full.csv", header, "full,cdesc,video games,B,w3,0.9,3,3,3,3,text",
				"full,cdesc,video games,B,w4,0.9,3,3,3,3,text", "ndm,cdesc,video games,B,w3,0.9,1,1,1,1,text",
				"ndm,cdesc,video games,B,w4,0.9,5,5,5,5,text");
		new File("working/statsig").mkdirs();

		String printed = output(() -> EvaluateCrowdFlowerResults1.main(new String[0]));

		// Full's mean is (4+5+3+3)/4 = 3.75. ndm's 2.0 and its single statsig pair imply that
		// instance B, judged 1 and 5, is left out, since keeping it would give 2.5. The pair for A
		// is full 4.5 against ndm 2.0.
		assertTrue(printed, printed.contains("evaluation for full\n****************************\nContent: 3.75\nOrdering: 3.75\nStyle: 3.75\nOverall: 3.75"));
		assertTrue(printed, printed.contains("evaluation for ndm\n****************************\nContent: 2.0\n"));
		assertTrue(printed, printed.contains("evaluation for npr\n****************************\nContent: 3.0\n"));
		assertEquals(Arrays.asList("4.5,2.0"), read("working/statsig/eval1-ndm-overall"));
	}

	@Test
	public void evaluateResults2CountsWinsOfFullOverEachSystem() throws Exception {
		String header = "system,application,domain,fullfirst,_unit_id,_worker_id,_trust,content,ordering,style,overall,text1,text2";
		write("working/results/eval2/f930878-full.csv", header, "ndm,cdesc,games,true,u1,w1,0.9,v2,v1,v1,v1,\"<p>a, b</p>\",\"<p>c</p>\"",
				"ndm,cdesc,games,false,u1,w2,0.9,v1,v2,v2,v2,x,y", "ndm,cdesc,games,true,u1,w3,0.9,v2,eq,eq,eq,x,y",
				"ndm,cdesc,games,true,u2,w1,0.9,v1,v1,v1,v1,x,y", "npr,cdesc,games,true,u1,w1,0.9,v2,v2,v2,v2,x,");
		// Unit u2 is split across the two files, and this file name lacks "-full". Since u3
		// appears only here, ndm's expected 3 units mean both files are read and pooled by
		// _unit_id.
		write("working/results/eval2/f931002.csv", header, "ndm,cdesc,games,true,u2,w2,0.9,v1,v2,v2,v2,x,y",
				"ndm,cdesc,games,true,u2,w3,0.9,eq,eq,eq,eq,x,y", "ndm,cdesc,games,false,u3,w1,0.9,eq,eq,eq,eq,x,y",
				"ndm,cdesc,games,false,u3,w2,0.9,v1,v1,eq,eq,x,y");
		new File("working/statsig").mkdirs();

		String printed = output(() -> EvaluateCrowdFlowerResults2.main(new String[0]));

		assertTrue(printed, printed.contains("accepted: 2.0 out of 3 ("));
		assertTrue(printed, printed.contains("evaluation for npr\n****************************\naccepted: 1.0 out of 1 ("));
		assertTrue(printed, printed.contains("overall: \n  win: 0.5\n  equal: 0.5\n"));
		assertTrue(printed, printed.contains("content: \n  lose: 1.0\n"));
		assertEquals(Arrays.asList("0.0,0.0", "1.0,0.0"), sorted(read("working/statsig/eval2-ndm-overall")));
	}

}
