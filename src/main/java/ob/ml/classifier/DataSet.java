/*
 * Declares a collection of DataPoints sharing a feature set and class feature, with
 * cross-validation splitting into train/test DataSetPairs and reweighting of points by
 * pseudo-balancing.
 */
package ob.ml.classifier;

import java.util.Collection;

import ob.core.Feature;

public interface DataSet {
	public Collection<DataPoint> getDataPoints();

	public Collection<Feature> getFeatures();

	public Feature getClassFeature();

	public void add(DataPoint dataPoint);

	public int size();

	public Collection<DataSetPair> getCrossValidationDataSets(int folds, boolean stratified);

	public void pseudoBalance();
}
