/*
 * Defines a learner that is trained on a DataSet, predicts a Value for a DataPoint, saves itself
 * to a named file and describes itself.
 */
package ob.ml;

import ob.core.Value;
import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataSet;

public interface Learner {
	public void learn(DataSet trainData);
	
	public Value predict(DataPoint dataPoint);
	
	public void save(String fileName);
	
	public String getInfo();
}
