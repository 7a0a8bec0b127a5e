/*
 * Stores the rows of a result grid in one byte array with a fixed width per row, plus the used
 * length of each row. setBytes stores one row and notifies the observer. copyFrom takes row 0 from
 * another buffer, with its null flags and values, and tells listeners that the cursor row is
 * unloaded.
 */
package com.valsalia.sql;

public abstract class ByteColumnBuffer extends ResultGrid {
	public int rowWidth;

	public byte[] data = null;

	public int[] lengths = null;

	public transient Callback observer = null;

	public ByteColumnBuffer(int nRow, int nColumn, int width) {
		super(nRow, nColumn);
		this.rowWidth = width;
		// Row r occupies bytes from r*width up to (r+1)*width-1; for example, width 8 puts row 2
		// at offset 16.
		this.data = new byte[nRow * width];
		this.lengths = new int[nRow];
		for (int i = 0; i < nRow; i++)
			this.lengths[i] = width;
	}

	protected void setBytes(int row, byte[] buff) {
		// buff must be no longer than rowWidth, or it writes into the next row's bytes.
		System.arraycopy(buff, 0, this.data, row * this.rowWidth, buff.length);
		this.lengths[row] = buff.length;
		if (this.observer != null)
			this.observer.onEnd();
		clearRows(row, 1);
	}

	protected abstract int lengthOf(int row);

	protected abstract void setRows(int row, int length);

	protected void copyFrom(ByteColumnBuffer bcs) {
		this.cursor = 0;
		this.updateCount = 1;
		setRows(0, bcs.lengthOf(0));
		// Only the first rowWidth bytes, which hold row 0, are copied.
		System.arraycopy(bcs.data, 0, this.data, 0, this.rowWidth);
		if (this.observer != null)
			this.observer.onValue(bcs.observer);
		System.arraycopy(bcs.nulls[0], 0, this.nulls[0], 0, this.nulls[0].length);
		System.arraycopy(bcs.values[0], 0, this.values[0], 0, this.values[0].length);
		if (this.listeners != null)
			for (int i = 0; i < this.listeners.length; i++)
				this.listeners[i].markUnloaded(this.cursor);
	}
}
