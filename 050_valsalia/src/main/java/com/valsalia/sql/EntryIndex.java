/*
 * Keeps CacheKey entries in insertion order with a key-to-position map that is rebuilt lazily.
 * findIndex rebuilds the map whenever it is marked stale, addEntry keeps a current map up to date,
 * and removeEntry marks it stale after a removal because later positions shift.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.ObjectList;

class EntryIndex {
	protected ObjectList entries = new ObjectList();
	private IntHashMap index = new IntHashMap(16);

	private boolean indexed;

	protected synchronized int findIndex(int key) {
		if (!indexed) {
			indexed = true;

			// 索引を作り直す
			index.clear();
			for (int i = 0; i < entries.size(); i++) {
				index.put(((CacheKey) entries.get(i)).key, i);
			}
		}

		Object pos = index.get(key);
		// Absent keys give -1, which getEntry turns into null.
		return pos == null ? -1 : ((Integer) pos).intValue();
	}

	protected synchronized CacheKey getEntry(int key) {
		int pos = findIndex(key);
		return pos >= 0 ? (CacheKey) entries.get(pos) : null;
	}

	protected synchronized void addEntry(CacheKey entry) {
		if (indexed) {
			index.put(entry.key, entries.size());
		}

		entries.add(entry);
	}

	protected synchronized CacheKey removeEntry(int key) {
		if (indexed) {
			Object removed = index.remove(key);
			int pos = removed == null ? -1 : ((Integer) removed).intValue();

			if (pos >= 0) {
				// 削除で位置がずれるので索引を無効にする
				indexed = false;
				return (CacheKey) entries.remove(pos);
			}
		} else
			for (int i = 0; i < entries.size(); i++) {
				// With a stale map, the first entry whose key matches is removed by linear scan,
				// and the map stays stale.
				CacheKey entry;

				entry = (CacheKey) entries.get(i);
				if (entry.key == key) {
					return (CacheKey) entries.remove(i);
				}
			}

		return null;
	}

	protected synchronized void clear() {
		entries.clear();
		index.clear();
	}
}
