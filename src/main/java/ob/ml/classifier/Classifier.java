/*
 * Extends Learner with training, classifying a point to a Value, a distribution array for a point,
 * and copying.
 */
package ob.ml.classifier;

import ob.core.Value;
import ob.ml.Learner;

public interface Classifier extends Learner {
	public void train(DataSet dataSet);
	public Value classify(DataPoint dataPoint);
	public double[] distribution(DataPoint dataPoint);
	public Classifier copy();
}
