/*
 * Runs three message extractors on two short articles and checks their registries. It looks at
 * entity ids, at templates with the entity replaced by [[0]], and at the messages that tie
 * templates and type entities to core entities.
 */
package edu.columbia.ob.gen.extractor;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ExtractorsTest {

	private static final String[] CORPUS = { "####Toyota####",
			"Toyota is a Japanese maker of cars. Toyota makes the Corolla in Japan.",
			"####Honda####", "Honda is a maker of motorcycles. Honda sells the Civic in America." };

	private static final String[] CORE_ENTITIES = { "Toyota\tcompany", "Honda\tcompany" };

	@Test
	public void domainMessageExtractorRegistersTheCoreEntities() {
		write("extract/core_entities", CORE_ENTITIES);
		DomainMessageExtractor.main(new String[] { "extract1", "extract/corpus", "extract/core_entities" });
		// Ids follow name order, not input order: the entity listed second gets de1.
		assertEquals(Arrays.asList("de1\tcompany\tHonda", "de2\tcompany\tToyota"), read("domains/extract1/registry/entities"));
	}

	@Test
	public void singleTemplateExtractorRegistersDefinitionalTemplatesAndMessages() {
		write("extract/corpus", CORPUS);
		write("extract/core_entities", CORE_ENTITIES);
		SingleTemplateDomainMessageExtractor.main(new String[] { "extract2", "extract/corpus", "extract/core_entities" });
		// Each sentence becomes its own template, with the trailing period dropped, weight 1.0,
		// the entity's type and an empty field.
		assertEquals(Arrays.asList("ds1\t1.0\tcompany\t\t[[0]] is a Japanese maker of cars", "ds2\t1.0\tcompany\t\t[[0]] makes the Corolla in Japan",
				"ds3\t1.0\tcompany\t\t[[0]] is a maker of motorcycles", "ds4\t1.0\tcompany\t\t[[0]] sells the Civic in America"),
				read("domains/extract2/registry/stts"));
		// Templates from the first article belong to de2, which is that article's entity under the
		// name order above.
		assertEquals(Arrays.asList("ds1\tde2", "ds2\tde2", "ds3\tde1", "ds4\tde1"), read("domains/extract2/messages/definitional"));
	}

	@Test
	public void paraphrasalTemplatesExtractorAlsoRegistersTaxonomyMessages() {
		write("domains/extract3/corpus/corpus", CORPUS);
		write("domains/extract3/corpus/domain_entities", CORE_ENTITIES);
		// Only the two hypernym lines are expected to add extra entities; the synonym line adds
		// none.
		write("domains/extract3/corpus/taxonomy", "toyota\tcompany\thypernym", "honda\tmaker\thypernym", "car\tautomobile\tsynonym");
		ParaphrasalTemplatesDomainMessageExtractor.main(new String[] { "extract3" });
		assertEquals(4, read("domains/extract3/registry/stts").size());
		assertEquals(Arrays.asList("ee1\ttype\tcompany", "ee2\ttype\tmaker"), read("domains/extract3/registry/extra_entities"));
		// Both taxonomy messages share the one template gs1, each tying a core entity to the
		// entity of its hypernym.
		assertEquals(Arrays.asList("gs1\tde2\tee1", "gs1\tde1\tee2"), read("domains/extract3/messages/taxonomy"));
	}

}
