/*
 * Part-of-speech tags a text corpus with the Stanford MaxentTagger. It copies each article header
 * ("####") and section line ("==") to the output unchanged. It splits every other line into
 * sentences and writes each tagged sentence on its own line. Headers and tagged sentences keep
 * their input order. A progress line with the elapsed time and memory use prints at each article.
 */
package edu.columbia.ob.gen.paraphraseMining;

import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.Sentence;
import edu.stanford.nlp.process.DocumentPreprocessor;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import ob.util.StopWatch;
import ob.util.Utils;

public class MakePosTags
{
    public static void main(String[] args)
        throws Exception
    {
        if (args.length != 2)
            throw new RuntimeException(
                "expected two arguments: corpus (input) file and output file");

        String infile = args[0];
        String outfile = args[1];
        PrintWriter pw = new PrintWriter(new FileWriter(outfile));

        int articles = 0;
        StopWatch sw = new StopWatch();

        // The model is loaded once, from a path relative to the working directory.
        MaxentTagger tagger = new MaxentTagger("models/english-bidirectional-distsim.tagger");

        for (String line : Utils.readLinesDynamically(infile))
        {
            if (line.startsWith("####") || line.startsWith("=="))
            {
                pw.println(line);
                if (line.startsWith("####"))
                    System.out.println("at article: " + ++articles + " ("
                        + sw.getTimeElapsedPretty() + ")  --  " + Utils.usedMemory());
                continue;
            }
            // One input line can give several output lines, one for each sentence the preprocessor
            // finds.
            for (Iterator<List<HasWord>> it = new DocumentPreprocessor(new StringReader(line))
                .iterator(); it.hasNext();)
            {
                List<HasWord> sentence = it.next();

                // The tokens are joined back into a string and tagged as already tokenized text.
                pw.println(tagger.tagTokenizedString(Sentence
                    .listToString(sentence)));
            }
        }
        pw.close();
    }
}
