package ob.util;

import java.util.Objects;

/**
 * Two elements of one type; either may be null. Equal pairs hold equal elements in the same order.
 */
public class Pair<T> {

	private final T _first;
	private final T _second;

	public Pair(T first, T second) {
		_first = first;
		_second = second;
	}

	public T getFirst() {
		return _first;
	}

	public T getSecond() {
		return _second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) return false;
		Pair<?> other = (Pair<?>) o;
		return Objects.equals(_first, other._first) && Objects.equals(_second, other._second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_first, _second);
	}

}
