/*
 * Keeps parallel lists of offsets and values plus a stride, read from and written as a two-byte
 * stride followed by eight-byte entries.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.SerialBuffer;

class OffsetTracker extends StringRecordBase {
	private int stride;
	private IntArrayList offsets = new IntArrayList();
	private IntArrayList values = new IntArrayList();
	protected OffsetTracker(int lastRow, SerialBuffer data) {
		super(lastRow);
		this.stride = data.getUnsignedLittleEndian(0, 2);
		int offset = 2;
		while (offset < data.size()) {
			this.offsets.add(data.getUnsignedLittleEndian(offset, 4));
			offset += 4;
			this.values.add(data.getUnsignedLittleEndian(offset, 2));
			// each entry is 8 bytes: offset, value and two unused bytes
			offset += 4;
		}

	}
	protected OffsetTracker() {
		super(255);
	}
	/**
	 * An index at or past the end appends instead of filling gaps; e.g. index 10 on a 3-entry list
	 * becomes entry 3.
	 */
	protected void addEntry(int index, int offset, int value) {
		if (index >= this.offsets.getSize()) {
			this.offsets.add(offset);
			this.values.add(value);
		}
		else {
			this.offsets.set(index, offset);
			this.values.set(index, value);
		}
	}
	/**
	 * With no stored stride, the step starts at 8 and rises until the entry count divided by it is
	 * at most 128, and only every step-th entry is written. E.g. 2000 entries: 2000/15 = 133,
	 * 2000/16 = 125, so the step is 16 and 125 entries are written. When a stride is stored, every
	 * entry is written and that stride is recorded.
	 */
	protected byte[] serialize(WriteContext context) {
		int stride;
		if (this.stride > 0)
			stride = 1;
		else {
			for (stride = 8; this.offsets.getSize() / stride > 128; ++stride);
		}
		SerialBuffer data;
		data = new SerialBuffer(256);
		data.appendShortLittleEndian((this.stride > 0) ? this.stride : stride);
		for (int i = 0; i < this.offsets.getSize(); i += stride) {
			data.writeIntLittleEndian(this.offsets.get(i));
			data.appendShortLittleEndian(this.values.get(i));
			data.appendShortLittleEndian(0);
		}
		return data.toByteArray();
	}
}
