package com.valsalia.sql;

/**
 * A buffer of rows with a current row: one value per row, read and written by row index.
 *
 * @see AbstractRowBuffer
 */
public interface ColumnSet {

	public int getCurrentRow();

	public void setCurrentRow(int row);

	public Object getCurrentRawValue();

	public long getCurrentLong();

	public byte[] getCurrentBytes();

	public Object getValue(int row);

	public void setValue(int row, Object value);

	public void setLongValue(int row, long value);

	public void setFieldValue(int row, FieldValue value);

	public void copyCurrentFrom(ColumnSet source);

	/** The number of rows held. */
	public int getRowCount();

	public void setRowCount(int count);

	public void incrementRowCount();

	/** The number of rows the buffer has room for. */
	public int getCapacity();

	public int getColumnCount();
}
