/*
 * Tests DataSet cross-validation splits, pseudoBalance weighting and merging, plus the binary and
 * multi-class evaluation tallies. point builds one-feature points with either a Y/N label or a
 * numeric target, and data gives ten points whose first four are Y. Folds are checked for sizes,
 * disjointness, class shares and coverage. The evaluations are checked for their counts, ratios
 * and report text.
 */
package ob.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ob.core.CentralFactory;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.core.Value;
import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.DataSet;
import ob.ml.classifier.DataSetPair;
import ob.ml.util.MlUtils;

public class DataSetTest {

	private static DataPointImpl point(double x, Value label) {
		DataPointImpl point = new DataPointImpl();
		// A String label means classification with the Y/N feature. Anything else is treated as a
		// numeric target.
		point.setClassFeature(label.getValue() instanceof String ? new StringFeature("label", YNUtils.getNominals())
				: new NumericFeature("target"));
		point.setClassValue(label);
		point.addValue(new NumericFeature("x"), CentralFactory.getNumericValue(x));
		return point;
	}

	/** 10 points, the first 4 of class Y. */
	private static DataSet data() {
		DataSet data = CentralFactory.getDataSet();
		for (int i = 0; i < 10; i++)
			data.add(point(i, YNUtils.booleanToValue(i < 4)));
		return data;
	}

	/**
	 * Collects each pair's test or train size in iteration order, so fold sizes can be compared as
	 * plain lists.
	 */
	private static List<Integer> sizes(Iterable<DataSetPair> pairs, boolean test) {
		List<Integer> sizes = new ArrayList<>();
		for (DataSetPair pair : pairs)
			sizes.add((test ? pair.getTestData() : pair.getTrainData()).size());
		return sizes;
	}

	@Test
	public void plainFoldsHoldAtMostTheirShareAndTrainOnTheRest() {
		// Ten points in 3 folds: each test fold takes up to ceil(10 / 3) = 4 points, giving 4, 4,
		// 2, and trains on the remaining 6, 6, 8.
		List<DataSetPair> folds = new ArrayList<>(data().getCrossValidationDataSets(3, false));
		assertEquals(Arrays.asList(4, 4, 2), sizes(folds, true));
		assertEquals(Arrays.asList(6, 6, 8), sizes(folds, false));
		for (DataSetPair fold : folds)
			for (DataPoint point : fold.getTestData().getDataPoints())
				assertTrue(!fold.getTrainData().getDataPoints().contains(point));
	}

	@Test
	public void stratifiedFoldsKeepTheClassShares() {
		// With 4 Y and 6 N points in 2 stratified folds, each test half holds 5 points, 2 of them
		// Y, keeping the 4-in-10 share.
		for (DataSetPair fold : data().getCrossValidationDataSets(2, true)) {
			long y = fold.getTestData().getDataPoints().stream().filter(p -> YNUtils.isPositive(p.getClassValue())).count();
			assertEquals(5, fold.getTestData().size());
			assertEquals(2, y);
		}

		DataSet data = CentralFactory.getDataSet();
		// Nine points with x = 0..8, five of them Y, in 3 stratified folds. The shares do not
		// divide evenly, so the check is only that every point appears in some test fold, nine in
		// all.
		for (char label : "NNYNNYYYY".toCharArray())
			data.add(point(data.size(), YNUtils.booleanToValue(label == 'Y')));
		List<DataPoint> tested = new ArrayList<>();
		for (DataSetPair fold : data.getCrossValidationDataSets(3, true))
			tested.addAll(fold.getTestData().getDataPoints());
		assertEquals(9, tested.size());
		assertTrue(tested.containsAll(data.getDataPoints()));
	}

	/**
	 * Stratifying needs class values to group by, so a numeric target is expected to throw.
	 */
	@Test(expected = RuntimeException.class)
	public void numericClassesCannotBeStratified() {
		DataSet data = CentralFactory.getDataSet();
		data.add(point(1, CentralFactory.getNumericValue(1.0)));
		data.getCrossValidationDataSets(2, true);
	}

