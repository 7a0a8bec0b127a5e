/*
 * Stores one byte value per entry, with marks, lengths and optional streams. When fixedLength is
 * positive, slots are preallocated at that size; otherwise each slot is sized by its value.
 * setValue replaces one slot and flags it changed, while copyFrom turns this block into a
 * single-entry copy of the source's first entry.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;

public class ValueBlock extends RowSourceBase {
	public int fixedLength;
	public byte[][] marks = (byte[][]) null;

	public byte[][] data = (byte[][]) null;

	public int[] lengths;
	public transient ValueStream[] streams = null;

	public ValueBlock(int maxEntries, int rowCount, int fixedLength) {
		super(maxEntries, rowCount);
		this.fixedLength = fixedLength;
		this.marks = new byte[maxEntries][];
		this.lengths = new int[maxEntries];
		if (fixedLength > 0) {
			this.data = new byte[maxEntries][fixedLength];
			for (int i = 0; i < maxEntries; i++)
				this.lengths[i] = fixedLength;
		} else {
			this.data = new byte[maxEntries][];
		}
	}

	protected void setValue(int index, byte[] value) {
		// In fixed mode exactly fixedLength bytes are copied into the existing slot, so value must
		// be at least that long; otherwise a copy of value replaces the slot.
		if (this.fixedLength > 0)
			System.arraycopy(value, 0, this.data[index], 0, this.fixedLength);
		else
			this.data[index] = ArrayUtil.copyOf(value);
		// The instanceof test also fails when slot 0 is null.
		if ((this.streams != null) && ((this.streams[0] instanceof ValueStream))) {
			this.streams[0].invalidate();
		}
		markChanged(index, 1);
	}

	protected void copyFrom(ValueBlock source) {
		this.position = 0;
		this.size = 1;
		this.marks[0] = source.marks[0];
		// The shared NULL_BYTES marker is kept by reference; other data reuses the slot when
		// lengths match and is reallocated otherwise.
		if (source.data[0] != Constants.NULL_BYTES) {
			if ((this.data[0] == null)
					|| (this.data[0].length != source.data[0].length))
				this.data[0] = new byte[source.data[0].length];
			System.arraycopy(source.data[0], 0, this.data[0], 0,
					this.data[0].length);
		} else {
			this.data[0] = Constants.NULL_BYTES;
		}
		if ((this.streams != null) && ((this.streams[0] instanceof ValueStream)))
			this.streams[0].copyFrom(source.streams[0]);
		System.arraycopy(source.rowNumbers[0], 0, this.rowNumbers[0], 0, this.rowNumbers[0].length);
		System.arraycopy(source.rowStates[0], 0, this.rowStates[0], 0, this.rowStates[0].length);
	}
}
