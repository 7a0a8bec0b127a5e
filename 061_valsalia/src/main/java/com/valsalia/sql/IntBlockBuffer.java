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
}
