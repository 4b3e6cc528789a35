/*
 * Adapts a Weka classifier to the project's Classifier interface by turning DataPoints and
 * DataSets into Weka Instances. train records the class feature and the feature collection, and
 * makeInstances rebuilds a header from them on every call, with the class attribute at index 0 and
 * the features after it in iteration order. Because of that, classify and distribution need train
 * or a setFeatures call first. convertToInstance fills one instance against that header, and the
 * model's double prediction is mapped back to a Value. Checked Weka exceptions are rethrown as
 * RuntimeException.
 */
package ob.ml.classifier.weka;

import java.util.Collection;

import ob.core.CentralFactory;
import ob.core.Feature;
import ob.core.FeatureType;
import ob.core.NumericFeature;
import ob.core.StringFeature;
import ob.core.Value;
import ob.ml.classifier.Classifier;
import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataSet;
import ob.ml.util.WekaUtils;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SerializationHelper;
import weka.core.SparseInstance;

/**
 * Wrapper to use weka classifier as implementation for an object classifier.
 * 
 */
public class WekaClassifier implements Classifier {
	/**
	 * The wrapped Weka model, and the only state that save writes and copy duplicates.
	 */
	private weka.classifiers.Classifier _classifier;
	/**
	 * Header description set by train or setFeatures. It stays null after either constructor, so
	 * makeInstances fails until one of those runs.
	 */
	private Collection<Feature> _features;
	private Feature _classFeature;

	/**
	 * 
	 * @param classifier
	 *            (weka.classifiers.Classifier) classifier
	 */
	public WekaClassifier(weka.classifiers.Classifier classifier) {
		this._classifier = classifier;
	}

