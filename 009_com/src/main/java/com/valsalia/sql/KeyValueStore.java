/*
 * Stores values in a list in insertion order and maps string keys to positions in that list; most
 * methods are synchronized on the store. put maps a key to the position its value is about to
 * take, while putIndex and add each change only one side, so callers must keep keys and positions
 * aligned. release, which finalize also calls, drops both collections.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

public class KeyValueStore 
{

	private transient ObjectArrayList values = null;
	private transient ObjectIntHashMap keys = null;

	public synchronized void clear()
	{
		values.clear();
		keys.clear();
	}

	public synchronized Object getValue(int index)
	{
		return values.get(index);
	}

	public synchronized int size()
	{
		return values.size();
	}

	public synchronized int indexOf(String key)
	{
		return keys.get(key);
	}

	public KeyValueStore()
	{
		values = new ObjectArrayList();
		keys = new ObjectIntHashMap(15);
	}

	protected static KeyValueStore putInto(KeyValueStore store,String key,Object value)
	{
		// A null store is created here, so a chain of putInto calls can start from null.
		if( store == null )
		{
			store = new KeyValueStore();
		}
		store.put(key, value);
		return store;
	}

	public synchronized void put(String key,Object value)
	{
		// The key gets the current size before the add, which is the value's new index: with two
		// values stored, the new key maps to 2.
		keys.put(key, values.size());
		values.add(value);
	}

	public synchronized void putIndex(String key,int index)
	{
		keys.put(key,index);
	}

	public synchronized void add(Object value)
	{
		values.add(value);
	}

	@Override
	protected void finalize()
	{
		release();
	}

	protected void release()
	{
		keys = null;
		values = null;
	}

}
