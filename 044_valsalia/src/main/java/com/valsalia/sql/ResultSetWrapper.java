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

    public void updateBytes(int p0, byte[] p1) throws java.sql.SQLException {
        try {
            resultSet.updateBytes(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBytes(String p0, byte[] p1) throws java.sql.SQLException {
        try {
            resultSet.updateBytes(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getBoolean(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getBoolean(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getByte(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getByte(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getShort(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getShort(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getInt(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getInt(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getLong(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getLong(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getFloat(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getFloat(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getDouble(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getDouble(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getBytes(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getBytes(p0);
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

    public Object getObject(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(String p0, Class<T> p1) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(int p0, Class<T> p1) throws java.sql.SQLException {
        try {
            return resultSet.getObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getRef(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getRef(p0);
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

    public java.sql.Array getArray(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getArray(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getArray(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean absolute(int p0) throws java.sql.SQLException {
        try {
            return resultSet.absolute(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getTimestamp(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getString(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getString(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String p0, int p1) throws java.sql.SQLException {
        try {
            return resultSet.getBigDecimal(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getTime(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getTime(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getTime(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getTime(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(int p0, java.sql.Time p1) throws java.sql.SQLException {
        try {
            resultSet.updateTime(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(String p0, java.sql.Time p1) throws java.sql.SQLException {
        try {
            resultSet.updateTime(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getDate(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getDate(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getDate(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws java.sql.SQLException {
        try {
            return resultSet.getDate(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getURL(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getURL(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean relative(int p0) throws java.sql.SQLException {
        try {
            return resultSet.relative(p0);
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

    public java.io.InputStream getAsciiStream(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getAsciiStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getAsciiStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getUnicodeStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getUnicodeStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getBinaryStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getBinaryStream(p0);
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

    public int findColumn(String p0) throws java.sql.SQLException {
        try {
            return resultSet.findColumn(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getCharacterStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getCharacterStream(p0);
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

    public void setFetchDirection(int p0) throws java.sql.SQLException {
        try {
            resultSet.setFetchDirection(p0);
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

    public void setFetchSize(int p0) throws java.sql.SQLException {
        try {
            resultSet.setFetchSize(p0);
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

    public void updateNull(int p0) throws java.sql.SQLException {
        try {
            resultSet.updateNull(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNull(String p0) throws java.sql.SQLException {
        try {
            resultSet.updateNull(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(int p0, boolean p1) throws java.sql.SQLException {
        try {
            resultSet.updateBoolean(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(String p0, boolean p1) throws java.sql.SQLException {
        try {
            resultSet.updateBoolean(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(int p0, byte p1) throws java.sql.SQLException {
        try {
            resultSet.updateByte(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(String p0, byte p1) throws java.sql.SQLException {
        try {
            resultSet.updateByte(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(int p0, short p1) throws java.sql.SQLException {
        try {
            resultSet.updateShort(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(String p0, short p1) throws java.sql.SQLException {
        try {
            resultSet.updateShort(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(int p0, int p1) throws java.sql.SQLException {
        try {
            resultSet.updateInt(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(String p0, int p1) throws java.sql.SQLException {
        try {
            resultSet.updateInt(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(String p0, long p1) throws java.sql.SQLException {
        try {
            resultSet.updateLong(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(int p0, long p1) throws java.sql.SQLException {
        try {
            resultSet.updateLong(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(int p0, float p1) throws java.sql.SQLException {
        try {
            resultSet.updateFloat(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(String p0, float p1) throws java.sql.SQLException {
        try {
            resultSet.updateFloat(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(int p0, double p1) throws java.sql.SQLException {
        try {
            resultSet.updateDouble(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(String p0, double p1) throws java.sql.SQLException {
        try {
            resultSet.updateDouble(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws java.sql.SQLException {
        try {
            resultSet.updateBigDecimal(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws java.sql.SQLException {
        try {
            resultSet.updateBigDecimal(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(String p0, String p1) throws java.sql.SQLException {
        try {
            resultSet.updateString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(int p0, String p1) throws java.sql.SQLException {
        try {
            resultSet.updateString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(String p0, java.sql.Date p1) throws java.sql.SQLException {
        try {
            resultSet.updateDate(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(int p0, java.sql.Date p1) throws java.sql.SQLException {
        try {
            resultSet.updateDate(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(String p0, java.sql.Timestamp p1) throws java.sql.SQLException {
        try {
            resultSet.updateTimestamp(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(int p0, java.sql.Timestamp p1) throws java.sql.SQLException {
        try {
            resultSet.updateTimestamp(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateBinaryStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String p0, Object p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateObject(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int p0, Object p1) throws java.sql.SQLException {
        try {
            resultSet.updateObject(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int p0, Object p1, int p2) throws java.sql.SQLException {
        try {
            resultSet.updateObject(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String p0, Object p1) throws java.sql.SQLException {
        try {
            resultSet.updateObject(p0, p1);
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

    public java.sql.Blob getBlob(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getBlob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getBlob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getClob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getClob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(int p0, java.sql.Ref p1) throws java.sql.SQLException {
        try {
            resultSet.updateRef(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(String p0, java.sql.Ref p1) throws java.sql.SQLException {
        try {
            resultSet.updateRef(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.io.InputStream p1) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.sql.Blob p1) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.sql.Blob p1) throws java.sql.SQLException {
        try {
            resultSet.updateBlob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.sql.Clob p1) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.sql.Clob p1) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(int p0, java.sql.Array p1) throws java.sql.SQLException {
        try {
            resultSet.updateArray(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(String p0, java.sql.Array p1) throws java.sql.SQLException {
        try {
            resultSet.updateArray(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getRowId(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getRowId(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(int p0, java.sql.RowId p1) throws java.sql.SQLException {
        try {
            resultSet.updateRowId(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(String p0, java.sql.RowId p1) throws java.sql.SQLException {
        try {
            resultSet.updateRowId(p0, p1);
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

    public void updateNString(String p0, String p1) throws java.sql.SQLException {
        try {
            resultSet.updateNString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNString(int p0, String p1) throws java.sql.SQLException {
        try {
            resultSet.updateNString(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.sql.NClob p1) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.sql.NClob p1) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateNClob(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getNClob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getNClob(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getSQLXML(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getSQLXML(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(String p0, java.sql.SQLXML p1) throws java.sql.SQLException {
        try {
            resultSet.updateSQLXML(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(int p0, java.sql.SQLXML p1) throws java.sql.SQLException {
        try {
            resultSet.updateSQLXML(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getNString(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getNString(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int p0) throws java.sql.SQLException {
        try {
            return resultSet.getNCharacterStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String p0) throws java.sql.SQLException {
        try {
            return resultSet.getNCharacterStream(p0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
        try {
            resultSet.updateNCharacterStream(p0, p1, p2);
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