	/**
	 * Restores a model written by save. The file holds no feature header, so setFeatures must be
	 * called before classify or distribution.
	 */
	public WekaClassifier(String file) {
		try {
			_classifier = (weka.classifiers.Classifier) SerializationHelper
					.read(file);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Value classify(DataPoint dataPoint) {
		// A fresh one-row header is built per call so the instance has a dataset to resolve
		// attribute types and the class index against.
		Instances instances = makeInstances(1);
		Instance instance = convertToInstance(dataPoint, instances);
		double result = classify(instance);
		// Weka signals "no prediction" with its missing-value marker, which is returned here as
		// null.
		if (Instance.isMissingValue(result)) {
			return null;
		} else {
			Attribute classAttribute = instances.classAttribute();
			if (classAttribute.isNumeric()) {
				return CentralFactory.getNumericValue(result);
			} else if (classAttribute.isString() || classAttribute.isNominal()) {
				// For a nominal class the double is an index into the attribute's values: with
				// nominals [yes, no], a result of 1.0 yields "no".
				String stringResult = classAttribute.value((int) result);
				return CentralFactory.getStringValue(stringResult);
			} else {
				throw new RuntimeException("unhandled class attribute type");
			}
		}
	}

	@Override
	public double[] distribution(DataPoint dataPoint) {
		Instances instances = makeInstances(1);
		Instance instance = convertToInstance(dataPoint, instances);
		// For a nominal class the array holds one entry per nominal value, in the order
		// getNominals listed them.
		return distribution(instance);
	}

	private double[] distribution(Instance instance) {
		try {
			return _classifier.distributionForInstance(instance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private double classify(Instance instance) {
		try {
			return _classifier.classifyInstance(instance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void train(DataSet dataSet) {
		// The header must be recorded before makeInstances, which reads these fields.
		_classFeature = dataSet.getClassFeature();
		_features = dataSet.getFeatures();
		// The size is only initial capacity; the set starts empty and is filled by the loop.
		Instances instances = makeInstances(dataSet.size());
		for (DataPoint dataPoint : dataSet.getDataPoints()) {
			Instance instance = convertToInstance(dataPoint, instances);
			instances.add(instance);
		}
		try {
			_classifier.buildClassifier(instances);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.out.println("done building classifier");
	}

	private Instances makeInstances(int size) {
		FastVector attInfo = new FastVector();
		Attribute classAttribute = createAttribute(_classFeature);
		attInfo.addElement(classAttribute);
		for (Feature feature : _features) {
			Attribute attribute = createAttribute(feature);
			attInfo.addElement(attribute);
		}
		Instances instances = new Instances("dataset", attInfo, size);
		// Index 0 matches the class attribute added first above, and convertToInstance writes the
		// class into slot 0 on that basis.
		instances.setClassIndex(0);
		return instances;
	}

	private Attribute createAttribute(Feature feature) {
		if (feature.getType().equals(FeatureType.NUMERIC)) {
			// The one-argument Attribute is numeric. The nominal form takes its allowed values in
			// order, which fixes the index each string maps to.
			return new Attribute(feature.getName());
		} else if (feature.getType().equals(FeatureType.STRING)) {
			FastVector nominalValues = new FastVector();
			for (String nominal : ((StringFeature) feature).getNominals()) {
				nominalValues.addElement(nominal);
			}
			return new Attribute(feature.getName(), nominalValues);
		} else {
			throw new RuntimeException("cannot handle feature type "
					+ feature.getType());
		}
	}

	/**
	 * Builds one Instance for the current header. Sparse points go through a value array ordered
	 * like the header, and other points go through a dense Instance filled by attribute name.
	 */
	private Instance convertToInstance(DataPoint dataPoint, Instances instances) {
		if (dataPoint.isSparse())
		{
			double[] attValues = new double[instances.numAttributes()];
			Value classValue = dataPoint.getClassValue();
			Attribute classAttribute = instances.classAttribute();
			if (classAttribute.isNumeric()) {
				attValues[0] = classValue.getNumber();
			}
			if (classAttribute.isString() || classAttribute.isNominal()) {
				attValues[0] = classAttribute.indexOfValue(classValue
						.getString());
			}

			// Starts at 1 because slot 0 already holds the class. Each header attribute is looked
			// up in the point through a new feature of the same name and kind.
			for (int i = 1; i < instances.numAttributes(); i++) {
				Attribute attribute = instances.attribute(i);

				if (attribute.isNumeric()) {
					Value value = dataPoint.getValue(new NumericFeature(
							attribute.name()));
					Double number = value.getNumber();
					attValues[i] = number;

				}
				if (attribute.isString() || attribute.isNominal()) {
					Value value = dataPoint.getValue(new StringFeature(
							attribute.name()));
					attValues[i] = attribute.indexOfValue(value.getString());

				}

			}
			// SparseInstance stores only non-zero entries, so a numeric 0 and the first nominal
			// value (index 0) take no storage and read back as 0.
			SparseInstance instance = new SparseInstance(
					dataPoint.getWeight(), attValues);

			// The dataset link gives the instance its attribute types and class index when it is
			// passed to Weka.
			instance.setDataset(instances);
			return instance;
		} else {
			// A new dense instance starts with every value missing, so header attributes that the
			// point lacks stay missing.
			Instance instance = WekaUtils.getNewInstance(instances,
					dataPoint.isSparse());
			Value classValue = dataPoint.getClassValue();
			Attribute classAttribute = instances.classAttribute();
			if (classAttribute.isNumeric()) {
				instance.setClassValue(classValue.getNumber().doubleValue());
			}
			if (classAttribute.isString() || classAttribute.isNominal()) {
				instance.setClassValue(classValue.getString());
			}

			// Unlike the sparse path, this loop iterates the point's own features and finds each
			// attribute by name.
			for (Feature feature : dataPoint.getFeatures()) {
				Value value = dataPoint.getValue(feature);
				Attribute attribute = instances.attribute(feature.getName());

				if (attribute.isNumeric()) {
					Double number = value.getNumber();
					instance.setValue(attribute, number);

				}
				if (attribute.isString() || attribute.isNominal()) {
					instance.setValue(attribute, value.getString());
				}

			}
			// The weight is carried over so that Weka learners which use instance weights can see
			// it.
			instance.setWeight(dataPoint.getWeight());
			return instance;
		}
	}

	@Override
	public void save(String file) {
		try {
			// Only the model is serialized, so _features and _classFeature are not kept in the
			// file.
			SerializationHelper.write(file, _classifier);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInfo() {
		return _classifier.toString();
	}

	@Override
	public Classifier copy() {
		try {
			// makeCopy deep-copies the model through serialization. The copy starts without a
			// header and needs setFeatures before classify.
			return new WekaClassifier(weka.classifiers.Classifier
					.makeCopy(_classifier));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void learn(DataSet dataSet) {
		// Alias kept for the interface, with the same effect as train.
		train(dataSet);
	}

	@Override
	public Value predict(DataPoint dataPoint) {
		return classify(dataPoint);
	}

	/**
	 * Records the header without training, for a loaded or copied model. Attribute positions
	 * follow the iteration order of the features, so they should come in the same order as at
	 * training.
	 */
	public void setFeatures(DataSet dataSet) {
		_classFeature = dataSet.getClassFeature();
		_features = dataSet.getFeatures();
	}

	/**
	 * Same as above, but the header comes from a single data point.
	 */
	public void setFeatures(DataPoint dataPoint) {
		_classFeature = dataPoint.getClassFeature();
		_features = dataPoint.getFeatures();
	}
}
