package com.valsalia.sql;

/**
 * A record buffer whose rows are consecutive records of the table: row i holds record
 * firstRecord + i (AbstractTable.loadRows sets it; a buffer past the end has it one past the row
 * count). Written from AbstractTable, which gives it to cursors other than ordered ones.
 */
public class ContiguousRecordBuffer extends ByteColumnBuffer {
	public int firstRecord;

	public ContiguousRecordBuffer(int capacity, int columnCount, int recordSize) {
		super(capacity, columnCount, recordSize);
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
