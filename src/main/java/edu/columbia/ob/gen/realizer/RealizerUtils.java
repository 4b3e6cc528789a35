package edu.columbia.ob.gen.realizer;

public class RealizerUtils {

	/**
	 * Only the four base template shapes that the extractors write return false; any other
	 * template counts as a paraphrase.
	 */
	public static boolean isParaphraseTemplate(String template) {
		if ( template.startsWith("the ") && template.contains(" of [[0]] is [[1]]") )
			return false;
		if ( template.startsWith("the ") && template.contains(" of [[0]] are [[1]]") )
			return false;
		if ( template.startsWith("[[0]] 's ") && template.endsWith(" [[1]]") )
			return false;
		if ( template.startsWith("[[0]] is ") && template.endsWith(" [[1]]") )
			return false;
		return true;
	}
	
}
