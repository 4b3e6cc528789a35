/*
 * Runs the four paraphrase-mining stages in a fixed order over a domain corpus that must already
 * exist: part-of-speech tagging, entity finding, sentence grouping and clustering. Each stage
 * reads the file written by the one before it ("corpus" → ".pos" → ".entities" → ".groups" →
 * ".paraphrases"). A stage is skipped whenever its output file already exists, so a rerun resumes
 * after the last stage that produced output. Redoing an earlier stage needs its output file and
 * all later ones deleted, or the later stages will reuse their old files.
 */
package edu.columbia.ob.gen.app;

import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.paraphraseMining.FindEntities;
import edu.columbia.ob.gen.paraphraseMining.MakePosTags;
import edu.columbia.ob.gen.paraphraseMining.MatchSentences;
import edu.columbia.ob.gen.paraphraseMining.TransductiveClustering;

import java.io.File;

public class GenerateParaphrases {
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: GenerateParaphrases <domain_name>");
            System.exit(0);
        }

        // make sure the corpus exists
        String domainName = args[0];
        String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);
        File corpusFile = new File(corpusDir, "corpus");
        // The "corpus" file here is the one DomainCorpusCreator writes into the same domain
        // directory; without it there is nothing to tag, so the run stops at once.
        if (!corpusFile.exists()) {
            throw new RuntimeException("Corpus file " + corpusFile.getAbsolutePath() + " doesn't exist!");
        }

        // pos tag (includes chunking)
        header("1/4: TAGGING THE CORPUS WITH PARTS OF SPEECH");
        File posTaggedFile = new File(corpusDir, "corpus.pos");
        if (!posTaggedFile.exists()) {
            MakePosTags.main(new String[] { corpusFile.getAbsolutePath(), posTaggedFile.getAbsolutePath() });
        }

        // find entities and propositions/sentences
        header("2/4: FINDING ALL ENTITIES AND FILTERING SENTENCES");
        File entitiesFile = new File(corpusDir, "corpus.entities");
        if (!entitiesFile.exists()) {
            FindEntities.main(new String[] { posTaggedFile.getAbsolutePath(), entitiesFile.getAbsolutePath(), null, null });
        }

        // divide the corpus into groups by the chosen entities
        header("3/4: GROUPING POTENTIAL PARAPHRASE SENTENCES");
        File groupsFile = new File(corpusDir, "corpus.groups");
        if (!groupsFile.exists()) {
            MatchSentences.main(new String[] { entitiesFile.getAbsolutePath(), groupsFile.getAbsolutePath(), null, null });
        }

        // for each group, do a clustering of the propositions
        header("4/4: FINDING PARAPHRASE CLUSTERS WITHIN GROUPS");
        File paraphrasesFile = new File(corpusDir, "corpus.paraphrases");
        if (!paraphrasesFile.exists()) {
            TransductiveClustering.main(new String[] { groupsFile.getAbsolutePath(), paraphrasesFile.getAbsolutePath() });
        }
    }

    /**
     * Prints the stage title between two rows of asterisks exactly as long as the title, with a
     * blank line above and below, so each stage stands out in the console log.
     */
    private static void header(String header) {
        String stars = "";
        for (int i = 0; i < header.length(); ++i) { stars += "*"; }
        System.out.println();
        System.out.println(stars);
        System.out.println(header);
        System.out.println(stars);
        System.out.println();
    }
}
