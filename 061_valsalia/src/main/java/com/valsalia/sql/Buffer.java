package com.valsalia.sql;

/**
 * A block of a table's records as a table reads them (in no file), written from TableBase and
 * TextTable: the rows of a ByteBuffer and the number of the record the block reads from.
 */
public class Buffer extends ByteBuffer {
	public int recordIndex;

	public Buffer(int capacity, int columnCount, int rowSize) {
		super(capacity, columnCount, rowSize);
	}
}
