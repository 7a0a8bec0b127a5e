package com.valsalia.sql;

/**
 * A record buffer whose rows are records in any order, each row's record number kept in
 * recordNumbers (AbstractTable gives it to ordered cursors). Written from AbstractTable.
 */
public class ScatteredRecordBuffer extends ByteColumnBuffer {
	public int[] recordNumbers;

	public ScatteredRecordBuffer(int capacity, int columnCount, int recordSize) {
		super(capacity, columnCount, recordSize);
		this.recordNumbers = new int[capacity];
	}

	@Override
	protected int getLength(int ix) {
		return lengths[ix];
	}

	@Override
	protected void setLength(int arrayIndex, int length) {
		lengths[arrayIndex] = length;
	}
}
