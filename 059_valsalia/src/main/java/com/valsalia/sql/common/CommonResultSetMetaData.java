package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.global.SQLState;

/**
 * The columns of a result set as JDBC describes them, read from the result's identifiers:
 * name and label (altName), JDBC type (attrs), nullability (know), precision and display size
 * (capacity), scale, and the owner's table, schema and catalog.
 */
public class CommonResultSetMetaData implements ResultSetMetaData
{
	private final boolean readOnly;
	private final Identifier[] columns;

	public CommonResultSetMetaData(boolean readOnly,Identifier[] columns)
	{
		this.readOnly=readOnly;
		this.columns=columns;
	}

	private Identifier column(int column) throws SQLException
	{
		if(column<1||column>columns.length) throw SQLState.SQLException("Invalid column index: "+column,213249);
		return columns[column-1];
	}

	private static String text(String s) { return s==null ? "" : s; }

	public int getColumnCount() { return columns.length; }
	public boolean isAutoIncrement(int column) throws SQLException { column(column); return false; }

	public boolean isCaseSensitive(int column) throws SQLException
	{
		switch(getColumnType(column))
		{
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
			case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB: return true;
			default: return false;
		}
	}

	public boolean isSearchable(int column) throws SQLException { column(column); return true; }
	public boolean isCurrency(int column) throws SQLException { column(column); return false; }
	public int isNullable(int column) throws SQLException { return column(column).getKnow(); }

	public boolean isSigned(int column) throws SQLException
	{
		switch(getColumnType(column))
		{
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
			case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL: return true;
			default: return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException { return column(column).getCapacity(); }
	public String getColumnLabel(int column) throws SQLException { return column(column).getAltName(); }
	public String getColumnName(int column) throws SQLException { return column(column).getName(); }
	public String getSchemaName(int column) throws SQLException { return text(column(column).getOwner().getSchema()); }
	public int getPrecision(int column) throws SQLException { return column(column).getCapacity(); }
	public int getScale(int column) throws SQLException { return column(column).getScale(); }
	public String getTableName(int column) throws SQLException { return text(column(column).getOwner().getTable()); }
	public String getCatalogName(int column) throws SQLException { return text(column(column).getOwner().getCatalog()); }
	public int getColumnType(int column) throws SQLException { return column(column).getSqlType(); }

	public String getColumnTypeName(int column) throws SQLException
	{
		try { return JDBCType.valueOf(getColumnType(column)).getName(); }
		catch(IllegalArgumentException e) { return "OTHER"; }
	}

	public boolean isReadOnly(int column) throws SQLException { column(column); return readOnly; }
	public boolean isWritable(int column) throws SQLException { column(column); return !readOnly; }
	public boolean isDefinitelyWritable(int column) throws SQLException { column(column); return !readOnly; }

	public String getColumnClassName(int column) throws SQLException
	{
		switch(getColumnType(column))
		{
			case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
			case Types.TINYINT: return "java.lang.Byte";
			case Types.SMALLINT: return "java.lang.Short";
			case Types.INTEGER: return "java.lang.Integer";
			case Types.BIGINT: return "java.lang.Long";
			case Types.REAL: return "java.lang.Float";
			case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
			case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
			case Types.DATE: return "java.sql.Date";
			case Types.TIME: return "java.sql.Time";
			case Types.TIMESTAMP: return "java.sql.Timestamp";
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
			case Types.BLOB: return "java.sql.Blob";
			case Types.CLOB: return "java.sql.Clob";
			case Types.JAVA_OBJECT: case Types.OTHER: return "java.lang.Object";
			default: return "java.lang.String";
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if(iface.isInstance(this)) return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for "+iface.getName(),0);
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
