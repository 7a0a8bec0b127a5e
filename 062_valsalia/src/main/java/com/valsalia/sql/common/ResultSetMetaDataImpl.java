package com.valsalia.sql.common;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The metadata of a result set, read from the descriptors of its columns. A result that can't
 * be updated reports every column read-only. Written from AbstractResultSet.getMetaData.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {

    private final boolean readOnly;

    private final ColumnDescriptor[] columns;

    public ResultSetMetaDataImpl(boolean readOnly, ColumnDescriptor[] columns) {
        this.readOnly = readOnly;
        this.columns = columns;
    }

    private ColumnDescriptor column(int column) throws SQLException {
        if (column < 1 || column > columns.length)
            throw new SQLException("Invalid column index: " + column);
        return columns[column - 1];
    }

    public int getColumnCount() throws SQLException {
        return columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return column(column).isAutoIncrement();
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return ColumnMeta.isStringType(column(column).getType());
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
        return column(column).getNullable();
    }

    public boolean isSigned(int column) throws SQLException {
        return column(column).isSigned();
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).getDisplaySize();
    }

    public String getColumnLabel(int column) throws SQLException {
        ColumnDescriptor c = column(column);
        return c.getLabel() != null ? c.getLabel() : c.getName();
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
        String table = column(column).getTypeInfo();
        return table == null ? "" : table;
    }

    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        return column(column).getType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        return column(column).getTypeName();
    }

    public boolean isReadOnly(int column) throws SQLException {
        return readOnly || column(column).isReadOnly();
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        String className = column(column).getClassName();
        return className != null ? className : ValueConverter.classNameOf(column(column).getType());
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
