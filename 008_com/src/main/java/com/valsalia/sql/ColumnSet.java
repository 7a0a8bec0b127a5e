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
	/** The current row's key. */
	public Object getCurrentValue();

	public long getCurrentLong();

	public byte[] getCurrentBytes();

	public Object getValue(int row);

	public void setValue(int row, Object value);

	public void setLongValue(int row, long value);

	/** A row's key as a row id, as setLongValue sets it. */
	public long getLongValue(int row);
	/** Sets a row's data. */
	public void setRawValue(int row, Object value);

	public void setFieldValue(int row, FieldValue value);

	/** A row's key and data, as setFieldValue sets them. */
	public FieldValue rowAt(int row);

	public void copyCurrentFrom(ColumnSet source);

	/** The number of rows held. */
	public int getRowCount();

	public void setRowCount(int count);

	public void incrementRowCount();

	/** The number of rows the buffer has room for. */
	public int getCapacity();

	public int getColumnCount();

	/** Whether the value of a row's column has been read into the buffer. */
	public boolean isCellSet(int row, int column);
	/** The value of a row's column read into the buffer. */
	public Object getCell(int row, int column);
	/** Keeps the value of a row's column read, and marks it read. */
	public void setCell(int row, int column, Object value);
	/** Clears the cell flags of count rows from the first, as a page is read into them again. */
	public void resetRows(int first, int count);

	/** Empties the buffer for reuse: no rows, warnings or listeners. */
	public void clear();

	public java.sql.SQLWarning getWarnings();

	public void clearWarnings();
}
