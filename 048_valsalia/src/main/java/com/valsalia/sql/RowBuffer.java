package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Record buffer of a table row, with a second buffer that holds a saved copy.
 */

public class RowBuffer implements ColumnAccessor
{
	private transient Table table;
	/** Current record buffer */
	public transient byte[] buffer;
	/**
	 * Same length as buffer, so the two can be copied into each other or swapped.
	 */
	protected transient byte[] backup;
	/**
	 * Not set by the constructor. It stays 0 until assigned, and until then readValue returns
	 * null.
	 */
	public transient int length;

	/**
	 * Every read goes through here, so a closed table raises 393216 instead of returning values
	 * from the buffer.
	 */
	private Table checkTable() throws SQLException
	{
		if (this.table.isClosed())
			throw SQLState.SQLException("Failed to access table "
					+ this.table.getName()
					+ " for it has been closed."
					, 393216);
		return this.table;
	}

	/** Save current buffer contents for comparison. */
	public void saveSnapshot()
	{
		System.arraycopy(buffer, 0, backup, 0, buffer.length);
	}

	/** Swap the current buffer with the saved one. */
	public void swapBuffers()
	{
		// The arrays are exchanged, not copied, so a caller holding the old buffer array now holds
		// the backup.
		byte[] t = this.backup;
		this.backup = this.buffer;
		this.buffer = t;
	}

	public int size()
	{
		return this.length;
	}

	public RowBuffer(Table table, int recordLength)
	{
		this.table = table;
		this.buffer = new byte[recordLength];
		this.backup = new byte[recordLength];
	}

	public boolean wasNull() throws SQLException
	{
		return checkTable().isNull(this.buffer);
	}

	public boolean isAtEnd() throws SQLException
	{
		return checkTable().seek(size(), -1);
	}

	public int getSize(boolean returnDefault) throws SQLException
	{
		// The argument is ignored; the table is always asked with true.
		return checkTable().getSize(true);
	}

        /**
         * get the value of a field
         * @param colValue the column to read
         * @param posInClause the pos in Select Clause
         * @return the value of field, or null if the buffer size is not positive
         * @throws SQLException
         */
	public Object readValue(ColumnInfo colValue, int posInClause) throws SQLException
	{
		return this.size() <= 0 ? null : checkTable().readValue(this.buffer, 0,
                                        colValue, posInClause);
	}
}
