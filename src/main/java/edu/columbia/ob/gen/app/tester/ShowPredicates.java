/*
 * Loads a set of entity names, then reads a mapping-based N-Triples file once. It counts
 * predicates on triples whose subject is in the set, and separately counts the objects of
 * keyPredicate triples across all subjects. Both tallies print in ascending order, with objects
 * shown only above 9 occurrences. The average number of matching triples per entity prints last.
 */
package edu.columbia.ob.gen.app.tester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ob.util.Counts;
import ob.util.Utils;

/*
 * this is used to show the most popular predicates that connect to an entity type, as well as show the most popular
 * types for any predicate the user chooses
 */
public class ShowPredicates {

	public static void main(String[] args) {
		String mappingFile = "C:/Users/user/Desktop/mappingbased_properties_en.nt";
		String entityFile = "tmp/Politician";
		String keyPredicate = "occupation";
		Set<String> entities = readEntities(entityFile);
		System.out.println("done reading " + entities.size() + " entities");
		Counts<String> counts = new Counts<String>();
		Counts<String> keyPredicateCounts = new Counts<String>();

		double avgTriples = 0;
		int c = 0;
		for (String line : Utils.readLinesDynamically(mappingFile)) {
			if (line.startsWith("#"))
				continue;

			// Only non-comment lines are counted, so the progress message tracks data lines rather
			// than raw file lines.
			c++;
			if (c % 1000000 == 0) {
				System.out.println("at line " + c);
			}

			String[] tokens = line.split("\\s+");

			String subject = strip(tokens[0]);
			String predicate = strip(tokens[1]);
			String object = strip(tokens[2]);

			// Subjects are compared after strip, so the entity file must hold bare last URI
			// segments.
			if (entities.contains(subject)) {
				counts.add(predicate);
				avgTriples++;
			}

			if (predicate.equals(keyPredicate)) {
				keyPredicateCounts.add(object);
			}
		}

		// An empty entity file makes this 0/0, which prints as NaN.
		avgTriples /= entities.size();

		List<String> ordered = new ArrayList<String>(counts);
		// Ascending by count, so the most frequent predicates print last, just above the divider.
		Collections.sort(ordered, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return counts.getCount(o1) - counts.getCount(o2);
			}
		});

		for (String predicate : ordered) {
			System.out.println(predicate + "\t\t\t -- \t\t\t" + counts.getCount(predicate));
		}

		System.out.println("---------------------------");

		ordered = new ArrayList<String>(keyPredicateCounts);
		Collections.sort(ordered, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return keyPredicateCounts.getCount(o1) - keyPredicateCounts.getCount(o2);
			}
		});

		for (String kp : ordered) {
			if (keyPredicateCounts.getCount(kp) > 9)
				System.out.println(kp + "\t" + keyPredicateCounts.getCount(kp));
		}

		System.out.println(avgTriples);
	}

	private static Set<String> readEntities(String entityFile) {
		Set<String> entities = new HashSet<String>();
		// Each whole line becomes one name, and repeated lines collapse in the set.
		for (String line : Utils.readLinesDynamically(entityFile)) {
			entities.add(line);
		}
		return entities;
	}

	private static String strip(String uri) {
		// Tokens lacking either a slash or '>' are returned as-is, so substring never receives a
		// missing index.
		if (!uri.contains("/") || !uri.contains(">"))
			return uri;
		return uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf(">"));
	}
}
