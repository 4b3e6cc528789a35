/*
 * Widens a domain corpus by finding articles that domain articles link to but that are not yet in
 * the domain. Domain article names are read from the corpus's domain_entities file, and the
 * tab-separated link file in the given Wikipedia directory is streamed once. Each link from a
 * domain article to a non-domain target whose name starts with a letter is counted, and targets
 * counted more than once are written, sorted and lowercased, to expanded_domain_articles.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import ob.util.Counts;
import ob.util.Utils;

public class CorpusExpander {

    public static void main(String[] args) {

        // Exits with status 0 after printing usage when exactly two arguments are not given.
        if (args.length != 2) {
            System.out.println("usage: CorpusExpander <domain_name> <wikipedia_dir>");
            System.exit(0);
        }

        String domainName = args[0];
        String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);
        /** get entities found in the current domain corpus */
        Collection<String> selectedArticles = new HashSet<String>();
        for (String article : Utils.readLinesDynamically(
                new File(corpusDir, "domain_entities").getAbsolutePath())) {
            // Names are lowercased here and in the link loop, so matching is case-insensitive.
            selectedArticles.add(article.toLowerCase());
        }
        File outfile = new File(corpusDir, "expanded_domain_articles");

        String wikipediaDir = args[1];

        /**
         * read tab-separated (article, linked article) pairs from the
         * wiki-clean.link file and count links from domain articles
         * to articles outside the domain
         */
        String wikipediaLinksFile = new File(wikipediaDir, "wiki-clean.link").getAbsolutePath();
        Counts<String> expandedArticleCounts = new Counts<String>();
        for (String line : Utils.readLinesDynamically(wikipediaLinksFile)) {
            String[] tokens = line.split("\\t");
            if (selectedArticles.contains(tokens[0].toLowerCase())) {
                if (!selectedArticles.contains(tokens[1].toLowerCase())) {
                    // Targets whose first character is not a letter, such as those starting with a
                    // digit or punctuation, are skipped.
                    if (Character.isAlphabetic(tokens[1].charAt(0)))
                        expandedArticleCounts.add(tokens[1].toLowerCase());
                }
            }
        }
        // A TreeSet puts the output in alphabetical order of the lowercased names.
        Collection<String> expandedArticles = new TreeSet<String>();
        // Only targets counted at least twice are kept; for example a target reached by two link
        // lines from domain articles has count 2 and is written, while one reached once is
        // dropped.
        for (String article : expandedArticleCounts)
            if (expandedArticleCounts.getCount(article) > 1)
                expandedArticles.add(article);
        Utils.writeLinesToFile(outfile.getAbsolutePath(), expandedArticles);

    }
}
