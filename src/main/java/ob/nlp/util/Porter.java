package ob.nlp.util;

import opennlp.tools.stemmer.PorterStemmer;

public class Porter {

	/**
	 * The Porter stem of a term, e.g. "cars" gives "car".
	 */
	public static String stripAffixes(String term) {
		return new PorterStemmer().stem(term);
	}

}
