/*
 * Holds a four-byte base value and a list of two-byte deltas, read from and written as a
 * little-endian body of 4 + 2n bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.SerialBuffer;

class IndexDeltaRecord extends StringRecordBase {
	private int baseValue;
	private IntArrayList deltas;
	protected IndexDeltaRecord(int lastRow, SerialBuffer fixedArray) {
		super(lastRow);
		this.baseValue = fixedArray.getUnsignedLittleEndian(0, 4);
		int offset = 4;
		this.deltas = new IntArrayList();
		// Everything after the four-byte base is read two bytes at a time as one delta each.
		for (; offset < fixedArray.size(); offset += 2) {
			int entry = fixedArray.getUnsignedLittleEndian(offset, 2);
			this.deltas.add(entry);
		}
	}
	/**
	 * Stores each entry as its difference from the previous one, seeded with baseEntry; e.g.
	 * baseEntry 100 and entries 110, 125 give deltas 10 and 15. The base value is cellCount minus
	 * count.
	 */
	protected IndexDeltaRecord(int cellCount, int count, int baseEntry, IntArrayList entries) {
		super(215);
		this.baseValue = (cellCount - count);
		this.deltas = new IntArrayList(entries.getSize());
		int previousEntry = baseEntry;
		for (int i = 0; i < entries.getSize(); ++i) {
			int entry = entries.get(i);
			this.deltas.add(entry - previousEntry);
			previousEntry = entry;
		}
	}

	protected byte[] serialize(WriteContext context) {
		int offset;
		byte[] data = new byte[4 + 2 * this.deltas.getSize()];
		ByteCodec.putLittleEndian(this.baseValue, data, 0, 4);
		offset = 4;
		for (int i = 0; i < this.deltas.getSize(); ++i) {
			ByteCodec.putLittleEndian(this.deltas.get(i), data, offset, 2);
			offset += 2;
		}
		return data;
	}
}
