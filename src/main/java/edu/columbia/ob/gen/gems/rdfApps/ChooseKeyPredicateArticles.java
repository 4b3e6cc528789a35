/*
 * Splits people from an entity list into groups by their occupation value, then profiles which
 * predicates each group uses. A first streaming pass over the triple file keeps subjects that are
 * in the entity set and whose "occupation" object is one of four fixed values, and writes each
 * group's members to its own file under tmp. A second pass over the same file counts every
 * predicate stated about each group's members. The groups built in the first pass must be complete
 * before the second pass, because it looks subjects up in them. Each group's predicate tallies are
 * printed, fewest first.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Counts;
import ob.util.Utils;
import ob.util.collections.MultiMap;

public class ChooseKeyPredicateArticles {

    /**
     * Only these occupation values form groups; an object is compared after strip, so it must
     * equal the last path segment exactly, case included.
     */
    static Set<String> keyPredicateObjects =
            Utils.set("Politician", "Model_(profession)", "Novelist", "Film_producer");

    public static void main(String[] args) throws Exception {

        String mappingFile = "C:/Users/someuser/Desktop/mappingbased_properties_en.nt";
        String entityFile = "tmp/person";
        String keyPredicate = "occupation";


        Set<String> entities = readEntities(entityFile);
        System.out.println("done reading " + entities.size() + " entities");
        MultiMap<String, String> keyPredicateEntities = new MultiMap<String, String>();
        int c = 0;
        // Lines are split on whitespace, so a literal object containing spaces yields only its
        // first word; that does not affect matching against these single-word values.
        for (String line : Utils.readLinesDynamically(mappingFile)) {
            if (line.startsWith("#"))
                continue;
            // Progress is reported every million non-comment lines; comment lines are not counted.
            if (++c % 1000000 == 0)
                System.out.println("at line " + c);
            String[] tokens = line.split("\\s+");
            String subject = strip(tokens[0]);
            String predicate = strip(tokens[1]);
            String object = strip(tokens[2]);
            // A subject is filed under an object only when all three tests pass; a person with two
            // matching occupations lands in both groups.
            if (entities.contains(subject))
                if (predicate.equals(keyPredicate))
                    if (keyPredicateObjects.contains(object))
                        keyPredicateEntities.add(object, subject);
        }

        System.out.println("got key predicate object members");
        for (String kpe : keyPredicateEntities.keySet()) {
            // Each group file is named after its occupation value and is overwritten on every run.
            PrintWriter pw = new PrintWriter(new FileWriter("tmp/" + kpe));
            for (final String entity : keyPredicateEntities.get(kpe)) {
                pw.println(entity);
            }
            pw.close();
        }

        // The counter is reset because the second pass re-reads the whole file from the start.
        c = 0;
        Map<String, Counts<String>> predicateCounts = new HashMap<String, Counts<String>>();
        for (String line : Utils.readLinesDynamically(mappingFile)) {
            if (line.startsWith("#"))
                continue;
            if (++c % 1000000 == 0)
                System.out.println("at line " + c);
            String[] tokens = line.split("\\s+");
            String subject = strip(tokens[0]);
            String predicate = strip(tokens[1]);
            if (!entities.contains(subject))
                continue;
            // Each group is checked, so a subject in two groups adds its predicate to both
            // tallies.
            for (String industry : keyPredicateEntities.keySet())
                if (keyPredicateEntities.get(industry).contains(subject)) {
                    // A group gets a Counts only when a member actually has a triple, so groups
                    // with no triples are never printed.
                    Counts<String> counts = predicateCounts.get(industry);
                    if (counts == null) {
                        counts = new Counts<String>();
                        predicateCounts.put(industry, counts);
                    }
                    counts.add(predicate);
                }
        }

        for (String kpo : predicateCounts.keySet()) {
            System.out.println(kpo);
            final Counts<String> counts = predicateCounts.get(kpo);
            final List<String> ordered = new ArrayList<String>(predicateCounts.get(kpo));
            // Sorts ascending by count by subtracting counts, so a predicate seen 3 times prints
            // before one seen 40 times.
            Collections.sort(ordered, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return counts.getCount(a) - counts.getCount(b);
                }
            });
            for (String predicate : ordered)
                System.out.println("  " + predicate + ": \t" + predicateCounts.get(kpo).getCount(predicate));
            System.out.println();
        }
    }

    /**
     * Each line of the entity file becomes one set entry exactly as read, so the names must match
     * the stripped subjects character for character.
     */
    private static Set<String> readEntities(String entityFile) {
        Set<String> entities = new HashSet<String>();
        for (String line : Utils.readLinesDynamically(entityFile)) {
            entities.add(line);
        }
        return entities;
    }

    /**
     * Keeps the text between the last slash and the first '>', turning "<x/y/Politician>" into
     * "Politician"; tokens lacking either character, such as plain literals, are returned
     * unchanged.
     */
    private static String strip(String uri) {
        if (uri.contains("/") && uri.contains(">"))
            return uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf(">"));
        return uri;
    }
}
