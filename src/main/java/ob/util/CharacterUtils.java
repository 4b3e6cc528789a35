package ob.util;

import java.text.Normalizer;

public class CharacterUtils {

	/**
	 * Drops the accents of accented letters, so "é" becomes "e".
	 */
	public static String removeDiacritics(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

}
