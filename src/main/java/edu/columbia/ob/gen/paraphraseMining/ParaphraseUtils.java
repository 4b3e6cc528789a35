/*
 * Normalizes text for vocabularies and contexts, looks up stop words, and loads a domain
 * article-to-type map. normalizeText lower-cases text, swaps some symbols for upper-case
 * placeholder tokens, strips everything but letters, digits and hyphens, and then drops stop
 * words. The placeholders are in both stop-word sets, so those symbols vanish from the output.
 * Each set is read from its config file on first use and cached in a static field.
 */
package edu.columbia.ob.gen.paraphraseMining;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ob.util.Utils;

public class ParaphraseUtils {

    private static Set<String> _stopWords;
    private static Set<String> _stopWordsBigList;
    private static final boolean ARTICLE_LAST_WORD_ALIAS = false;

    public static String normalizeText(String text) {
        text = text.trim().toLowerCase();
        // Entities such as &amp; are removed before the bare & rules below.
        text = text.replaceAll("&[a-z]+;", " ");
        // An ampersand after non-letters and followed by non-space text is removed along with
        // them; a spaced " & " survives and becomes " and ".
        text = text.replaceAll("[^A-Za-z]+&[^\\s]+", " ");
        // Placeholders are upper-case, so they pass the character filter below and are then
        // dropped as stop words.
        text = text.replace("'s ", " QPQ ");
        text = text.replace("% ", " QRQ ");
        text = text.replace(" $", " QDQ ");
        text = text.replace(" & ", " and ");
        text = text.replace("&", "QAQ");
        text = text.replace(" + ", " QUQ ");
        text = text.replace(" = ", " QEQ ");
        text = text.replace(" @", " QTQ ");
        text = text.replace(" #", " QHQ ");
        text = text.replace(" ~", " QIQ ");
        text = text.replace(" / ", " QSQ ");
        text = text.replaceAll("[^A-Za-z0-9\\-]", " ");
        // Every digit run becomes QNQ, so numbers disappear from the result.
        text = text.replaceAll("\\d+", " QNQ ");
        // Hyphens touching whitespace are removed, leaving only word-internal ones such as
        // "well-known".
        text = text.replaceAll("\\-+\\s"," ");
        text = text.replaceAll("\\s\\-+", " ");
        while (text.startsWith("-"))
            text = text.substring(1);
        while (text.endsWith("-"))
            text = text.substring(0,text.length()-1);
        text = text.replaceAll("\\s+"," ");
        text = text.trim();
        StringBuilder sb = new StringBuilder();
        for (String token : text.split("\\s")) {
            if (!isStopWord(token))
                sb.append(" "+token);
        }
        // Empty when every token is a stop word.
        if (sb.length() == 0)
            return "";
        return sb.toString().substring(1);
    }

    public static boolean isStopWord(String string) {
        if (_stopWords == null) {
            _stopWords = new HashSet<String>();
            _stopWords.addAll(Utils.readLines("config/stopwords-medium"));
            _stopWords.add("QPQ");
            _stopWords.add("QRQ");
            _stopWords.add("QDQ");
            _stopWords.add("QAQ");
            _stopWords.add("QUQ");
            _stopWords.add("QEQ");
            _stopWords.add("QTQ");
            _stopWords.add("QHQ");
            _stopWords.add("QIQ");
            _stopWords.add("QSQ");
            _stopWords.add("QNQ");
        }
        return _stopWords.contains(string);
    }

    /**
     * Same placeholders as isStopWord, but the base list comes from a different file.
     */
    public static boolean isStopWordBigList(String string) {
        if (_stopWordsBigList == null) {
            _stopWordsBigList = new HashSet<String>();
            _stopWordsBigList.addAll(Utils.readLines("config/stopwords"));
            _stopWordsBigList.add("QPQ");
            _stopWordsBigList.add("QRQ");
            _stopWordsBigList.add("QDQ");
            _stopWordsBigList.add("QAQ");
            _stopWordsBigList.add("QUQ");
            _stopWordsBigList.add("QEQ");
            _stopWordsBigList.add("QTQ");
            _stopWordsBigList.add("QHQ");
            _stopWordsBigList.add("QIQ");
            _stopWordsBigList.add("QSQ");
            _stopWordsBigList.add("QNQ");
        }
        return _stopWordsBigList.contains(string);
    }

    /**
     * Null type gives a null map. Text from "(" on is cut off and the rest trimmed, e.g. "Foo
     * (bar)" gives "Foo"; every title maps to the same type.
     */
    public static Map<String,String> getDomainCorpusTaxonomy(String domainArticleType, String domainArticleListFile) {
        if (domainArticleType == null)
            return null;
        Map<String,String> dct = new HashMap<String, String>();
        for (String line : Utils.readLinesDynamically(domainArticleListFile)) {
            if (line.contains("("))
                line = line.substring(0,line.indexOf("(")).trim();
            dct.put(line,domainArticleType);
        }
        return dct;
    }

}
