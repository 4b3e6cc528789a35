/*
 * Builds a new data set from CentralFactory holding every point of the first input followed by
 * every point of the second.
 */
package ob.ml.util;

import ob.core.CentralFactory;
import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataSet;

public class MlUtils {

	public static DataSet merge(DataSet data1, DataSet data2) {
		DataSet merged = CentralFactory.getDataSet();
		for (DataPoint dataPoint : data1.getDataPoints()) {
			merged.add(dataPoint);
		}
		for (DataPoint dataPoint : data2.getDataPoints()) {
			merged.add(dataPoint);
		}
		return merged;
	}
}
