/*
 * Exercises Weka-backed classifiers end to end. Small data sets are built from DataPointImpl
 * points over a numeric size, a two-value color and a Y/N label, then trained, queried and checked
 * for predicted labels, regression numbers or class distributions. The shared point and data
 * helpers give several tests the same 16-point set, in which size alone decides the label. Further
 * tests cover saving, loading and copying a model, sparse points, and the WekaUtils conversion and
 * training helpers called directly.
 */
package ob.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import ob.core.CentralFactory;
import ob.core.Feature;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.core.Value;
import ob.ml.classifier.Classifier;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.DataSet;
import ob.ml.classifier.weka.WekaClassifier;
import ob.ml.classifier.weka.WekaClassifierFactory;
import ob.ml.util.WekaUtils;
import weka.core.Instance;
import weka.core.Instances;

public class ClassifierTest {

	private static final Feature SIZE = new NumericFeature("size");
	private static final Feature COLOR = new StringFeature("color", Arrays.asList("red", "blue"));
	private static final Feature LABEL = new StringFeature("label", YNUtils.getNominals());

	private static DataPointImpl point(double size, String color, Value label) {
		DataPointImpl point = new DataPointImpl();
		// A String label gets the shared Y/N LABEL feature. Any other value, such as a numeric
		// regression target, gets a new numeric target feature, so one helper serves both
		// classification and regression.
		point.setClassFeature(label.getValue() instanceof String ? LABEL : new NumericFeature("target"));
		point.setClassValue(label);
		point.addValue(SIZE, CentralFactory.getNumericValue(size));
		point.addValue(COLOR, CentralFactory.getStringValue(color));
		return point;
	}

	/** Big red things are Y. */
	private static DataSet data() {
		DataSet data = CentralFactory.getDataSet();
		// For i = 1..8 it adds a red point of size i and a blue point of size i + 0.5, both Y only
		// when i > 4. That gives 16 points where sizes 1 to 4.5 are N and 5 to 8.5 are Y, so color
		// carries no signal.
		for (int i = 1; i <= 8; i++) {
			data.add(point(i, "red", YNUtils.booleanToValue(i > 4)));
			data.add(point(i + 0.5, "blue", YNUtils.booleanToValue(i > 4)));
		}
		return data;
	}

	@Test
	public void theReadmeExampleClassifiesAPoint() {
		DataSet data = CentralFactory.getDataSet();
		Feature size = new NumericFeature("size");
		Feature label = new StringFeature("label", YNUtils.getNominals());
		// Sizes 1 to 3 are N and 7 to 9 are Y, so a query at 8.5 sits among the Y points.
		for (double s : new double[] { 1, 2, 3, 7, 8, 9 }) {
			DataPointImpl point = new DataPointImpl();
			point.setClassFeature(label);
			point.setClassValue(YNUtils.booleanToValue(s > 5));
			point.addValue(size, CentralFactory.getNumericValue(s));
			data.add(point);
		}
		WekaClassifier classifier = WekaClassifierFactory.getNaiveBayesClassifier();
		classifier.train(data);

		DataPointImpl query = new DataPointImpl();
		query.setClassFeature(label);
		// The query still needs a class feature and a class value to be built. The assertion
		// expects Y although N is supplied, so the supplied value is not what comes back.
		query.setClassValue(YNUtils.booleanToValue(false));
		query.addValue(size, CentralFactory.getNumericValue(8.5));
		assertEquals("Y", classifier.classify(query).getString());
	}

	@Test
	public void everyFactoryClassifierLearnsTheNominalRule() {
		// These tests use learn and predict rather than train and classify, and each classifier
		// gets a freshly built data set from data().
		Classifier[] classifiers = { WekaClassifierFactory.getNaiveBayesClassifier(), WekaClassifierFactory.getJ48Classifier(),
				WekaClassifierFactory.getSmoClassifier(), WekaClassifierFactory.getLogisticClassifier() };
		for (Classifier classifier : classifiers) {
			classifier.learn(data());
			// getInfo serves as the failure message so a failing case names its classifier. The
			// class values passed in are the opposite of the expected answers, so echoing them
			// back would fail.
			assertEquals(classifier.getInfo(), "Y", classifier.predict(point(7.5, "red", YNUtils.booleanToValue(false))).getString());
			assertEquals(classifier.getInfo(), "N", classifier.predict(point(1, "blue", YNUtils.booleanToValue(true))).getString());
		}
	}

	@Test
	public void id3AndLinearRegressionTakeTheirOwnKindsOfData() {
		Classifier id3 = WekaClassifierFactory.getId3Classifier();
		DataSet nominal = CentralFactory.getDataSet();
		// ID3 gets a nominal-only set in which red means Y and blue means N. The first point added
		// is red, so it should classify as Y.
		for (String color : new String[] { "red", "blue", "red", "blue" }) {
			DataPointImpl point = new DataPointImpl();
			point.setClassFeature(LABEL);
			point.setClassValue(YNUtils.booleanToValue(color.equals("red")));
			point.addValue(COLOR, CentralFactory.getStringValue(color));
			nominal.add(point);
		}
		id3.train(nominal);
		assertEquals("Y", id3.classify(nominal.getDataPoints().iterator().next()).getString());

		Classifier regression = WekaClassifierFactory.getLinearRegression();
		DataSet numeric = CentralFactory.getDataSet();
		// Targets follow 2i + 1 for sizes 0 to 5 while color alternates, so the fitted value at
		// size 5 should be 2 * 5 + 1 = 11.
		for (int i = 0; i < 6; i++)
			numeric.add(point(i, i % 2 == 0 ? "red" : "blue", CentralFactory.getNumericValue(2.0 * i + 1)));
		regression.train(numeric);
		assertEquals(11.0, regression.classify(point(5, "blue", CentralFactory.getNumericValue(0.0))).getNumber(), 1e-6);
	}

