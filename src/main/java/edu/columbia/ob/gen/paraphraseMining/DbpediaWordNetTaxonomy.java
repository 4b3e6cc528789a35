/*
 * Builds an in-memory taxonomy of words, senses and hypernyms from tab-separated WordNet synset
 * and hypernym files, then extends it with a DBpedia type hierarchy, DBpedia entity types and an
 * optional map from domain terms to types, and finally loads Wikipedia redirects. The field
 * initializers fill the three WordNet maps before any constructor body runs, so the DBpedia step
 * mutates maps that are already loaded. Redirects are read last so they can point at terms that
 * the DBpedia step added. The public getters then answer lookups from these shared maps: word to
 * sense ids, sense to direct hypernyms, and sense to its "word:::sense" entries.
 */
package edu.columbia.ob.gen.paraphraseMining;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ob.util.Utils;

public class DbpediaWordNetTaxonomy implements Taxonomy
{
    /**
     * Each path is read from PreGenEnv properties once, when the class loads.
     */
    private static final String WORDNET_SYNSET_FILE = PreGenEnv
        .getProperty("wordnet.synset.file");
    private static final String WORDNET_TAXONOMY_FILE = PreGenEnv
        .getProperty("wordnet.taxonomy.file");
    private static final String DBPEDIA_FILE = PreGenEnv
        .getProperty("dbpedia.types.file");
    private static final String DBPEDIA_TAXONOMY_FILE = PreGenEnv
        .getProperty("dbpedia.taxonomy.file");
    private static final String REDIRECT_FILE = PreGenEnv
        .getProperty("wikipedia.redirect.file");

    /**
     * Contains synsets for all words in WordNet and DBPedia
     */
    private Map<String, Map<String, String>> _wordToSynsets = readWordToSynset(WORDNET_SYNSET_FILE);

    /**
     * Contains the names of all words in a synset
     */
    private Map<String, Collection<String>> _synsetToWords = readSynsetToWords(WORDNET_SYNSET_FILE);

    /**
     * Contains the hypernyms (if any) of each WordNet and DBPedia synset
     */
    private Map<String, Collection<String>> _hypernyms = readHypernyms(WORDNET_TAXONOMY_FILE);

    /**
     * Maps a normalized redirect source to a normalized target that has at least one sense; it is
     * set only after the DBpedia additions.
     */
    private Map<String, String> _redirects;

    public DbpediaWordNetTaxonomy()
    {
        // A null corpus collection disables the corpus filter, so every DBpedia entity is added.
        this(null);
    }

    public DbpediaWordNetTaxonomy(Collection<String> corpusEntities)
    {
        this(corpusEntities, null);
    }

    /**
     * Builds the taxonomy in a fixed order: the inherited WordNet maps, then the DBpedia
     * additions, then redirects.
     */
    public DbpediaWordNetTaxonomy(Collection<String> corpusEntities,
        Map<String, String> domainCorpusTaxonomy)
    {
        // add DBPedia extensions
        addDbpediaHypernyms(DBPEDIA_TAXONOMY_FILE, DBPEDIA_FILE, _hypernyms,
            _wordToSynsets, _synsetToWords, corpusEntities, domainCorpusTaxonomy);

        _redirects = readRedirects(REDIRECT_FILE, _wordToSynsets);
    }

    private Map<String, String> readRedirects(
        String redirectFile,
        Map<String, Map<String, String>> wordToSynsets)
    {
        // Each line holds a source title and a target title separated by a tab; a line with fewer
        // than two fields throws.
        Map<String, String> redirects = new HashMap<String, String>();
        for (String line : Utils.readLinesDynamically(redirectFile))
        {
            String[] tokens = line.split("\\t");
            String redirect = normalize(tokens[1]);
            // A redirect is kept only if its target already has senses, so getSenses can always
            // resolve it in one hop.
            if (wordToSynsets.containsKey(redirect))
            {
                String word = normalize(tokens[0]);
                redirects.put(word, redirect);
            }
        }

        return redirects;
    }

    /**
     * This set is static, so the warning for an unknown hypernym prints once per JVM and not once
     * per instance.
     */
    private static Set<String> _nullHypernyms = new HashSet<String>();

