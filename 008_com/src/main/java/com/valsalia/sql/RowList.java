package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;

/**
 * Rows held in the order they came, one per key (a row id or its key bytes): a row put under a key
 * already held takes the old row's place.
 */
class RowList {

	private final ObjectArrayList rows = new ObjectArrayList();

	private final ObjectArrayList keys = new ObjectArrayList();

	int size() {
		return rows.size();
	}

	FieldValue get(long index) {
		return (FieldValue) rows.get((int) index);
	}

	/** The position of the row of that key; -1 if none. */
	int indexOf(Object key) {
		for (int i = 0; i < keys.size(); i++) {
			if (ValueConverter.valueEquals(keys.get(i), key, false))
				return i;
		}
		return -1;
	}

	/** Holds the row under the key, in the place of the row it replaces. */
	void put(FieldValue row, Object key) {
		int index = indexOf(key);
		if (index >= 0) {
			rows.set(index, row);
		} else {
			rows.append(row);
			keys.append(key);
		}
	}

	/** The row of that key; null if none. */
	FieldValue find(Object key) {
		int index = indexOf(key);
		return index < 0 ? null : get(index);
	}

	/** Takes the row of that key out and gives it; null if none. */
	FieldValue take(Object key) {
		int index = indexOf(key);
		if (index < 0)
			return null;
		keys.removeAndGet(index);
		return (FieldValue) rows.removeAndGet(index);
	}

	void clear() {
		rows.clear();
		keys.clear();
	}
}
