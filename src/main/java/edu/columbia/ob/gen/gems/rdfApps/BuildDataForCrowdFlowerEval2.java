/*
 * Builds a shuffled evaluation CSV from 100 entities of one subject domain. chooseBestInstances
 * picks the entities with the most triples. For each of them, addToRows pairs the full generated
 * text with the text of every reduced system variant. Each text is read from a per-variant
 * directory, merged into HTML paragraphs by prepareTextForCsv, and its double quotes are replaced.
 * main adds the header after shuffling, then writes the rows both to standard output and to a
 * UTF-8 file.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import ob.util.collections.MultiMap3;

/**
 * Builds a CSV for a CrowdFlower evaluation from the best instances of the subject domain
 * video_game_industry-expanded, pairing the full cdesc text with the text of each other
 * system variant in random order.
 */
public class BuildDataForCrowdFlowerEval2 {

	/**
	 * Number of entities taken per domain. If a domain has fewer entities, subList in
	 * chooseBestInstances throws IndexOutOfBoundsException.
	 */
	private static final int INSTANCES_PER_DOMAIN = 100;
	private static String _app = "cdesc";
	
	public static void main(String[] args) throws Exception {
		List<String> rows = new ArrayList<String>();
		
		addToRows(rows, _app, "video games", "video_game_industry-expanded", true);
		
		// Shuffling happens before the header is inserted, so the header stays on the first line
		// while instances and variants are mixed.
		Collections.shuffle(rows);
		String header = "system,application,domain,fullfirst,instance,text1,text2";
		rows.add(0, header);
		String outfile = "working/cf_eval2_" + _app + ".csv";

		for (String row: rows) System.out.println(row);
		
		PrintWriter pw = new PrintWriter(outfile, "UTF-8");
		
		for (String row: rows)
			pw.println(row);
		
		pw.close();
	}

	/**
	 * Reads the full text once per instance and adds one row per variant. That is three rows, or
	 * four when includeNtl is true, so main's call yields 400 rows for 100 instances.
	 */
	private static void addToRows(List<String> rows, String app, String domain, String domainDir,
			boolean includeNtl) {
		
		Collection<String> instances = chooseBestInstances(domainDir);
		for (String instance: instances) {
			String fullText = getFullText(domainDir, instance);
			rows.add(buildRow(app, domain, domainDir, instance, "-ndm", fullText));
			rows.add(buildRow(app, domain, domainDir, instance, "-npr", fullText));
			if (includeNtl)
				rows.add(buildRow(app, domain, domainDir, instance, "-ntl", fullText));
			rows.add(buildRow(app, domain, domainDir, instance, "-ndm-ntl-npr-nhg", fullText));
		}
	}

	private static String getFullText(String domainDir, String instance) {
		// The file name is derived from the instance: it is lowercased, spaces become underscores,
		// and everything outside a-z, 0-9 and underscore is removed. For example, Foo Bar (Inc)
		// becomes foo_bar_inc. The full text lives in the domain directory without a suffix.
		String file = "C:/dev/working/PreGen/" + domainDir + "/" + instance.toLowerCase().replace(" ", "_").replaceAll("[^a-z0-9\\_]", "");
		return prepareTextForCsv(readLines(file));
	}
	
	private static String buildRow(String app, String domain, String domainDir, String instance, String system, String fullText) {

		// Variant text comes from the domain directory with the system suffix appended, e.g.
		// video_game_industry-expanded-ndm. It uses the same file-name mangling as getFullText.
		String file = "C:/dev/working/PreGen/" + domainDir + system + "/" + instance.toLowerCase().replace(" ", "_").replaceAll("[^a-z0-9\\_]", "");
		String text = prepareTextForCsv(readLines(file));
		// A fresh Random per row decides whether the full text is text1 or text2, and the
		// fullfirst column records which side holds it.
		boolean fullfirst = new Random().nextBoolean();
		String text1 = fullfirst ? fullText : text;
		String text2 = fullfirst ? text : fullText;
		// The instance and both texts are wrapped in double quotes. The system, application,
		// domain and fullfirst fields are written unquoted.
		return makeSystemName(system) + "," + app + "," + domain + "," + fullfirst + ",\"" + makeInstanceName(instance) + "\",\"" + text1 + "\",\"" + text2 + "\"";
	}

	/**
	 * Reads the file as UTF-8. Any failure, including a missing file, is wrapped in
	 * RuntimeException, which propagates out of main and ends the run.
	 */
	private static List<String> readLines(String file) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			while (reader.ready())
				lines.add(reader.readLine());
			reader.close();
			return lines;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Drops everything from the first " (" onward, then URL-decodes the rest, so + becomes a space
	 * and percent escapes become characters. For example, Foo_Bar (Inc) gives Foo_Bar.
	 */
	private static String makeInstanceName(String text) {
		if (text.contains(" ("))
			text = text.substring(0,text.indexOf(" ("));
		try {
			text = URLDecoder.decode(text, "UTF-8");
			return text;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins lines into HTML. Consecutive non-blank lines are separated by <br>, a blank line
	 * starts a new <p>, and lines containing "active years" are dropped. For example, A, B, blank,
	 * C gives <p>A<br>B</p><p>C</p>, and empty input gives <p></p>.
	 */
	private static String prepareTextForCsv(List<String> lines) {
		String text = "<p>";
		boolean newParagraph = true;
		boolean first = true;
		for (String line: lines) {
			if (line.contains("active years")) continue;

			if (line.trim().isEmpty()) {
				newParagraph = true;
			} else {
				if (newParagraph) {
					// The first flag keeps leading blank lines from opening an empty paragraph.
					if (!first) text += "</p><p>";
				} else {
					text += "<br>";
				}
				text += fixForCsv(line);
				newParagraph = false;
				first = false;
			}
		}
		
		text += "</p>";
		return text;
	}

	private static String fixForCsv(String line) {
		// Double quotes become two single quotes, so they cannot end the quoted CSV field early.
		line = line.replaceAll("\"", "''");
		return line;
	}

	/**
	 * Strips the leading dash from a suffix, so -npr becomes npr. The four-part suffix is reported
	 * as baseline, and an empty suffix throws.
	 */
	private static String makeSystemName(String system) {
		if (system.isEmpty()) throw new RuntimeException("WTF?!?");
		if (system.equals("-ndm-ntl-npr-nhg")) return "baseline";
		return system.substring(1);
	}
	
	private static Collection<String> chooseBestInstances(String domainName) {
		String rdfTriplesFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "rdf_triples").getAbsolutePath();
		final MultiMap3<String, String, String> triples = RdfUtils.readRdfTriples(rdfTriplesFile);
		
		List<String> orderedEntities = new ArrayList<String>(triples.keySet());
		// Sorts entities by descending size of their triple entries, so the most described come
		// first. Negating the difference turns ascending order into descending.
		Collections.sort(orderedEntities, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return -(triples.get(o1).size()-triples.get(o2).size());
			}
		});
		return orderedEntities.subList(0, INSTANCES_PER_DOMAIN);
	}
}