    /**
     * Runs up to three passes over the shared maps: the type-to-type file, then the entity-to-type
     * file, then the optional domain map. Each pass gives a term a new sense only if none of its
     * existing senses already has one of the hypernym's synsets as a direct hypernym.
     */
    private void addDbpediaHypernyms(String dbpediaTaxonomyFile,
        String dbpediaFile,
        Map<String, Collection<String>> hypernyms,
        Map<String, Map<String, String>> wordToSynsets,
        Map<String, Collection<String>> synsetToWords,
        Collection<String> corpusEntities,
        Map<String, String> domainCorpusTaxonomy)
    {
        // Counts the relations each pass adds; it is reset before each later pass.
        int c = 0;
        // first get all type hypernyms
        for (String line : Utils.readLinesDynamically(dbpediaTaxonomyFile))
        {
            String[] tokens = line.split("\\t");
            // For example, "PopulatedPlace" becomes "Populated_Place" and then "populated_place".
            String term = normalize(separateByCase(tokens[0]));
            String hypernym = normalize(separateByCase(tokens[1]));

            // if necessary, add a synset for the hypernym
            Map<String, String> hypernymSynsets = wordToSynsets.get(hypernym);
            // Only this first pass invents a synset for an unknown hypernym, so later types in the
            // file can attach to it. Each line must therefore come after any line that defines its
            // hypernym.
            if (hypernymSynsets == null)
            {
                hypernymSynsets = new TreeMap<String, String>();
                String newSense = "996" + hypernym;
                String newSynset = newSense;
                hypernymSynsets.put(newSense, newSynset);
                wordToSynsets.put(hypernym, hypernymSynsets);
                synsetToWords.put(newSynset, Utils.list(hypernym + ":::" + newSense));
            }

            // if necessary, add a synset for the term
            Map<String, String> synsets = wordToSynsets.get(term);
            // A new term starts with an empty sense map. With no senses, hypernymAlreadyExists
            // returns false, so a sense is always added below.
            if (synsets == null)
            {
                synsets = new TreeMap<String, String>();
                wordToSynsets.put(term, synsets);
            }

            // check for existing hypernym
            if (!hypernymAlreadyExists(hypernymSynsets, synsets, hypernyms))
            {
                // add as a new synset
                String newSense = "997" + hypernym;
                // The synset id joins the term and the sense with "_". The sense key prefix
                // differs in each pass (997, 998, 999).
                String newSynset = term + "_" + newSense;
                synsets.put(newSense, newSynset);
                synsetToWords.put(newSynset, Utils.list(term + ":::" + newSense));
                // The new sense points only at the hypernym's first synset in map order. Because
                // these maps are TreeMaps, that is the smallest sense key.
                hypernyms.put(newSynset, Utils.list(hypernymSynsets.values().iterator().next()));
                c++;
            }
        }
        System.out.println("added " + c + " relations from the DBPedia taxonomy");

        c = 0;
        // next insert all DBPedia terms if they are wikititles found in the corpus
        for (String line : Utils.readLinesDynamically(dbpediaFile))
        {
            // ignore comments
            if (line.startsWith("#"))
                continue;

            // The fields are split on whitespace, and the third field is the type. Each line needs
            // at least three fields.
            String[] tokens = line.split("\\s+");
            // For example, "<a/b/Foo_Bar>" becomes "foo_bar".
            String term = normalize(removeUrl(tokens[0]));

            // ignore terms not used in this corpus
            if (corpusEntities != null && !corpusEntities.contains(term))
                continue;

            // we are only interested in hypernyms that are URLs
            if (tokens[2].contains("dbpedia.org"))
            {
                // Unlike the first pass, this pass never creates a synset for an unknown hypernym.
                // It skips the line and only logs it.
                String hypernym = normalize(separateByCase(removeUrl(tokens[2])));

                // look up the hypernym synset
                // this also discards hypernyms without a known synset
                Map<String, String> hypernymSynsets = wordToSynsets.get(hypernym);
                if (hypernymSynsets == null)
                {
                    if (!_nullHypernyms.contains(hypernym))
                    {
                        System.err.println("null hypernym synset: " + hypernym);
                        _nullHypernyms.add(hypernym);
                    }
                    continue;
                }

                // add a synset for the term
                Map<String, String> synsets = wordToSynsets.get(term);
                if (synsets == null)
                {
                    synsets = new TreeMap<String, String>();
                    wordToSynsets.put(term, synsets);
                }

                // check for existing hypernym
                if (!hypernymAlreadyExists(hypernymSynsets, synsets, hypernyms))
                {
                    // add as a new synset
                    String newSense = "998" + hypernym;
                    String newSynset = term + "_" + newSense;
                    synsets.put(newSense, newSynset);
                    synsetToWords.put(newSynset, Utils.list(term + ":::" + newSense));

                    // add the hypernym to the first synset of the hypernym
                    hypernyms.put(newSynset, Utils.list(hypernymSynsets.values().iterator()
                        .next()));
                    c++;
                }
            }
        }
        System.out.println("added " + c + " terms from DBPedia");

        // finally, add all domain articles from this corpus with their types,
        // if they are given
        if(domainCorpusTaxonomy != null){
            c = 0;
            for(String term : domainCorpusTaxonomy.keySet())
            {
                // The domain type is only normalized. It is not split by case, so it has to match
                // an existing word as written.
                String hypernym = normalize(domainCorpusTaxonomy.get(term));
                // The term is normalized after the map lookup, because the raw key is needed to
                // read its type.
                term = normalize(term);
                
                // With no corpus collection, every domain term is accepted.
                if(corpusEntities == null || corpusEntities.contains(term)){
                    // look up the hypernym synset
                    Map<String, String> hypernymSynsets = wordToSynsets.get(hypernym);
                    if (hypernymSynsets == null)                        
                    {
                        if (!_nullHypernyms.contains(hypernym))
                        {
                            System.err.println("null hypernym synset: " + hypernym);
                            _nullHypernyms.add(hypernym);
                        }
                        continue;
                    }
                    
                    Map<String, String> synsets = wordToSynsets.get(term);
                    if (synsets == null)
                    {
                        synsets = new TreeMap<String, String>();
                        wordToSynsets.put(term, synsets);
                    }
                    
                    // check for existing hypernym
                    if (!hypernymAlreadyExists(hypernymSynsets, synsets, hypernyms))
                    {
                        // add as a new synset
                        String newSense = "999" + hypernym;
                        String newSynset = term + "_" + newSense;
                        synsets.put(newSense, newSynset);
                        synsetToWords.put(newSynset, Utils.list(term + ":::" + newSense));
                        
                        // add the hypernym to the first synset of the hypernym
                        hypernyms.put(newSynset, Utils.list(hypernymSynsets.values()
                            .iterator().next()));
                        c++;
                    }
                }
            }
        
            System.out.println("added " + c + " terms from domain article names");
        } 
    }

