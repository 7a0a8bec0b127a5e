/*
 * Answers JDBC ResultSetMetaData queries from an array of ColumnInfo. getColumn maps each 1-based
 * column index to an array slot, and most answers are delegated to that column or to
 * ValueConverter and TypeMapping. A null array stands for a closed result set: getColumnCount and
 * every index lookup then throw an SQLException from ErrorFactory. Labels and names come from
 * ColumnInfo.toString, so they carry a table qualifier once buildLookup has marked the column
 * qualified.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.TypeMapping;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnMetaData implements ResultSetMetaData {
    private boolean option;
    private ColumnInfo[] columns;
    
    /**
     * JDBC indexes start at 1, so index 1 reads slot 0. Index 0, a negative index or one above the
     * array length ends as the invalid-index SQLException, and a null array ends as the
     * closed-resultSet one.
     */
    private ColumnInfo getColumn(int index) throws SQLException {
        try {
            return this.columns[index - 1];
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw ErrorFactory.create("Invalid column index: " + index, 217346);
        }
        catch (NullPointerException ex2) {
            throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
        }
    }
    
    public ColumnMetaData(final boolean option, final ColumnInfo[] columns) {
        this.option = option;
        this.columns = columns;
    }
    
    @Override
    public int getColumnCount() throws SQLException {
        try {
            return this.columns.length;
        }
        catch (NullPointerException ex) {
            throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
        }
    }
    
    @Override
    public boolean isAutoIncrement(final int n) throws SQLException {
        return this.getColumn(n).isAutoIncrement();
    }
    
    /**
     * The answer comes from the JDBC type returned by getColumnType, passed through
     * ColumnInfo.isUnknownType, not from the column's own SQL type.
     */
    @Override
    public boolean isCaseSensitive(final int n) throws SQLException {
        return ColumnInfo.isUnknownType(this.getColumnType(n));
    }
    
    /**
     * This answer ignores the column, so no index check runs, and a bad index or a closed result
     * set still returns true.
     */
    @Override
    public boolean isSearchable(final int n) throws SQLException {
        return true;
    }
    
    @Override
    public boolean isCurrency(final int n) throws SQLException {
        return this.getColumn(n).getSqlType() == 1112;
    }
    
    @Override
    public int isNullable(final int index) throws SQLException {
        return this.getColumn(index).getNullability();
    }
    
    @Override
    public boolean isSigned(final int n) throws SQLException {
        return ValueConverter.isNumericType(this.getColumn(n).getSqlType());
    }
    
    /**
     * The display size is whatever getJdbcCategory returns for the column.
     */
    @Override
    public int getColumnDisplaySize(final int index) throws SQLException {
        return this.getColumn(index).getJdbcCategory();
    }
    
    /**
     * getColumnLabel and getColumnName return the same string: the column name, with the table
     * qualifier and a dot in front when the column is qualified.
     */
    @Override
    public String getColumnLabel(final int index) throws SQLException {
        return this.getColumn(index).toString();
    }
    
    @Override
    public String getColumnName(final int index) throws SQLException {
        return this.getColumn(index).toString();
    }
    
    /**
     * A constant that skips getColumn, so it never fails, even for an invalid index.
     */
    @Override
    public String getSchemaName(final int n) throws SQLException {
        return "dbo";
    }
    
    @Override
    public int getPrecision(final int n) throws SQLException {
        final ColumnInfo column = this.getColumn(n);
        return ValueConverter.getPrecision(column.getSqlType(), column);
    }
    
    @Override
    public int getScale(final int n) throws SQLException {
        final ColumnInfo column = this.getColumn(n);
        return ValueConverter.getLengthLimit(column.getSqlType(), column);
    }
    
    /**
     * A null table name, as on tableless metadata columns, is returned as an empty string;
     * getCatalogName below does the same.
     */
    @Override
    public String getTableName(final int index) throws SQLException {
        final String tableName = this.getColumn(index).getTableName();
        return (tableName == null) ? "" : tableName;
    }
    
    @Override
    public String getCatalogName(final int index) throws SQLException {
        final String catalogName = this.getColumn(index).getCatalogName();
        return (catalogName == null) ? "" : catalogName;
    }
    
    @Override
    public int getColumnType(final int index) throws SQLException {
        return TypeMapping.toJdbcType(this.getColumn(index).getSqlType());
    }
    
    @Override
    public String getColumnTypeName(final int index) throws SQLException {
        return this.getColumn(index).getFullTypeName();
    }
    
    /**
     * Read-only follows ColumnInfo.isRequired, so columns without a table name or with a negative
     * ordinal are read-only. Both writable checks return its negation.
     */
    @Override
    public boolean isReadOnly(final int n) throws SQLException {
        return this.getColumn(n).isRequired();
    }
    
    @Override
    public boolean isWritable(final int n) throws SQLException {
        return !this.isReadOnly(n);
    }
    
    @Override
    public boolean isDefinitelyWritable(final int n) throws SQLException {
        return !this.isReadOnly(n);
    }
    
    @Override
    public String getColumnClassName(final int n) throws SQLException {
        return this.getColumn(n).getClassName();
    }
    
    /**
     * Succeeds only when this object is an instance of clazz; otherwise the ClassCastException is
     * rethrown as an SQLException.
     */
    @Override
    public Object unwrap(final Class clazz) throws SQLException {
        try {
            return clazz.cast(this);
        }
        catch (ClassCastException ex) {
            throw ErrorFactory.create("Unable to unwrap to " + clazz.toString(), 217353);
        }
    }
    
    @Override
    public boolean isWrapperFor(final Class clazz) throws SQLException {
        return clazz != null && clazz.isInstance(this);
    }
}
