package ob.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The distinct items added, in the order first added, each with the number of times it was added.
 */
public class Counts<T>
extends AbstractSet<T> {

	private final Map<T, Integer> _counts = new LinkedHashMap<>();

	/**
	 * Counts the item once more; true when it is new.
	 */
	@Override
	public boolean add(T item) {
		Integer count = _counts.get(item);
		_counts.put(item, count == null ? 1 : count + 1);
		return count == null;
	}

	/**
	 * Zero for an item never added.
	 */
	public Integer getCount(T item) {
		Integer count = _counts.get(item);
		return count == null ? 0 : count;
	}

	@Override
	public Iterator<T> iterator() {
		return _counts.keySet().iterator();
	}

	@Override
	public int size() {
		return _counts.size();
	}

}
