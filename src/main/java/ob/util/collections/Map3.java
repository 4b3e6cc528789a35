/*
 * Stores values under a pair of keys by keeping an outer map from the first key to an inner map
 * from the second key to the value. add creates a missing inner map through newMap2. The two-key
 * get, remove and containsKey return null or false when the first key is absent. The outer map
 * comes from newMap while the object is built, so subclasses pick the map kinds by overriding the
 * two factory methods.
 */
package ob.util.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A two-level map that stores values in a nested structure, accessible by two keys
 */
public class Map3<T1, T2, T3>
{
	/**
	 * Built by the overridable newMap as the instance is created, before any subclass constructor
	 * body runs.
	 */
	private Map<T1, Map<T2, T3>> _map = this.newMap();

	public int size()
	{
		// Counts first keys only: after add("a","x",1) and add("a","y",2) this returns 1.
		return this._map.size();
	}

	public boolean isEmpty()
	{
		return this._map.isEmpty();
	}

	public boolean containsKey(T1 key)
	{
		return this._map.containsKey(key);
	}

	public boolean containsKey(T1 key1, T2 key2)
	{
		if (!this._map.containsKey(key1))
			return false;

		return this._map.get(key1).containsKey(key2);
	}

	public Map<T2, T3> get(T1 key)
	{
		return this._map.get(key);
	}

	public T3 get(T1 key1, T2 key2)
	{
		Map<T2, T3> key1Map = this._map.get(key1);
		if (key1Map == null)
			return null;

		return key1Map.get(key2);
	}

	public void put(T1 key, Map<T2, T3> value)
	{
		this._map.put(key, value);
	}

	public void add(T1 key1, T2 key2, T3 value)
	{
		Map<T2, T3> key1Map = this._map.get(key1);
		if (key1Map == null)
		{
			key1Map = this.newMap2();
			this._map.put(key1, key1Map);
		}

		key1Map.put(key2, value);
	}

	public Map<T2, T3> remove(T1 key)
	{
		return this._map.remove(key);
	}

	public T3 remove(T1 key1, T2 key2)
	{
		Map<T2, T3> key1Map = this._map.get(key1);
		if (key1Map == null)
			return null;

		// The inner map stays even when it becomes empty, so containsKey(key1) still returns true
		// afterwards.
		return key1Map.remove(key2);
	}

	public void putAll(Map<T1, Map<T2, T3>> m)
	{
		this._map.putAll(m);
	}

	public void putAll(Map3<T1, T2, T3> m)
	{
		this._map.putAll(m.asPlainMap());
	}

	public Map<T1, Map<T2, T3>> asPlainMap()
	{
		return this._map;
	}

	public Set<T1> keySet()
	{
		return this._map.keySet();
	}

	public Collection<Map<T2, T3>> values()
	{
		return this._map.values();
	}

	/*
	 * Factory methods
	 */
	protected Map<T1, Map<T2, T3>> newMap()
	{
		return new HashMap<T1, Map<T2, T3>>();
	}

	protected Map<T2, T3> newMap2()
	{
		return new HashMap<T2, T3>();
	}
}
