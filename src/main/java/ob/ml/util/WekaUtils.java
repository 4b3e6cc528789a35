/*
 * Static helpers around the Weka API. They wrap building, classifying and scoring so that checked
 * exceptions become RuntimeException, build Instances headers, and convert a DataPoint into an
 * Instance. makeInstances and convertToInstance follow the same logic as WekaClassifier but also
 * allow a header without a class attribute. convertToInstance looks attributes up by name, so it
 * expects a header made from the same features.
 */
package ob.ml.util;

import java.util.Collection;

import ob.core.Feature;
import ob.core.FeatureType;
import ob.core.StringFeature;
import ob.core.Value;
import ob.ml.classifier.DataPoint;

import weka.classifiers.Classifier;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SparseInstance;

/**
 * Class that holds various useful operations for creating instance objects from
 * the weka library.
 * 
 */
public class WekaUtils {

	/**
	 * These wrappers only turn Weka's checked Exception into an unchecked one, with the original
	 * kept as the cause.
	 */
	public static void train(Classifier classifier, Instances dataset) {
		try {
			classifier.buildClassifier(dataset);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static double classify(Classifier classifier, Instance instance) {
		try {
			return classifier.classifyInstance(instance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static double[] getDistribution(Classifier classifier,
			Instance instance) {
		try {
			return classifier.distributionForInstance(instance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds an empty header whose class, at index 0, is nominal with yes at index 0 and no at
	 * index 1. Only type codes 0 and 2 add an attribute and other codes are skipped, so names {a,
	 * b} with types {0, 5} give a header of just class and a.
	 */
	public static Instances getNewYNDataset(int size, String[] attNames,
			int[] attTypes) {

		FastVector classValues = new FastVector();
		classValues.addElement("yes");
		classValues.addElement("no");

		FastVector atts = new FastVector();
		atts.addElement(new Attribute("class", classValues));
		for (int i = 0; i < attNames.length; i++) {
			// type 0 is a numeric attribute, type 2 a string attribute
			if (attTypes[i] == 0)
				atts.addElement(new Attribute(attNames[i]));
			if (attTypes[i] == 2)
				atts.addElement(new Attribute(attNames[i], (FastVector) null));
		}

		Instances dataset = new Instances("data", atts, size);
		dataset.setClassIndex(0);

		return dataset;
	}

	public static Instance getNewInstance(Instances dataset, boolean sparse) {
		// Both constructors size the instance to the header. Linking the dataset lets values be
		// set by attribute and by nominal string.
		Instance instance = sparse ? new SparseInstance(
				dataset.numAttributes()) : new Instance(dataset.numAttributes());
		instance.setDataset(dataset);
		return instance;
	}

	public static Instances makeInstances(Feature classFeature,
			Collection<Feature> features, int size) {
		FastVector attInfo = new FastVector();
		// With no class feature, the features start at index 0 and no class index is set.
		if (classFeature != null) {
			Attribute classAttribute = createAttribute(classFeature);
			attInfo.addElement(classAttribute);
		}
		for (Feature feature : features) {
			Attribute attribute = createAttribute(feature);
			attInfo.addElement(attribute);
		}
		Instances instances = new Instances("dataset", attInfo, size);
		if (classFeature != null) {
			instances.setClassIndex(0);
		}
		return instances;
	}

	private static Attribute createAttribute(Feature feature) {
		// Numeric features become numeric attributes, and string features become nominal ones with
		// values in getNominals order. Any other type throws.
		if (feature.getType().equals(FeatureType.NUMERIC)) {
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

	public static Instance convertToInstance(DataPoint dataPoint,
			Instances instances) {
		Instance instance = getNewInstance(instances, dataPoint.isSparse());
		// Skipped for unlabeled points, matching a header built without a class feature.
		if (dataPoint.getClassFeature() != null) {
			Value classValue = dataPoint.getClassValue();
			Attribute classAttribute = instances.classAttribute();
			if (classAttribute.isNumeric()) {
				instance.setClassValue(classValue.getNumber().doubleValue());
			}
			if (classAttribute.isString() || classAttribute.isNominal()) {
				instance.setClassValue(classValue.getString());
			}
		}

		// Only the point's own features are written, so a dense instance leaves all other
		// attributes missing.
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
		// The point's weight is copied onto the instance for learners that use weights.
		instance.setWeight(dataPoint.getWeight());
		return instance;
	}
}
