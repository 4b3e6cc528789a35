/*
 * Maps booleans to the two nominal labels Y and N, as strings or Values, and maps those labels
 * back to booleans.
 */
package ob.ml;

import java.util.List;

import ob.core.CentralFactory;
import ob.core.Value;
import ob.util.Utils;

public class YNUtils {
	public final static String Y="Y";
	public final static String N="N";

	public static List<String> getNominals() {
		return Utils.list(Y,N);
	}


	public static String booleanToString(boolean yn) {
		return (yn?Y:N);
	}

	public static Value booleanToValue(boolean yn) {
		return CentralFactory.getStringValue(booleanToString(yn));
	}

	/**
	 * Accepts only the exact strings Y or N; anything else, including a different case, throws
	 * IllegalArgumentException.
	 */
	public static boolean isPositive(String yn) {
		if (yn.equals(Y)) {
			return true;
		} else if (yn.equals(N)) {
			return false;
		} else {
			throw new IllegalArgumentException(yn+" must be "+Y+" or "+N);
		}
	}

	public static boolean isPositive(Value yn) {
		return isPositive(yn.getString());
	}

	/**
	 * Returns 0 for Y, 1 for N and -1 for any other string.
	 */
	public static int nominalIndex(String yn) {
		return getNominals().indexOf(yn);
	}
}
