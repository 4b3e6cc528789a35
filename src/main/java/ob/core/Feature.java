/*
 * Describes a named feature, its type and whether it is nominal or numeric.
 */
package ob.core;

public interface Feature
extends Comparable<Feature> {

	public String getName();

	public FeatureType getType();
	
	public boolean isNominal();
	
	public boolean isNumeric();
	
}
