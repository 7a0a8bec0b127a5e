package com.valsalia.expr;

/**
 * Rows of values with a current row index
 * 
 */
public class RowSet
{
	/** rows values */
	public Object[][] rows;
	public byte[][] byteRows;

	public int rowIndex=0;

	/**
	 * Reads from rows only, never byteRows; rowIndex selects the current row.
	 */
	public  Object getValue(int colIdx) 
	{
		return rows[rowIndex][colIdx];
	}

	/**
	 * Clears the referenced rows
	 */
	public void clear()
	{
		byteRows = null;
		rows = null;
	}

	@Override
    protected void finalize()
	{
		clear();
	}
}
