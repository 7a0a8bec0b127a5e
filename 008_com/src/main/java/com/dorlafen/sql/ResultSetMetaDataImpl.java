/*
 * Answers JDBC column metadata from an array of ResultColumn objects, one per column in order.
 * Each per-column query goes through getColumn, which turns the one-based JDBC index into an array
 * index. getColumn maps a bad index, or a null array as after a closed result set, to
 * SQLExceptions. Most answers read one ResultColumn property. The JDBC type comes from JdbcTypes
 * applied to the column's size() value, and several answers are fixed for every column.
 */
package com.dorlafen.sql;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.SqlErrors;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataImpl implements ResultSetMetaData {
    private boolean caseSensitive;

    /**
     * Kept as the caller's array, not a copy; a null array makes every column query fail as
     * closed.
     */
    private ResultColumn columns[];

    private ResultColumn getColumn(int column) throws SQLException {
        try {
            // Index 1 maps to columns[0]; 0 or anything above the column count is reported with
            // the caller's index.
            return columns[column - 1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.create("Invalid column index: " + column, 217346);
        } catch (NullPointerException e) {
            throw SqlErrors.create("Failed to access a closed resultSet.", 147456);
        }
    }

    public ResultSetMetaDataImpl(boolean isCaseSensitive, ResultColumn columns[])
    {
        caseSensitive = isCaseSensitive;
        this.columns = columns;
    }

    @Override
    public int getColumnCount() throws SQLException {
        try {
            // A null array is the same closed case that getColumn reports.
            return columns.length;
        } catch (NullPointerException e) {
            throw SqlErrors.create("Failed to access a closed resultSet.", 147456);
        }
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return getColumn(column).isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Decided by the column's JDBC type: true only for types that ResultColumn.isStringType
        // accepts.
        return ResultColumn.isStringType(getColumnType(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        // Every column is reported searchable.
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return getColumn(column).size() == 1112;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return getColumn(column).getNullable();
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return SqlTypeUtil.isNumericType(getColumn(column).size());
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return getColumn(column).getDisplaySize();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return getColumn(column).toString();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return getColumn(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        // Every column reports the same fixed schema name.
        return "dbo";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        ResultColumn resultColumn = getColumn(column);
        return SqlTypeUtil.getPrecision(resultColumn.size(), resultColumn);
    }

    @Override
    public int getScale(int column) throws SQLException {
        ResultColumn resultColumn = getColumn(column);
        return SqlTypeUtil.getDisplaySize(resultColumn.size(), resultColumn);
    }

    @Override
    public String getTableName(int column) throws SQLException {
        // The table name comes from the column's table catalog, with null turned into an empty
        // string.
        String tableName = getColumn(column).getTableCatalog();
        return (tableName == null) ? "" : tableName;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        String scopeName = getColumn(column).getScopeName();
        // Null scope names likewise become empty strings.
        return (scopeName == null) ? "" : scopeName;
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return JdbcTypes.toJdbcType(getColumn(column).size());
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return getColumn(column).getSqlTypeDeclaration();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        // Hidden columns count as read-only; isWritable and isDefinitelyWritable both return the
        // opposite.
        return getColumn(column).isHidden();
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return getColumn(column).getTypeName();
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        try {
            // Succeeds only when this object is already an instance of iface; otherwise the
            // ClassCastException becomes an SQLException.
            return iface.cast(this);
        }
        catch (ClassCastException cce) {
            throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        // A null iface gives false rather than an exception.
        return (iface != null && iface.isInstance(this));
    }
}
