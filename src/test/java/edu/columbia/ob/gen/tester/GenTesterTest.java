/*
 * Runs GenTester's main on a small domain named afa and checks the printed paragraphs. The setup
 * writes three company templates without extra parameters and a rival template linking two
 * companies. It also writes empty core messages, two definitional messages, a taxonomy with car
 * synonyms, realization models and word vectors. The asserts look for one sentence from each
 * template, with the car template worded by the synonym the vectors favour.
 */
package edu.columbia.ob.gen.tester;

import static edu.columbia.ob.gen.TestFiles.output;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import edu.columbia.ob.gen.TestModels;

public class GenTesterTest {

	@Test
	public void genTesterPrintsParagraphsWithTheSynonymTheVectorsFavour() throws Exception {
		String afa = "domains/afa/";
		write(afa + "registry/stts", "% core templates of the test", "cs3\t1.0\tcompany\t\t[[0]] makes a good car",
				"cs4\t0.5\tcompany\t\t[[0]] is based in Japan", "cs5\t0.2\tcompany\t\t[[0]] sells trucks",
				"ds1\t0.5\tcompany||#||company\t0,1,rival\t[[0]] competes with [[1]]");
		write(afa + "registry/entities", "de1\tcompany\tToyota", "de2\tcompany\tHonda", "de3\tcompany\tMazda");
		write(afa + "registry/extra_entities");
		write(afa + "registry/stt_discourse", "cs3\tcs4\texpansion\tfalse");
		write(afa + "messages/core");
		// Both definitional messages name de2 as the second company, which the last assertion
		// looks for.
		write(afa + "messages/definitional", "ds1\tde1\tde2", "ds1\tde3\tde2");
		write(afa + "corpus/taxonomy", "car\tautomobile\tsynonym", "car\tcars\tsynonym", "toyota\tcompany\thypernym");
		// Gives the length model an entry for every length from 1 to 15.
		String[] lengths = new String[15];
		for (int i = 0; i < lengths.length; i++)
			lengths[i] = (i + 1) + "\t5";
		write(afa + "corpus/realization_model_length", lengths);
		write(afa + "corpus/realization_model_word", "makes\tsells\t0.5");
		write(afa + "corpus/realization_model_word_normalizer", "makes\t0.5", "sells\t0.5");
		write(afa + "corpus/realization_model_pos_ngram", "NNP_VBZ\tNNP_VBZ\t0.5");
		write(afa + "corpus/realization_model_pos_ngram_normalizer", "NNP_VBZ\t1.0");
		// automobile shares the vehicle and good features with the vectors of good and makes,
		// while car's only feature is train; the expected sentence takes automobile.
		write("C:/Users/someuser/Desktop/wp/vectors.culled.real10.tfidf", "automobile\tvehicle:5\tgood:5", "car\ttrain:5",
				"cars\tvehicle:9\tgood:9", "good\tgood:5\tvehicle:5", "makes\tvehicle:5");
		// Prepares the HMM model files through TestModels before the program runs.
		TestModels.hmm();

		String printed = output(() -> GenTester.main(new String[0]));

		assertTrue(printed, printed.contains("Toyota makes a good automobile"));
		assertTrue(printed, printed.contains("Mazda sells trucks"));
		assertTrue(printed, printed.contains("Honda is based in Japan"));
		assertTrue(printed, printed.contains("competes with Honda"));
	}

}
