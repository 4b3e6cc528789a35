/*
 * Picks new entities to add to a domain: it reads the domain's RDF triples, finds predicates that
 * occur on many subjects, and writes each plausible object of those predicates, one per line, to
 * expanded_domain_entities. The first pass counts predicates and records all subjects; the second
 * pass relies on those counts and on the shared usedEntities set, so the passes must run in this
 * order.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import ob.util.Counts;
import ob.util.collections.MultiMap3;

public class ExpandCoreEntities {
	
	public static void main(String[] args) throws Exception {
		String domainName = "video_game_industry-expanded";
		String rdfFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "rdf_triples").getAbsolutePath();
		String outfile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "expanded_domain_entities").getAbsolutePath();
		MultiMap3<String, String, String> triples = RdfUtils.readRdfTriplesNoNormalization(rdfFile);
		
		PrintWriter pw = new PrintWriter(new FileWriter(outfile));
		
		// first, go through and gather some statistics
		Counts<String> predicateCounts = new Counts<String>();
		Set<String> usedEntities = new HashSet<String>();
		
		for (String subject : triples.keySet()) {
			usedEntities.add(subject);
			for (String predicate : triples.get(subject).keySet()) {
				// Each predicate is counted at most once per subject, since it comes from that
				// subject's key set.
				predicateCounts.add(predicate);
			}
		}
		
		// E.g. if triples.size() is 40 the threshold is 10, and a predicate must be counted more
		// than 10 times to be expanded.
		double threshold = 0.25*triples.size();
		
		// now, we'll go back through and find predicates to expand
		for (String subject : triples.keySet()) {
			for (String predicate : triples.get(subject).keySet()) {
				if (predicateCounts.getCount(predicate) > threshold) {
					for (String object : triples.get(subject).get(predicate)) {
						// usedEntities holds every subject plus each object already written, so
						// neither an existing subject nor a repeat is output.
						if (goodObject(object) && !usedEntities.contains(object)) {
							pw.println(object);
							usedEntities.add(object);
						}
					}
				}
			}
		}
		pw.close();
	}

	/**
	 * Accepts strings of at least three characters that start with a letter, e.g. "Arcade" passes
	 * while "3D", "123" and "9lives" fail.
	 */
	private static boolean goodObject(String object) {
		if (object.length() < 3) {
			return false;
		}
		
		// bad if it contains no letters at all
		if (object.matches("[^A-Za-z]+")) {
			return false;
		}
		
		// bad if it does not start with a letter
		if (!Character.isAlphabetic(object.charAt(0))) {
			return false;
		}
		
		// good otherwise
		return true;
	}
}
