/*
 * Holds a String: only getString is supported, parsing returns the input as is, and the string "N"
 * is the default value.
 */
package ob.core;

public class StringValue
extends AbstractValue {

	public StringValue(String string) {
		super(string);
	}
	
	public StringValue() {
		super();
	}
	
	@Override
	public Double getNumber() {
		throw new UnsupportedOperationException("Cannot get number from string value");
	}

	@Override
	public String getString() {
		return (String) getValue();
	}
	
	@Override
	public Time getTime() {
		throw new UnsupportedOperationException("Cannot get time from string value");
	}

	@Override
	public String parseValue(String string) {
		return string;
	}
	
	@Override
	public boolean isDefaultValue() {
		// A null string throws here.
		return getString().equals("N");
	}
	
}
