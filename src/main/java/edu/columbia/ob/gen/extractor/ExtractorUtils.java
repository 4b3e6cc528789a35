/*
 * Provides sentence helpers for extractors and writers that store extracted data as tab-separated
 * registry files under the subject-domain paths from PreGenEnv. The writers cover entities,
 * semantic units, semantic typed templates and discourse relations between templates. Each writer
 * creates the directories it needs, overwrites its target file, and wraps any failure in a
 * RuntimeException.
 */
package edu.columbia.ob.gen.extractor;

import edu.columbia.ob.gen.core.SemanticTypedTemplate;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.SemanticUnitImpl;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ob.util.Pair;
import ob.util.Utils;

public class ExtractorUtils {

	public static List<String> splitToSentences(String paragraph) {
		// Splits only at a period followed by whitespace, so "A b. C d." becomes "A b" and "C d.";
		// the last piece keeps its period for cleanPunctuation to strip.
		return Utils.list(paragraph.split("\\.\\s+"));
	}

	public static String cleanPunctuation(String sentence) {
		// Strips every trailing period, so "etc..." becomes "etc".
		while (sentence.endsWith("."))
			sentence = sentence.substring(0, sentence.length() - 1);
		return sentence;
	}

	public static boolean badSentence(String sentence) {
		if (sentence.trim().isEmpty())
			return true;
		if (sentence.contains("?"))
			return true;
		if (sentence.endsWith(":"))
			return true;
		// Leading whitespace also fails this check, because only the empty test trims; blank input
		// has already returned before substring runs.
		if (!sentence.substring(0, 1).matches("[A-Z]"))
			return true;
		return false;
	}

	/**
	 * Lower case, as the extractors compare it with lowercased titles, sentences and taxonomy terms.
	 */
	public static String normalizeEntity(String entity) {
		// For example, "New_York-City" becomes "new york city".
		return entity.replace("_", " ").replace("-", " ").toLowerCase();
	}

	public static void registerDomainEntities(String domainName, Map<String, String> entityToId,
			Map<String, String> entityToType) {
		registerEntities(PreGenEnv.getSubjectDomainEntitiesRegistryFile(domainName), entityToId, entityToType);
	}

	public static void registerExtraEntities(String domainName, Map<String, String> entityToId,
			Map<String, String> entityToType) {
		registerEntities(PreGenEnv.getSubjectDomainExtraEntitiesRegistryFile(domainName), entityToId, entityToType);
	}

	private static void registerEntities(String registryFile, Map<String, String> entityToId,
			Map<String, String> entityToType) {
		new File(registryFile).getParentFile().mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(registryFile));
			// Lines follow the iteration order of entityToId, and an entity with no type entry is
			// written with the type "null".
			for (String entity : entityToId.keySet())
				pw.println(entityToId.get(entity) + "\t" + entityToType.get(entity) + "\t" + entity);
			pw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Map<String, String> makeDomainEntityToIdMap(Set<String> entities) {
		Map<String, String> map = new LinkedHashMap<>();
		int c = 0;
		for (String entity : entities) {
			// LinkedHashMap keeps the set's iteration order, so ids de1, de2 and so on follow that
			// order.
			map.put(entity, "de" + (++c));
		}
		return map;
	}

