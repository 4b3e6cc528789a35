/*
 * Keeps several values per key by mapping each key to a collection. add creates that collection
 * through newCollection the first time a key is seen, an ArrayList by default, so repeated values
 * and their insertion order are kept. get, asPlainMap and values hand out the live inner
 * structures, so changes made through them show up in this map.
 */
package ob.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps multiple values per key
 */
public class MultiMap<T1, T2>
{
	private Map<T1, Collection<T2>> _map = this.newMap();

	public MultiMap()
	{
	}

	public MultiMap(Map<T1, Collection<T2>> map)
	{
		// Replaces the map built by newMap and keeps the given map itself, so later adds write
		// into it.
		this._map = map;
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

	public Collection<T2> get(T1 key)
	{
		return this._map.get(key);
	}

	public void put(T1 key, Collection<T2> value)
	{
		this._map.put(key, value);
	}

	public void add(T1 key, T2 value)
	{
		Collection<T2> collection = this._map.get(key);
		if (collection == null)
		{
			collection = this.newCollection();
			this._map.put(key, collection);
		}

		collection.add(value);
	}

	public Collection<T2> remove(T1 key)
	{
		return this._map.remove(key);
	}

	public void putAll(Map<T1, Collection<T2>> m)
	{
		this._map.putAll(m);
	}
	
	public void putAll(MultiMap<T1, T2> m)
	{
		this._map.putAll(m.asPlainMap());
	}

	public Map<T1, Collection<T2>> asPlainMap()
	{
		return this._map;
	}

	public Set<T1> keySet()
	{
		return this._map.keySet();
	}

	public Collection<Collection<T2>> values()
	{
		return this._map.values();
	}

	/*
	 * Factory methods
	 */
	protected Map<T1, Collection<T2>> newMap()
	{
		return new HashMap<T1, Collection<T2>>();
	}

	protected Collection<T2> newCollection()
	{
		return new ArrayList<T2>();
	}
}
