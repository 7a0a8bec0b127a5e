package com.valsalia.sql;

public class IntBlockBuffer extends ByteBuffer {
	public int []counts;
	
	/**
	 * Adds one count per ordinal on top of the base byte buffer.
	 */
	protected IntBlockBuffer(int ordinal, int countAndOffsetUnit, int limit) {
		super(ordinal, countAndOffsetUnit, limit); 
		counts = new int[ordinal];
	}

	/**
	 * Copies a row image into the slot, as CachedScrollResult fills a block from its cached rows.
	 */
	public void setBytes(int slot, byte[] row) {
		System.arraycopy(row, 0, data, slot * rowSize, rowSize);
	}
}
