package com.dorlafen.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.ExceptionFactory;

/**
 * The columns of a result, as JDBC reports them.
 */
public class ResultMetaData implements ResultSetMetaData {
    private final boolean readOnly;
    private final Column[] columns;

    public ResultMetaData(boolean readOnly, Column[] columns) {
        this.readOnly = readOnly;
        this.columns = columns;
    }

    private Column column(int column) throws SQLException {
        if (column < 1 || column > columns.length) {
            throw ExceptionFactory.create("Invalid column index: " + column, 139264);
        }
        return columns[column - 1];
    }

    public int getColumnCount() throws SQLException {
        return columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        switch (column(column).getSqlType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            return true;
        default:
            return false;
        }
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

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).getDisplaySize();
    }

    public String getColumnLabel(int column) throws SQLException {
        Column c = column(column);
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
        String name = column(column).getTableName();
        return name == null ? "" : name;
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
        column(column);
        return readOnly;
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        switch (column(column).getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:
            return "java.lang.Boolean";
        case Types.TINYINT:
            return "java.lang.Byte";
        case Types.SMALLINT:
            return "java.lang.Short";
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.REAL:
            return "java.lang.Float";
        case Types.FLOAT:
        case Types.DOUBLE:
            return "java.lang.Double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.DATE:
            return "java.sql.Date";
        case Types.TIME:
            return "java.sql.Time";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return "[B";
        case Types.BLOB:
            return "java.sql.Blob";
        case Types.CLOB:
            return "java.sql.Clob";
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return "java.lang.String";
        default:
            return "java.lang.Object";
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionFactory.create("Not a wrapper for " + iface.getName(), 139264);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
