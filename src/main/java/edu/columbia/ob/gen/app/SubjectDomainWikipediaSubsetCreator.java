/*
 * Chooses the Wikipedia categories and articles that belong to one subject domain, driven by three
 * config files in the domain directory: the root category, the excluded categories and the name
 * filters. main loads these into static fields, and the traversal and filter methods read those
 * fields, so they must be set first. Categories are collected by walking the category graph down
 * from the root up to a depth limit. Subtrees under the excluded roots are skipped, and names
 * matching a filter are dropped. Articles are kept if any of their categories was selected, and
 * both lists are written to the domain directory.
 */
package edu.columbia.ob.gen.app;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

import ob.util.Utils;

/**
 * The purpose of this class is to find the subset of the wikipedia article-categories and category-categories datasets
 * that is related to a given subject domain.
 */
public class SubjectDomainWikipediaSubsetCreator {
    /**
     * Set once in main before getDomainCategories runs; filter and addDescendants read these
     * rather than taking parameters.
     */
    private static String _domainCategory;
    private static Collection<Filter> _filters;
    private static Collection<String> _excludedCategories;

    public static void main(String[] args) {
        // check/process args
        if (args.length != 2) { System.out.println("usage: SubjectDomainWikipediaSubsetCreator <domain_name> <wikipedia_dir>"); System.exit(0); }
        String domainName = args[0];
        String corpusDir = PreGenEnv.getSubjectDomainCorpusDir(domainName);
        // Only the first line of the file is used as the root category.
        _domainCategory = Utils.readLines(new File(corpusDir, "domain_category").getAbsolutePath()).get(0);
        _excludedCategories = Utils.readLines(new File(corpusDir, "excluded_categories").getAbsolutePath());
        _filters = readFilters(corpusDir);
        String wikipediaDir = args[1];

        // load category-of-category map and get the selected domain categories
        File categoriesOfCategoriesFile = new File(wikipediaDir, "categories-of-categories");
        Collection<String> domainCategories = getDomainCategories(categoriesOfCategoriesFile);

        // write selected domain categories
        File categoriesOutFile = new File(corpusDir, "selected_domain_categories");
        categoriesOutFile.getParentFile().mkdirs();
        Utils.writeLinesToFile(categoriesOutFile.getAbsolutePath(), domainCategories);
        System.out.println("selected " + domainCategories.size() + " domain categories");

        // get the selected domain articles
        File articleCategoryFile = new File(wikipediaDir, "categories-of-articles");
        Collection<String> domainArticles = getDomainArticles(articleCategoryFile, domainCategories);

        // write the selected domain articles
        File articlesOutFile = new File(corpusDir, "selected_domain_articles");
        articlesOutFile.getParentFile().mkdirs();
        Utils.writeLinesToFile(articlesOutFile.getAbsolutePath(), domainArticles);
        System.out.println("selected " + domainArticles.size() + " domain articles");
    }

    /**
     * Each line is an article followed by its tab-separated categories. The break adds an article
     * at most once per line, but an article on two lines is added twice, because the list keeps
     * duplicates.
     */
    private static Collection<String> getDomainArticles(File articleCategoryFile, Collection<String> domainCategories) {
        // for each line in the article category file, see if any of the categories for the article is in the set of
        // selected domain categories; if so, this article belongs to the selected domain articles
        Collection<String> domainArticles = new ArrayList<>();
        for (String line : Utils.readLinesDynamically(articleCategoryFile.getAbsolutePath())) {
            String[] tokens = line.split("\\t");
            String article = tokens[0];
            for (int i = 1; i < tokens.length; ++i) {
                String category = tokens[i];
                if (domainCategories.contains(category)) { domainArticles.add(article); break; }
            }
        }
        return domainArticles;
    }

    private static Collection<Filter> readFilters(String corpusDir) {
        Collection<Filter> filters = new ArrayList<>();
        for (String line : Utils.readLines(new File(corpusDir, "filters").getAbsolutePath())) {
            // Blank and "#" lines are skipped. Every other line needs three tab fields: text, type
            // ("contains" or "starts") and case flag, or indexing throws. Boolean.parseBoolean
            // treats anything but "true", in any case, as false.
            if (line.trim().isEmpty() || line.startsWith("#")) { continue; }
            String[] tokens = line.split("\\t");
            filters.add(new Filter(tokens[0], tokens[1], Boolean.parseBoolean(tokens[2])));
        }
        return filters;
    }

