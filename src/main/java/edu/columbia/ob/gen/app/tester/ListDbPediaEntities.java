/*
 * Scans an N-Triples type file and writes to tmp/<entityType> each subject whose type equals
 * entityType ignoring case; subjects whose type merely contains it are printed instead.
 */
package edu.columbia.ob.gen.app.tester;

import java.io.FileWriter;
import java.io.PrintWriter;

import ob.util.Utils;

public class ListDbPediaEntities {

	public static void main(String[] args) throws Exception {
		String dbPediaFile = "C:/dev/workspace/OntologyExtraction/data/dbpedia/instance_types_en.nt";
		String entityType = "person";

		String outfile = "tmp/" + entityType;
		PrintWriter pw = new PrintWriter(new FileWriter(outfile));

		String previous = null;
		for (String line : Utils.readLinesDynamically(dbPediaFile)) {
			if (line.startsWith("#"))
				continue;

			String[] tokens = line.split("\\s+");

			String name = strip(tokens[0]);
			String type = strip(tokens[2]);

			// Only the last written subject is remembered, so only consecutive duplicates are
			// skipped.
			if (name.equals(previous))
				continue;

			if (type.toLowerCase().equals(entityType)) {
				pw.println(name);
				previous = name;
			} else if (type.toLowerCase().contains(entityType)) {
				System.out.println(name + "\t\t" + type);
			}
		}

		pw.close();
	}

	private static String strip(String uri) {
		return uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf(">"));
	}

}
