package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Delegates every ResultSet call to the wrapped result set; errors go to the owning
 * WrappedConnection first, and getStatement gives the wrapping statement.
 */
public class ResultSetWrapper implements ResultSet
{

    private ResultSet resultSet;
    private WrappedConnection connection;
    private Statement statement;

    public ResultSetWrapper(ResultSet resultSet, WrappedConnection connection, Statement statement)
    {
        this.resultSet = resultSet;
        this.connection = connection;
        this.statement = statement;
    }

    protected void handleError(SQLException e)
    {
        connection.handleError(e);
    }

    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {
        try {
            resultSet.updateBytes(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws java.sql.SQLException {
        try {
            resultSet.updateBytes(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getBoolean(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getBoolean(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getByte(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getByte(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getShort(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getShort(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getInt(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getInt(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getLong(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getLong(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getFloat(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getFloat(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getDouble(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getDouble(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getBytes(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getBytes(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean next() throws java.sql.SQLException {
        try {
            return resultSet.next();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean last() throws java.sql.SQLException {
        try {
            return resultSet.last();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean first() throws java.sql.SQLException {
        try {
            return resultSet.first();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void close() throws java.sql.SQLException {
        try {
            resultSet.close();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getType() throws java.sql.SQLException {
        try {
            return resultSet.getType();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnLabel, map);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnLabel, type);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnIndex, map);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException {
        try {
            return resultSet.getObject(columnIndex, type);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getRef(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getRef(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean previous() throws java.sql.SQLException {
        try {
            return resultSet.previous();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getArray(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getArray(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean absolute(int row) throws java.sql.SQLException {
        try {
            return resultSet.absolute(row);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(columnLabel, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(columnIndex, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getString(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getString(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(columnIndex, scale);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(columnLabel, scale);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getTime(columnLabel, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getTime(columnIndex, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getTime(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getTime(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException {
        try {
            resultSet.updateTime(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(String columnLabel, java.sql.Time x) throws java.sql.SQLException {
        try {
            resultSet.updateTime(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getDate(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getDate(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getDate(columnLabel, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
        try {
            return resultSet.getDate(columnIndex, cal);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getURL(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getURL(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean relative(int rows) throws java.sql.SQLException {
        try {
            return resultSet.relative(rows);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean wasNull() throws java.sql.SQLException {
        try {
            return resultSet.wasNull();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getAsciiStream(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getAsciiStream(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getUnicodeStream(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getUnicodeStream(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getBinaryStream(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getBinaryStream(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        try {
            return resultSet.getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws java.sql.SQLException {
        try {
            resultSet.clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getCursorName() throws java.sql.SQLException {
        try {
            return resultSet.getCursorName();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        try {
            return resultSet.getMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int findColumn(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.findColumn(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getCharacterStream(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getCharacterStream(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isBeforeFirst() throws java.sql.SQLException {
        try {
            return resultSet.isBeforeFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isAfterLast() throws java.sql.SQLException {
        try {
            return resultSet.isAfterLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isFirst() throws java.sql.SQLException {
        try {
            return resultSet.isFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isLast() throws java.sql.SQLException {
        try {
            return resultSet.isLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void beforeFirst() throws java.sql.SQLException {
        try {
            resultSet.beforeFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void afterLast() throws java.sql.SQLException {
        try {
            resultSet.afterLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getRow() throws java.sql.SQLException {
        try {
            return resultSet.getRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFetchDirection(int direction) throws java.sql.SQLException {
        try {
            resultSet.setFetchDirection(direction);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws java.sql.SQLException {
        try {
            return resultSet.getFetchDirection();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFetchSize(int rows) throws java.sql.SQLException {
        try {
            resultSet.setFetchSize(rows);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getFetchSize() throws java.sql.SQLException {
        try {
            return resultSet.getFetchSize();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getConcurrency() throws java.sql.SQLException {
        try {
            return resultSet.getConcurrency();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowUpdated() throws java.sql.SQLException {
        try {
            return resultSet.rowUpdated();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowInserted() throws java.sql.SQLException {
        try {
            return resultSet.rowInserted();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowDeleted() throws java.sql.SQLException {
        try {
            return resultSet.rowDeleted();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNull(int columnIndex) throws java.sql.SQLException {
        try {
            resultSet.updateNull(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNull(String columnLabel) throws java.sql.SQLException {
        try {
            resultSet.updateNull(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
        try {
            resultSet.updateBoolean(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws java.sql.SQLException {
        try {
            resultSet.updateBoolean(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
        try {
            resultSet.updateByte(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(String columnLabel, byte x) throws java.sql.SQLException {
        try {
            resultSet.updateByte(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
        try {
            resultSet.updateShort(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(String columnLabel, short x) throws java.sql.SQLException {
        try {
            resultSet.updateShort(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
        try {
            resultSet.updateInt(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(String columnLabel, int x) throws java.sql.SQLException {
        try {
            resultSet.updateInt(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(String columnLabel, long x) throws java.sql.SQLException {
        try {
            resultSet.updateLong(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
        try {
            resultSet.updateLong(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
        try {
            resultSet.updateFloat(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(String columnLabel, float x) throws java.sql.SQLException {
        try {
            resultSet.updateFloat(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
        try {
            resultSet.updateDouble(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(String columnLabel, double x) throws java.sql.SQLException {
        try {
            resultSet.updateDouble(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws java.sql.SQLException {
        try {
            resultSet.updateBigDecimal(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException {
        try {
            resultSet.updateBigDecimal(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(String columnLabel, String x) throws java.sql.SQLException {
        try {
            resultSet.updateString(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(int columnIndex, String x) throws java.sql.SQLException {
        try {
            resultSet.updateString(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(String columnLabel, java.sql.Date x) throws java.sql.SQLException {
        try {
            resultSet.updateDate(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException {
        try {
            resultSet.updateDate(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws java.sql.SQLException {
        try {
            resultSet.updateTimestamp(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws java.sql.SQLException {
        try {
            resultSet.updateTimestamp(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws java.sql.SQLException {
        try {
            resultSet.updateObject(columnLabel, x, scaleOrLength);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x) throws java.sql.SQLException {
        try {
            resultSet.updateObject(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws java.sql.SQLException {
        try {
            resultSet.updateObject(columnIndex, x, scaleOrLength);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x) throws java.sql.SQLException {
        try {
            resultSet.updateObject(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void insertRow() throws java.sql.SQLException {
        try {
            resultSet.insertRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRow() throws java.sql.SQLException {
        try {
            resultSet.updateRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void deleteRow() throws java.sql.SQLException {
        try {
            resultSet.deleteRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void refreshRow() throws java.sql.SQLException {
        try {
            resultSet.refreshRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void cancelRowUpdates() throws java.sql.SQLException {
        try {
            resultSet.cancelRowUpdates();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void moveToInsertRow() throws java.sql.SQLException {
        try {
            resultSet.moveToInsertRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws java.sql.SQLException {
        try {
            resultSet.moveToCurrentRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getBlob(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getBlob(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getClob(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getClob(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException {
        try {
            resultSet.updateRef(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(String columnLabel, java.sql.Ref x) throws java.sql.SQLException {
        try {
            resultSet.updateRef(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnLabel, inputStream, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnLabel, inputStream);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnIndex, inputStream);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnIndex, inputStream, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.sql.Blob x) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.sql.Clob x) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnIndex, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnLabel, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateClob(columnLabel, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
        try {
            resultSet.updateArray(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(String columnLabel, java.sql.Array x) throws java.sql.SQLException {
        try {
            resultSet.updateArray(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getRowId(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getRowId(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException {
        try {
            resultSet.updateRowId(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws java.sql.SQLException {
        try {
            resultSet.updateRowId(columnLabel, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getHoldability() throws java.sql.SQLException {
        try {
            return resultSet.getHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isClosed() throws java.sql.SQLException {
        try {
            return resultSet.isClosed();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNString(String columnLabel, String nString) throws java.sql.SQLException {
        try {
            resultSet.updateNString(columnLabel, nString);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNString(int columnIndex, String nString) throws java.sql.SQLException {
        try {
            resultSet.updateNString(columnIndex, nString);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnLabel, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnIndex, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnIndex, nClob);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnLabel, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnLabel, nClob);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(columnIndex, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getNClob(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getNClob(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getSQLXML(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getSQLXML(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        try {
            resultSet.updateSQLXML(columnLabel, xmlObject);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
        try {
            resultSet.updateSQLXML(columnIndex, xmlObject);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getNString(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getNString(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
        try {
            return resultSet.getNCharacterStream(columnIndex);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws java.sql.SQLException {
        try {
            return resultSet.getNCharacterStream(columnLabel);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return resultSet.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || resultSet.isWrapperFor(iface);
    }
}