	@Test
	public void pseudoBalanceWeighsEachClassToTheSameTotalOrNumbersByDistanceFromTheMean() {
		DataSet data = data();
		// Each class is reweighted to the same total. With 4 Y and 6 N points, both sums come to
		// 10, the size of the set.
		data.pseudoBalance();
		double y = 0, n = 0;
		for (DataPoint point : data.getDataPoints()) {
			if (YNUtils.isPositive(point.getClassValue())) y += point.getWeight();
			else n += point.getWeight();
		}
		assertEquals(10, y, 1e-9);
		assertEquals(10, n, 1e-9);

		DataSet numeric = CentralFactory.getDataSet();
		// Targets 1, 2 and 6 have mean 3, so their distances from it are 2, 1 and 3, and these
		// become the weights in point order.
		for (double target : new double[] { 1, 2, 6 })
			numeric.add(point(target, CentralFactory.getNumericValue(target)));
		numeric.pseudoBalance();
		List<Double> weights = new ArrayList<>();
		for (DataPoint point : numeric.getDataPoints())
			weights.add(point.getWeight());
		assertEquals(Arrays.asList(2.0, 1.0, 3.0), weights);
	}

	@Test
	public void mergeKeepsThePointsOfBothSetsInOrder() {
		DataSet first = data(), second = data();
		// The merged set must hold the same point objects, first set before second, not copies.
		DataSet merged = MlUtils.merge(first, second);
		assertEquals(20, merged.size());
		List<DataPoint> points = new ArrayList<>(merged.getDataPoints());
		assertTrue(points.get(0) == first.getDataPoints().iterator().next());
		assertTrue(points.get(10) == second.getDataPoints().iterator().next());
	}

	@Test
	public void binaryEvaluationFiguresAndReports() {
		BinaryEvaluation evaluation = new BinaryEvaluation();
		// The first argument is the prediction and the second the actual class, so this counts a
		// false positive. The four calls give TP 1, FP 1, TN 2, and the merge adds TP 1 and FN 2.
		evaluation.addPoint(true, true);
		evaluation.addPoint(true, false);
		evaluation.addPoint(false, false);
		evaluation.addPoint(false, false);
		BinaryEvaluation more = new BinaryEvaluation();
		more.addTruePositives(1);
		more.addFalseNegatives(2);
		evaluation.addAllPoints(more);

		assertEquals(7, evaluation.getNumObservations().intValue());
		assertEquals(2, evaluation.getTruePositives());
		assertEquals(2, evaluation.getFalseNegatives());
		// Accuracy is (2 TP + 2 TN) / 7, precision 2 / (2 + 1), recall 2 / (2 + 2), and F = 2PR /
		// (P + R) = (2/3) / (7/6) = 4/7.
		assertEquals(4.0 / 7, evaluation.getAccuracy(), 1e-9);
		assertEquals(2.0 / 3, evaluation.getPrecision(), 1e-9);
		assertEquals(0.5, evaluation.getRecall(), 1e-9);
		assertEquals(4.0 / 7, evaluation.getFMeasure(), 1e-9);
		assertTrue(evaluation.toResultString(), evaluation.toResultString().contains("recall:    50%"));
		assertTrue(evaluation.toFullResultString().contains("false negatives: 2.0"));
		// With no points, precision divides zero by zero and gives NaN.
		assertTrue(Double.isNaN(new BinaryEvaluation().getPrecision()));
	}

	@Test
	public void multiClassEvaluationReportsEachActualClass() {
		MultiClassEvaluation evaluation = new MultiClassEvaluation();
		evaluation.addPoint("car", "car");
		evaluation.addPoint("car", "truck");
		evaluation.addPoint("truck", "truck");
		evaluation.addPoint("car", "car");
		evaluation.addPoint("car", "bus");
		// Car is predicted 4 times and is actually car twice, both times correctly, giving 50% and
		// 100%. Truck gives 1/1 and 1/2. Bus is never predicted, so it shows null and NaN with 0%
		// recall. Accuracy is 3 of 5.
		assertEquals("class:  predicted (actual)\n" + "bus:  null (1)  ---  NaN, 0%\n" + "car:  4 (2)  ---  50%, 100%\n"
				+ "truck:  1 (2)  ---  100%, 50%\n" + "Accuracy: 60%\n", evaluation.toResultString());
	}

}
