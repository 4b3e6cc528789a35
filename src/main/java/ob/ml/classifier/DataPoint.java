/*
 * Describes one labelled example: its feature values, class feature and value, weight, optional
 * metadata, and, for sparse points, the default value that stands for features not stored.
 */
package ob.ml.classifier;

import java.util.Collection;

import ob.core.Feature;
import ob.core.Value;

public interface DataPoint {
	public Collection<Feature> getFeatures();
	public Value getValue(Feature feature);
	public Feature getClassFeature();
	public Value getClassValue();
	public double getWeight();
	public int size();
	public DataPointMetadata getMetadata();
	public boolean isSparse();
	public Value getDefaultSparseValue();
}