    private static Collection<String> getDomainCategories(File categoriesOfCategoriesFile) {
        // make the map
        Map<String,Collection<String>> parents = new HashMap<>();
        Map<String,Collection<String>> children = new HashMap<>();
        // Each line is a child category followed by its parents, and it fills both directions of
        // the graph.
        for (String line : Utils.readLinesDynamically(categoriesOfCategoriesFile.getAbsolutePath())) {
            String[] tokens = line.split("\\t");
            String child = tokens[0];
            for (int i = 1; i < tokens.length; ++i) {
                String parent = tokens[i];
                addToMap(parents, child, parent);
                addToMap(children, parent, child);
            }
        }
System.out.println("done with map");

        // find the descendants (pruning certain portions of the tree)
        Collection<String> excluded = new TreeSet<>();
        for (String excludedCategory : _excludedCategories) {
            // The domain root is passed as the excluded list, so no exclusion walk enters it or
            // goes below through it. With max 8, each excluded root and up to six levels under it
            // are collected.
            addDescendants(excluded, excludedCategory, Utils.list(_domainCategory), 0, 8, children);
        }

System.out.println("excluded size: " + excluded.size());
        Collection<String> descendants = new TreeSet<>();
        // With max 20, depths 0 to 18 below the root are kept; categories in the excluded set are
        // neither kept nor descended into.
        addDescendants(descendants, _domainCategory, excluded, 0, 20, children);

        // filter out unwanted/irrelevant categories
        Collection<String> categories = new TreeSet<>();
        for (String descendant : descendants) {
            // filter returns true for a category to drop, so only non-matching descendants are
            // kept.
            if (!filter(descendant)) { categories.add(descendant); }
        }
        return categories;
    }

    /**
     * Returns at the first matching filter. For case-insensitive filters only the category is
     * lowercased, not the filter text, so such filter text must be written in lowercase to match.
     * Types other than "contains" and "starts" never match.
     */
    private static boolean filter(String category) {
        String lcCategory = category.toLowerCase();
        for (Filter filter : _filters) {
            if (filter.getType().equals("contains") &&
                (filter.isCaseSensitive() ? category : lcCategory).contains(filter.getFilter())) {
                return true;
            }
            if (filter.getType().equals("starts") &&
                (filter.isCaseSensitive() ? category : lcCategory).startsWith(filter.getFilter())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk. A category already collected is not visited again, which stops cycles, but
     * it also means the first path to reach a category fixes the depth it is explored from. The
     * boolean result is ignored by both callers here.
     */
    private static boolean addDescendants(Collection<String> descendants, String category,
                                          Collection<String> excluded, int d, int max, Map<String,
                                          Collection<String>> childrenMap) {

        if (descendants.contains(category)) {
            return false;
        }
        if (excluded != null && excluded.contains(category)) {
            return false;
        }

        // if this category is "too far" away from the starting category, stop
        if (d+1 == max) {
            return false;
        }

        descendants.add(category);

        // see if this category has any children to descend into
        Collection<String> children = childrenMap.get(category);
        if (children == null) {
            return false;
        }

        // if any of this category's children are domain related, it's domain related
        boolean res = false;
        for (String child : children) {
            boolean ans = addDescendants(descendants, child, excluded, d+1, max, childrenMap);
            if (ans) {
                res = true;
            }
        }

        // but the domain category itself is good
        if (category.equals(_domainCategory)) { return true; }

        return res;
    }

    /**
     * Creates the set on the first value for a key; repeated child-parent lines collapse because
     * it is a HashSet.
     */
    private static void addToMap(Map<String, Collection<String>> map, String key, String value) {
        Collection<String> values = map.get(key);
        if (values == null) { values = new HashSet<>(); }
        values.add(value);
        map.put(key, values);
    }

    /**
     * One parsed line of the "filters" file: the text to look for, how to match it and whether
     * case matters.
     */
    private static class Filter {
        private String _filter;
        private String _type;
        private boolean _caseSensitive;

        public Filter(String filter, String type, boolean caseSensitive) {
            _filter = filter;
            _type = type;
            _caseSensitive = caseSensitive;
        }

        public String getFilter() { return _filter; }
        public String getType() { return _type; }
        public boolean isCaseSensitive() { return _caseSensitive; }
    }
}
