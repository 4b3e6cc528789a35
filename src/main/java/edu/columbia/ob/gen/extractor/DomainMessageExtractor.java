/*
 * Command-line entry point that reads a tab-separated file of core domain entities and writes them
 * to the subject domain's entities registry, each with a generated id. Each registry line holds
 * the id, the type and the entity, separated by tabs.
 */
package edu.columbia.ob.gen.extractor;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import ob.util.Utils;

public class DomainMessageExtractor {

	public static void main(String[] args) {
		// Exactly three arguments are required; any other count prints the usage line and exits
		// with status 0.
		if (args.length != 3) {
			System.out
					.println("USAGE: " + DomainMessageExtractor.class.getSimpleName() + " <domainName> <domainCorpusFile> <coreDomainEntitiesFile>");
			System.exit(0);
		}
		String domainName = args[0];
		String domainCorpus = args[1];
		String coreDomainEntitiesFile = args[2];

		Map<String, String> coreDomainEntities = readCoreDomainEntities(coreDomainEntitiesFile);
		
		doDomainInformationExtractionAndSetup(domainName, domainCorpus, coreDomainEntities);
	}

	public static void doDomainInformationExtractionAndSetup(String domainName, String domainCorpus,
			Map<String, String> coreDomainEntities) {
		
		registerCoreDomainEntities(domainName,coreDomainEntities);
		
	}

	private static void registerCoreDomainEntities(String domainName, Map<String, String> coreDomainEntities) {
		String entitiesRegistryFile = PreGenEnv.getSubjectDomainEntitiesRegistryFile(domainName);
		// Creates the registry directory if needed; the entities file itself is overwritten.
		new File(entitiesRegistryFile).getParentFile().mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(entitiesRegistryFile));
			int c = 0;
			// The map is a TreeMap, so ids follow sorted entity order: for the entities "car" and
			// "bus", "bus" gets de1 and "car" gets de2.
			for (String entity : coreDomainEntities.keySet()) {
				String id = "de" + (++c);
				pw.println(id + "\t" + coreDomainEntities.get(entity) + "\t" + entity);
			}
			pw.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> readCoreDomainEntities(String coreDomainEntitiesFile) {
		Map<String, String> map = new TreeMap<>();
		for (String line : Utils.readLinesDynamically(coreDomainEntitiesFile)) {
			// The first column is the entity and the second its type. A line with fewer than two
			// tab-separated fields throws, and a repeated entity keeps the type from its last
			// line.
			String[] tokens = line.split("\\t");
			map.put(tokens[0], tokens[1]);
		}

		return map;
	}
}
