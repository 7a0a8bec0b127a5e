package com.valsalia.sql;

/**
 * The row buffer of a table stored in pages (AccessTable): the row bytes fetched (rows), the one
 * read now (position), a parsed snapshot per row that the table makes once per buffer and
 * TableDefinition.readRows fills with the rows it reads, marking each found (states; it named the
 * buffer RowBatch). Written from AccessTable and TableDefinition.
 */
public class RecordBuffer extends RowBuffer {
	public byte[][] rows;
	public int position = 0;
	public CursorState[] snapshots;
	public com.valsalia.global.RowState[] states;

	public RecordBuffer(int capacity, int columnCount) {
		super(capacity, columnCount);
		this.rows = new byte[capacity][];
		this.states = new com.valsalia.global.RowState[capacity];
	}
}
