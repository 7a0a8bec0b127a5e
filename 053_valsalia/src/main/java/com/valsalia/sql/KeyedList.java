/*
 * Stores KeyedEntry items in insertion order and finds them by key through an IntMap from key to
 * position. The map is built on the first findIndex and kept current by add. Removal through
 * searchByKey shifts positions and marks the map for rebuild, while without a built map it scans
 * linearly. Every method synchronizes on the instance.
 */
package com.valsalia.sql;

import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;

class KeyedList
{
	protected ObjectList items = new ObjectList();
	private IntMap keyIndex = new IntMap(16);
	private boolean indexBuilt;

	protected synchronized int findIndex(int key)
	{
		if (!indexBuilt)
		{
			indexBuilt = true;
			keyIndex.clear();
			for (int idx = 0; idx < items.size(); idx++)
			{
				keyIndex.put(((KeyedEntry) items.getUnchecked(idx)).key, idx);
			}
		}
		return keyIndex.get(key);
	}

	protected synchronized KeyedEntry getByKey(int key)
	{
		int idx = findIndex(key);
		return idx >= 0 ? (KeyedEntry) items.getUnchecked(idx) : null;
	}

	protected synchronized void add(KeyedEntry obj)
	{
		if (indexBuilt)
			keyIndex.put(obj.key, items.size());
		items.add(obj);
	}

	protected synchronized KeyedEntry searchByKey(int key)
	{
		if (indexBuilt)
		{
			int idx = keyIndex.remove(key);
			if (idx >= 0)
			{
				indexBuilt = false;
				return (KeyedEntry) items.removeAt(idx);
			}
		}
		else
		{
			for (int i = 0; i < items.size(); i++)
			{
				KeyedEntry obj = (KeyedEntry) items.getUnchecked(i);
				if (obj.key == key)
					return (KeyedEntry) items.removeAt(i);
			}
		}
		return null;
	}

	protected synchronized void clearAll()
	{
		items.clear();
		keyIndex.clear();
	}
}
