package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;

/**
 * Where a row's value map is stored (ValueBytes.locator): the map read back, its position and
 * length, and the block's append count.
 */
public class IndexState {
	/** The stored map, or null when the row holds none. */
	public IntHashMap owner;
	/** Position and byte length of the stored map; null while nothing is stored. */
	public long[] values;
	/** Slot and append count of a referenced block; null for an inline map. */
	public int[] indexPair;

	/** Byte count already stored; 0 when nothing is. */
	public int getIndex() {
		return values == null ? 0 : (int) values[1];
	}

	/** Position of the stored map; 0 when nothing is stored. */
	public long getValue() {
		return values == null ? 0 : values[0];
	}

	/** Sets the stored length after an append in place. */
	public void setValue(long length) {
		values[1] = length;
	}
}
