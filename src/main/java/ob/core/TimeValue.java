/*
 * Holds a Time: only getTime is supported, strings are parsed into a DateTime, and no time counts
 * as a default.
 */
package ob.core;

import java.text.DateFormat;
import java.text.ParseException;

public class TimeValue
extends AbstractValue {

	public TimeValue(Time value) {
		super(value);
	}
	
	public TimeValue() {
		super();
	}
	
	@Override
	public Double getNumber() {
		throw new UnsupportedOperationException("Cannot get number from time value");
	}
	
	@Override
	public String getString() {
		throw new UnsupportedOperationException("Cannot get string from time value");
	}
	
	@Override
	public Time getTime() {
		return (Time) getValue();
	}

	@Override
	public Time parseValue(String string) {
		try {
			// The input must match the default locale's date format; a ParseException is rethrown
			// unchecked.
			return new DateTime(DateFormat.getDateInstance().parse(string));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean isDefaultValue() {
		return false;
	}
	
}
