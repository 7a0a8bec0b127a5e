package com.valsalia.sql;

/**
 * A block of consecutive rows read from a table file: firstRecord is the record number of its first
 * row. Written from the tables and result sets that fill and move it.
 */
public class CountedFetchBlock extends ByteBlock {
	public int firstRecord;

	public CountedFetchBlock(int rows, int columns, int recordSize) {
		super(rows, columns, recordSize);
	}
}
