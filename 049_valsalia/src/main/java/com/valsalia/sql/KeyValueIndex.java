/*
 * Adds per-row key arrays and value arrays to DataGrid, with value rows preallocated when
 * capacitysize is positive.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class KeyValueIndex extends DataGrid {
	public byte[][] keys = (byte[][])null;
	public byte[][] values3 = (byte[][])null;
	public transient Object compiledKey = null;

	public KeyValueIndex(int size, int width, int capacitysize) {
		super(size, width, capacitysize);
		this.keys = new byte[size][];
		if (capacitysize > 0) this.values3 = new byte[size][capacitysize];
		else this.values3 = new byte[size][];
	}

	/**
	 * With a positive capacity, exactly that many bytes are copied into the existing row, so value
	 * must be at least that long; otherwise a copy is stored.
	 */
	protected void storeValue(int seq, byte[] value) {
		if (this.capacity > 0) System.arraycopy(value, 0, this.values3[seq], 0,this.capacity);
		else this.values3[seq] = ArrayUtil.copyOf(value);
		clearRange(seq, 1);
	}
}
