/*
 * Maps encoded row keys to record numbers in an IntHashtable, where Integer.MIN_VALUE stands for
 * no entry. While active, inserts record keys, and in mode 4 a key already present is rejected.
 * unlock deactivates the index and empties the table, after which inserts and updates do nothing
 * and lookup returns 0. collectMatches answers conditions from the table by operator code.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.expression.Condition;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntHashtable;

class UniqueKeyIndex extends IndexDefinition {
	private Object key;
	@Override
	public int getFlags() {
		// Adds 256 to the mode while active and 128 otherwise, e.g. mode 4 gives 260 active and
		// 132 after unlock.
		return mode | (active ? 256 : 128);
	}

	@Override
	protected Object getKey() {
		return key;
	}

	protected UniqueKeyIndex(int mode, Object key) {
		this.mode = mode;
		this.key = key;
		this.store = new IntHashtable(32);
	}

	public byte[] encodeKey(Object row, int charMode, String text) throws SQLException {
		return encode(this, row, charMode, text);
	}

	protected synchronized void unlock() {
		if (active) {
			active = false;
			store.clear();
		}
	}

	protected synchronized void checkDuplicate(Object row, int recordNo, int charMode, String text) throws SQLException {
		// The put has already run when the exception is thrown. Modes other than 4 accept a
		// repeated key without error.
		if (active && store.put(encodeKey(row, charMode, text), recordNo) != Integer.MIN_VALUE && mode == 4) {
			throw ErrorFactory.createException("Failed to insert duplicate key", 143360);
		}
	}

	protected synchronized void updateKey(Object row, int recordNo, int charMode, String text) throws SQLException {
		if (active) {
			// Removes the key's entry, then restores it if it pointed at another record. So a key
			// mapped to 7 is dropped for recordNo 7 but kept for recordNo 9.
			byte[] from = encodeKey(row, charMode, text);
			final int old = store.remove(from);
			if (old != recordNo && old != Integer.MIN_VALUE) {
				store.put(from, old);
			}
		}
	}

	protected int lookup(Object row, int charMode, String text) throws SQLException {
		int v = store.get(encodeKey(row, charMode, text));
		// A missing key is reported as 0.
		return v == Integer.MIN_VALUE ? 0 : v;
	}

	protected synchronized IntArrayList collectMatches(Condition condition, Object[] indexes, int dropIndex) throws SQLException {
		IntArrayList values = new IntArrayList(5);
		// indexes holds keys passed straight to the table, so they must already be in its key
		// form.
		switch (condition.operator) {
		case 1035: {
			// Returns every stored record except the one under indexes[0]; with records 3, 5 and 8
			// and a key for 5, it gives 3 and 8, and with no match it gives all three.
			int v = store.get(indexes[0]);
			int[] all = store.values();
			if (v != Integer.MIN_VALUE) {
				for (int j = 0; j < all.length; ++j) {
					if (all[j] != v) {
						values.add(all[j]);
					}
				}
			} else {
				for (int j = 0; j < all.length; ++j) {
					values.add(all[j]);
				}
			}
		}
			break;
		case 1036:
		case 1037:
		case 1082:
		case 1091: {
			// A single exact lookup, giving zero or one record.
			int v = store.get(indexes[0]);
			if (v != Integer.MIN_VALUE) {
				values.add(v);
			}
		}
			break;
		case 1081: {
			// Looks up each key and skips missing ones, so the result can be shorter than indexes.
			for (int i = 0; i < indexes.length; ++i) {
				int v = store.get(indexes[i]);
				if (v != Integer.MIN_VALUE) {
					values.add(v);
				}
			}
		}
			break;
		// Any other operator yields an empty list.
		default:
			break;
		}
		return values;
	}

	private int mode;
	private IntHashtable store;
}
