/*
 * Serves JDBC column metadata for a result set by reading from an array of SqlColumn objects given
 * at construction. Each per-column method goes through getColumn, which turns the one-based JDBC
 * index into an array slot and reports both a bad index and a missing array as SQLException. The
 * answer then comes from the column, StreamConverter or TypeMapper. A few answers are fixed for
 * every column, and the writability methods are derived from isReadOnly.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.TypeMapper;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataImpl implements ResultSetMetaData {
    /**
     * Stored by the constructor but not read by any method here.
     */
    private boolean updatable;
    private SqlColumn[] columns;

    /**
     * Subtracts one from the JDBC index, so colIdx 1 reads columns[0]. A colIdx of 0, or one past
     * the length, raises ArrayIndexOutOfBoundsException and is reported as an invalid index, while
     * a null array is reported as a closed result set.
     */
    private SqlColumn getColumn(int colIdx) throws SQLException {
        try {
            return columns[colIdx - 1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw ErrorUtil.create("Invalid column index: " + colIdx,
                    217346);
        } catch (NullPointerException e) {
            throw ErrorUtil.create(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    /**
     * Keeps the array reference as given; passing null makes every per-column call and
     * getColumnCount fail with the closed-result-set error.
     */
    public ResultSetMetaDataImpl(boolean updatable, SqlColumn[] columns) {
        this.updatable = updatable;
        this.columns = columns;
    }

    /* ResultSetMetaData interface */
    /**
     * Returns the number of columns in this ResultSet object.
     *
     * @return the number of columns
     * @throws SQLException if the result set has been closed
     */
    public int getColumnCount() throws SQLException {
        try {
            return columns.length;
        } catch (NullPointerException e) {
            throw ErrorUtil.create(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    public boolean isAutoIncrement(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);

        return column.isAutoIncrement();
    }

    public boolean isCaseSensitive(int colIdx) throws SQLException {

        // Uses the mapped JDBC type from getColumnType rather than the raw column type, so the
        // check sees the TypeMapper result.
        int type = getColumnType(colIdx);

        return SqlColumn.isCaseSensitiveType(type);
    }

    public boolean isSearchable(int colIdx) throws SQLException {
        return true;
    }

    public boolean isCurrency(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        // Compares the raw, unmapped column type code, unlike isCaseSensitive.
        return column.getType() == 1112;
    }

    public int isNullable(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.getNullable();
    }

    public boolean isSigned(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return StreamConverter.isSignedType(column.getType());
    }

    public int getColumnDisplaySize(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.getDisplaySize();
    }

    public String getColumnLabel(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.toString();
    }


    public String getColumnName(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.getLabel();
    }

    public String getSchemaName(int colIdx) throws SQLException {
        return "dbo";
    }

    public int getPrecision(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return StreamConverter.precision(column.getType(), column);
    }

    public int getScale(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return StreamConverter.scale(column.getType(), column);
    }

    public String getTableName(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        String s = column.getSchemaName();
        // A null name is returned as an empty string instead of null.
        return s == null ? "" : s;
    }

    public String getCatalogName(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        String s = column.getLabelName();
        // As with the table name, null becomes an empty string.
        return s == null ? "" : s;
    }

    public int getColumnType(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        // Converts the column's own type code through TypeMapper, so callers get the mapped value
        // rather than the stored one.
        return TypeMapper.toSqlType(column.getType());
    }

    public String getColumnTypeName(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.getSqlTypeName();
    }

    public boolean isReadOnly(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.isReadOnly();
    }

    public boolean isWritable(int colIdx) throws SQLException {
        // Both writability checks are the negation of isReadOnly, so they validate colIdx in the
        // same way and throw the same errors.
        return !isReadOnly(colIdx);
    }

    public boolean isDefinitelyWritable(int colIdx) throws SQLException {
        return !isReadOnly(colIdx);
    }

    public String getColumnClassName(int colIdx) throws SQLException {
        SqlColumn column = getColumn(colIdx);
        return column.getTypeName();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A null iface throws NullPointerException here rather than SQLException; any class this
        // object is not an instance of leads to the error below.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw com.dorlafen.global.ErrorUtil.create(getClass().getName() + " isn't a " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
