/*
 * Marks entities in a part-of-speech-tagged sentence, where each token is "word_TAG", by wrapping
 * runs of tokens in double square brackets, optionally labelled as "[[type|...]]", and separately
 * filters sentences by length, entity count and character set. findEntitiesInPosSentence runs a
 * fixed chain of passes: letter normalization, pattern-matched dates, percentages and money,
 * capitalized runs checked against a Taxonomy, proper-noun and number runs, and numeric ordinals.
 * It then strips the tags and cleans up the result. Every marking pass copies tokens already
 * inside brackets unchanged, so an earlier pass's label wins over a later one. Brackets are glued
 * onto existing tokens rather than added as new ones, which keeps token counts and positions
 * stable between passes.
 */
package edu.columbia.ob.gen.paraphraseMining;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindEntitiesUtils {
	
	/**
	 * Returns true only when all checks hold: 6 to 30 whitespace-separated tokens, at least
	 * minEntities and at most 5 bracketed entities, and nothing outside US-ASCII. For example, a
	 * 12-token sentence with two "[[" markers passes for minEntities 2 but fails for minEntities
	 * 3.
	 */
	public static boolean passes(String sentence, int minEntities) {
		int numWords = sentence.split("\\s+").length;
		if (numWords > 30)
			return false;
		if (numWords < 6)
			return false;
		
		// The count comes from "[[" markers, so the sentence must already be in the marked form
		// that findEntitiesInPosSentence produces.
		int numEntities = getNumEntities(sentence);
		if (numEntities < minEntities)
			return false;
		
		int maxEntities = 5;
		if (numEntities > maxEntities)
			return false;
		
		// Returns false for accented letters that normalizeLetters did not map, and for non-ASCII
		// currency symbols such as the pound or euro sign.
		if (!isPureAscii(sentence))
			return false;
		
		return true;
	}

	/**
	 * A single encoder is shared by all calls to isPureAscii; canEncode reports whether every
	 * character of the string maps to US-ASCII.
	 */
	private static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
	private static boolean isPureAscii(String str) {
		return asciiEncoder.canEncode(str);
	}
	
	
	/**
	 * Counts "[[" occurrences by repeatedly cutting the string just past the next marker. For
	 * "[[A]] met [[B]]" the loop runs twice and returns 2.
	 */
	private static int getNumEntities(String sentence) {
		int c = 0;
		while (sentence.contains("[[")) {
			c++;
			sentence = sentence.substring(sentence.indexOf("[[")+2);
		}
		return c;
	}

	/**
	 * Returns false as soon as any token's tag starts with "V". Every token must carry a "_TAG"
	 * suffix, because a bare word makes split("_")[1] throw ArrayIndexOutOfBoundsException.
	 */
	public static boolean hasNoVerb(String sentence) {
		for (String word : sentence.split("\\s+"))
			if (word.split("_")[1].startsWith("V"))
				return false;
		return true;
	}

	// can use a taxonomy to check whether consecutive NNP words are an entity
	public static String findEntitiesInPosSentence(String sentence, Taxonomy taxonomy) {
		// normalize letters
		sentence = normalizeLetters(sentence);
		// Each pass skips bracketed tokens, so order sets precedence: a year such as "2009_CD" is
		// labelled date here, and the later CD pass leaves it alone.
		sentence = findEntitiesDates(sentence);
		sentence = findEntitiesPercent(sentence);
		sentence = findEntitiesMoney(sentence);
		// Runs before the plain NNP pass so a run it wraps, commas and prepositions included,
		// stays one entity. The NNP pass alone would split "Arlington , Virginia" into two.
		sentence = findEntitiesFromTaxonomy(sentence, taxonomy);
		sentence = findEntities(null, sentence, "NNP", "NNPS");
		// Numbers become "[[number|...]]", while proper-noun runs from the line above get no type
		// label.
		sentence = findEntities("number", sentence, "CD");
		sentence = findEntitiesNth(sentence);
		// Tags must be gone before the cleanup steps below, which compare bare words: "two" rather
		// than "two_CD", "of" rather than "of_IN", and "-LRB-" as a five-character token.
		sentence = removePos(sentence);
		sentence = correctNonNumericCounters(sentence);
		sentence = correctSeparationWithOf(sentence);
		sentence = removeParentheses(sentence);
		return sentence;
	}

	/**
	 * Wraps each unbracketed numeric ordinal as a one-token counter entity. For example, "21st_JJ"
	 * becomes "[[counter|21st_JJ]]". A token starting with "[[" blocks copying-as-is until a token
	 * ending with "]]".
	 */
	private static String findEntitiesNth(String sentence) {
		String[] words = sentence.split("\\s+");
		String newSentence = "";
		boolean blocked = false;
		for (int i = 0; i < words.length; i++) {
			if (words[i].startsWith("[["))
				blocked = true;
			if (blocked) {
				if (words[i].endsWith("]]"))
					blocked = false;
				newSentence = newSentence + " " + words[i];
				continue;
			}

			// Only the word part is tested, so the tag does not matter here.
			String word = words[i].split("_")[0];
			if (isNth(word)) {
				newSentence = newSentence + " [[counter|" + words[i] + "]]";
			} else {
				newSentence = newSentence + " " + words[i];
			}
		}
		return newSentence.substring(1);
	}

	/**
	 * True when the word ends in th, rd, nd or st and everything before that suffix is digits.
	 * "21st" passes with prefix "21"; "first" fails because "fir" is not digits.
	 */
	private static boolean isNth(String word) {
		if (!((word.endsWith("th") || word.endsWith("rd") || word.endsWith("nd") || word.endsWith("st")) && word.substring(0, word.length()-2).matches("\\d+")))
			return false;
		return true;
	}

	/**
	 * Finds runs that start with a capital letter and hands each run to
	 * findEntitiesFromTaxonomyForSuspect. The helper's output replaces the run in the rebuilt
	 * sentence.
	 */
	private static String findEntitiesFromTaxonomy(String sentence, Taxonomy taxonomy) {
		String[] words = sentence.split("\\s+");
		String newSentence = "";
		boolean blocked = false;
		for (int i = 0; i < words.length; i++) {
			if (words[i].startsWith("[["))
				blocked = true;
			if (blocked) {
				if (words[i].endsWith("]]"))
					blocked = false;
				newSentence = newSentence + " " + words[i];
				continue;
			}
			
			// Only a first character from A to Z counts. Tokens starting with "[[", digits or
			// symbols are copied unchanged.
			if (words[i].substring(0, 1).matches("[A-Z]")) {
				int end = i+1;
				// A capitalized token extends the run. An "IN" or "," token is allowed but does
				// not move end, so it is included only when a capitalized token follows it. For
				// "Arlington_NNP ,_, Virginia_NNP is_VBZ" the run is the first three tokens and
				// stops at "is".
				for (int j = i+1; j < words.length; j++) {
					if (words[j].substring(0, 1).matches("[A-Z]")) {
						end = j+1;
					} else { 
						String jPos = words[j].split("_")[1];
						if (!(jPos.equals("IN") || jPos.equals(",")))
							break;
					}
				}
				// i==0 enables the helper's fallback of dropping the run's first word when the run
				// opens the sentence.
				String sentenceToAdd = findEntitiesFromTaxonomyForSuspect(Arrays.copyOfRange(words, i, end), i==0, taxonomy);
				newSentence = newSentence + " " + sentenceToAdd;
				// Resumes right after the run. Trailing "IN" or "," tokens that were not included
				// are then processed normally.
				i = end-1;
			} else {
				newSentence = newSentence + " " + words[i];
			}
		}
		return newSentence.substring(1);
	}

	/**
	 * Decides whether a capitalized run becomes one entity, and returns the run's tokens joined by
	 * spaces, with or without brackets.
	 */
	private static String findEntitiesFromTaxonomyForSuspect(String[] words, boolean beginningOfSentence, Taxonomy taxonomy) {
		String sentence = "";
		
		// if no noun then it can't be entity
		if (!atLeastOneNoun(words)) {
			for (int i = 0; i < words.length; i++) {
				if (i > 0)
					sentence = sentence + " ";
				sentence = sentence + words[i];
			}
			return sentence;
		}
		
		// A run containing a comma or preposition cannot be all NNP, so it is wrapped only when
		// the taxonomy knows the whole phrase.
		if (isTaxonomyEntity(words, taxonomy) || allNNP(words)) {
			sentence = sentence + "[[";
			for (int i = 0; i < words.length; i++) {
				if (i > 0)
					sentence = sentence + " ";
				sentence = sentence + words[i];
			}
			sentence = sentence + "]]";
		} else if (beginningOfSentence && words.length > 1 && isTaxonomyEntity(Arrays.copyOfRange(words, 1, words.length), taxonomy)) {
			sentence = sentence + words[0] + " [[";
			for (int i = 1; i < words.length; i++) {
				if (i > 1)
					sentence = sentence + " ";
				sentence = sentence + words[i];
			}
			sentence = sentence + "]]";
		} else {
			for (int i = 0; i < words.length; i++) {
				if (i > 0)
					sentence = sentence + " ";
				sentence = sentence + words[i];
			}
		}
		return sentence;
	}

	/**
	 * True when any token's tag starts with "N", which covers NN, NNS, NNP and NNPS.
	 */
	private static boolean atLeastOneNoun(String[] words) {
		for (String word : words)
			if (word.split("_")[1].startsWith("N"))
				return true;
		return false;
	}

	/**
	 * True only when every token is tagged NNP or NNPS.
	 */
	private static boolean allNNP(String[] words) {
		for (String word : words)
			if (!word.split("_")[1].startsWith("NNP"))
				return false;
		return true;
	}

	/**
	 * With a null taxonomy this returns true, so every capitalized run containing a noun is
	 * wrapped.
	 */
	private static boolean isTaxonomyEntity(String[] words, Taxonomy taxonomy) {
		if (taxonomy == null)
			return true;
		
		// The taxonomy's key form, e.g. "arlington,_virginia".
		String entity = "";
		for (String word : words)
			entity = entity + "_" + word.split("_")[0].toLowerCase();
		entity = entity.substring(1);
		// The comma token would otherwise leave "_,_" in the key.
		entity = entity.replace("_,_", ",_");
		// Any non-null sense list counts as a match, without checking what the senses are.
		if (taxonomy.getSenses(entity) != null)
			return true;
		return false;
	}

	/**
	 * Joins two adjacent untyped entities across "of", so "[[Bank]] of [[England]]" becomes
	 * "[[Bank of England]]". Pairs where either side has a "type|" label are left apart.
	 */
	private static String correctSeparationWithOf(String sentence) {
		// The first search starts at 0, because indexOf treats -1 as 0. After each match or skip,
		// the search resumes 8 characters past the match position.
		for (int index = -1; sentence.indexOf("]] of [[", index) != -1; index += 8) {
			index = sentence.indexOf("]] of [[", index);
			// If the nearest "|" before the match lies after the nearest "[[", the left entity is
			// typed. When neither is found, both are -1 and the match is skipped.
			if (sentence.lastIndexOf("[[", index) <= sentence.lastIndexOf("|", index))
				continue;
			// If a "|" appears before the right entity's closing "]]", the right entity is typed.
			// A "|" belonging to a later entity lies past that "]]" and does not block the merge.
			if (sentence.indexOf("]]", index + 8) >= sentence.indexOf("|", index + 8) &&
					sentence.indexOf("|", index + 8) != -1)
				continue;
			
			// Removes only the inner "]]" and "[[", keeping one bracket pair around "A of B".
			sentence = sentence.substring(0, index) + " of " + sentence.substring(index + 8);
		}
		return sentence;
	}

	/**
	 * Unwraps one-token entities whose text is a spelled-out number or ordinal up to ten, so
	 * "[[number|two]]" becomes "two". Multi-token entities fail the starts-and-ends test and are
	 * kept.
	 */
	private static String correctNonNumericCounters(String sentence) {
		StringBuilder sb = new StringBuilder();
		for (String word : sentence.split("\\s+")) {
			if (word.startsWith("[[") && word.endsWith("]]")) {
				// For a typed entity the text starts after the "|"; otherwise it starts after
				// "[[".
				int startIndex = 2;
				if (word.contains("|"))
					startIndex = word.indexOf("|")+1;
				
				if (isNonNumericCounter(word.substring(startIndex, word.length()-2))) {
					sb.append(" " + word.substring(startIndex, word.length()-2));
					continue;
				}
			}
			sb.append(" " + word);
		}
		return sb.toString().substring(1);
	}

	/**
	 * Matching ignores case, so "Third" from an NNP entity is unwrapped too.
	 */
	private static boolean isNonNumericCounter(String word) {
		word = word.toLowerCase();
		if (word.equals("one"))
			return true;
		if (word.equals("two"))
			return true;
		if (word.equals("three"))
			return true;
		if (word.equals("four"))
			return true;
		if (word.equals("five"))
			return true;
		if (word.equals("six"))
			return true;
		if (word.equals("seven"))
			return true;
		if (word.equals("eight"))
			return true;
		if (word.equals("nine"))
			return true;
		if (word.equals("ten"))
			return true;
		if (word.equals("first"))
			return true;
		if (word.equals("second"))
			return true;
		if (word.equals("third"))
			return true;
		if (word.equals("fourth"))
			return true;
		if (word.equals("fifth"))
			return true;
		if (word.equals("sixth"))
			return true;
		if (word.equals("seventh"))
			return true;
		if (word.equals("eighth"))
			return true;
		if (word.equals("ninth"))
			return true;
		if (word.equals("tenth"))
			return true;
		return false;
	}

	/**
	 * Drops the "_TAG" part of each token. split("_")[0] also discards the closing "]]" that was
	 * attached after the tag, so it is appended back.
	 */
	private static String removePos(String sentence) {
		StringBuilder sb = new StringBuilder();
		for (String word : sentence.split("\\s+")) {
			String w = word.split("_")[0];
			if (word.endsWith("]]"))
				w = w + "]]";
			sb.append(" " + w);
		}
		return sb.toString().substring(1);
	}

	/**
	 * Removes tokens between a Penn Treebank opening bracket such as "-LRB-" and the next closing
	 * bracket of the same kind, both brackets included. An unclosed bracket drops the rest of the
	 * sentence.
	 */
	private static String removeParentheses(String sentence) {
		StringBuilder sb = new StringBuilder();
		String parens = null;
		for (String word : sentence.split("\\s+")) {
			// Five characters starting "-L" and ending "B-". The middle letter (R, C or S) records
			// the bracket kind, and a later opening bracket replaces it.
			if (word.startsWith("-L") && word.endsWith("B-") && word.length() == 5) {
				parens = word.substring(2, 3);
			}
			if (parens == null) {
				sb.append(" " + word);
			} else {
				// Only a closing token with the same middle letter ends the skipped span.
				if (word.startsWith("-R") && word.endsWith("B-") && word.length() == 5 && parens.equals(word.substring(2, 3))) {
					parens = null;
				}
			}
		}
		// If bracketed text was the whole sentence, only the bracket tokens are removed instead:
		// "-LRB- foo -RRB-" gives "foo".
		if (sb.toString().isEmpty() && !sentence.isEmpty()) {
			for (String word : sentence.split("\\s+")) {
				if (word.startsWith("-L") && word.endsWith("B-") && word.length() == 5) {
					continue;
				}
				if (word.startsWith("-R") && word.endsWith("B-") && word.length() == 5) {
					continue;
				}
				sb.append(" " + word);
			}
		}
		// Reached when even the fallback keeps nothing; an empty string is returned with a printed
		// warning.
		if (sb.toString().isEmpty()) {
			System.out.println("WARNING - empty line after remove parentheses: " + sentence);
			return "";
		}
		return sb.toString().substring(1);
	}

	/**
	 * Labels currency amounts as money, by a symbol followed by one to three CD tokens ("$_$ 5_CD
	 * million_CD") or one to three CD tokens followed by a currency name.
	 */
	private static String findEntitiesMoney(String line) {
		String[] words = line.split("\\s+");
		List<String> wordTypes = new ArrayList<String>();
		for (String word : words) {
			String w = word.split("_")[0];
			
			if (isMoneySymbol(w)) {
				wordTypes.add("moneySymbol");
			} else {
				if (isMoneyName(w)) {
					wordTypes.add("moneyName");
				} else {
					// Other tokens keep their tag as their type, so CD in the patterns matches the
					// tag.
					wordTypes.add(word.split("_")[1]);
				}
			}
		}
		
		// Longer patterns run first. A shorter pattern cannot match a longer sequence anyway,
		// since findEntitiesPattern does not retry a failing token as a new start.
		line = findEntitiesPattern("money", line, wordTypes, "moneySymbol CD CD CD");
		line = findEntitiesPattern("money", line, wordTypes, "moneySymbol CD CD");
		line = findEntitiesPattern("money", line, wordTypes, "moneySymbol CD");
		
		line = findEntitiesPattern("money", line, wordTypes, "CD CD CD moneyName");
		line = findEntitiesPattern("money", line, wordTypes, "CD CD moneyName");
		line = findEntitiesPattern("money", line, wordTypes, "CD moneyName");
		return line;
	}

	/**
	 * Codes are matched case-sensitively; the names ignore case.
	 */
	private static boolean isMoneyName(String word) {
		if (word.equals("USD"))
			return true;
		if (word.equals("EUR"))
			return true;
		if (word.equals("GBP"))
			return true;
		if (word.equals("JPY"))
			return true;
		if (word.equals("CNY"))
			return true;
		if (word.equals("CHF"))
			return true;
		if (word.equals("AUD"))
			return true;
		if (word.equals("CAD"))
			return true;
		if (word.toLowerCase().equals("dollar"))
			return true;
		if (word.toLowerCase().equals("dollars"))
			return true;
		if (word.toLowerCase().equals("euro"))
			return true;
		if (word.toLowerCase().equals("euros"))
			return true;
		if (word.toLowerCase().equals("yen"))
			return true;
		if (word.toLowerCase().equals("yuan"))
			return true;
		if (word.toLowerCase().equals("franc"))
			return true;
		if (word.toLowerCase().equals("francs"))
			return true;
		return false;
	}

	private static boolean isMoneySymbol(String word) {
		if (word.equals("$"))
			return true;
		if (word.equals("¥"))
			return true;
		if (word.equals("£"))
			return true;
		if (word.equals("€"))
			return true;
		return false;
	}

	/**
	 * Labels one to three CD tokens followed by "percent", "%", or the two tokens "per cent" as a
	 * percentage.
	 */
	private static String findEntitiesPercent(String line) {
		String[] words = line.split("\\s+");
		List<String> wordTypes = new ArrayList<String>();
		for (String word : words) {
			String w = word.split("_")[0];
			
			if (isPercent(w))
				wordTypes.add("percent");
			else if (w.equals("per"))
				wordTypes.add("per");
			else if (w.equals("cent"))
				wordTypes.add("cent");
			else
				wordTypes.add(word.split("_")[1]);
		}
		
		// Three-number forms come first, for the same retry reason as in findEntitiesMoney.
		line = findEntitiesPattern("percentage", line, wordTypes, "CD CD CD percent");
		line = findEntitiesPattern("percentage", line, wordTypes, "CD CD percent");
		line = findEntitiesPattern("percentage", line, wordTypes, "CD percent");
		
		line = findEntitiesPattern("percentage", line, wordTypes, "CD CD CD per cent");
		line = findEntitiesPattern("percentage", line, wordTypes, "CD CD per cent");
		line = findEntitiesPattern("percentage", line, wordTypes, "CD per cent");
		return line;
	}

	private static boolean isPercent(String word) {
		if (word.equals("percent"))
			return true;
		if (word.equals("%"))
			return true;
		return false;
	}

	/**
	 * Labels dates by mapping tokens to date types and applying patterns from most to least
	 * specific. "May_NNP 5_CD ,_, 2009_CD" matches the first pattern and becomes one date entity.
	 */
	private static String findEntitiesDates(String line) {
		String[] words = line.split("\\s+");
		List<String> wordTypes = new ArrayList<String>();
		for (String word : words) {
			String w = word.split("_")[0];
			
			// The tests stop at the first hit, so "May" is a fullMonth and never a shortMonth. "5"
			// is a dayOfMonth, not a CD.
			if (isFullMonth(w))
				wordTypes.add("fullMonth");
			else if (isShortMonth(w))
				wordTypes.add("shortMonth");
			else if (isDayOfMonth(w))
				wordTypes.add("dayOfMonth");
			else if (isYear(w))
				wordTypes.add("year");
			else if (isAdBc(w))
				wordTypes.add("adBc");
			else if (isAdBcYearAdBc(w))
				wordTypes.add("adBcYearAdBc");
			else
				wordTypes.add(word.split("_")[1]);
		}
		
		// A comma token keeps its tag "," as its type, which matches the "," in these patterns.
		line = findEntitiesPattern("date", line, wordTypes, "fullMonth dayOfMonth , year");
		line = findEntitiesPattern("date", line, wordTypes, "shortMonth dayOfMonth , year");
		
		line = findEntitiesPattern("date", line, wordTypes, "fullMonth dayOfMonth year");
		line = findEntitiesPattern("date", line, wordTypes, "shortMonth dayOfMonth year");
		line = findEntitiesPattern("date", line, wordTypes, "dayOfMonth fullMonth year");
		
		line = findEntitiesPattern("date", line, wordTypes, "fullMonth year");
		line = findEntitiesPattern("date", line, wordTypes, "shortMonth year");
		
		line = findEntitiesPattern("date", line, wordTypes, "fullMonth dayOfMonth");
		line = findEntitiesPattern("date", line, wordTypes, "shortMonth dayOfMonth");
		line = findEntitiesPattern("date", line, wordTypes, "dayOfMonth fullMonth");
		
		line = findEntitiesPattern("date", line, wordTypes, "adBc year");
		line = findEntitiesPattern("date", line, wordTypes, "adBc dayOfMonth");
		line = findEntitiesPattern("date", line, wordTypes, "adBc CD CD");
		line = findEntitiesPattern("date", line, wordTypes, "adBc CD");
		
		line = findEntitiesPattern("date", line, wordTypes, "year adBc");
		line = findEntitiesPattern("date", line, wordTypes, "dayOfMonth adBc");
		line = findEntitiesPattern("date", line, wordTypes, "CD CD adBc");
		line = findEntitiesPattern("date", line, wordTypes, "CD adBc");
		
		line = findEntitiesPattern("date", line, wordTypes, "adBcYearAdBc");
		
		// Lone years and full months come last, so they only catch what no longer pattern already
		// wrapped.
		line = findEntitiesPattern("date", line, wordTypes, "year");
		line = findEntitiesPattern("date", line, wordTypes, "fullMonth");
		return line;
	}

	private static boolean isAdBcYearAdBc(String word) {
		if (!word.contains("-"))
			return false;
		// Exactly two parts are required, so "AD-500-BC" is rejected.
		String[] parts = word.split("\\-");
		// A number and AD or BC, in either order, e.g. "500-BC" or "AD-500". A plain range like
		// "1990-2000" does not count.
		if (parts.length == 2 && ((isAdBcYear(parts[0]) && isAdBc(parts[1])) || (isAdBc(parts[0]) && isAdBcYear(parts[1]))))
			return true;
		return false;
	}

	/**
	 * Digits with optional comma or dot groups and an optional trailing M or B; for example,
	 * "1,000" and "500" match.
	 */
	private static boolean isAdBcYear(String word) {
		return word.matches("([\\d]*[\\,\\.]?)*[\\d]+[MB]?");
	}

	/**
	 * Only these uppercase spellings, with and without dots, are recognized.
	 */
	private static boolean isAdBc(String word) {
		if (word.equals("AD"))
			return true;
		if (word.equals("A.D."))
			return true;
		if (word.equals("A.D"))
			return true;
		if (word.equals("BC"))
			return true;
		if (word.equals("B.C."))
			return true;
		if (word.equals("B.C"))
			return true;
		if (word.equals("CE"))
			return true;
		if (word.equals("C.E."))
			return true;
		if (word.equals("C.E"))
			return true;
		if (word.equals("BCE"))
			return true;
		if (word.equals("B.C.E."))
			return true;
		if (word.equals("B.C.E"))
			return true;
		return false;
	}

	/**
	 * Accepts 1 to 31 as digits, as numeric ordinals, and as spelled-out lowercase ordinals. It is
	 * tested before isYear, but four-digit tokens never match here.
	 */
	private static boolean isDayOfMonth(String word) {
		if (word.equals("1st"))
			return true;
		if (word.equals("2nd"))
			return true;
		if (word.equals("3rd"))
			return true;
		if (word.equals("4th"))
			return true;
		if (word.equals("5th"))
			return true;
		if (word.equals("6th"))
			return true;
		if (word.equals("7th"))
			return true;
		if (word.equals("8th"))
			return true;
		if (word.equals("9th"))
			return true;
		if (word.equals("10th"))
			return true;
		if (word.equals("11th"))
			return true;
		if (word.equals("12th"))
			return true;
		if (word.equals("13th"))
			return true;
		if (word.equals("14th"))
			return true;
		if (word.equals("15th"))
			return true;
		if (word.equals("16th"))
			return true;
		if (word.equals("17th"))
			return true;
		if (word.equals("18th"))
			return true;
		if (word.equals("19th"))
			return true;
		if (word.equals("20th"))
			return true;
		if (word.equals("21st"))
			return true;
		if (word.equals("22nd"))
			return true;
		if (word.equals("23rd"))
			return true;
		if (word.equals("24th"))
			return true;
		if (word.equals("25th"))
			return true;
		if (word.equals("26th"))
			return true;
		if (word.equals("27th"))
			return true;
		if (word.equals("28th"))
			return true;
		if (word.equals("29th"))
			return true;
		if (word.equals("30th"))
			return true;
		if (word.equals("31st"))
			return true;
		
		if (word.equals("1"))
			return true;
		if (word.equals("2"))
			return true;
		if (word.equals("3"))
			return true;
		if (word.equals("4"))
			return true;
		if (word.equals("5"))
			return true;
		if (word.equals("6"))
			return true;
		if (word.equals("7"))
			return true;
		if (word.equals("8"))
			return true;
		if (word.equals("9"))
			return true;
		if (word.equals("10"))
			return true;
		if (word.equals("11"))
			return true;
		if (word.equals("12"))
			return true;
		if (word.equals("13"))
			return true;
		if (word.equals("14"))
			return true;
		if (word.equals("15"))
			return true;
		if (word.equals("16"))
			return true;
		if (word.equals("17"))
			return true;
		if (word.equals("18"))
			return true;
		if (word.equals("19"))
			return true;
		if (word.equals("20"))
			return true;
		if (word.equals("21"))
			return true;
		if (word.equals("22"))
			return true;
		if (word.equals("23"))
			return true;
		if (word.equals("24"))
			return true;
		if (word.equals("25"))
			return true;
		if (word.equals("26"))
			return true;
		if (word.equals("27"))
			return true;
		if (word.equals("28"))
			return true;
		if (word.equals("29"))
			return true;
		if (word.equals("30"))
			return true;
		if (word.equals("31"))
			return true;
		
		if (word.equals("first"))
			return true;
		if (word.equals("second"))
			return true;
		if (word.equals("third"))
			return true;
		if (word.equals("fourth"))
			return true;
		if (word.equals("fifth"))
			return true;
		if (word.equals("sixth"))
			return true;
		if (word.equals("seventh"))
			return true;
		if (word.equals("eighth"))
			return true;
		if (word.equals("ninth"))
			return true;
		if (word.equals("tenth"))
			return true;
		if (word.equals("eleventh"))
			return true;
		if (word.equals("twelfth"))
			return true;
		if (word.equals("thirteenth"))
			return true;
		if (word.equals("fourteenth"))
			return true;
		if (word.equals("fifteenth"))
			return true;
		if (word.equals("sixteenth"))
			return true;
		if (word.equals("seventeenth"))
			return true;
		if (word.equals("eighteenth"))
			return true;
		if (word.equals("nineteenth"))
			return true;
		if (word.equals("twentieth"))
			return true;
		if (word.equals("twenty-first"))
			return true;
		if (word.equals("twenty-second"))
			return true;
		if (word.equals("twenty-third"))
			return true;
		if (word.equals("twenty-fourth"))
			return true;
		if (word.equals("twenty-fifth"))
			return true;
		if (word.equals("twenty-sixth"))
			return true;
		if (word.equals("twenty-seventh"))
			return true;
		if (word.equals("twenty-eighth"))
			return true;
		if (word.equals("twenty-ninth"))
			return true;
		if (word.equals("thirtieth"))
			return true;
		if (word.equals("thirty-first"))
			return true;
		return false;
	}

	/**
	 * Any four-digit token from 0000 to 2100 counts, so "1066" and "0042" are years.
	 */
	private static boolean isYear(String word) {
		if (word.length() != 4)
			return false;
		if (!word.matches("\\d\\d\\d\\d"))
			return false;
		
		if (Integer.parseInt(word) > 2100)
			return false;
		
		return true;
	}

	/**
	 * "May" and "May." appear here, but isFullMonth already claims "May".
	 */
	private static boolean isShortMonth(String word) {
		if (word.equals("Jan."))
			return true;
		if (word.equals("Jan"))
			return true;
		
		if (word.equals("Feb."))
			return true;
		if (word.equals("Feb"))
			return true;
		
		if (word.equals("Mar."))
			return true;
		if (word.equals("Mar"))
			return true;
		
		if (word.equals("Apr."))
			return true;
		if (word.equals("Apr"))
			return true;
		
		if (word.equals("May."))
			return true;
		if (word.equals("May"))
			return true;
		
		if (word.equals("Jun."))
			return true;
		if (word.equals("Jun"))
			return true;
		
		if (word.equals("Jul."))
			return true;
		if (word.equals("Jul"))
			return true;
		
		if (word.equals("Aug."))
			return true;
		if (word.equals("Aug"))
			return true;
		
		if (word.equals("Sep."))
			return true;
		if (word.equals("Sep"))
			return true;
		if (word.equals("Sept."))
			return true;
		if (word.equals("Sept"))
			return true;
		
		if (word.equals("Oct."))
			return true;
		if (word.equals("Oct"))
			return true;
		
		if (word.equals("Nov."))
			return true;
		if (word.equals("Nov"))
			return true;
		
		if (word.equals("Dec."))
			return true;
		if (word.equals("Dec"))
			return true;
		return false;
	}

	private static boolean isFullMonth(String word) {
		if (word.equals("January"))
			return true;
		if (word.equals("February"))
			return true;
		if (word.equals("March"))
			return true;
		if (word.equals("April"))
			return true;
		if (word.equals("May"))
			return true;
		if (word.equals("June"))
			return true;
		if (word.equals("July"))
			return true;
		if (word.equals("August"))
			return true;
		if (word.equals("September"))
			return true;
		if (word.equals("October"))
			return true;
		if (word.equals("November"))
			return true;
		if (word.equals("December"))
			return true;
		return false;
	}
	
	/**
	 * Finds every non-overlapping occurrence of pattern in wordTypes, left to right, outside
	 * existing entities, then wraps each occurrence as an entity of entityType.
	 */
	private static String findEntitiesPattern(String entityType, String line, List<String> wordTypes, String pattern) {
		String[] words = line.split("\\s+");
		// wordTypes is indexed by token position. This holds across successive calls because
		// addEntity changes tokens but never their count.
		if (words.length != wordTypes.size())
			throw new RuntimeException("WTF?!?");
		
		String[] patternTypes = pattern.split("\\s");
		int nextPatternType = 0;
		List<Integer> startIndeces = new ArrayList<Integer>();
		List<Integer> endIndeces = new ArrayList<Integer>();
		boolean blocked = false;
		for (int i = 0; i < wordTypes.size(); i++) {
			// An existing entity resets any partial match, so no match spans a bracketed token.
			if (words[i].startsWith("[[")) {
				blocked = true;
				nextPatternType = 0;
			}
			if (blocked) {
				if (words[i].endsWith("]]"))
					blocked = false;
				continue;
			}
			
			String type = wordTypes.get(i);
			// After a mismatch the failing token is not retried as a first element. For "CD
			// percent" against "CD CD percent", the second CD resets the match and "percent" is
			// then compared to "CD", so nothing matches.
			if (type.equals(patternTypes[nextPatternType])) {
				nextPatternType++;
				if (nextPatternType == patternTypes.length) {
					endIndeces.add(i+1);
					// For a pattern of length 3 completing at i = 7, the match covers tokens 5 to
					// 7 and is stored as start 5, end 8.
					startIndeces.add(i-patternTypes.length+1);
					nextPatternType = 0;
				}
			} else {
				nextPatternType = 0;
			}
		}
		
		// Matches are collected first and applied afterwards. Each addEntity call re-splits the
		// updated line, and the stored indices still hold because the token count is unchanged.
		for (int i = 0; i < startIndeces.size(); i++) {
			line = addEntity(entityType, line, startIndeces.get(i), endIndeces.get(i));
		}
		return line;
	}
	
	/**
	 * Prefixes token start with "[[type|" and suffixes token end-1 with "]]". A one-token range
	 * gets both, for example "[[date|2009_CD]]".
	 */
	private static String addEntity(String type, String line, Integer start, Integer end) {
		StringBuilder sb = new StringBuilder();
		String[] words = line.split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (i == start)
				sb.append(" [[" + type + "|" + words[i]);
			else
				sb.append(" " + words[i]);
			if (i == end-1)
				sb.append("]]");
		}
		return sb.toString().substring(1);
	}
	
	/**
	 * Wraps each maximal run of unbracketed tokens whose tag is in entityPos. A null type gives
	 * "[[...]]"; otherwise the result is "[[type|...]]".
	 */
	private static String findEntities(String type, String line, String... entityPos) {
		boolean inEntity = false;
		StringBuilder sb = new StringBuilder();
		boolean blocked = false;
		for (String word : line.split("\\s+")) {
			if (word.startsWith("[[")) {
				blocked = true;
				// An open run must be closed before an existing entity is copied, so brackets
				// never interleave.
				if (inEntity) {
					inEntity = false;
					sb.append("]]");
				}
			}
			if (blocked) {
				if (word.endsWith("]]"))
					blocked = false;
				sb.append(" " + word);
				continue;
			}
			
			// This tag lookup requires the "_TAG" suffix on every unbracketed token.
			String pos = word.split("_")[1];
			if (equalsOne(pos, entityPos)) {
				// is entity
				if (!inEntity) {
					// create entity
					inEntity = true;
					sb.append(" [[");
					if (type != null)
						sb.append(type + "|");
					sb.append(word);
				} else {
					// add word to entity
					sb.append(" " + word);
				}
			} else {
				// close prev entity
				if (inEntity) {
					inEntity = false;
					sb.append("]]");
				}
				
				sb.append(" " + word);
			}
		}
		// Closes a run that reaches the end of the sentence.
		if (inEntity)
			sb.append("]]");
		return sb.toString().substring(1);
	}
	
	/**
	 * Linear scan over the tags passed in; an empty array gives false.
	 */
	private static boolean equalsOne(String pos, String[] entityPos) {
		for (String ep : entityPos)
			if (pos.equals(ep))
				return true;
		return false;
	}
	
	/**
	 * Maps the listed lowercase accented letters to ASCII, and a few letters to two-letter forms.
	 * Uppercase accented letters are left as they are, so the ASCII check in passes can still
	 * reject them.
	 */
	private static String normalizeLetters(String string) {
		String s = string;
		
		// grave
		s = s.replace("à", "a");
		s = s.replace("è", "e");
		s = s.replace("ì", "i");
		s = s.replace("ò", "o");
		s = s.replace("ù", "u");
		
		// acute
		s = s.replace("á", "a");
		s = s.replace("é", "e");
		s = s.replace("í", "i");
		s = s.replace("ó", "o");
		s = s.replace("ú", "u");
		s = s.replace("ý", "y");
		
		// circ
		s = s.replace("â", "a");
		s = s.replace("ê", "e");
		s = s.replace("î", "i");
		s = s.replace("ô", "o");
		s = s.replace("û", "u");
		
		// uml
		s = s.replace("ä", "a");
		s = s.replace("ë", "e");
		s = s.replace("ï", "i");
		s = s.replace("ö", "o");
		s = s.replace("ü", "u");
		
		// tilde
		s = s.replace("ã", "a");
		s = s.replace("õ", "o");
		s = s.replace("ñ", "n");

		s = s.replace("å", "a");
		s = s.replace("ø", "o");
		s = s.replace("ç", "c");
		s = s.replace("š", "s");
		s = s.replace("ž", "z");
		
		// two letters
		s = s.replace("æ", "ae");
		// These replacements lengthen the string. That is harmless here because this step runs
		// before any tokenization.
		s = s.replace("œ", "oe");
		s = s.replace("ß", "ss");
		s = s.replace("þ", "th");
		s = s.replace("ð", "th");
				
		return s;
	}
	
}
