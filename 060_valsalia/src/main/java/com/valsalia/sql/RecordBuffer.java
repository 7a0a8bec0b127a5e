/*
 * Row buffer with one key slot and one value slot per capacity entry.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class RecordBuffer extends RowKeyInfo {
	public byte[][] keys = null;
	public byte[][] values = null;
	public transient Object attachment = null;

	public RecordBuffer(int capacity, int columns, int valueSize) {
		super(capacity, columns, valueSize);
		keys = new byte[capacity][];
		// A positive valueSize preallocates fixed-length value slots; otherwise slots stay null
		// until storeRow fills them.
		if (valueSize > 0) {
			values = new byte[capacity][valueSize];
		} else {
			values = new byte[capacity][];
		}
	}

	protected void storeRow(int index, byte[] row) {
		if (valueSize > 0) {
			// Copies exactly valueSize bytes, so row must be at least that long or arraycopy
			// throws IndexOutOfBoundsException.
			System.arraycopy(row, 0, values[index], 0, valueSize);
		} else {
			values[index] = ArrayUtil.copyOf(row);
		}
		setStatus(index, 1);
	}
}
