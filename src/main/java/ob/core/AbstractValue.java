package ob.core;

import java.util.Objects;

/**
 * Holds the object of a value; two values of one kind are equal when they hold equal objects.
 */
public abstract class AbstractValue
implements Value {

	private Object _value;

	public AbstractValue(Object value) {
		_value = value;
	}

	public AbstractValue() {
	}

	@Override
	public Object getValue() {
		return _value;
	}

	public abstract Object parseValue(String string);

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(_value, ((AbstractValue) o)._value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_value);
	}

}