    /**
     * Inserts "_" before each uppercase letter except the first, so "USA" becomes "U_S_A".
     */
    private String separateByCase(String string)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            if (i > 0 && Character.isUpperCase(c))
                sb.append("_");
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Checks only direct hypernyms: whether any sense of the term lists any synset of the
     * hypernym. It returns false when either map is empty.
     */
    private boolean hypernymAlreadyExists(Map<String, String> hypernymSynsets,
        Map<String, String> synsets,
        Map<String, Collection<String>> hypernyms)
    {
        for (String synset : synsets.values())
        {
            for (String hypernymSynset : hypernymSynsets.values())
                if (hypernyms.get(synset) != null && hypernyms.get(synset).contains(hypernymSynset))
                    return true;
        }
        return false;
    }

    private String removeUrl(String string)
    {
        // Takes the text between the last "/" and the first ">". If there is no ">", or it comes
        // before that "/", substring throws.
        return string.substring(string.lastIndexOf("/") + 1, string.indexOf(">"));
    }

    /**
     * Each line holds a synset id followed by its hypernym ids. A repeated id replaces the earlier
     * list.
     */
    private Map<String, Collection<String>> readHypernyms(String taxonomyFile)
    {
        Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
        for (String line : Utils.readLinesDynamically(taxonomyFile))
        {
            String[] tokens = line.split("\\t");
            String synsetId = tokens[0];
            Collection<String> hypernyms = new ArrayList<String>();
            for (int i = 1; i < tokens.length; i++)
                hypernyms.add(tokens[i]);
            map.put(synsetId, hypernyms);
        }
        return map;
    }

    /**
     * Each field after the synset id must have the form "word:::sense", otherwise indexing throws.
     * A repeated word and sense pair keeps the last synset.
     */
    private Map<String, Map<String, String>> readWordToSynset(String synsetFile)
    {
        // map each word to its senses and the synset of each sense
        Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
        for (String line : Utils.readLinesDynamically(synsetFile))
        {
            String[] tokens = line.split("\\t");
            String synsetId = tokens[0];
            for (int i = 1; i < tokens.length; i++)
            {
                String wordWithSense = tokens[i];
                String[] wordAndSense = wordWithSense.split(":::");
                String word = normalize(wordAndSense[0]);
                Map<String, String> wordMap = map.get(word);
                if (wordMap == null)
                {
                    wordMap = new TreeMap<String, String>();
                    map.put(word, wordMap);
                }
                wordMap.put(wordAndSense[1], synsetId);
            }
        }
        return map;
    }

    /**
     * The entries are stored unnormalized, as "word:::sense", the same form the DBpedia step
     * writes.
     */
    private Map<String, Collection<String>> readSynsetToWords(String synsetFile)
    {
        Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
        for (String line : Utils.readLinesDynamically(synsetFile))
        {
            String[] tokens = line.split("\\t");
            String synsetId = tokens[0];
            Collection<String> words = new ArrayList<String>();
            for (int i = 1; i < tokens.length; i++)
                words.add(tokens[i]);
            map.put(synsetId, words);
        }
        return map;
    }

    /**
     * Turns each run of whitespace into one "_" and lowercases the result, so "New  York" becomes
     * "new_york".
     */
    private String normalize(String string)
    {
        return string.replaceAll("\\s+", "_").toLowerCase();
    }

    /**
     * The caller must pass an already normalized word. A redirect is followed only when the word
     * has no senses of its own, and for only one hop.
     */
    @Override
    public Collection<String> getSenses(String word)
    {
        Map<String, String> senses = _wordToSynsets.get(word);
        if (senses == null)
        {
            // see if this is part of a redirected page
            String redirect = _redirects.get(word);
            if (redirect != null)
                senses = _wordToSynsets.get(redirect);
        }
        if (senses == null)
            return null;
        else
            return senses.values();
    }

    @Override
    public Collection<String> getTypes(String sense)
    {
        // Returns only direct hypernyms, or null for a sense with none.
        return _hypernyms.get(sense);
    }

    @Override
    public Collection<String> getWords(String sense)
    {
        return _synsetToWords.get(sense);
    }

    @Override
    public Collection<String> getAllWords()
    {
        // Returns the live key set, so changes to the map show through it.
        return _wordToSynsets.keySet();
    }
}
