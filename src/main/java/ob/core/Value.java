package ob.core;

/**
 * Represents the value of a feature.
 */
public interface Value {

	public Double getNumber();

	public String getString();

	public Time getTime();
	
	/**
	 * The raw held object. Each typed getter throws UnsupportedOperationException when the value
	 * is of another kind.
	 */
	public Object getValue();
	
	/**
	 * Tells whether this value is the default value for some feature, so that a
	 * default value can be distinguished from an unknown one.
	 */
	public boolean isDefaultValue();
	
}
