package edu.columbia.ob.gen.realizer;

import edu.columbia.ob.gen.core.DiscourseRelation;
import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.PreGenRuntime;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns each semantic unit into one sentence from a chosen template. In templates, [[n]] is
 * parameter n; in discourse marker templates, $1 is the previous sentence and $2 the new one.
 */
public abstract class AbstractTemplateRealizer implements Realizer {
	private LexicalChoice _lexicalChoice;
	private boolean _useDiscourse;

	public AbstractTemplateRealizer(LexicalChoice lexicalChoice, boolean useDiscourse) {
		_lexicalChoice = lexicalChoice;
		_useDiscourse = useDiscourse;
	}
	
	@Override
	public Collection<String> realize(Collection<Paragraph> paragraphs) {
		Collection<String> texts = new ArrayList<String>();
		for (Paragraph paragraph : paragraphs) {
			texts.add(realize(paragraph));
		}
		return texts;
	}
	
	/**
	 * Each sentence ends up on its own line, with a period added if missing.
	 */
	public String realize(Paragraph paragraph) {
		List<SemanticUnit> sus = paragraph.getSus();
		List<DiscourseRelation> relations = paragraph.getRelations();
		List<String> sentences = new ArrayList<String>();
		String discourseMarkerTemplate = null;
		String sentenceTemplate = null;
		int skip = 0;
		for (int i=0; i<sus.size(); i++) {
			SemanticUnit su = sus.get(i);
			String template = chooseTemplate(su, sentences);
			// A null template drops this unit from the text.
			if (template == null) {
				skip++;
			} else {
				String text = realize(su, template);
				// skip counts units dropped since the last realized one, so i-(1+skip) points back
				// at that unit. Relations are index-aligned with sus; a unit without one has no
				// relation (null).
				DiscourseRelation relation = i < relations.size() ? relations.get(i) : null;
				discourseMarkerTemplate = i == 0 ? null : getDiscourseMarkerTemplate(relation, sus.get(i-(1+skip)), sus.get(i), discourseMarkerTemplate, sentenceTemplate, template);
				if (discourseMarkerTemplate != null) {
					// A "$1. " template keeps the previous sentence and puts the marker text in
					// front of the new one. Other templates merge both into a single sentence that
					// replaces the previous entry. A period anywhere else cannot be split, so it
					// is rejected.
					if (discourseMarkerTemplate.startsWith("$1. ")) {
						text = discourseMarkerTemplate.substring(4).replace("$2", text);
					} else if (discourseMarkerTemplate.contains(".")) {
						throw new RuntimeException("Cannot handle discourse marker template: " + discourseMarkerTemplate);
					} else {
						text = discourseMarkerTemplate.replace("$1", sentences.get(sentences.size()-1)).replace("$2", text);
						sentences.remove(sentences.size()-1);
					}
				}
				sentences.add(text);
				// Reset only after a unit is realized.
				skip = 0;
				sentenceTemplate = template;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String sentence : sentences) {
			// Sentences already ending in ".", "?" or "!", or in one of these and a quote, get only
			// the newline, not ". ".
			if (!sentence.matches("(?s).*[.?!]\"?")) {
				sentence += ". ";
			}
			sentence += "\n";
			sb.append(ucFirstNonHtml(sentence));
		}
		return sb.toString();	
	}
	
	private String getDiscourseMarkerTemplate(DiscourseRelation discourseRelation, SemanticUnit su1, SemanticUnit su2, String previousTemplate, String su1template, String su2template) {
		if (!_useDiscourse) {
			return null;
		}
		if (discourseRelation == null || discourseRelation.equals(DiscourseRelation.norel)) {
			return null;
		}
		if (discourseRelation.equals(DiscourseRelation.expansion)) {  // Do not use expansion template for sentences that are not about the same topic (assume parameter value match means subtopic)
			if (!parameterMatch(su1, su2)) return null;
		}
		//Only use discourse templates if there is no other connection (e.g. discourse markers in regular templates)
		if (containsDiscourseMarkers(su1template) || containsDiscourseMarkers(su2template)) return null;
		List<String> templates = PreGenEnv.getDiscourseMarkerTemplateMgr().getDiscourseMarkerTemplatesForRelation(discourseRelation);
		// After a marker was used for the previous pair, only templates that begin with the
		// previous sentence or break the sentence are allowed. This avoids stacking markers into
		// one run-on sentence.
		if (previousTemplate != null) {
			templates = removeDisruptiveTemplates(templates);
		}
		// If nothing is left after filtering, no marker is used.
		if (templates.isEmpty()) return null;
		return templates.get(new Random().nextInt(templates.size()));
	}
	
	/**
	 * Only whole words count, so a word that contains a marker (e.g. "about") does not.
	 */
	private boolean containsDiscourseMarkers(String template) {
		List<String> words = Arrays.asList(template.split("\\W+"));
		if (words.contains("although")) return true;  //TODO: gather from template file for discourse markers
		if (words.contains("despite")) return true;
		if (words.contains("whereas")) return true;
		if (words.contains("because")) return true;
		if (words.contains("but"))     return true;
		return false;
	}

	/**
	 * Core-type parameters are ignored; any other parameter shared by both units counts as a
	 * match.
	 */
	private boolean parameterMatch(SemanticUnit su1, SemanticUnit su2) {
		for (TemplateParameter p1 : su1.getParameters()) {
			if (p1.getType().equals(PreGenRuntime.getCoreType())) continue;
			for (TemplateParameter p2 : su2.getParameters()) {
				if (p2.getType().equals(PreGenRuntime.getCoreType())) continue;
				if (p1.equals(p2)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keep only templates that start with the previous sentence or contain a sentence break
	 */
	private List<String> removeDisruptiveTemplates(List<String> templates) {
		List<String> newTemplates = new ArrayList<String>();
		for (String template : templates) {
			if (template.startsWith("$1") || template.contains(".")) {
				newTemplates.add(template);
			}
		}
		return newTemplates;
	}

	protected abstract String chooseTemplate(SemanticUnit su, List<String> previousSentences);
	
	/**
	 * The past tense rewrite only touches " is " and " are " with spaces on both sides, so a
	 * sentence-final "is." stays as it is.
	 */
	private String realize(SemanticUnit su, String template) {
		if (su.isPast() && !RealizerUtils.isParaphraseTemplate(template)) {
			template = template.replace(" is ", " was ").replace(" are ", " were ");
		}
		for (int i=0; i<su.getParameters().size(); i++) {
			template = template.replace("[["+i+"]]", prepareParameter(su.getParameters().get(i).getName()));
		}
		template = _lexicalChoice.doLexicalChoice(template, su);
		String text = template;
		text = text.trim();
		text = text.replaceAll("\\s+", " ");
		text = text.replace(" ,", ",");
		text = text.replace(" .", ".");
		text = text.replace(" ?", "?");
		text = text.replace(" !", "!");
		text = text.replace(" ;", ";");
		text = text.replace(" :", ":");
		text = text.replace(" `` ", " \"");
		text = text.replace(" \'\' ", "\" ");
		text = text.replace("''.", "").replaceAll("\\s+", " ").trim();  //Necessary because realizer wasn't perfectly balanced in "That's unfortunate.''"
		text = text.replace("''.", "").replaceAll("\\s+", " ").trim();
		text = handlePossessives(text);
		try {
			// A lone % would make URLDecoder throw, so it is encoded first: "50% of" becomes
			// "50%25 of" and decodes back. A "+" is encoded too, so it is not decoded as a space.
			text = escapePercentage(text).replace("+", "%2B");
			text = URLDecoder.decode(text, "UTF-8");  
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Joins a number to its sign, e.g. "50 %" becomes "50%".
		text = text.replace(" %", "%");
		text = StringEscapeUtils.unescapeJava(text);
		
		//Attempt self correction for lonely quote .. by matching beginning and end
		if (countOccurence(text, "\"") == 1) {
			text += "\"";
		}
		
		return text;
	}

	private String prepareParameter(String name) {
		// "> 0" leaves a name that starts with "(" whole; "bank (river)" becomes "bank".
		if (name.indexOf("(") > 0) {   //Remove sense indicator to avoid tricking tagger into thinking the parameter is a verb
			name = name.substring(0, name.indexOf("(")).trim();
		}
		return name;
	}

	private String escapePercentage(String text) throws Exception {
		int index = text.indexOf("%");
		while (index != -1) {
			//Encode unless already escaped
			if (index >= text.length() - 2 || !escapeChar(text.charAt(index+1)) || !escapeChar(text.charAt(index+2))) {
				text = text.substring(0, index) + URLEncoder.encode("%", "UTF-8") + text.substring(index + 1);
			}
			index = text.indexOf("%", index+1);
		}
		return text;
	}

	private boolean escapeChar(char c) {
		return Character.digit(c, 16) != -1;
	}

	private int countOccurence(String text, String occurence) {
		int count = 0;
		int index = text.indexOf(occurence);
		while (index != -1) {
			count++;
			index = text.indexOf(occurence, index+1);
		}
		return count;
	}
	
	/**
	 * "James 's" becomes "James'" and "Data 's" becomes "Data's". The search restarts from the
	 * front after each edit; every pass removes one " 's", so the loop ends.
	 */
	private String handlePossessives(String text) {
		int index = text.indexOf(" 's");
		while (index != -1) {
			char previousChar = text.charAt(index - 1);
			if (previousChar == 's' || previousChar == 'S') {
				text = text.substring(0, index) + "'" + text.substring(index + " 's".length());
			} else {
				text = text.substring(0, index) + text.substring(index +  1);   //Remove pointless space, e.g. "Data 's"
			}
			index = text.indexOf(" 's");
		}
		return text;
	}

	/**
	 * Capitalizes the first character after any leading tags, e.g. "<b>yes" becomes "<b>Yes". The
	 * string must have a character after those tags.
	 */
	public static String ucFirstNonHtml(String string) {
	    	int firstNonHtmlIndex = 0;
	    	while(string.charAt(firstNonHtmlIndex) == '<') {
	    	    firstNonHtmlIndex = string.indexOf(">", firstNonHtmlIndex) + 1;
	    	}
	    	return string.substring(0,firstNonHtmlIndex)+string.substring(firstNonHtmlIndex,firstNonHtmlIndex+1).toUpperCase() + string.substring(firstNonHtmlIndex+1);
	}
}
