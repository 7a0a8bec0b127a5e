package com.valsalia.sql;

/**
 * A block of a table's records as a cached scroll result reads them (in no file), written from
 * TableBase, which fills it for a CachedScrollResult and keeps it in its page pool: the rows of a
 * ByteBuffer and the number of the record each slot holds.
 */
public class CacheCursor extends ByteBuffer {
	public int[] positions;

	public CacheCursor(int capacity, int columnCount, int rowSize) {
		super(capacity, columnCount, rowSize);
		positions = new int[capacity];
	}
}
