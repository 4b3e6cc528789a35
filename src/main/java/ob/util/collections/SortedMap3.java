package ob.util.collections;

import java.util.Map;
import java.util.TreeMap;

/**
 * A sorted two-level map that stores values in a nested structure, accessible by two keys
 */
public class SortedMap3<T1, T2, T3> extends Map3<T1, T2, T3>
{

	/*
	 * Factory methods
	 */
	@Override
	protected Map<T1, Map<T2, T3>> newMap()
	{
		// Keys must be comparable by natural order, and null keys are rejected.
		return new TreeMap<T1, Map<T2, T3>>();
	}

	@Override
	protected Map<T2, T3> newMap2()
	{
		return new TreeMap<T2, T3>();
	}
	
	/**
	 * Throws NoSuchElementException when empty.
	 */
	public T1 lastKey()
	{
		return ((TreeMap<T1, Map<T2,T3>>)this.asPlainMap()).lastKey();
	}
}
