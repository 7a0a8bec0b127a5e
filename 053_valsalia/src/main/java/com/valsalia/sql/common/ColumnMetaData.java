/*
 * Answers JDBC metadata questions by turning each 1-based column number into an entry of the
 * Column array given to the constructor, then reading that Column, its ColumnName, or the SqlTypes
 * helpers. Per-column lookups go through getColumn, which turns an out-of-range number into an
 * SQLException instead of an array error. Catalog, schema and table names come from the column's
 * ColumnName, and a null name is returned as an empty string. The array is kept as passed in, not
 * copied, so later changes to its elements by the caller show through here.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Constants;
import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData over an array of column descriptions.
 */
public class ColumnMetaData
		implements ResultSetMetaData
{

	/////////////////////////////////////////////
	//
	// INSTANCE VARIABLES
	//
	/////////////////////////////////////////////
	
	private boolean flag;

	/**
	 * Column descriptions, indexed from 0.
	 **/
	private Column[] columns;

	/////////////////////////////////////////////
	//
	// INTERNAL METHODS
	//
	/////////////////////////////////////////////
	
	/**
	 * Private helper method
	 *
	 * @param columnIndex 1-based  column number
	 */
	private Column getColumn(int columnIndex)
			throws SQLException
	{
		try
		{
			// JDBC numbers columns from 1, so index 1 reads columns[0]; an index of 0 or of
			// length+1 raises the array exception caught below.
			return this.columns[columnIndex - 1];	// 0-based
		}
		catch (ArrayIndexOutOfBoundsException se)
		{
			// The message carries the 1-based number the caller passed, not the array slot.
			throw SQLState.SQLException("Invalid column index: " + columnIndex, 
					217346);
		}
	}

	/**
	 * Private helper method
	 *
	 * @param columnIndex 1-based column number
	 */
	private ColumnName getColumnMeta(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).getColumnName();
	}
	
	/////////////////////////////////////////////
	//
	// CONSTRUCTORS
	//
	/////////////////////////////////////////////
	
	public ColumnMetaData(boolean rsu, Column[] col)
	{
		this.flag = rsu;
		this.columns = col;
	}

	/////////////////////////////////////////////
	//
	// jdbc 1.2
	//
	/////////////////////////////////////////////
	
	/**
	 * Indicates the designated column's normal maximum width in characters.
	 *
	 * @param columnIndex The column number
	 * @return the normal maximum number of characters allowed as the width of the designated column 
	 * @exception SQLException Thrown on error
	 */
	@Override
	public int getColumnDisplaySize(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).getDisplaySize();
	}

	@Override
	public int getColumnCount()
			throws SQLException
	{
		// Valid column numbers run from 1 up to this value.
		return columns.length;
	}

	@Override
	public boolean isAutoIncrement(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int columnIndex)
			throws SQLException
	{
		// Decides case sensitivity from the JDBC code that getColumnType converts, not from the
		// raw type code stored in the Column.
		return Column.isCaseSensitiveType(getColumnType(columnIndex));
	}

	/**
	 * All columns can be used in a where clause.
	 * 
	 * @param columnIndex Column #
	 */
	@Override
	public boolean isSearchable(int columnIndex)
			throws SQLException
	{
		return true;
	}

	@Override
	public boolean isCurrency(int columnIndex)
			throws SQLException
	{
		Column c = getColumn(columnIndex);
		// Compares the raw type code stored in the Column, not the converted code that
		// getColumnType returns.
		return (c.getSqlType() == 1112);
	}

	@Override
	public int isNullable(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).isNullable();
	}

	@Override
	public boolean isSigned(int columnIndex)
			throws SQLException
	{
		return SqlTypes.isSigned(getColumn(columnIndex).getSqlType());
	}

	@Override
	public String getColumnLabel(int columnIndex)
			throws SQLException
	{
		// Label and name both come from Column.toString, so this method and getColumnName return
		// the same text.
		return getColumn(columnIndex).toString();
	}

	@Override
	public String getColumnName(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).toString();
	}

	@Override
	public String getSchemaName(int columnIndex)
			throws SQLException
	{
		String s = getColumnMeta(columnIndex).getSchemaName();
		// A null schema comes back as an empty string; the table and catalog getters below use the
		// same null-to-empty rule.
		return (s==null) ? "" : s;
	}

	@Override
	public int getPrecision(int columnIndex)
			throws SQLException
	{
		Column c = getColumn(columnIndex);
		// SqlTypes works out precision from the raw type code together with the column itself;
		// getScale follows the same pattern.
		return SqlTypes.getPrecision(c.getSqlType(), c);
	}

	@Override
	public int getScale(int columnIndex)
			throws SQLException
	{
		Column c = getColumn(columnIndex);
		return SqlTypes.getScale(c.getSqlType(), c);
	}

	@Override
	public String getTableName(int columnIndex)
			throws SQLException
	{
		String s = getColumnMeta(columnIndex).getTableName();
		return (s==null) ? "" : s;
	}

	@Override
	public String getCatalogName(int columnIndex)
			throws SQLException
	{
		String s = getColumnMeta(columnIndex).getCatalogName();
		return (s==null) ? "" : s;
	}

	@Override
	public int getColumnType(int columnIndex)
			throws SQLException
	{
		// Converts the stored type code with Constants.toJdbcType before returning it.
		return Constants.toJdbcType(getColumn(columnIndex).getSqlType());
	}

	@Override
	public String getColumnTypeName(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).getSqlTypeName();
	}

	@Override
	public boolean isReadOnly(int columnIndex)
			throws SQLException
	{
		return getColumn(columnIndex).isReadOnly();
	}

	@Override
	public boolean isWritable(int columnIndex)
			throws SQLException
	{
		// Writability is simply the opposite of isReadOnly, and isDefinitelyWritable gives exactly
		// the same answer.
		return (this.isReadOnly(columnIndex) == false);
	}

	@Override
	public boolean isDefinitelyWritable(int columnIndex)
			throws SQLException
	{
		return (this.isReadOnly(columnIndex) == false);
	}

	@Override
	public String getColumnClassName(int columnIndex)
			throws SQLException
	{
		Column c = getColumn(columnIndex);
		return c.getColumnClassName();
	}

	/////////////////////////////////////////////
	//
	// jdbc 4.0
	//
	/////////////////////////////////////////////
	@Override
	public Object unwrap(Class iface)
			throws SQLException
	{
		try
		{
			// Succeeds only if this object is an instance of iface; otherwise the
			// ClassCastException is rethrown as an SQLException.
			return iface.cast(this);
		}
		catch (ClassCastException cce)
		{
			throw SQLState.SQLException("Unable to unwrap to " + iface.toString(),
					217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class iface)
			throws SQLException
	{
		// A null iface returns false here instead of throwing.
		return (iface != null && iface.isInstance(this));
	}
}
