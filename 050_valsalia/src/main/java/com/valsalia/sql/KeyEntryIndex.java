/*
 * Same lazy key-to-position map as EntryIndex, but over KeyEntry entries and an IntMap whose get
 * and remove return ints directly.
 */
package com.valsalia.sql;

import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;

class KeyEntryIndex {
	protected ObjectList entries = new ObjectList();
	private IntMap index = new IntMap(16);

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

		return index.get(key);
	}

	protected synchronized KeyEntry getEntry(int key) {
		int pos = findIndex(key);
		// A negative position from findIndex is treated as absent.
		return pos >= 0 ? (KeyEntry) entries.get(pos) : null;
	}

	protected synchronized void addEntry(KeyEntry entry) {
		if (indexed) {
			index.put(entry.key, entries.size());
		}

		entries.add(entry);
	}

	protected synchronized KeyEntry removeEntry(int key) {
		if (indexed) {
			int pos = index.remove(key);

			// Only a non-negative position removes; removal shifts later entries, so the map is
			// marked stale for the next findIndex to rebuild.
			if (pos >= 0) {
				// 削除で位置がずれるので索引を無効にする
				indexed = false;
				return (KeyEntry) entries.remove(pos);
			}
		} else
			for (int i = 0; i < entries.size(); i++) {
				KeyEntry entry;

				entry = (KeyEntry) entries.get(i);
				if (entry.key == key) {
					return (KeyEntry) entries.remove(i);
				}
			}

		return null;
	}

	/**
	 * The indexed flag is left as is; an empty map matches the empty list.
	 */
	protected synchronized void clear() {
		entries.clear();
		index.clear();
	}
}
