/*
 * ByteBlock with an int array of key indexes, n entries long.
 */
package com.valsalia.sql;

public class IntArrayBuffer  extends ByteBlock
{
	public int[] keyIndexes;
	protected IntArrayBuffer(int n, int flushAfterRows, int rowsToAdd)
	{
		super(n, flushAfterRows, rowsToAdd);
		keyIndexes = new int[n];
	}
}
