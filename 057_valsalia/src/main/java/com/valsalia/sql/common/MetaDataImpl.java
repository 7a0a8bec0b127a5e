package com.valsalia.sql.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.global.SQLState;

/**
 * The ResultSetMetaData of a MemoryResultSet, answered from its columns.
 */
public class MetaDataImpl implements ResultSetMetaData
{
	private final boolean readOnly;

	private final ColumnInfo[] columns;

	public MetaDataImpl(boolean readOnly, ColumnInfo[] columns)
	{
		this.readOnly = readOnly;
		this.columns = columns;
	}

	private ColumnInfo column(int column) throws SQLException
	{
		if (column < 1 || column > columns.length)
		{
			throw SQLState.SQLException("Invalid column index: " + column, 217346);
		}
		return columns[column - 1];
	}

	public int getColumnCount() throws SQLException
	{
		return columns.length;
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		column(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		return isText(column(column).getType());
	}

	public boolean isSearchable(int column) throws SQLException
	{
		column(column);
		return true;
	}

	public boolean isCurrency(int column) throws SQLException
	{
		column(column);
		return false;
	}

	public int isNullable(int column) throws SQLException
	{
		column(column);
		return columnNullableUnknown;
	}

	public boolean isSigned(int column) throws SQLException
	{
		switch (column(column).getType())
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.DECIMAL:
			case Types.NUMERIC:
				return true;
			default:
				return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		column(column);
		return 0;
	}

	public String getColumnLabel(int column) throws SQLException
	{
		return column(column).getName();
	}

	public String getColumnName(int column) throws SQLException
	{
		return column(column).getName();
	}

	public String getSchemaName(int column) throws SQLException
	{
		column(column);
		return "";
	}

	public int getPrecision(int column) throws SQLException
	{
		column(column);
		return 0;
	}

	public int getScale(int column) throws SQLException
	{
		column(column);
		return 0;
	}

	public String getTableName(int column) throws SQLException
	{
		column(column);
		return "";
	}

	public String getCatalogName(int column) throws SQLException
	{
		column(column);
		return "";
	}

	public int getColumnType(int column) throws SQLException
	{
		return column(column).getType();
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		return column(column).getTypeName();
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		column(column);
		return readOnly;
	}

	public boolean isWritable(int column) throws SQLException
	{
		column(column);
		return !readOnly;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		column(column);
		return false;
	}

	public String getColumnClassName(int column) throws SQLException
	{
		switch (column(column).getType())
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return String.class.getName();
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.class.getName();
			case Types.TINYINT:
				return Byte.class.getName();
			case Types.SMALLINT:
				return Short.class.getName();
			case Types.INTEGER:
				return Integer.class.getName();
			case Types.BIGINT:
				return Long.class.getName();
			case Types.REAL:
				return Float.class.getName();
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.class.getName();
			case Types.DECIMAL:
			case Types.NUMERIC:
				return java.math.BigDecimal.class.getName();
			case Types.DATE:
				return java.sql.Date.class.getName();
			case Types.TIME:
				return java.sql.Time.class.getName();
			case Types.TIMESTAMP:
				return java.sql.Timestamp.class.getName();
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return byte[].class.getName();
			case Types.BLOB:
				return java.sql.Blob.class.getName();
			case Types.CLOB:
				return java.sql.Clob.class.getName();
			default:
				return Object.class.getName();
		}
	}

	private static boolean isText(int type)
	{
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
