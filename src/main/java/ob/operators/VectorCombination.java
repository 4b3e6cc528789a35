package ob.operators;

import ob.core.FeatureVector;

/**
 * Combines two feature vectors into one number.
 */
public interface VectorCombination {

	public double getValue(FeatureVector v1, FeatureVector v2);

}
