package edu.columbia.ob.gen.paraphraseMining;

import java.util.Collection;

public interface Taxonomy {

	// returns all senses of some word
	public Collection<String> getSenses(String entity);
	
	// getTypes should return all parent senses for some concept (sense)
	public Collection<String> getTypes(String type);
	
	// getWords should return all written word representations for some
	// concept (sense)
	public Collection<String> getWords(String type);

    /**
     * All words in the taxonomy; MatchSentences keeps only lowercase, hyphen and underscore ones
     * as vector terms.
     */
    public Collection<String> getAllWords();

}
