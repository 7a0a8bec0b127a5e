/*
 * Forwards every ResultSetMetaData call to a wrapped metadata object. Each call except unwrap and
 * isWrapperFor catches an SQLException, reports it to the owning ConnectionWrapper through
 * handleError, and then rethrows the same exception. The caller therefore sees the driver's error
 * unchanged, while the connection learns of it first.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataWrapper implements ResultSetMetaData {
    /**
     * Every call is forwarded to this object; the wrapper keeps no metadata of its own.
     */
    private ResultSetMetaData metaData;
    /**
     * Receives every error report. A null here turns the first failure into a NullPointerException
     * from handleError.
     */
    private ConnectionWrapper connection;

    public ResultSetMetaDataWrapper(ResultSetMetaData metaData, ConnectionWrapper connection) {
        this.metaData = metaData;
        this.connection = connection;
    }

    /**
     * Reports an error of the wrapped metadata to the owning connection.
     * @param error the exception that occurred
     */
    protected void handleError(SQLException error) {
        // This runs before the rethrow, so the connection hears of the error even when the caller
        // later swallows it.
        connection.handleError(error);
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        try {
            // Column numbers are 1-based as in JDBC and are passed through unchanged.
            return metaData.isReadOnly(column);
        }
        catch (SQLException se) {
            handleError(se);
            // The original exception is rethrown rather than wrapped, so its SQL state and vendor
            // code are kept.
            throw se;
        }

    }

    @Override
    public int getColumnCount() throws SQLException {
        try {
            // The column count is also reported on failure, even though it takes no column
            // argument.
            return metaData.getColumnCount();
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        try {
            return metaData.isAutoIncrement(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            return metaData.isCaseSensitive(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        try {
            return metaData.isSearchable(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        try {
            return metaData.isCurrency(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public int isNullable(int column) throws SQLException {
        try {
            // Returns the driver's value, one of columnNoNulls, columnNullable or
            // columnNullableUnknown.
            return metaData.isNullable(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        try {
            return metaData.isSigned(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            // Returns the normal maximum width of the column in characters, as given by the
            // driver.
            return metaData.getColumnDisplaySize(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        try {
            // The label is the display title, for example an AS alias, while getColumnName gives
            // the underlying column name.
            return metaData.getColumnLabel(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getColumnName(int column) throws SQLException {
        try {
            // Can differ from the label when the query renames the column.
            return metaData.getColumnName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        try {
            return metaData.getSchemaName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public int getPrecision(int column) throws SQLException {
        try {
            // For numeric columns this is the number of digits; its meaning for other types is up
            // to the driver.
            return metaData.getPrecision(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public int getScale(int column) throws SQLException {
        try {
            // Digits to the right of the decimal point, as reported by the driver.
            return metaData.getScale(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getTableName(int column) throws SQLException {
        try {
            return metaData.getTableName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        try {
            return metaData.getCatalogName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public int getColumnType(int column) throws SQLException {
        try {
            // Returns a java.sql.Types code, as used by ColumnInfo building elsewhere in this
            // package.
            return metaData.getColumnType(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        try {
            return metaData.getColumnTypeName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        try {
            return metaData.isWritable(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        try {
            // Unlike isWritable, a true result here means a write will succeed, per JDBC.
            return metaData.isDefinitelyWritable(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        try {
            // Gives the fully qualified Java class that getObject returns for the column.
            return metaData.getColumnClassName(column);
        }
        catch (SQLException se) {
            handleError(se);
            throw se;
        }

    }
    @Override
    public Object  unwrap(Class iface)  throws SQLException {
        // Exceptions from unwrap reach the caller without being reported to the connection.
        return metaData.unwrap(iface);
    }

    @Override
    public boolean  isWrapperFor(Class iface) throws SQLException{
        // Answers only about the wrapped object, not about this wrapper.
        return metaData.isWrapperFor(iface);
    }
}
