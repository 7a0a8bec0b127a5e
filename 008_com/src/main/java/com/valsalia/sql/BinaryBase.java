/*
 * Abstract row source tied to one AbstractTable. Every table access goes through openTable, which
 * throws an SQLException with code 393216 when no table is set or the table has been closed.
 * Subclasses supply getKey and setValue. rowKey is the key of the row that hasNextRow and
 * fetchValue read from the table.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

public abstract class BinaryBase implements RowSource, com.dorlafen.global.Tagged
{

	private transient AbstractTable table;
	protected transient Object rowKey;

	/**
	 * Checks for a missing table before checking whether it is closed, because isClosed cannot be
	 * called on null.
	 */
	private AbstractTable openTable() throws SQLException
	{
		if (table == null)
		{
			throw SqlErrors.create("Inner error for temporary row", 393216);
		}

		if (table.isClosed())
		{
			throw SqlErrors.create("Failed to access table " + table.getName()
									 + " for it has been closed.", 393216);
		}

		return table;
	}

	protected BinaryBase(AbstractTable table)
	{
		this.table = table;
	}

	@Override
	public String getName()
	{
		// Catches the SQLException and returns a fixed text instead, so a name can still be asked
		// for after the table is closed.
		try
		{
			return openTable().getName();
		}
		catch (SQLException e)
		{
			return "a closed table";
		}
	}

	abstract public Object getKey();

	public long getKeyLong()
	{
		return ByteConverter.toLong(getKey());
	}

	@Override
	public long nextRowId() throws SQLException
	{
		// The current key is turned into a row id by the open table, not by this object.
		return openTable().keyToRowId(getKey());
	}

	abstract public void setValue(long rowIndex, Object args) throws SQLException;

	/**
	 * The key is turned into a long row index with ByteConverter.toLong before it is stored.
	 */
	public void setByKey(Object keyValue, Object propertyValue) throws SQLException
	{
		setValue(ByteConverter.toLong(keyValue), propertyValue);
	}

	@Override
	public boolean hasNextRow() throws SQLException
	{
		// Returns the table's isNullValue result for rowKey, so the answer changes when a subclass
		// assigns rowKey.
		return openTable().isNullValue(rowKey);
	}

	@Override
	public Object fetchValue(SourceColumn expression, int colIndex, String encoding) throws SQLException
	{
		return openTable().readColumn(rowKey, expression, colIndex, encoding);
	}

}
