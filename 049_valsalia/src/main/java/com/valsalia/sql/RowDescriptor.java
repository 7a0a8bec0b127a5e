package com.valsalia.sql;

/**
 * A block of rows read from a table file that need not be consecutive: rowIds holds each row's
 * record number. Written from the tables that fill it.
 */
public class RowDescriptor extends ByteBlock {
	public int[] rowIds;

	public RowDescriptor(int rows, int columns, int recordSize) {
		super(rows, columns, recordSize);
		rowIds = new int[rows];
	}
}
