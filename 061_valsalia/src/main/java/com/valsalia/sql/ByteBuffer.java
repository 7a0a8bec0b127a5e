package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * A block of fixed-length rows read from a table: data holds capacity rows of rowSize bytes,
 * values and fetched the rows' converted column values and whether each was converted; position
 * is the current row, start the first record number and count the rows held. Written from its
 * callers (the tables that fill it, the scrollable results that walk it).
 */
public class ByteBuffer extends BaseRowStore {
	public byte[] data;
	public int rowSize;
	public int position;
	public int start;
	public boolean dirty;
	public Object[][] values;
	public boolean[][] fetched;
	public SQLWarning warnings;

	/**
	 * capacity rows of columnCount columns, rowSize bytes each.
	 */
	protected ByteBuffer(int capacity, int columnCount, int rowSize) {
		super(capacity, columnCount, rowSize);
		this.rowSize = rowSize;
		this.data = new byte[capacity * rowSize];
		this.values = new Object[capacity][columnCount];
		this.fetched = new boolean[capacity][columnCount];
	}

	/**
	 * Marks n rows from row on as changed.
	 */
	public void markRows(int row, int n) {
		for (int i = row; i < row + n; i++) {
			setRowState(i, 1);
		}
		dirty = true;
	}

	/**
	 * Chains a warning met while the rows were read.
	 */
	public void addWarning(SQLWarning warning) {
		if (warnings == null) {
			warnings = warning;
		} else {
			warnings.setNextWarning(warning);
		}
	}
}
