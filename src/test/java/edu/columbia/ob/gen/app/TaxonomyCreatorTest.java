/*
 * Checks that TaxonomyCreator, using the small SMO model, writes a hypernym only for a linked
 * article whose word vector is like the target's.
 */
package edu.columbia.ob.gen.app;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import edu.columbia.ob.gen.TestModels;

public class TaxonomyCreatorTest {

	/**
	 * A small Wikipedia extract where Porsche and Kyoto link to Car and only Porsche's vector is
	 * like Car's.
	 */
	public static void writeWikipedia(String dir) {
		write(dir + "/wiki.redirect", "Automobile\tCar", "bad line");
		write(dir + "/wiki.vector", "Car\tengine:#:2.0\twheel:#:1.0", "Porsche\tengine:#:2.0\twheel:#:1.0\tsport:#:0.5",
				"Kyōto\ttemple:#:1.0");
		write(dir + "/wiki.link", "Porsche\tCar\tcar", "Kyōto\tCar\tcar", "Kyōto\tJapan\tJapan", "Car\tWheel\twheels");
	}

	@Test
	public void taxonomyCreatorWritesTheHypernymsThatTheModelFinds() throws Exception {
		TestModels.smo();
		writeWikipedia("wp/taxonomy");
		write("domains/taxonomy/corpus/expanded_domain_articles", "Car", "Porsche_(company)", "Kyōto");

		TaxonomyCreator.main(new String[] { "taxonomy", "wp/taxonomy" });

		// Car is (2,1) and the first linked article is (2,1,0.5), so cosine = 5/√26.25 ≈ 0.98 and
		// the model says yes. Kyōto shares no word with Car, so its cosine is 0. The title suffix
		// and capitals are dropped.
		assertEquals(Arrays.asList("porsche\tcar\thypernym"), read("domains/taxonomy/corpus/taxonomy"));
	}

}
