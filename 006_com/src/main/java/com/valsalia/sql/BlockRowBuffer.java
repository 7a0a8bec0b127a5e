package com.valsalia.sql;

/**
 * A block buffer of consecutive records, as LockingTable reads a table's records into it: it keeps
 * only the first record's number (firstRow), record i of the buffer being firstRow + i, where
 * IntBlockBuffer keeps a number for each record. (LockingTable names it RowBuffer, the name this
 * package's result-task cursor base already has.)
 */
public class BlockRowBuffer extends BlockArray {
	public int firstRow;

	public BlockRowBuffer(int blocks, int columnCount, int blockSize) {
		super(blocks, columnCount, blockSize);
	}

	protected int blockOffset(int row) {
		return firstRow + row;
	}

	protected void setOffset(int row, int value) {
		firstRow = value - row;
	}
}
