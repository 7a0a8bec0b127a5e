/*
 * Keeps key and value bytes for each row slot, in preallocated fixed-length arrays or in separate
 * per-row arrays, and can take over another buffer's first row as its only row.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.Constants;

public class RowBuffer2 extends BufferKey {
	public int rowLength;
	public byte[][] keys = null;
	public byte[][] values = null;
	public transient Object[] lobs = null;

	public RowBuffer2(int size, int recordLength, int bufferSize) {
		super(size, recordLength);
		rowLength = bufferSize;
		keys = new byte[size][];
		if (rowLength > 0) values = new byte[size][bufferSize];
		else values = new byte[size][];
	}

	protected void setRowBytes(int record, byte[] bytes) {
		// Fixed-length rows copy exactly rowLength bytes into the existing array, so the input
		// must hold at least that many bytes.
		if (rowLength > 0) System.arraycopy(bytes, 0, values[record], 0, rowLength);
		else values[record] = BinarySearch.copyBytes(bytes);
		setRowState(record, 1);
	}

	protected void copyFrom(RowBuffer2 brb) {
		firstRow = 0;
		rowCount = 1;
		keys[0] = brb.keys[0];
		if (brb.values[0] != Constants.EMPTY_BYTES) {
			// The empty marker is shared rather than copied; any other value reuses this row's
			// array when the lengths match, or else gets a new array of the source's length.
			if (values[0] == null || (values[0].length != brb.values[0].length)) {
				values[0] = new byte[brb.values[0].length];
			}
			System.arraycopy(brb.values[0], 0, values[0], 0, values[0].length);
		}
		else values[0] = Constants.EMPTY_BYTES;
		if (lobs != null && lobs[0] instanceof LobHolder) {
			((LobHolder) lobs[0]).assign(brb.lobs[0]);
		}
		System.arraycopy(brb.rowFlags[0], 0, rowFlags[0], 0, rowFlags[0].length);
		System.arraycopy(brb.rowMarks[0], 0, rowMarks[0], 0, rowMarks[0].length);
	}
}
