package com.valsalia.sql.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The metadata of a result's columns, read from their descriptors (ResultSetBase.getMetaData).
 */
class DescriptorMetaData implements ResultSetMetaData {
	private final ColumnDescriptor[] descriptors;

	DescriptorMetaData(ColumnDescriptor[] descriptors) {
		this.descriptors = descriptors;
	}

	private ColumnDescriptor column(int column) throws SQLException {
		if (column < 1 || column > descriptors.length)
			throw new SQLException("Column index out of range: " + column, "07009");
		return descriptors[column - 1];
	}

	@Override
	public int getColumnCount() throws SQLException {
		return descriptors.length;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		switch (column(column).getSqlType()) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.CLOB:
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		column(column);
		return true;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return column(column).getNullable();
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
		return column(column).getName();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return column(column).getName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		column(column);
		return "";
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
		String table = column(column).getTableName();
		return table == null ? "" : table;
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		column(column);
		return "";
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return column(column).getSqlType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		ColumnDescriptor descriptor = column(column);
		if (descriptor.getDeclaredTypeName() != null)
			return descriptor.getDeclaredTypeName();
		return SqlTypes.typeName(descriptor.getSqlType(), descriptor.isExtended());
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
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
