package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.FieldBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a TableResultSet: their names and SQL types.
 */
public class TableResultSetMetaData implements ResultSetMetaData {
    private final String[] names;
    private final int[] types;

    public TableResultSetMetaData(String[] names, int[] types) {
        this.names = names;
        this.types = types;
    }

    private int check(int column) throws SQLException {
        if (column < 1 || column > names.length) {
            throw SQLState.SQLException("No column " + column + "; the result set has " + names.length + ".", 0x7009);
        }
        return column - 1;
    }

    @Override
    public int getColumnCount() {
        return names.length;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        check(column);
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return types[check(column)] == Types.VARCHAR;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        check(column);
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return types[check(column)] == 1112;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        check(column);
        return columnNullableUnknown;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        switch (types[check(column)]) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case 1112:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return getPrecision(column);
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return names[check(column)];
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return names[check(column)];
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        check(column);
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        switch (types[check(column)]) {
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TIMESTAMP:
                return 19;
            default:
                return 255;
        }
    }

    @Override
    public int getScale(int column) throws SQLException {
        check(column);
        return 0;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        check(column);
        return "";
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        check(column);
        return "";
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return types[check(column)];
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        int t = types[check(column)];
        return t == Types.BIGINT ? "BIGINT" : t == Types.BOOLEAN ? "BOOLEAN" : FieldBase.typeName(t);
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        check(column);
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        check(column);
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        check(column);
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        switch (types[check(column)]) {
            case Types.SMALLINT:
                return Short.class.getName();
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.VARBINARY:
                return byte[].class.getName();
            default:
                return String.class.getName();
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x22023);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
