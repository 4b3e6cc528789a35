/*
 * Tallies predicted against actual class labels for a multi-class classifier and reports per-class
 * precision and recall plus overall accuracy. Each addPoint call updates the shared per-label maps
 * and the hit and miss totals, which toResultString then reads.
 */
package ob.ml;

import java.text.NumberFormat;
import java.util.Map;
import java.util.TreeMap;

public class MultiClassEvaluation {

	/**
	 * TreeMaps keep labels sorted, so the report lists classes in natural string order.
	 */
	private Map<String, Integer> _predictedCounts = new TreeMap<String, Integer>();
	private Map<String, Integer> _actualCounts = new TreeMap<String, Integer>();
	private Map<String, Integer> _tp = new TreeMap<String, Integer>();
	private Map<String, Integer> _fp = new TreeMap<String, Integer>();
	private Map<String, Integer> _fn = new TreeMap<String, Integer>();
	private int _hits = 0;
	private int _misses = 0;

	public void addPoint(String predicted, String actual) {
		{
			Integer count = _predictedCounts.get(predicted);
			if (count == null) {
				count = 0;
			}
			count = count + 1;
			_predictedCounts.put(predicted, count);
		}

		{
			Integer count = _actualCounts.get(actual);
			if (count == null) {
				count = 0;
			}
			count = count + 1;
			_actualCounts.put(actual, count);
		}

		{
			// A match counts as a true positive for that label; a mismatch is a false negative for
			// the actual label and a false positive for the predicted one, e.g. predicting a for a
			// point whose label is b adds one to fn[b] and one to fp[a].
			if (predicted.equals(actual)) {
				_hits++;
				
				Integer count = _tp.get(actual);
				if (count == null) {
					count = 0;
				}
				count = count + 1;
				_tp.put(actual, count);
			} else {
				_misses++;
				
				{
					Integer count = _fn.get(actual); 
					if (count == null) {
						count = 0;
					}
					count = count + 1;
					_fn.put(actual, count);
				}
				
				{
					Integer count = _fp.get(predicted);
					if (count == null) {
						count = 0;
					}
					count = count + 1;
					_fp.put(predicted, count);
				}
			}
		}
	}

	public String toResultString() {
		String result = "class:  predicted (actual)\n";
		// Only labels that occurred as actual values are listed.
		for (String claz : _actualCounts.keySet()) {
			result += claz + ":  " + _predictedCounts.get(claz) + " (" + _actualCounts.get(claz) + ")  ---  ";
			result += df(getPrecision(claz)) + ", " + df(getRecall(claz))+"\n";
		}
		result += "Accuracy: " + df(getAccuracy()) + "\n";
		return result;
	}

	private Double getRecall(String claz) {
		// A label with no true positives and no false negatives gives 0/0, which is NaN.
		return zeroIfNull(_tp.get(claz)) / (double) (zeroIfNull(_tp.get(claz)) + zeroIfNull(_fn.get(claz)));
	}

	private Double getPrecision(String claz) {
		return zeroIfNull(_tp.get(claz)) / (double) (zeroIfNull(_tp.get(claz)) + zeroIfNull(_fp.get(claz)));
	}

	private int zeroIfNull(Integer i) {
		if (i == null) {
			return 0;
		}
		return i;
	}

	private String df(Double d) {
		// The default percent format shows no decimals, so 0.666 prints as 67%.
		return NumberFormat.getPercentInstance().format(d);
	}

	private Double getAccuracy() {
		// With no points this is 0/0, which is NaN.
		return _hits / (double) (_hits + _misses);
	}
}
