/*
 * Answers JDBC column metadata questions from an array of ColumnInfo, indexed from 1. Each
 * column's internal SQL type is passed through SqlTypes and JdbcTypes helpers to get the JDBC
 * type, precision, scale and type name. Table, schema and catalog names come from the ColumnDef
 * returned by getTable, with null turned into an empty string. A null columns array is reported as
 * a closed result set by both getColumn and getColumnCount.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.JdbcTypes;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataImpl implements ResultSetMetaData {

    private ColumnInfo[] columns;

    /**
     * Converts the 1-based JDBC index to an array slot, so column 1 reads columns[0]. Index 0 or
     * count + 1 falls out of bounds and becomes an invalid-index SQLException. A
     * NullPointerException here can only come from a null array, hence the closed-resultSet error.
     */
    private ColumnInfo getColumn(int index) throws SQLException {
        try {
            return columns[index - 1];
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw ErrorFactory.create(
                "Invalid column index: " + index,
                217346);
        }catch (NullPointerException ex) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
									  147456);
		}
    }

    private ColumnDef getColumnDef(int index) throws SQLException {
        return getColumn(index).getTable();
    }

    private boolean updatable;

    public ResultSetMetaDataImpl(boolean updatable, ColumnInfo[] columns) {
        this.updatable = updatable;
        this.columns = columns;
    }

    public int getColumnCount() throws SQLException {
        try {
            return this.columns.length;
        }catch (NullPointerException ex) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
									  147456);
		}

    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return getColumn(column).isAutoIncrement();
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        // Decided from the mapped JDBC type returned by getColumnType, not from the internal type
        // that the other checks read.
        return ColumnInfo.isCaseSensitiveType(getColumnType(column));
    }

    public boolean isSearchable(int column) throws SQLException {
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        return getColumn(column).getSqlType() == 1112;
    }

    public int isNullable(int column) throws SQLException {
        return getColumn(column).getNullable();
    }

    public boolean isSigned(int column) throws SQLException {
        return SqlTypes.isNumericType(getColumn(column).getSqlType());
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return getColumn(column).getDisplaySize();
    }

    public String getColumnLabel(int column) throws SQLException {
        // Both label and name come from the column's toString, so getColumnLabel and getColumnName
        // always return the same text.
        return getColumn(column).toString();
    }

    public String getColumnName(int column) throws SQLException {
        return getColumn(column).toString();
    }

    public String getSchemaName(int column) throws SQLException {
        String ret = getColumnDef(column).getQualifier();
        return ret == null ? "" : ret;
    }

    public int getPrecision(int column) throws SQLException {
        ColumnInfo cmd = getColumn(column);
        return SqlTypes.getColumnPrecision(cmd.getSqlType(), cmd);
    }

    public int getScale(int column) throws SQLException {
        ColumnInfo cmd = getColumn(column);
        return SqlTypes.getDecimalDigits(cmd.getSqlType(), cmd);
    }

    public String getTableName(int column) throws SQLException {
        String ret = getColumnDef(column).getName();
        return ret == null ? "" : ret;
    }

    public String getCatalogName(int column) throws SQLException {
        String ret = getColumnDef(column).getCatalogName();
        return ret == null ? "" : ret;
    }

    public int getColumnType(int column) throws SQLException {
        return JdbcTypes.toJdbcType(getColumn(column).getSqlType());
    }

    public String getColumnTypeName(int column) throws SQLException {
        ColumnInfo cmd = getColumn(column);
        return SqlTypes.getSqlTypeName(cmd.getSqlType(), cmd.isAutoIncrement());
    }

    public boolean isReadOnly(int column) throws SQLException {
        // Read-only status follows isIncomplete. isWritable and isDefinitelyWritable are both its
        // negation, so those two never differ.
        return getColumn(column).isIncomplete();
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public String getColumnClassName(int column) throws SQLException {
        return getColumn(column).getJavaClassName();
    }

    /**
     * Only ever returns this object itself, cast to iface; no wrapped delegate is consulted. Any
     * type this object does not implement gives SQLFeatureNotSupportedException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new java.sql.SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
