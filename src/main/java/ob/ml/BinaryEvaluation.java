/*
 * Accumulates a binary confusion matrix (true and false positives and negatives) and derives
 * accuracy, precision, recall and F-measure from it. Counts arrive one outcome at a time through
 * addPoint or the single-count adders, in bulk through the plural adders, or by merging another
 * evaluation with addAllPoints. The metric getters read the four shared counters at call time, so
 * they can be called in any order and reflect every point added so far. The two string methods
 * format these metrics as percentages.
 */
package ob.ml;

import java.text.NumberFormat;

public class BinaryEvaluation {

	/**
	 * Counts are kept as doubles so the ratio getters divide in floating point; the int getters
	 * truncate them back.
	 */
	private double _tp = 0;
	private double _fp = 0;
	private double _tn = 0;
	private double _fn = 0;


	public void addTruePositive() {
		_tp++;
	}


	public void addFalsePositive() {
		_fp++;
	}


	public void addTrueNegative() {
		_tn++;
	}


	public void addFalseNegative() {
		_fn++;
	}


	/**
	 * The four conditions are mutually exclusive and cover every combination, so each call raises
	 * exactly one counter.
	 */
	public void addPoint(boolean predictedValue, boolean trueValue) {
		if (predictedValue && trueValue) {
			addTruePositive();
		}
		if (predictedValue && !trueValue) {
			addFalsePositive();
		}
		if (!predictedValue && trueValue) {
			addFalseNegative();
		}
		if (!predictedValue && !trueValue) {
			addTrueNegative();
		}
	}


	/*
	 * getters
	 */
	public int getTruePositives() {
		return (int) _tp;
	}


	public int getFalsePositives() {
		return (int) _fp;
	}


	public int getTrueNegatives() {
		return (int) _tn;
	}


	public int getFalseNegatives() {
		return (int) _fn;
	}


	public void addTruePositives(int tp) {
		_tp += tp;
	}


	public void addFalsePositives(int fp) {
		_fp += fp;
	}


	public void addTrueNegatives(int tn) {
		_tn += tn;
	}


	public void addFalseNegatives(int fn) {
		_fn += fn;
	}


	/**
	 * With no points this is 0/0 and returns NaN; for example 3 TP, 5 TN, 1 FP and 1 FN give 8/10
	 * = 0.8.
	 */
	public Double getAccuracy() {
		return (_tp + _tn) / (_tp + _fp + _tn + _fn);
	}


	public Double getPrecision() {
		return _tp / (_tp + _fp);
	}


	public Double getRecall() {
		return _tp / (_tp + _fn);
	}


	/**
	 * Harmonic mean of precision and recall, e.g. precision 0.5 and recall 1.0 give 1.0/1.5 ≈
	 * 0.667; a NaN input makes the result NaN.
	 */
	public Double getFMeasure() {
		double precision = getPrecision();
		double recall = getRecall();

		return (2 * precision * recall) / (precision + recall);
	}


	public Integer getNumObservations() {
		return (int) (_tp + _fp + _tn + _fn);
	}


	/**
	 * Sums the other evaluation's counters into this one and leaves the other unchanged.
	 */
	public void addAllPoints(BinaryEvaluation evaluation) {
		_tp += evaluation._tp;
		_fp += evaluation._fp;
		_tn += evaluation._tn;
		_fn += evaluation._fn;
	}


	public String toResultString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n" + "# points:  " + getNumObservations()).append("\n");
		builder.append("accuracy:  " + formatDouble(getAccuracy())).append("\n");
		builder.append("precision: " + formatDouble(getPrecision())).append("\n");
		builder.append("recall:    " + formatDouble(getRecall())).append("\n");
		builder.append("f-measure: " + formatDouble(getFMeasure())).append("\n");
		return builder.toString();
	}


	public String toFullResultString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n" + "# points:        " + getNumObservations()).append("\n");
		builder.append("true positives:  " + _tp).append("\n");
		builder.append("false positives: " + _fp).append("\n");
		builder.append("false negatives: " + _fn).append("\n");
		builder.append("true negatives:  " + _tn).append("\n");
		builder.append("accuracy:  " + formatDouble(getAccuracy())).append("\n");
		builder.append("precision: " + formatDouble(getPrecision())).append("\n");
		builder.append("recall:    " + formatDouble(getRecall())).append("\n");
		builder.append("f-measure: " + formatDouble(getFMeasure())).append("\n");
		return builder.toString();
	}


	/**
	 * Formats as a percentage in the default locale with up to four decimals, so 0.123456 becomes
	 * 12.3456%.
	 */
	private static String formatDouble(Double number) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(4);
		return nf.format(number);
	}
}
