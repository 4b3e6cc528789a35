/*
 * Builds three models of how one sentence follows another in the domain corpus. For each pair of
 * adjacent sentences within a line (one paragraph), it counts every pairing of a word from the
 * first with a word from the second, every pairing of their part-of-speech bigrams, and the next
 * sentence's length keyed by the previous one's. After one pass over the corpus, all counts are
 * held in memory and written to five files in the domain directory: pair models and normalizers
 * for words and POS bigrams, plus a length model.
 */
package edu.columbia.ob.gen.app;

import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.util.PosTagging;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ob.util.Counts;
import ob.util.Pair;
import ob.util.Utils;

public class RealizationModelsCreator {
    public static void main(String[] args) {
        // get domain corpus arg
        if (args.length != 1) { System.out.println("usage: RealizationModelsCreator <domain_name>"); System.exit(0); }
        String domainName = args[0];
        String domainCorpus = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "corpus").getAbsolutePath();

        // corpus counts for various model types: word pairs, pos-ngram pairs, length pairs
        Counts<Pair<String>> wordPairCount = new Counts<>();
        Counts<Pair<String>> posNgramPairCount = new Counts<>();
        Map<Integer,Counts<Integer>> lengthPairCounts = new TreeMap<>();

        // go through the domain corpus and collect the counts
        int c = 0;
        // c counts every line, including the skipped header and section lines, so the progress
        // figure is lines read rather than paragraphs used.
        for (String paragraph : Utils.readLinesDynamically(domainCorpus)) {
            ++c;
            if (c % 1000 == 0) { System.out.println("went through " + c + " paragraphs   ---   " + Utils.usedMemory()); }

            // skip wikipedia entity lines (ones that start with ####) and section lines
            if (paragraph.startsWith("####") || paragraph.startsWith("=")) { continue; }

            List<String> sentences = splitToSentences(paragraph);
            // Reset for each paragraph, so pairs never span two paragraphs; a paragraph of n
            // sentences yields n - 1 pairs.
            String previousSentence = null;
            for (String sentence : sentences) {
                if (previousSentence != null) {
                    updateWordPairCount(sentence, previousSentence, wordPairCount);
                    updatePosNgramPairCount(sentence, previousSentence, posNgramPairCount);
                    updateLengthPairCounts(sentence, previousSentence, lengthPairCounts);
                }
                previousSentence = sentence;
            }
        }

