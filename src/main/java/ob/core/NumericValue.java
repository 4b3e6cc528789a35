/*
 * Holds a Double: only getNumber is supported, strings are parsed with Double.parseDouble, and
 * zero counts as the default value.
 */
package ob.core;

public class NumericValue
extends AbstractValue {

	public NumericValue(Double value) {
		super(value);
	}
	
	public NumericValue() {
		super();
	}
	
	@Override
	public Double getNumber() {
		return (Double) getValue();
	}
	
	@Override
	public String getString() {
		throw new UnsupportedOperationException("Cannot get string from numeric value");
	}
	
	@Override
	public Time getTime() {
		throw new UnsupportedOperationException("Cannot get time from numeric value");
	}

	@Override
	public Double parseValue(String string) {
		return Double.parseDouble(string);
	}
	
	@Override
	public boolean isDefaultValue() {
		// -0.0 also counts as default, since -0.0 == 0 is true; a null number throws when unboxed.
		if (getNumber() == 0) return true;
		else return false;
	}
	
}
