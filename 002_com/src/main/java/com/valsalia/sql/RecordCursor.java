/*
 * Row store keeping all rows in one byte array at a stride of rowLength, with a size per row.
 * setRow copies bytes in and records their length; copyFrom turns this into a one-row copy of
 * another cursor's first row, nulls and values, then informs the listener and listeners.
 */
package com.valsalia.sql;

public abstract class RecordCursor extends Handle {
	public byte[] data = null;

	public int rowLength;

	public int[] rowSizes = null;

	public transient Sink listener = null;

	public RecordCursor(int totalRows, int columnCount, int rowLength) {
		super(totalRows, columnCount);
		this.rowLength = rowLength;
		// Row r starts at byte r * rowLength; e.g. with rowLength 16, row 3 starts at byte 48.
		data = new byte[totalRows * rowLength];
		rowSizes = new int[totalRows];
		for (int i = 0; i < totalRows; i++)
			rowSizes[i] = rowLength;
	}

	protected void setRow(int row, byte[] values) {
		System.arraycopy(values, 0, data, row * rowLength, values.length);
		rowSizes[row] = values.length;
		if (listener != null) {
			listener.reset();
		}
		clearRows(row, 1);
	}

	protected abstract int getRowSize(int row);

	protected abstract void setRowSize(int row, int size);

	protected void copyFrom(RecordCursor other) {
		int i;
		currentRow = 0;
		rowCount = 1;
		setRowSize(0, other.getRowSize(0));
		System.arraycopy(other.data, 0, data, 0, rowLength);
		if (listener != null)
			listener.accept(other.listener);
		System.arraycopy(other.nullFlags[0], 0, nullFlags[0], 0,
				nullFlags[0].length);
		System.arraycopy(other.values[0], 0, values[0], 0, values[0].length);
		if (listeners != null)
			for (i = 0; i < listeners.length; i++) {
				listeners[i].clearLoaded(currentRow);
			}
	}
}
