/*
 * Holds the training and test DataSets of one cross-validation fold, as built by DataSetImpl, and
 * exposes them through getters only.
 */
package ob.ml.classifier;

public class DataSetPair {
	private DataSet _trainData;
	private DataSet _testData;

	public DataSetPair(DataSet trainData, DataSet testData) {
		_trainData = trainData;
		_testData = testData;
	}

	public DataSet getTrainData() {
		return _trainData;
	}

	public DataSet getTestData() {
		return _testData;
	}
}