	@Test
	public void aSavedModelLoadsAndClassifiesOnceItsFeaturesAreSetAndACopyStartsUntrained() {
		WekaClassifier classifier = WekaClassifierFactory.getNaiveBayesClassifier();
		DataSet data = data();
		classifier.train(data);
		// save writes to a relative path, so the models directory is created under the working
		// directory first.
		new File("models").mkdirs();
		classifier.save("models/test.model");

		WekaClassifier loaded = (WekaClassifier) WekaClassifierFactory.load("models/test.model");
		// setFeatures is given the training set before the loaded model is asked to classify or
		// give a distribution.
		loaded.setFeatures(data);
		DataPointImpl big = point(8, "blue", YNUtils.booleanToValue(false));
		assertEquals("Y", loaded.classify(big).getString());
		double[] distribution = loaded.distribution(big);
		assertArrayEquals(classifier.distribution(big), distribution, 1e-9);
		// Index 0 holds the Y probability, consistent with WekaUtils.classify returning 0.0 for a
		// big point further down.
		assertTrue(distribution[0] > distribution[1]);

		// The copy is made from the trained classifier but is trained again on the same data, and
		// must then match the loaded model's distribution.
		WekaClassifier copy = (WekaClassifier) classifier.copy();
		copy.train(data);
		assertArrayEquals(distribution, copy.distribution(big), 1e-9);
	}

	@Test
	public void sparsePointsKeepOnlyValuesOtherThanTheDefaultAndClassifyAsDense() {
		DataSet data = CentralFactory.getDataSet();
		for (int i = 0; i < 10; i++) {
			DataPointImpl point = new DataPointImpl();
			// With a default sparse value of 2.0, a size of 2.0 is not stored. The first five
			// points therefore hold 0 entries and the last five hold 1, yet getValue still returns
			// 2.0 for the absent entry.
			point.setDefaultSparseValue(CentralFactory.getNumericValue(2.0));
			point.setClassFeature(LABEL);
			point.setClassValue(YNUtils.booleanToValue(i >= 5));
			point.addValue(SIZE, CentralFactory.getNumericValue(i >= 5 ? 9.0 : 2.0));
			data.add(point);
			assertEquals(i >= 5 ? 1 : 0, point.size());
			assertEquals(i >= 5 ? 9.0 : 2.0, point.getValue(SIZE).getNumber(), 0);
		}
		// Half the points store no entry, yet the set still reports SIZE as its single feature.
		assertEquals(Arrays.asList(SIZE), data.getFeatures().stream().toList());

		WekaClassifier classifier = WekaClassifierFactory.getNaiveBayesClassifier();
		classifier.train(data);
		// The query stores size 2.0 explicitly, and it must classify as N, the same as the sparse
		// training points that only implied it.
		DataPointImpl small = new DataPointImpl();
		small.setClassFeature(LABEL);
		small.setClassValue(YNUtils.booleanToValue(true));
		small.addValue(SIZE, CentralFactory.getNumericValue(2.0));
		assertEquals("N", classifier.classify(small).getString());
	}

	@Test
	public void wekaUtilsConvertsPointsAndTrainsWekaClassifiersDirectly() {
		DataSet data = data();
		// makeInstances builds the header from the class and feature attributes, with room for
		// data.size() rows. Each point is then converted against that header and added.
		Instances instances = WekaUtils.makeInstances(data.getClassFeature(), data.getFeatures(), data.size());
		for (ob.ml.classifier.DataPoint point : data.getDataPoints())
			instances.add(WekaUtils.convertToInstance(point, instances));
		assertEquals("label", instances.classAttribute().name());
		assertEquals(16, instances.numInstances());
		// Points go in red then blue for each i, at indices 2(i - 1) and 2(i - 1) + 1, so index 13
		// is the blue point for i = 7, with size 7.5.
		assertEquals(7.5, instances.instance(13).value(instances.attribute("size")), 0);
		assertEquals("blue", instances.instance(13).stringValue(instances.attribute("color")));

		weka.classifiers.Classifier bayes = new weka.classifiers.bayes.NaiveBayes();
		WekaUtils.train(bayes, instances);
		Instance big = WekaUtils.convertToInstance(point(8, "red", YNUtils.booleanToValue(false)), instances);
		// The class index 0.0 is Y, and the distribution has one entry per label value.
		assertEquals(0.0, WekaUtils.classify(bayes, big), 0);
		assertEquals(2, WekaUtils.getDistribution(bayes, big).length);

		// The assertions expect three attributes, a class whose first value is yes, a string
		// attribute named b, and no attribute named c.
		Instances yn = WekaUtils.getNewYNDataset(3, new String[] { "a", "b", "c" }, new int[] { 0, 2, 1 });
		assertEquals(3, yn.numAttributes());
		assertEquals("yes", yn.classAttribute().value(0));
		assertTrue(yn.attribute("b").isString());
		assertNull(yn.attribute("c"));
	}

}
