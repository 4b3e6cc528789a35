/*
 * Keeps a collection of values for each pair of keys through an outer map from first keys to inner
 * maps from second keys to collections. Before appending, add builds any missing inner map with
 * newMap2 and any missing collection with newCollection, so callers never create them. Lookups
 * with two keys return null when either level is absent. The factory methods decide which kinds of
 * map and collection are used.
 */
package ob.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A two-level map that keeps multiple values per pair of keys
 */
public class MultiMap3<T1, T2, T3>
{
	private Map<T1, Map<T2, Collection<T3>>> _map = this.newMap();

	public MultiMap3(Map<T1, Map<T2, Collection<T3>>> map)
	{
		// Keeps the given map itself in place of the one newMap built, so the caller and this
		// object share it.
		this._map = map;
	}
	
	public MultiMap3()
	{
	}

	public int size()
	{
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

	public MultiMap<T2, T3> get(T1 key)
	{
		if (this._map.get(key) == null)
			return null;

		// Wraps the live inner map, so adds made through the returned MultiMap land in this
		// structure; each call makes a new wrapper.
		return new MultiMap<T2, T3>(this._map.get(key));
	}
	
	public Map<T2, Collection<T3>> getPlain(T1 key)
	{
		return this._map.get(key);
	}

	public Collection<T3> get(T1 key1, T2 key2)
	{
		Map<T2, Collection<T3>> key1Map = this._map.get(key1);
		if (key1Map == null)
			return null;

		return key1Map.get(key2);
	}

	public void put(T1 key, Map<T2, Collection<T3>> value)
	{
		this._map.put(key, value);
	}

	public void add(T1 key1, T2 key2, T3 value)
	{
		Map<T2, Collection<T3>> key1Map = this._map.get(key1);
		if (key1Map == null)
		{
			key1Map = this.newMap2();
			this._map.put(key1, key1Map);
		}

		Collection<T3> collection = key1Map.get(key2);
		if (collection == null)
		{
			collection = this.newCollection();
			key1Map.put(key2, collection);
		}

		collection.add(value);
	}

	public Map<T2, Collection<T3>> remove(T1 key)
	{
		return this._map.remove(key);
	}

	public Collection<T3> remove(T1 key1, T2 key2)
	{
		Map<T2, Collection<T3>> key1Map = this._map.get(key1);
		if (key1Map == null)
			return null;

		// Removes only the collection for key2; an inner map left empty stays under key1.
		return key1Map.remove(key2);
	}

	public void putAll(Map<T1, Map<T2, Collection<T3>>> m)
	{
		this._map.putAll(m);
	}

	public void putAll(MultiMap3<T1, T2, T3> m)
	{
		this._map.putAll(m.asPlainMap());
	}

	public Map<T1, Map<T2, Collection<T3>>> asPlainMap()
	{
		return this._map;
	}

	public Set<T1> keySet()
	{
		return this._map.keySet();
	}

	public Collection<Map<T2, Collection<T3>>> values()
	{
		return this._map.values();
	}

	/*
	 * Factory methods
	 */
	protected Map<T1, Map<T2, Collection<T3>>> newMap()
	{
		return new HashMap<T1, Map<T2, Collection<T3>>>();
	}

	protected Map<T2, Collection<T3>> newMap2()
	{
		return new HashMap<T2, Collection<T3>>();
	}

	protected Collection<T3> newCollection()
	{
		return new ArrayList<T3>();
	}
}
