/*
 * Lists the two kinds of feature: numeric and string.
 */
package ob.core;

public enum FeatureType {

	NUMERIC, STRING
	
}
