package com.valsalia.sql.common;

import com.valsalia.global.ConversionErrors;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The description of a result's columns (MemoryResultSet's, and a prepared query's as
 * PreparedStatementImpl.getMetaData gives it): each column's name, label, JDBC type, size,
 * precision, scale and nullability as its ColumnInfo holds them, and the table the result reads
 * when its source is a table name. Written from those callers.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
	private final Object source;
	private final ColumnInfo[] columns;

	public ResultSetMetaDataImpl(Object source, ColumnInfo[] columns) {
		this.source = source;
		this.columns = columns;
	}

	private ColumnInfo column(int column) throws SQLException {
		if (column < 1 || column > columns.length)
			throw ConversionErrors.createException("Column index out of range: " + column, 139264);
		return columns[column - 1];
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		int type = column(column).getSqlType();
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		column(column);
		return true;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return column(column).getNullability();
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		switch (column(column).getSqlType()) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).getDisplaySize();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return column(column).getLabel();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return column(column).getName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		column(column);
		return source instanceof TableName && ((TableName) source).getSchemaName() != null
				? ((TableName) source).getSchemaName() : "";
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return column(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return column(column).getScale();
	}

	@Override
	public String getTableName(int column) throws SQLException {
		column(column);
		return source instanceof TableName ? ((TableName) source).getTableName() : "";
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		column(column);
		return source instanceof TableName && ((TableName) source).getCatalogName() != null
				? ((TableName) source).getCatalogName() : "";
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return column(column).getSqlType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		ColumnInfo info = column(column);
		return info.getTypeName() != null ? info.getTypeName() : TypeUtil.typeName(info.getSqlType());
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		column(column);
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		switch (column(column).getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class.getName();
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.REAL:
			return Float.class.getName();
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class.getName();
		case Types.NUMERIC:
		case Types.DECIMAL:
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
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return String.class.getName();
		default:
			return Object.class.getName();
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ConversionErrors.createException("Not a wrapper for " + iface.getName(), 139264);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
