package com.valsalia.sql;

/**
 * The rows a cursor has fetched: their records and ids, and which one is current.
 */
public class RowBuffer {
	public final byte[][] records;
	public final byte[][] rowids;
	public final int[] states;
	public final int recordLength;
	public int position;
	/** The rows are locked for this cursor already. */
	public boolean locked;

	public RowBuffer(int rows, int recordLength) {
		this.records = new byte[rows][recordLength];
		this.rowids = new byte[rows][];
		this.states = new int[rows];
		this.recordLength = recordLength;
	}

	/** Marks a row: 1 updated. */
	public void setState(int row, int state) {
		states[row] = state;
	}
}
