/*
 * Reads entity lists and tab-separated RDF triple files into a set or a three-level multimap,
 * optionally normalizing entity names by turning underscores into spaces.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ob.util.Utils;
import ob.util.collections.MultiMap3;

public class RdfUtils {

	public static Set<String> readDomainEntities(String domainEntitiesFile) {
		Set<String> entities = new HashSet<String>();
		for (String line : Utils.readLinesDynamically(domainEntitiesFile)) {
			entities.add(normalizeEntity(line));
		}
		return entities;
	}

	public static String normalizeEntity(String entity) {
		// Example: "General_Motors" becomes "General Motors"; nothing else is changed.
		entity = entity.replace("_", " ");
		return entity;
	}

	public static MultiMap3<String, String, String> readRdfTriples(String rdfTriplesFile) {
		// Overriding newCollection makes each value collection a HashSet, so a repeated triple is
		// stored once.
		MultiMap3<String, String, String> map = new MultiMap3<String, String, String>() { @Override protected Collection<String> newCollection() { return new HashSet<String>(); }};
		for (String line : Utils.readLinesDynamically(rdfTriplesFile)) {
			String[] tokens = line.split("\\t");
			// A line without exactly three tab-separated fields is reported on stderr and skipped.
			if (tokens.length != 3) {
				System.err.println("weird rdf line: "+line);
				continue;
			}
			// Subject and object are normalized, while the predicate is kept as read.
			map.add(normalizeEntity(tokens[0]), tokens[1], normalizeEntity(tokens[2]));
		}
		return map;
	}

	public static MultiMap3<String, String, String> readRdfTriplesNoNormalization(String rdfTriplesFile) {
		MultiMap3<String, String, String> map = new MultiMap3<String, String, String>() { @Override protected Collection<String> newCollection() { return new HashSet<String>(); }};
		for (String line : Utils.readLinesDynamically(rdfTriplesFile)) {
			String[] tokens = line.split("\\t");
			if (tokens.length != 3) {
				System.err.println("weird rdf line: "+line);
				continue;
			}
			// Unlike readRdfTriples, all three fields are stored exactly as read.
			map.add(tokens[0], tokens[1], tokens[2]);
		}
		return map;
	}
	
}
