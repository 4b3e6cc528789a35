/*
 * Runs the generation pipeline end to end on three fixed core messages and prints each resulting
 * paragraph followed by a blank line. The static block builds the shared domain info manager,
 * message builder, planner and realizer before main runs. main derives domain messages from the
 * core ones and merges both lists. It then registers the merged list with StaticVectors together
 * with the taxonomy terms, plans paragraphs from it and realizes them as text.
 */
package edu.columbia.ob.gen.tester;

import edu.columbia.ob.gen.core.Paragraph;
import edu.columbia.ob.gen.core.SemanticUnit;
import edu.columbia.ob.gen.core.SemanticUnitImpl;
import edu.columbia.ob.gen.core.TemplateParameter;
import edu.columbia.ob.gen.domainMessageBuilder.DomainMessageBuilder;
import edu.columbia.ob.gen.domainMessageBuilder.PotentialSelectionDomainMessageBuilder;
import edu.columbia.ob.gen.env.DomainInfoMgr;
import edu.columbia.ob.gen.env.PreGenEnv;
import edu.columbia.ob.gen.env.StaticVectors;
import edu.columbia.ob.gen.gems.rdfApps.RdfAppGenerator;
import edu.columbia.ob.gen.planner.DiscourseAndCoherenceDocumentPlanner;
import edu.columbia.ob.gen.planner.DocumentPlanner;
import edu.columbia.ob.gen.realizer.Realizer;

import java.util.ArrayList;
import java.util.Collection;

import ob.util.Utils;

public class GenTester {

	private static DomainInfoMgr _domainInfoMgr;
	private static DomainMessageBuilder _domainMessageBuilder;
	private static DocumentPlanner _documentPlanner;
	private static Realizer _realizer;
	
	// static block
	
	static {
		// The message builder and the planner both take this manager in their constructors, so it
		// has to be assigned first; moving it later would hand them null.
		_domainInfoMgr = PreGenEnv.getDomainInfoMgr("justification", "afa");
		_domainMessageBuilder = new PotentialSelectionDomainMessageBuilder(_domainInfoMgr);
		_documentPlanner = new DiscourseAndCoherenceDocumentPlanner(_domainInfoMgr);
		_realizer = PreGenEnv.getRealizer("afa");
	}
	
	// main function
	
	public static void main(String[] args) {
		Collection<SemanticUnit> coreMessages = getCoreMessages();
		Collection<SemanticUnit> domainMessages = _domainMessageBuilder.getDomainMessages(coreMessages);
		Collection<SemanticUnit> allMessages = combine(coreMessages, domainMessages);
		StaticVectors.setCorpusTerms(allMessages, RdfAppGenerator.readTaxonomyTerms("afa"));
		Collection<Paragraph> paragraphs = _documentPlanner.getParagraphs(allMessages);
		Collection<String> textParagraphs = _realizer.realize(paragraphs);
				
		for (String textParagraph : textParagraphs) {
			System.out.println(textParagraph);
			System.out.println();
		}
	}
	
	// helper functions
	
	@SafeVarargs
	private static <T> Collection<T> combine(Collection<T>... collections) {
		// A new list is built, so the inputs are left unchanged; order follows the arguments and
		// duplicates are kept.
		Collection<T> combined = new ArrayList<>();
		for (Collection<T> collection : collections) {
			combined.addAll(collection);
		}
		
		return combined;
	}
	
	// test cases
	
	private static Collection<SemanticUnit> getCoreMessages() {
		Collection<SemanticUnit> coreMessages = new ArrayList<>();

		// Each core message pairs one semantic-typed template with a single template parameter,
		// both looked up by id.
		coreMessages.add(new SemanticUnitImpl(_domainInfoMgr.getSemanticTypedTemplate("cs3"), Utils.list(_domainInfoMgr.getTemplateParameter("de1"))));
		coreMessages.add(new SemanticUnitImpl(_domainInfoMgr.getSemanticTypedTemplate("cs4"), Utils.list(_domainInfoMgr.getTemplateParameter("de2"))));
		coreMessages.add(new SemanticUnitImpl(_domainInfoMgr.getSemanticTypedTemplate("cs5"), Utils.list(_domainInfoMgr.getTemplateParameter("de3"))));

		return coreMessages;
	}
	
}
