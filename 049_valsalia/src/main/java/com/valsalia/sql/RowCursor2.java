/*
 * Presents one row at a time to Database callers: setRow stores a row index and its values, and
 * getValue reads a column from them by the column's index.
 */
package com.valsalia.sql;

public class RowCursor2
implements com.valsalia.sql.Database
{
	private transient com.valsalia.sql.AbstractQuery statement;

	private com.valsalia.sql.AbstractQuery getStatement
	(
	) 
	throws java.sql.SQLException
	{
		return statement;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowIndex
	(
	)
	{
		return rowIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount
	(
	)
	{
		return rowIndex;
	}

	public transient int rowIndex;
	private transient Object[] rowValues;

	public RowCursor2
	(
		com.valsalia.sql.AbstractQuery statement
	)
	{
		this.statement = statement;
	}

	/**
	 * @param rowIndex
	 * @param rowValues
	 */
	public void setRow
	(
		int rowIndex,
		Object[] rowValues
	)
	{
		this.rowIndex = rowIndex;
		this.rowValues = rowValues;
	}

	/**
	 * 当前记录为空返回true。<br>
	 * @throws java.sql.SQLException
	 */
	public boolean isNullRow
	(
	)
	throws java.sql.SQLException
	{
		// Only a missing values array counts as a null row; an array full of nulls does not.
		return rowValues == null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValue
	(
		com.valsalia.sql.BaseRecord column,
		int row,
		java.lang.String dbUri
	)
	throws java.sql.SQLException
	{
		Object value = null;	
		if( rowValues != null )
		{
			// Gives null when no row is set or the index lies past the row; for example index 3 on
			// a three-value row returns null.
			if( rowValues.length > column.getIndex() )
			{
				value = rowValues[ column.getIndex() ];
			}
		}
		return value;
	}
}
