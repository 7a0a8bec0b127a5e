/*
 * Holds one grid's row data as an array of value arrays, one per row, on top of AbstractGrid's
 * bookkeeping. setRow loads or clears a single row and then calls clearRows on it. copyFrom copies
 * only the first row, its column-0 size and its cleared/values flags from another buffer, and then
 * notifies the grid's listeners.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;

public abstract class RecordBuffer extends AbstractGrid
{
	/**
	 * Outer length equals the row count given to the constructor. Each slot stays null until
	 * setRow or copyFrom fills it.
	 */
	public Object[][] rows  = null;
	public RecordBuffer(int rows, int cols)
	{
		super(rows, cols);
		this.rows = new Object[rows][];
	}
	protected void setRow(int row, Object[] buffer)
	{
		// A null buffer empties the row. An absent row or one with a different length gets a new
		// array from ByteArrayUtil.copy. A row of equal length is overwritten in place, so the
		// existing array object is kept.
		if (buffer == null)
			rows[row] = null;
		else if (rows[row] == null || buffer.length != rows[row].length)
			rows[row] = ByteArrayUtil.copy(buffer);
		else
			System.arraycopy(buffer, 0, rows[row], 0, buffer.length);
		clearRows(row, 1);
	}
	protected abstract int getColumnSize(int col);
	protected abstract void setColumnSize(int col, int size);
	protected void copyFrom(RecordBuffer buffer)
	{
		// Position 0 and state 1 reset the cursor to the single copied row before its data
		// arrives.
		position = 0;
		state = 1;
		this.setColumnSize(0, buffer.getColumnSize(0));
		// If the source's first row is null, the target's first row is set to null too, rather
		// than keeping its old values.
		if(buffer.rows[0] != null) //has data
		{
			if (rows[0] == null	|| rows[0].length != buffer.rows[0].length)
				rows[0] = new Object[buffer.rows[0].length];
			System.arraycopy(buffer.rows[0], 0, rows[0], 0, rows[0].length);
		}else rows[0] = null;
		System.arraycopy(buffer.cleared[0], 0, this.cleared[0], 0, this.cleared[0].length);
		System.arraycopy(buffer.values[0], 0, values[0], 0, values[0].length);
		// Listeners are told only about position 0, the one row this method changes.
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
				listeners[i].invalidate(position);
	}
	
}
