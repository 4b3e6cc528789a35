package edu.columbia.ob.gen.paraphraseMining;

import java.io.FileWriter;
import java.io.PrintWriter;

import ob.util.Utils;

/**
 * Use the taxonomy in WordNet and DBpedia to identify entities in the sentences of a POS tagged corpus.
 *
 */
public class FindEntities
{
    // use this taxonomy to find entities
    private static Taxonomy _taxonomy;

    public static void main(String[] args)
        throws Exception
    {
        // All four arguments are positional. The last two go to
        // ParaphraseUtils.getDomainCorpusTaxonomy.
        if (args.length != 4)
            throw new RuntimeException(
                "expected four arguments: pos tagged corpus (input) file, output file, domain article type (optional) and domain article list file (optional)");
        String infile = args[0];
        String outfile = args[1];
        String domainArticleType = args[2]; // optional
        String domainArticleListFile = args[3]; // optional

        // A null entity collection disables the corpus filter, so every DBpedia term is added.
        _taxonomy = new DbpediaWordNetTaxonomy(
            null,
            ParaphraseUtils.getDomainCorpusTaxonomy(domainArticleType, domainArticleListFile));

        PrintWriter pw = new PrintWriter(new FileWriter(outfile));

        int articles = 0;
        for (String line : Utils.readLinesDynamically(infile))
        {
            // "####" starts an article. It is counted here before being skipped below.
            if (line.startsWith("####"))
                System.out.println("at article " + ++articles);

            // Also skips "==" headings, lines without a verb and lines containing "|".
            if (line.startsWith("####") || line.startsWith("==")
                || FindEntitiesUtils.hasNoVerb(line) || line.contains("|"))
                continue;

            // only try to find entities in sentences that contain a verb
            line = FindEntitiesUtils.findEntitiesInPosSentence(line, _taxonomy);

            if (FindEntitiesUtils.passes(line, 2))
                pw.println(line);
        }
        pw.close();
    }
}
