package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a result set as ResultSetMetaData: each answer comes from the Column at that
 * 1-based index; every column is read-only when the result set is not updatable.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
    private final boolean readOnly;
    private final Column[] columns;

    public ResultSetMetaDataImpl(boolean readOnly, Column[] columns) {
        this.readOnly = readOnly;
        this.columns = columns;
    }

    private Column column(int column) throws SQLException {
        if (columns == null || column < 1 || column > columns.length) {
            throw SQLState.SQLException("Invalid column index: " + column, 217346);
        }
        return columns[column - 1];
    }

    public int getColumnCount() throws SQLException {
        return columns == null ? 0 : columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        column(column);
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return FieldDescriptor.isCustomType(column(column).getSqlType());
    }

    public boolean isSearchable(int column) throws SQLException {
        return column(column).getFieldIndex() >= 0;
    }

    public boolean isCurrency(int column) throws SQLException {
        return column(column).getSqlType() == 1112;
    }

    public int isNullable(int column) throws SQLException {
        return column(column).getFetchDirection();
    }

    public boolean isSigned(int column) throws SQLException {
        return column(column).isSigned();
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).getJavaType();
    }

    public String getColumnLabel(int column) throws SQLException {
        return column(column).getLabel();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    public String getSchemaName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return column(column).getLength();
    }

    public int getScale(int column) throws SQLException {
        return column(column).getScale();
    }

    public String getTableName(int column) throws SQLException {
        Object table = column(column).table;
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
        return column(column).getTypeName();
    }

    public boolean isReadOnly(int column) throws SQLException {
        return readOnly || column(column).isReadOnly();
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return !isReadOnly(column) && column(column).isWritable();
    }

    public String getColumnClassName(int column) throws SQLException {
        switch (column(column).getSqlType()) {
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN: return "java.lang.Boolean";
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT: return "java.lang.Short";
            case java.sql.Types.INTEGER: return "java.lang.Integer";
            case java.sql.Types.BIGINT: return "java.lang.Long";
            case java.sql.Types.REAL: return "java.lang.Float";
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE: return "java.lang.Double";
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112: return "java.math.BigDecimal";
            case java.sql.Types.DATE: return "java.sql.Date";
            case java.sql.Types.TIME: return "java.sql.Time";
            case java.sql.Types.TIMESTAMP: return "java.sql.Timestamp";
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY: return "[B";
            case java.sql.Types.BLOB: return "java.sql.Blob";
            case java.sql.Types.CLOB: return "java.sql.Clob";
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR: return "java.lang.String";
            default: return "java.lang.Object";
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
