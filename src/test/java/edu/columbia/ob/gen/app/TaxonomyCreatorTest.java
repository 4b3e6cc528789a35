package edu.columbia.ob.gen.app;

import static edu.columbia.ob.gen.TestFiles.read;
import static edu.columbia.ob.gen.TestFiles.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ob.core.CentralFactory;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.ml.YNUtils;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.DataSet;
import ob.ml.classifier.weka.WekaClassifier;
import ob.ml.classifier.weka.WekaClassifierFactory;

public class TaxonomyCreatorTest {

	private static final List<String> FEATURES = Arrays.asList("cosine similarity", "1 redirects to 2", "2 redirects to 1",
			"both redirect to same", "1 links to 2", "2 links to 1", "outgoing link similarity", "outgoing link ratio 1 to 2",
			"outgoing link ratio 2 to 1", "incoming link similarity", "incoming link ratio 1 to 2", "incoming link ratio 2 to 1",
			"word count difference", "word overlap");

	/**
	 * Writes models/ontology.smo.model: concept 2 is a hypernym of concept 1 when 1 links to 2 and
	 * their word vectors are alike.
	 */
	public static void trainModel() {
		DataSet data = CentralFactory.getDataSet();
		for (int link = 0; link <= 1; link++) {
			for (int tenths = 0; tenths <= 10; tenths++) {
				DataPointImpl point = new DataPointImpl();
				point.setClassFeature(new StringFeature("type", YNUtils.getNominals()));
				point.setClassValue(YNUtils.booleanToValue(link == 1 && tenths >= 5));
				for (String feature : FEATURES) {
					double value = feature.equals("1 links to 2") ? link : feature.equals("cosine similarity") ? tenths / 10.0 : 0;
					point.addValue(new NumericFeature(feature), CentralFactory.getNumericValue(value));
				}
				data.add(point);
			}
		}
		WekaClassifier smo = WekaClassifierFactory.getSmoClassifier();
		smo.train(data);
		new File("models").mkdirs();
		smo.save("models/ontology.smo.model");
	}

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
		trainModel();
		writeWikipedia("wp/taxonomy");
		write("domains/taxonomy/corpus/expanded_domain_articles", "Car", "Porsche_(company)", "Kyōto");

		TaxonomyCreator.main(new String[] { "taxonomy", "wp/taxonomy" });

		assertEquals(Arrays.asList("porsche\tcar\thypernym"), read("domains/taxonomy/corpus/taxonomy"));
	}

}
