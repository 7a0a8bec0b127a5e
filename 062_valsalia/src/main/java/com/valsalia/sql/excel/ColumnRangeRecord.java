/*
 * Stores a run of consecutive columns starting at a given row and first column, each with a format
 * index and a four-byte width value. The parsing constructor reads row, first column, six-byte
 * entries and a trailing last column. The other constructor builds entries from a list of arrays,
 * resolving each value against a CellFormatTable. serialize writes the same layout back, and the
 * getters expose entries by position.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

class ColumnRangeRecord extends StringRecordBase {
	protected int firstRow;
	protected int firstCol;
	private int lastCol;
	private int[] xfIndexes;
	private int[] widths;
	protected ColumnRangeRecord(int lastRow, SerialBuffer data) {
		super(lastRow);
		this.firstRow = data.getUnsignedLittleEndian(0, 2);
		this.firstCol = data.getUnsignedLittleEndian(2, 2);
		this.lastCol = data.getUnsignedLittleEndian(data.size() - 2, 2);
		// The entry count comes from the trailing last-column field, not from the body length;
		// e.g. first 2 and last 4 give 3 entries at offsets 4, 10 and 16. A last column below the
		// first gives no entries.
		int count = this.lastCol - this.firstCol + 1;
		if (count < 0) {
			count = 0;
		}
		this.xfIndexes = new int[count];
		this.widths = new int[count];
		int offset = 4;
		for (int i = 0; i < count; ++i) {
			this.xfIndexes[i] = data.getUnsignedLittleEndian(offset, 2);
			this.widths[i] = data.getUnsignedLittleEndian(offset + 2, 4);
			offset += 6;
		}
	}
	protected ColumnRangeRecord(AbstractArrayList entries, CellFormatTable sheet) {
		super(189);
		// The list must be non-empty. Slot 0 of the first element is a CellAddress, and each
		// element's slot 1 is looked up for its format index while slot 2 must be a Number.
		// Columns run consecutively from the first cell, one per element.
		Object[] firstEntry = (Object[]) entries.get(0);
		CellAddress cell = (CellAddress) firstEntry[0];
		this.firstRow = cell.getRowIndex();
		this.firstCol = cell.getColIndex();
		this.lastCol = this.firstCol + entries.size() - 1;
		this.xfIndexes = new int[entries.size()];
		this.widths = new int[entries.size()];
		for (int i = 0; i < entries.size(); ++i) {
			Object[] entry = (Object[]) entries.get(i);
			this.xfIndexes[i] = sheet.indexOfValue((CellValue) entry[1]);
			this.widths[i] = ((Number) entry[2]).intValue();
		}
	}
	protected byte[] serialize(WriteContext context) {
		int offset;
		byte[] data;
		// Six bytes per entry, plus four for row and first column, plus two for the trailing last
		// column.
		data = new byte[this.widths.length * 6 + 6];
		ByteCodec.putLittleEndian(this.firstRow, data, 0, 2);
		ByteCodec.putLittleEndian(this.firstCol, data, 2, 2);
		offset = 4;
		for (int i = 0; i < this.xfIndexes.length; ++i) {
			ByteCodec.putLittleEndian(this.xfIndexes[i], data, offset, 2);
			ByteCodec.putLittleEndian(this.widths[i], data, offset + 2, 4);
			offset += 6;
		}
		// The last column is recomputed from the entry count rather than taken from lastCol.
		ByteCodec.putLittleEndian(this.firstCol + this.xfIndexes.length - 1, data, offset, 2);
		return data;
	}
	protected int getCount() {
		return this.xfIndexes.length;
	}
	protected int getXfIndex(int index) {
		return this.xfIndexes[index];
	}
	protected int getWidth(int index) {
		return this.widths[index];
	}
}
