package com.valsalia.sql.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** The ResultSetMetaData of a ListResultSet: its column descriptors, read only. */
class ListMetaData implements ResultSetMetaData {

    private final ColumnDescriptor[] columns;

    ListMetaData(ColumnDescriptor[] columns) {
        this.columns = columns;
    }

    private ColumnDescriptor column(int column) throws SQLException {
        if (column < 1 || column > columns.length) {
            throw new SQLException("Invalid column index: " + column);
        }
        return columns[column - 1];
    }

    public int getColumnCount() throws SQLException {
        return columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        column(column);
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        int type = column(column).getSqlType();
        return type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR;
    }

    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        column(column);
        return false;
    }

    public int isNullable(int column) throws SQLException {
        return column(column).getNullability();
    }

    public boolean isSigned(int column) throws SQLException {
        switch (column(column).getSqlType()) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).getPrecision();
    }

    public String getColumnLabel(int column) throws SQLException {
        return column(column).getName();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    public String getSchemaName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return column(column).getPrecision();
    }

    public int getScale(int column) throws SQLException {
        return column(column).getScale();
    }

    public String getTableName(int column) throws SQLException {
        Object table = column(column).getTable();
        return table == null ? "" : table.toString();
    }

    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        return column(column).getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            return java.sql.JDBCType.valueOf(column(column).getSqlType()).getName();
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        switch (column(column).getSqlType()) {
            case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: return String.class.getName();
            case Types.INTEGER: return Integer.class.getName();
            case Types.SMALLINT: return Short.class.getName();
            case Types.BIGINT: return Long.class.getName();
            case Types.DOUBLE: case Types.FLOAT: return Double.class.getName();
            case Types.BIT: case Types.BOOLEAN: return Boolean.class.getName();
            case Types.DECIMAL: case Types.NUMERIC: return java.math.BigDecimal.class.getName();
            case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
            case Types.DATE: return java.sql.Date.class.getName();
            default: return Object.class.getName();
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
