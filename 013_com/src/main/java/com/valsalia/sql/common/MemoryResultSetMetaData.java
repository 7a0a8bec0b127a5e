package com.valsalia.sql.common;

import com.dorlafen.global.SqlErrors;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a MemoryResultSet.
 */
public class MemoryResultSetMetaData implements ResultSetMetaData {
    private final Column[] columns;

    public MemoryResultSetMetaData(Column[] columns) {
        this.columns = columns;
    }

    private Column column(int i) throws SQLException {
        if (i < 1 || i > columns.length) {
            throw SqlErrors.create("Column index is from 1 to " + columns.length + ", not " + i, 139299);
        }
        return columns[i - 1];
    }

    public int getColumnCount() {
        return columns.length;
    }

    public boolean isAutoIncrement(int i) throws SQLException {
        column(i);
        return false;
    }

    public boolean isCaseSensitive(int i) throws SQLException {
        int t = column(i).sqlType;
        return t == Types.CHAR || t == Types.VARCHAR || t == Types.LONGVARCHAR;
    }

    public boolean isSearchable(int i) throws SQLException {
        column(i);
        return true;
    }

    public boolean isCurrency(int i) throws SQLException {
        column(i);
        return false;
    }

    public int isNullable(int i) throws SQLException {
        return column(i).nullable;
    }

    public boolean isSigned(int i) throws SQLException {
        switch (column(i).sqlType) {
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

    public int getColumnDisplaySize(int i) throws SQLException {
        return column(i).displaySize;
    }

    public String getColumnLabel(int i) throws SQLException {
        return column(i).name;
    }

    public String getColumnName(int i) throws SQLException {
        return column(i).name;
    }

    public String getSchemaName(int i) throws SQLException {
        column(i);
        return "";
    }

    public int getPrecision(int i) throws SQLException {
        return column(i).precision;
    }

    public int getScale(int i) throws SQLException {
        return column(i).scale;
    }

    public String getTableName(int i) throws SQLException {
        String t = column(i).tableName;
        return t == null ? "" : t;
    }

    public String getCatalogName(int i) throws SQLException {
        column(i);
        return "";
    }

    public int getColumnType(int i) throws SQLException {
        return column(i).sqlType;
    }

    public String getColumnTypeName(int i) throws SQLException {
        return Column.getTypeName(column(i).sqlType);
    }

    public boolean isReadOnly(int i) throws SQLException {
        column(i);
        return true;
    }

    public boolean isWritable(int i) throws SQLException {
        column(i);
        return false;
    }

    public boolean isDefinitelyWritable(int i) throws SQLException {
        column(i);
        return false;
    }

    public String getColumnClassName(int i) throws SQLException {
        Column c = column(i);
        return c.className != null ? c.className : Column.getClassName(c.sqlType);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Not a wrapper of " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
