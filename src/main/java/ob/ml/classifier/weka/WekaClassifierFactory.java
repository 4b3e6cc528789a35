/*
 * Static constructors that wrap preset Weka learners, or a model read from a file, in a new
 * WekaClassifier. The learners come back untrained. The model from load is already built, but its
 * header must still be set with setFeatures.
 */
package ob.ml.classifier.weka;

import ob.ml.classifier.Classifier;

import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.functions.LinearRegression;
import weka.classifiers.functions.Logistic;
import weka.classifiers.functions.SMO;
import weka.classifiers.trees.Id3;
import weka.classifiers.trees.J48;

/**
 * 
 * Provides some common classifiers from weka as class implementation for object
 * classifier.
 * 
 */
public class WekaClassifierFactory {

	/**
	 * 
	 * @return (ob.ml.classifier.weka.WekaClassifier) naive bayes classifier
	 */
	public static WekaClassifier getNaiveBayesClassifier() {
		return new WekaClassifier(new NaiveBayes());
	}

	public static WekaClassifier getJ48Classifier() {
		J48 j48 = new J48();
		// Pruning stays on and uses reduced-error pruning, which holds back part of the training
		// data to decide which subtrees to cut.
		j48.setUnpruned(false);
		j48.setReducedErrorPruning(true);
		return new WekaClassifier(j48);
	}

	public static WekaClassifier getId3Classifier() {
		return new WekaClassifier(new Id3());
	}

	public static WekaClassifier getSmoClassifier() {
		return new WekaClassifier(new SMO());
	}

	public static Classifier load(String filename) {

		return new WekaClassifier(filename);
	}

	public static Classifier getLogisticClassifier() {

		return new WekaClassifier(new Logistic());

	}

	public static Classifier getLinearRegression() {
		return new WekaClassifier(new LinearRegression());
	}

}
