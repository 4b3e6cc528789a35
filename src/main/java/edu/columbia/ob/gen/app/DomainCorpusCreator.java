/*
 * Copies from a cleaned Wikipedia dump only the lines that belong to the articles listed in the
 * domain's "domain_entities" file, and writes them to the domain's "corpus" file. An article
 * starts at a header line wrapped in "####" on both sides. The title between the markers, with
 * spaces turned into underscores, becomes the current article. The header and every line after it
 * are kept while that article is in the selected set.
 */
package edu.columbia.ob.gen.app;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;

import ob.util.Utils;

public class DomainCorpusCreator {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: DomainCorpusCreator <domain_name> <wikipedia_dir>");
            System.exit(0);
        }

        // get args
        String domainName = args[0];
        String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);

        // get the domain articles
        Collection<String> selectedArticles = new HashSet<>(
                Utils.readLines(new File(corpusDir, "domain_entities").getAbsolutePath())
        );
        File outfile = new File(corpusDir, "corpus");
        String wikipediaDir = args[1];
        String wikipediaFile = new File(wikipediaDir, "wiki-clean.txt").getAbsolutePath();

        PrintWriter pw = new PrintWriter(new FileWriter(outfile));
        String article = null;
        int c = 0, t = 0;
        // Lines are streamed one at a time, so the dump is never held in memory; only the selected
        // title set is.
        for (String line : Utils.readLinesDynamically(wikipediaFile)) {
            // The length check keeps substring(4, length - 4) valid; a bare "####" passes both
            // marker tests but would give an end index below the start. "########" passes and
            // yields an empty title.
            if (line.startsWith("####") && line.endsWith("####") && line.length() >= 8) {
                article = line.substring(4, line.length() - 4).replace(" ", "_");
                ++t;
                // c counts matched headers, so a title that appears twice in the dump is counted
                // twice and can push c above the set size.
                if (selectedArticles.contains(article)) { ++c; }
                if (t % 10000 == 0) { System.out.println("done with " + c + " articles out of " + selectedArticles.size() + " (" + t + ")"); }
            }
            // Before the first header, article is null and HashSet.contains(null) is false, so any
            // leading lines are dropped.
            if (selectedArticles.contains(article)) {
                pw.println(line);
            }
        }
        pw.close();
    }
}
