/*
 * Filters an RDF dump down to the triples about a domain's entities. Each line of the dump is
 * cleaned, split into subject, predicate and object, and each part is reduced by strip. The triple
 * is then written tab-separated to the domain's rdf_triples file when its normalized subject is
 * listed in domain_entities; comment lines and lines with other language tags are skipped.
 */
package edu.columbia.ob.gen.gems.rdfApps;

import edu.columbia.ob.gen.env.PreGenEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Set;

import ob.util.Utils;

public class PrepareDomainRdf {
	
	/**
	 * USAGE: java PrepareDomainRdf <domainName> <dbpediaFile>
	 */
	public static void main(String[] args) throws Exception {

		// Any other argument count prints the usage line and exits with status 0.
		if (args.length != 2) {
			System.out.println("USAGE: PrepareDomainRdf <domainName> <dbpediaFile>");
			System.exit(0);
		}
		
		String domainName = args[0];
		String domainEntitiesFile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "domain_entities").getAbsolutePath();
		String outfile = new File(PreGenEnv.getSubjectDomainCorpusDir(domainName), "rdf_triples").getAbsolutePath();
		String dbPediaFile = args[1];
		
		Set<String> domainEntities = RdfUtils.readDomainEntities(domainEntitiesFile);
		
		PrintWriter pw = new PrintWriter(new FileWriter(outfile));
		
		for (String line : Utils.readLinesDynamically(dbPediaFile)) {
			if (line.startsWith("#")) {
				continue;
			} else {
				if (line.endsWith(".")) {
					// Drops the statement-ending period and the space before it.
					line = line.substring(0, line.length()-1).trim();
				}
				
				if (line.endsWith("@en")) {
					line = line.substring(0, line.length()-3);
				}
				
				// Because "@en" was removed first, only other language tags, or any other "@" left
				// in the line, cause the skip.
				if (line.contains("@")) {
					// here is where we hit a case where there are external language bits that we don't want
					continue;
				}
				
				String[] tokens = line.split("\\s+");
				String subject = strip(tokens[0], null);
				String predicate = strip(tokens[1], null);
				String objectToken = tokens[2];
				// Tokens past the third belong to an object that contained spaces and are rejoined
				// with single spaces; a line with fewer than three tokens throws
				// ArrayIndexOutOfBoundsException.
				if (tokens.length > 3) {
					for (int i = 3; i < tokens.length; i++) {
						objectToken += " " + tokens[i];
					}
				}
				// The already-stripped predicate is passed so that strip can treat homepage and
				// website values differently.
				String object = strip(objectToken, predicate);
				
				if (domainEntities.contains(RdfUtils.normalizeEntity(subject))) {
					pw.println(subject + "\t" + predicate + "\t" + object);
				}
			}
		}
			
		pw.close();
	}

	private static String strip(String uri, String predicate) {
		if (("homepage".equals(predicate) || "website".equals(predicate))) {
			return uri.substring(1, uri.length()-1);
		} else if (uri.startsWith("\"") && uri.endsWith("\"")) {
			return uri.substring(1, uri.length()-1);
		} else if (uri.startsWith("\"") && uri.contains("^^")) {
			// E.g. "5"^^<.../XMLSchema#integer> yields the type "XMLSchema#integer" and returns 5,
			// while "3.5"^^<.../datatype/km> returns "3.5 km".
			String[] tokens = uri.split("\\^\\^");
			String value = tokens[0].substring(1, tokens[0].length()-1);
			String type = tokens[1].substring(tokens[1].lastIndexOf("/")+1, tokens[1].indexOf(">"));
			if (type.startsWith("XMLSchema#")) {
				return value;
			} else {
				return value + " " + type;
			}
		} else if (uri.endsWith("/>")) {
			// A URI ending in a slash keeps its full form, minus the brackets, since its last
			// segment would be empty.
			return uri.substring(1, uri.length()-1);
		} else if (uri.startsWith("<") && uri.endsWith(">")) {
			// Other URIs reduce to their last path segment, e.g. <.../resource/Foo> becomes Foo.
			return uri.substring(uri.lastIndexOf("/")+1, uri.indexOf(">"));
		} else {
			throw new RuntimeException(uri);
		}
	}
}
