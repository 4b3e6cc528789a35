/*
 * Extracts a domain corpus from a plain-text Wikipedia dump by copying out the articles named in
 * the domain's domain_entities file. Each article in the dump starts with a header line of the
 * form "####Title####". The last header seen sets the current article, and every following line,
 * the header included, is written to the corpus file while that title is in the domain set.
 */
package edu.columbia.ob.gen.gems.rdfApps;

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

        /** get the path to the current domain corpus */
        String domainName = args[0];
        String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);
        /** get entities found in the current domain corpus */
        Collection<String> selectedArticles = new HashSet<String>(Utils.readLines(
                new File(corpusDir, "domain_entities").getAbsolutePath()));
        File outfile = new File(corpusDir, "corpus");

        /**
         * collect all domain articles found in wikipedia
         */
        String wikipediaDir = args[1];
        // The dump is streamed line by line rather than loaded, and the output is written as it
        // goes.
        String wikipediaFile = new File(wikipediaDir, "wiki-clean.txt").getAbsolutePath();
        PrintWriter pw = new PrintWriter(new FileWriter(outfile));
        // Stays null until the first header, so lines before it are never copied because the set
        // lookup for null is false.
        String article = null;
        /** counter for number of total articles */
        int c = 0;
        /** counter for number of domain-specific articles only */
        int t = 0;
        for (String line : Utils.readLinesDynamically(wikipediaFile)) {
            // The length test keeps the substring bounds valid; "####New York####" gives the title
            // "New_York".
            if (line.startsWith("####") && line.endsWith("####") && line.length() >= 8) {
                article = line.substring(4, line.length() - 4).replace(" ", "_");
                c++;
                // Unlike CorpusExpander, titles are matched with their case as written.
                if (selectedArticles.contains(article))
                    t++;
                // Progress is printed every 10000 article headers, showing how many domain
                // articles have been matched so far.
                if (c % 10000 == 0)
                    System.out.println("done with " + t + " articles out of " + selectedArticles.size() + " (" + c + ")");
            }
            // This test follows the header branch, so a matching header line is itself written
            // before its body lines.
            if (selectedArticles.contains(article))
                pw.println(line);
        }
        pw.close();
    }
}
