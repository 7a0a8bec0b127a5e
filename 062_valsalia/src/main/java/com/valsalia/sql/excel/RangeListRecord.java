/*
 * Holds a type byte, a start row and column, a flags value and a list of rectangular cell ranges.
 * The body is laid out as one byte, three two-byte fields, a two-byte range count and six bytes
 * per range. The short constructor starts with flags 0 and one single-cell range at the start
 * position.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

class RangeListRecord extends StringRecordBase {
	private byte type;
	private int rowStart;
	private int colStart;
	private int flags;
	private ObjectArrayList ranges;
	protected RangeListRecord(byte type, int rowStart, int colStart) {
		super(29);
		this.type = type;
		this.rowStart = rowStart;
		this.colStart = colStart;
		this.ranges = new ObjectArrayList(1);
		// CellRangeAddress takes columns before rows here: first column, first row, last column,
		// last row.
		this.ranges.add(new CellRangeAddress(colStart, rowStart, colStart, rowStart));
	}
	protected RangeListRecord(int status, SerialBuffer data) {
		super(status);
		this.type = data.byteAt(0);
		this.rowStart = data.getUnsignedLittleEndian(1, 2);
		this.colStart = data.getUnsignedLittleEndian(3, 2);
		this.flags = data.getUnsignedLittleEndian(5, 2);
		int n = data.getUnsignedLittleEndian(7, 2);
		this.ranges = new ObjectArrayList(n);
		int offset = 9;
		for (int i = 0; i < n; ++i) {
			int firstRow = data.getUnsignedLittleEndian(offset, 2);
			int lastRow = data.getUnsignedLittleEndian(offset + 2, 2);
			// Rows take two bytes but columns only one, so columns read here are 0-255; range i
			// starts at 9 + 6i, e.g. range 1 at offset 15.
			int firstCol = data.getUnsignedByte(offset + 4);
			int lastCol = data.getUnsignedByte(offset + 5);
			offset += 6;
			this.ranges.add(new CellRangeAddress(firstCol, firstRow, lastCol, lastRow));
		}
	}
	protected byte[] serialize(WriteContext context) {
		SerialBuffer buffer = new SerialBuffer();
		buffer.writeRawByte(this.type);
		buffer.appendShortLittleEndian(this.rowStart);
		buffer.appendShortLittleEndian(this.colStart);
		buffer.appendShortLittleEndian(this.flags);
		buffer.appendShortLittleEndian(this.ranges.size());
		for (int i = 0; i < this.ranges.size(); ++i) {
			CellRangeAddress e = (CellRangeAddress) this.ranges.getElement( i);
			buffer.appendShortLittleEndian(e.firstRow);
			buffer.appendShortLittleEndian(e.lastRow);
			// The casts keep only the low eight bits of each column index.
			buffer.writeRawByte((byte) e.firstCol);
			buffer.writeRawByte((byte) e.lastCol);
		}
		return buffer.toByteArray();
	}
}