	public static Map<String, String> uniformMap(Set<String> keys, String value) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String key : keys)
			map.put(key, value);
		return map;
	}

	public static void registerDomainSus(Collection<SemanticUnit> sus, String domainName) {
		String suRegistryDir = PreGenEnv.getSubjectDomainMessageDir(domainName);
		new File(suRegistryDir).mkdirs();
		try {
			// Each line holds the template id, then each parameter id, then "*PAST*" if the unit
			// is past, all tab-separated.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(suRegistryDir, "definitional")));
			for (SemanticUnit su : sus) {
				String entityString = "";
				for (TemplateParameter parameter : su.getParameters())
					entityString += "\t" + parameter.getId();
				if (su.isPast())
					entityString += "\t" + "*PAST*";
				pw.println(su.getStt().getId() + entityString);
			}
			pw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void registerCoreDomainSus(List<SemanticUnit> sus, String domainName) {
		String suRegistryDir = PreGenEnv.getSubjectDomainMessageDir(domainName);
		new File(suRegistryDir).mkdirs();
		try {
			// Same line format as the definitional file, written to "core" in the same messages
			// directory.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(suRegistryDir, "core")));
			for (SemanticUnit su : sus) {
				String entityString = "";
				for (TemplateParameter parameter : su.getParameters())
					entityString += "\t" + parameter.getId();
				if (su.isPast())
					entityString += "\t" + "*PAST*";
				pw.println(su.getStt().getId() + entityString);
			}
			pw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void registerDomainStts(Collection<SemanticTypedTemplate> stts, String domainName) {
		String sttRegistryFile = PreGenEnv.getSubjectDomainSttRegistryFile(domainName);
		new File(sttRegistryFile).getParentFile().mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(sttRegistryFile));
			// Columns: id, preference score, entity types, relations, then the templates, each in
			// its own tab field; list templates are added only when present.
			for (SemanticTypedTemplate stt : stts)
				pw.println(stt.getId() + "\t" + stt.getPreferenceScore()
						+ "\t" + getEntityString(stt) + "\t" + getRelationString(stt) + "\t" + getTemplateString(stt)
						+  (stt.getListTemplates() == null ? "" : "\t" + getListTemplateString(stt)));
			pw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String getRelationString(SemanticTypedTemplate stt) {
		String str = "";
		for (Map.Entry<Pair<Integer>, String> relation : stt.getEntityRelations().entrySet())
			str += relation.getKey().getFirst() + "," + relation.getKey().getSecond() + "," + relation.getValue() + DomainInfoMgr.SEPARATOR;
		// Removes the trailing separator; a template with no relations yields an empty column.
		return str.isEmpty() ? str : str.substring(0, str.length() - DomainInfoMgr.SEPARATOR.length());
	}

	private static String getTemplateString(SemanticTypedTemplate stt) {
		String str = "";
		for (String template : stt.getTemplates())
			str += template + "\t";
		// Needs at least one template, because an empty list makes the substring end index -1,
		// which throws.
		return str.substring(0, str.length() - 1);
	}
	
	private static String getListTemplateString(SemanticTypedTemplate stt) {
		String str = "";
		for (String template : stt.getListTemplates())
			str += "LIST:::" + template + "\t";
		return str.substring(0, str.length() - 1);
	}

	private static String getEntityString(SemanticTypedTemplate stt) {
		String str = "";
		for (String entityType : stt.getEntityTypes())
			str += entityType + DomainInfoMgr.SEPARATOR;
		// Like the template string, this requires at least one entity type.
		return str.substring(0, str.length() - DomainInfoMgr.SEPARATOR.length());
	}

	public static SemanticUnit makeSu(List<TemplateParameter> params, SemanticTypedTemplate stt, boolean past) {
		SemanticUnitImpl su = new SemanticUnitImpl(stt, params);
		su.setPast(past);
		return su;
	}

	public static SemanticUnit makeSu(List<TemplateParameter> params, SemanticTypedTemplate stt) {
		// Units made by this overload are not past.
		return makeSu(params, stt, false);
	}

	public static void registerDomainSttDiscourse(Map<Pair<SemanticTypedTemplate>, String> sttDiscourse, String domainName) {
		String suRegistryDir = PreGenEnv.getSubjectDomainRegistryDir(domainName);
		new File(suRegistryDir).mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(suRegistryDir, "stt_discourse")))) {
			for(Pair<SemanticTypedTemplate> pair : sttDiscourse.keySet()) {
				// Each value reads "relations,flip", the relations themselves comma-separated, as in
				// "temporal,comparison,false". A value without a comma throws. Both templates are
				// written in their string form.
				String relationsAndFlip = sttDiscourse.get(pair);
				int flip = relationsAndFlip.lastIndexOf(",");
				// For "temporal,comparison,false", the split at the last comma gives the columns
				// "temporal,comparison" and "false".
				String line = pair.getFirst() + "\t" + pair.getSecond() + "\t" + relationsAndFlip.substring(0, flip) + "\t" + relationsAndFlip.substring(flip + 1);
				pw.println(line);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
