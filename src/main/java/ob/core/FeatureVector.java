/*
 * Maps features to double scores, with operations to increment, set, merge, sort by score, drop
 * low scores and compute the Euclidean norm.
 */
package ob.core;

import java.util.Collection;

public interface FeatureVector {

	public Collection<Feature> getFeatures();

	public Double getValue(Feature feature);

	public void consolidate(FeatureVector otherVector);

	public void increment(Feature feature,
			double increment);
	
	public void set(Feature feature, double value);

	public int size();

	public double euclideanNorm();
	
	public void setInitialScore(Double initialScore);
	
	public Double getInitialScore();

	public Collection<Feature> getSortedFeatures();

	public void removeFeaturesBelow(double minScore);

}
