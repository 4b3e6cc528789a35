/*
 * Static factory for feature vectors, data sets, data points, times and cached values. String and
 * time values are cached in one shared map keyed by the raw object, so equal inputs return the
 * same Value instance. Numeric values are cached only for 0 and 1. Dates are parsed with two fixed
 * formats.
 */
package ob.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ob.ml.classifier.DataPoint;
import ob.ml.classifier.DataPointImpl;
import ob.ml.classifier.DataSet;
import ob.ml.classifier.DataSetImpl;
import ob.util.Utils;

public class CentralFactory {

	// Feature vectors

	public static FeatureVector getFeatureVector() {
		return new FeatureVectorImpl();
	}

	// Data sets

	public static DataSet getDataSet() {
		return new DataSetImpl();
	}
	
	// Values

	private static Map<Object, Value> _singletons = new HashMap<>();

	// Numeric values

	public static Value getNumericValue(Double value) {
		return getSingletonValue(value);
	}

	private static Value getSingletonValue(Double d) {
		Value val = _singletons.get(d);
		
		if (val == null) {
			val = new NumericValue(d);
			// Example: getNumericValue(1.0) twice returns the same object, while 2.5 yields a new
			// NumericValue each call. A null number throws here when it is unboxed.
			if (d == 1 || d == 0)
				_singletons.put(d, val);
		}

		return val;
	}

	// String values

	public static Value getStringValue(String value) {
		return getSingletonValue(value);
	}

	private static Value getSingletonValue(String string) {
		Value val = _singletons.get(string);

		if (val == null) {
			val = new StringValue(string);
			// Every distinct string is kept in the map for the life of the class.
			_singletons.put(string, val);
		}

		return val;
	}

	// Time values
	
	public static Value getTimeValue(Time time) {
		return getSingletonValue(time);
	}
	
	private static Value getSingletonValue(Time time) {
		Value val = _singletons.get(time);

		if (val == null) {
			val = new TimeValue(time);
			_singletons.put(time, val);
		}

		return val;
	}
	
	// data points
	
	public static DataPoint getDataPoint() {
		return new DataPointImpl();
	}
	
	// time
	
	private static final DateFormat YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat MMMDDYYYY = new SimpleDateFormat("MMM dd, yyyy");
	
	public static Time getTime(String string, DateFormat format) {
		return getTime(Utils.parseDate(string, format));
	}

	public static Time getTimeYYYYMMDD(String dateString) {
		return getTime(dateString, YYYYMMDD);
	}
	
	public static Time getTimeMMMDDYYYY(String dateString) {
		return getTime(dateString, MMMDDYYYY);
	}
	
	public static Time getTime(Date time) {
		// Unlike getTimeValue, this makes a new DateTime on every call.
		return new DateTime(time);
	}
			
}
