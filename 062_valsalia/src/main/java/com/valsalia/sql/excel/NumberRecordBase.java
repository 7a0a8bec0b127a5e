/*
 * Base for a cell record that holds a row, a column and a flags value, each read and written as
 * two little-endian bytes in that order. The IntWriter methods move the stored row or column by
 * one relative to a given index.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

abstract class NumberRecordBase extends StringRecordBase implements CellValue, CellAddress, IntWriter {
	private int row;
	private int col;
	protected int flags;

	public int getRowIndex() {
		return this.row;
	}

	public int getColIndex() {
		return this.col;
	}

	/**
	 * Rows at or after the index move up by one; e.g. index 5 turns row 5 into 6 and leaves row 4.
	 */
	public void writeInt(int index) {
		if (this.row >= index) {
			++this.row;
		}
	}

	/**
	 * Only rows strictly after the index move down, so a row equal to the index keeps its value.
	 */
	public void writeShort(int index) {
		if (this.row > index) {
			--this.row;
		}
	}

	/**
	 * Same rule as writeInt, applied to the column.
	 */
	public void writeByte(int index) {
		if (this.col >= index) {
			++this.col;
		}
	}

	/**
	 * Same rule as writeShort, applied to the column.
	 */
	public void writeLong(int index) {
		if (this.col > index) {
			--this.col;
		}
	}

	protected NumberRecordBase( int status,SerialBuffer data) {
		super(status);
		this.row = data.getUnsignedLittleEndian(0, 2);
		this.col = data.getUnsignedLittleEndian(2, 2);
		this.flags = data.getUnsignedLittleEndian(4, 2);
	}

	protected NumberRecordBase( int status,int rowIndex,int colIndex,int xfIndex) {
		super(status);
		this.row = rowIndex;
		this.col = colIndex;
		this.flags = xfIndex;
	}

	protected void writeFields(SerialBuffer buffer) {
		buffer.appendShortLittleEndian(this.row);
		buffer.appendShortLittleEndian(this.col);
		buffer.appendShortLittleEndian(this.flags);
	}
}