        // compute and output the word pair and pos-ngram pair models
        String wordModelFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "realization_model_word").getAbsolutePath();
        String wordNormalizerFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "realization_model_word_normalizer").getAbsolutePath();
        String posNgramModelFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "realization_model_pos_ngram").getAbsolutePath();
        String posNgramNormalizerFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "realization_model_pos_ngram_normalizer").getAbsolutePath();
        String lengthModelFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "realization_model_length").getAbsolutePath();
        outputNgramModel(wordPairCount, wordModelFile);
        outputNormalizers(wordPairCount, wordNormalizerFile);
        outputNgramModel(posNgramPairCount, posNgramModelFile);
        outputNormalizers(posNgramPairCount, posNgramNormalizerFile);
        outputLengthModel(lengthPairCounts, lengthModelFile);
    }

    /**
     * Counts how often each word (or pos-ngram) appears as the second element of a pair and outputs its relative
     * frequency, sorted by count.
     */
    private static void outputNormalizers(Counts<Pair<String>> pairCount, String file) {
        // Each pair adds its full count to its second element, so the result is the share of all
        // pair occurrences ending in that element. For example, (a,x)=3, (b,x)=1, (a,y)=4 gives
        // total 8, with x at 4/8 and y at 4/8. Pairs seen once are included here, unlike in
        // outputNgramModel.
        int total = 0;
        Counts<String> counts = new Counts<>();
        for (Pair<String> pair : pairCount) {
            String word = pair.getSecond();
            for (int i = 0; i < pairCount.getCount(pair); ++i) {
                counts.add(word); ++total;
            }
        }
        List<String> sortedWords = getSortedWords(counts);

        try {
            PrintWriter pw = new PrintWriter(new FileWriter(file));
            for (String word : sortedWords) {
                double score = (double) counts.getCount(word) / total;
                pw.println(word + "\t" + score);
            }
            pw.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The score here is the average next-sentence length given this sentence length.
     */
    private static void outputLengthModel(Map<Integer, Counts<Integer>> lengthPairCounts, String file) {
        // Keys come out in ascending length because the map is a TreeMap. For example, if length 5
        // was followed by 7 twice and 10 once, the average is (7·2 + 10)/3 = 8.
        try {
            PrintWriter pw = new PrintWriter(new FileWriter(file));
            for (Integer length : lengthPairCounts.keySet()) {
                Counts<Integer> counts = lengthPairCounts.get(length);
                int totalCounts = 0;
                for (Integer nextLength : counts) {
                    totalCounts += counts.getCount(nextLength);
                }

                double averageNextLength = 0.0;
                for (Integer nextLength : counts) {
                    averageNextLength += nextLength * counts.getCount(nextLength);
                }
                // totalCounts is never zero: a length's Counts is created only together with its
                // first add.
                averageNextLength /= totalCounts;
                pw.println(length + "\t" + NF.format(averageNextLength));
            }
            pw.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method outputs a file that contains one row for each pair seen more than once, sorted by count. The row has
     * 3 tab-separated columns: the first element, the second element, and the "score" (relative frequency of the pair).
     */
    private static void outputNgramModel(Counts<Pair<String>> pairCount, String file) {
        try {
            PrintWriter pw = new PrintWriter(new FileWriter(file));
            int totalCount = 0;
            // The total includes pairs seen only once. These are then left out of the file, so the
            // written scores are fractions of all pair occurrences and sum to less than 1 whenever
            // singletons exist.
            for (Pair<String> pair : pairCount) { totalCount += pairCount.getCount(pair); }
            List<Pair<String>> sortedPairs = getSortedPairs(pairCount);
            for (Pair<String> pair : sortedPairs) {
                if (pairCount.getCount(pair) > 1) {
                    double score = (double) pairCount.getCount(pair) / totalCount;
                    pw.println(pair.getFirst() + "\t" + pair.getSecond() + "\t" + score);
                }
            }
            pw.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the JVM's default locale, so the decimal and grouping separators in the length model
     * depend on where it runs.
     */
    private static final NumberFormat NF = NumberFormat.getNumberInstance();

    private static List<Pair<String>> getSortedPairs(final Counts<Pair<String>> counts) {
        List<Pair<String>> sortedNgrams = new ArrayList<>(counts);
        Collections.sort(sortedNgrams, new Comparator<Pair<String>>() {
            @Override
            public int compare(Pair<String> o1, Pair<String> o2) {
                // Orders by descending count. Collections.sort is stable, so equal counts keep the
                // order in which the Counts iterated them.
                return -(counts.getCount(o1) - counts.getCount(o2));
            }
        });
        return sortedNgrams;
    }

    private static List<String> getSortedWords(final Counts<String> counts) {
        List<String> sortedWords = new ArrayList<>(counts);
        Collections.sort(sortedWords, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return -(counts.getCount(o1) - counts.getCount(o2));
            }
        });
        return sortedWords;
    }

    private static void updateLengthPairCounts(String sentence, String previousSentence,
            Map<Integer, Counts<Integer>> lengthPairCounts) {
        // Counts tokens separated by whitespace; "The cat sat" gives 3. Leading whitespace adds an
        // empty first token, and an empty sentence still counts as 1.
        int previousLength = previousSentence.split("\\s+").length;
        int currentLength = sentence.split("\\s+").length;
        Counts<Integer> counts = lengthPairCounts.get(previousLength);
        if (counts == null) { counts = new Counts<>(); lengthPairCounts.put(previousLength, counts); }
        counts.add(currentLength);
    }

    private static void updatePosNgramPairCount(String sentence, String previousSentence,
            Counts<Pair<String>> posNgramPairCount) {
        // Splits on every character other than letters, digits and hyphen. Consecutive separators
        // produce empty tokens, which go to the tagger as they are.
        String[] sentence1words = previousSentence.split("[^A-Za-z0-9\\-]");
        String[] sentence2words = sentence.split("[^A-Za-z0-9\\-]");
        String[] sentence1pos = PosTagging.getPos(sentence1words);
        String[] sentence2pos = PosTagging.getPos(sentence2words);

        // Each bigram joins adjacent tags with "_", and every bigram of the first sentence is
        // paired with every bigram of the second. Sentences of 5 and 4 tokens add 4 × 3 = 12
        // pairs, so the cost grows with the product of the lengths.
        for (int i = 1; i < sentence1pos.length; ++i) {
            String pos1 = sentence1pos[i-1] + "_" + sentence1pos[i];
            for (int j = 1; j < sentence2pos.length; ++j) {
                String pos2 = sentence2pos[j-1] + "_" + sentence2pos[j];
                posNgramPairCount.add(new Pair<>(pos1, pos2));
            }
        }
    }

    private static void updateWordPairCount(String sentence, String previousSentence, Counts<Pair<String>> wordPairCount) {
        // Lowercasing before the split means the kept words below are always lowercase.
        String[] sentence1words = previousSentence.toLowerCase().split("[^A-Za-z0-9\\-]");
        String[] sentence2words = sentence.toLowerCase().split("[^A-Za-z0-9\\-]");
        for (String word1 : sentence1words) {
            // Only tokens of at least two characters made of letters and hyphens count, so
            // numbers, mixed alphanumerics, single letters and empty tokens are skipped.
            if (word1.length() < 2 || !word1.matches("[A-Za-z\\-]+")) { continue; }
            for (String word2 : sentence2words) {
                if (word2.length() < 2 || !word2.matches("[A-Za-z\\-]+")) { continue; }
                wordPairCount.add(new Pair<>(word1, word2));
            }
        }
    }

    private static List<String> splitToSentences(String paragraph) {
        // Splits at a period followed by whitespace, so "Dr. Smith" also splits, and the last
        // sentence of a paragraph keeps its final period.
        return Utils.list(paragraph.split("\\.\\s+"));
    }
}
