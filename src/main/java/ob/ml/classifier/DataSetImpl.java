/*
 * Holds data points in insertion order and tracks their features and class feature.
 * getCrossValidationDataSets assigns each point to one test fold, capping each fold's size and,
 * when stratified, each class's count per fold, then builds one train/test pair per fold.
 * pseudoBalance reweights points so rarer classes or outlying numeric values weigh more. Both read
 * the class feature taken from the first added point, so add must be called before either.
 */
package ob.ml.classifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import ob.core.Feature;

public class DataSetImpl implements DataSet {
	private Collection<DataPoint> _dataPoints = new ArrayList<DataPoint>();
	private Collection<Feature> _features;
	private Feature _classFeature;
	/**
	 * Taken from the first point; when true, features from every later point are merged into the
	 * feature set.
	 */
	private boolean _sparse;

	@Override
	public Collection<DataPoint> getDataPoints() {
		return _dataPoints;
	}

	@Override
	public void add(DataPoint dataPoint) {
		// The first point fixes the class feature and sparseness; later dense points leave the
		// feature set unchanged, so they are assumed to share the first point's features.
		if (_features == null) {
			_features = new TreeSet<Feature>(dataPoint.getFeatures());
			_classFeature = dataPoint.getClassFeature();
			_sparse = dataPoint.isSparse();
		} else if (_sparse) {
			_features.addAll(dataPoint.getFeatures());
		}
		_dataPoints.add(dataPoint);
	}

	@Override
	public int size() {
		return _dataPoints.size();
	}

	@Override
	public Feature getClassFeature() {
		return _classFeature;
	}

	@Override
	public Collection<Feature> getFeatures() {
		return _features;
	}

	@Override
	public Collection<DataSetPair> getCrossValidationDataSets(int folds, boolean stratified) {
		// Stratification needs a nominal class so points can be counted per label; this runs
		// before any fold is built.
		if (stratified && !_classFeature.isNominal()) {
			throw new RuntimeException("cannot stratify data sets with non-nominal class features");
		}

		// Raw generic array holding one test list per fold.
		Collection<DataPoint>[] testSets = new Collection[folds];

		for (int i = 0; i < testSets.length; i++) {
			testSets[i] = new ArrayList<DataPoint>();
		}

		Map<String, Integer> classDistribution = getClassDistribution();
		// Each point goes to the first fold, in order, that accepts it, so earlier folds fill
		// first. A point that no fold accepts goes to the fold with the fewest points, so every
		// point is tested exactly once.
		for (DataPoint point : _dataPoints) {
			Collection<DataPoint> chosen = testSets[0];
			for (Collection<DataPoint> testSet : testSets) {
				if (isGoodSet(testSet, point, classDistribution, stratified, folds)) {
					chosen = testSet;
					break;
				}
				if (testSet.size() < chosen.size()) {
					chosen = testSet;
				}
			}
			chosen.add(point);
		}

		Collection<DataSetPair> pairs = new ArrayList<DataSetPair>();

		// Each fold's points become its test set and all other points its training set, so with k
		// folds every point is in training k-1 times.
		for (Collection<DataPoint> testSet : testSets) {
			DataSet testData = new DataSetImpl();
			for (DataPoint point : testSet) {
				testData.add(point);
			}

			DataSet trainData = new DataSetImpl();
			for (DataPoint point : _dataPoints) {
				// contains scans the test list linearly for each point.
				if (!testSet.contains(point)) {
					trainData.add(point);
				}
			}

			pairs.add(new DataSetPair(trainData, testData));
		}

		return pairs;
	}

	private boolean isGoodSet(Collection<DataPoint> testSet, DataPoint point, Map<String, Integer> classDistribution, boolean stratified, int folds) {
		// The cap is ceil(n / folds), e.g. 10 points in 3 folds allow at most 4 per fold.
		if (testSet.size() >= getMaxCountForFold(_dataPoints.size(), folds)) {
			return false;
		}

		// Non-nominal classes have no distribution, so only the size cap applies.
		if (classDistribution == null) {
			return true;
		}

		if (!stratified) {
			return true;
		}

		String value = point.getClassValue().getString();
		// The per-class cap is ceil(classCount / folds), e.g. a class of 5 points over 3 folds
		// allows 2 per fold.
		Integer maxCount = getMaxCountForFold(classDistribution.get(value), folds);
		Integer currentCount = getCount(value, testSet);

		if (currentCount < maxCount) {
			return true;
		} else {
			return false;
		}
	}

	private int getMaxCountForFold(int original, int folds) {
		return (int) Math.ceil((double) original / folds);
	}

	private Integer getCount(String value, Collection<DataPoint> points) {
		int count = 0;
		for (DataPoint point : points) {
			String currValue = point.getClassValue().getString();
			if (value.equals(currValue)) {
				count++;
			}
		}
		return count;
	}

	private Map<String, Integer> getClassDistribution() {
		if (!_classFeature.isNominal()) {
			return null;
		}

		Map<String, Integer> distribution = new HashMap<String, Integer>();
		for (DataPoint point : _dataPoints) {
			String nominal = point.getClassValue().getString();

			Integer count = distribution.get(nominal);
			if (count == null) {
				count = 0;
			}
			count = count + 1;
			distribution.put(nominal, count);
		}

		return distribution;
	}

	@Override
	public void pseudoBalance() {
		// Nominal classes get weight size / classCount, e.g. 100 points with 20 Y and 80 N give Y
		// weight 5 and N weight 1.25, so each class's total weight equals the set size.
		if(_classFeature.isNominal()){
			Map<String,Integer> distribution = getClassDistribution();
			Map<String, Double> ratios = new HashMap<String,Double>();
			for(String nominal : distribution.keySet()){
				double ratio = (double) distribution.get(nominal) / size();
				ratios.put(nominal, ratio);
			}
			for(DataPoint dataPoint : getDataPoints()){
				String nominal = dataPoint.getClassValue().getString();
				// Every point must be a DataPointImpl, since the cast that follows throws
				// otherwise.
				double weight = 1.0/ratios.get(nominal);
				((DataPointImpl)dataPoint).setWeight(weight);
			}
		}else if (_classFeature.isNumeric()){
			// weight each point by its distance from the class mean
			Double mean = getClassMean();
			for(DataPoint dataPoint : getDataPoints()){
				Double value = dataPoint.getClassValue().getNumber();
				// A point exactly at the mean gets weight 0; e.g. values 1, 2 and 6 have mean 3
				// and get weights 2, 1 and 3.
				double weight = Math.abs(value - mean);
				((DataPointImpl)dataPoint).setWeight(weight);
			}
		}else{
			throw new UnsupportedOperationException("Cannot pseudo-balance data sets with non-nominal and non-numeric class features");
		}	
	}

	private Double getClassMean() {
		double mean = 0;
		for(DataPoint dataPoint : getDataPoints()){
			mean += dataPoint.getClassValue().getNumber();
		}
		// An empty set gives 0/0, which is NaN.
		return mean/getDataPoints().size();
	}
}
