/*
 * Decides whether a DataPoint may be added to a cross-validation test set, given the points
 * already in it.
 */
package ob.ml.classifier;

import java.util.Collection;

public interface CrossValidationConstraint {
	public boolean passes(Collection<DataPoint> testSet, DataPoint toAdd);
}
