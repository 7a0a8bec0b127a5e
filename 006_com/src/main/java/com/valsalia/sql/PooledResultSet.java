package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A result set of a pooled connection's statement: each call goes to the driver's result set, and
 * an SQLException is reported to the connection before it is rethrown. getStatement gives the
 * statement wrapper that made it.
 */
class PooledResultSet implements ResultSet {
    private final ResultSet delegate;
    private final DelegatingConnection connection;
    private final Statement statement;

    PooledResultSet(ResultSet delegate, DelegatingConnection connection, Statement statement) {
        this.delegate = delegate;
        this.connection = connection;
        this.statement = statement;
    }

    private void reportError(SQLException e) {
        connection.reportError(e);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    // The calls the wrapped result set answers

    public void updateBytes(int p0, byte[] p1) throws SQLException {
        try {
            delegate.updateBytes(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBytes(String p0, byte[] p1) throws SQLException {
        try {
            delegate.updateBytes(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean getBoolean(String p0) throws SQLException {
        try {
            return delegate.getBoolean(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean getBoolean(int p0) throws SQLException {
        try {
            return delegate.getBoolean(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte getByte(String p0) throws SQLException {
        try {
            return delegate.getByte(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte getByte(int p0) throws SQLException {
        try {
            return delegate.getByte(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public short getShort(String p0) throws SQLException {
        try {
            return delegate.getShort(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public short getShort(int p0) throws SQLException {
        try {
            return delegate.getShort(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getInt(int p0) throws SQLException {
        try {
            return delegate.getInt(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getInt(String p0) throws SQLException {
        try {
            return delegate.getInt(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public long getLong(String p0) throws SQLException {
        try {
            return delegate.getLong(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public long getLong(int p0) throws SQLException {
        try {
            return delegate.getLong(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public float getFloat(String p0) throws SQLException {
        try {
            return delegate.getFloat(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public float getFloat(int p0) throws SQLException {
        try {
            return delegate.getFloat(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public double getDouble(int p0) throws SQLException {
        try {
            return delegate.getDouble(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public double getDouble(String p0) throws SQLException {
        try {
            return delegate.getDouble(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte[] getBytes(String p0) throws SQLException {
        try {
            return delegate.getBytes(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte[] getBytes(int p0) throws SQLException {
        try {
            return delegate.getBytes(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean next() throws SQLException {
        try {
            return delegate.next();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean last() throws SQLException {
        try {
            return delegate.last();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean first() throws SQLException {
        try {
            return delegate.first();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getType() throws SQLException {
        try {
            return delegate.getType();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(int p0) throws SQLException {
        try {
            return delegate.getObject(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        try {
            return delegate.getObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(String p0) throws SQLException {
        try {
            return delegate.getObject(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        try {
            return delegate.getObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        try {
            return delegate.getObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        try {
            return delegate.getObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(String p0) throws SQLException {
        try {
            return delegate.getRef(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(int p0) throws SQLException {
        try {
            return delegate.getRef(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean previous() throws SQLException {
        try {
            return delegate.previous();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(int p0) throws SQLException {
        try {
            return delegate.getArray(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(String p0) throws SQLException {
        try {
            return delegate.getArray(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean absolute(int p0) throws SQLException {
        try {
            return delegate.absolute(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
        try {
            return delegate.getTimestamp(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getTimestamp(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
        try {
            return delegate.getTimestamp(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getTimestamp(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getString(String p0) throws SQLException {
        try {
            return delegate.getString(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getString(int p0) throws SQLException {
        try {
            return delegate.getString(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        try {
            return delegate.getBigDecimal(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
        try {
            return delegate.getBigDecimal(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
        try {
            return delegate.getBigDecimal(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        try {
            return delegate.getBigDecimal(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getTime(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getTime(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String p0) throws SQLException {
        try {
            return delegate.getTime(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int p0) throws SQLException {
        try {
            return delegate.getTime(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTime(int p0, java.sql.Time p1) throws SQLException {
        try {
            delegate.updateTime(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTime(String p0, java.sql.Time p1) throws SQLException {
        try {
            delegate.updateTime(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int p0) throws SQLException {
        try {
            return delegate.getDate(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String p0) throws SQLException {
        try {
            return delegate.getDate(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getDate(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
        try {
            return delegate.getDate(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.net.URL getURL(int p0) throws SQLException {
        try {
            return delegate.getURL(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.net.URL getURL(String p0) throws SQLException {
        try {
            return delegate.getURL(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean relative(int p0) throws SQLException {
        try {
            return delegate.relative(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return delegate.wasNull();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(String p0) throws SQLException {
        try {
            return delegate.getAsciiStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(int p0) throws SQLException {
        try {
            return delegate.getAsciiStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
        try {
            return delegate.getUnicodeStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
        try {
            return delegate.getUnicodeStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(String p0) throws SQLException {
        try {
            return delegate.getBinaryStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(int p0) throws SQLException {
        try {
            return delegate.getBinaryStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return delegate.getWarnings();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return delegate.getCursorName();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        try {
            return delegate.getMetaData();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int findColumn(String p0) throws SQLException {
        try {
            return delegate.findColumn(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        try {
            return delegate.getCharacterStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(String p0) throws SQLException {
        try {
            return delegate.getCharacterStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return delegate.isAfterLast();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return delegate.isFirst();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return delegate.isLast();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void beforeFirst() throws SQLException {
        try {
            delegate.beforeFirst();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void afterLast() throws SQLException {
        try {
            delegate.afterLast();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getRow() throws SQLException {
        try {
            return delegate.getRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setFetchDirection(int p0) throws SQLException {
        try {
            delegate.setFetchDirection(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setFetchSize(int p0) throws SQLException {
        try {
            delegate.setFetchSize(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getConcurrency() throws SQLException {
        try {
            return delegate.getConcurrency();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean rowUpdated() throws SQLException {
        try {
            return delegate.rowUpdated();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return delegate.rowInserted();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            return delegate.rowDeleted();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNull(int p0) throws SQLException {
        try {
            delegate.updateNull(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNull(String p0) throws SQLException {
        try {
            delegate.updateNull(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBoolean(int p0, boolean p1) throws SQLException {
        try {
            delegate.updateBoolean(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBoolean(String p0, boolean p1) throws SQLException {
        try {
            delegate.updateBoolean(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateByte(int p0, byte p1) throws SQLException {
        try {
            delegate.updateByte(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateByte(String p0, byte p1) throws SQLException {
        try {
            delegate.updateByte(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateShort(int p0, short p1) throws SQLException {
        try {
            delegate.updateShort(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateShort(String p0, short p1) throws SQLException {
        try {
            delegate.updateShort(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateInt(int p0, int p1) throws SQLException {
        try {
            delegate.updateInt(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateInt(String p0, int p1) throws SQLException {
        try {
            delegate.updateInt(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateLong(String p0, long p1) throws SQLException {
        try {
            delegate.updateLong(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateLong(int p0, long p1) throws SQLException {
        try {
            delegate.updateLong(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateFloat(int p0, float p1) throws SQLException {
        try {
            delegate.updateFloat(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateFloat(String p0, float p1) throws SQLException {
        try {
            delegate.updateFloat(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDouble(int p0, double p1) throws SQLException {
        try {
            delegate.updateDouble(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDouble(String p0, double p1) throws SQLException {
        try {
            delegate.updateDouble(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
        try {
            delegate.updateBigDecimal(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
        try {
            delegate.updateBigDecimal(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateString(String p0, String p1) throws SQLException {
        try {
            delegate.updateString(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateString(int p0, String p1) throws SQLException {
        try {
            delegate.updateString(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDate(String p0, java.sql.Date p1) throws SQLException {
        try {
            delegate.updateDate(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDate(int p0, java.sql.Date p1) throws SQLException {
        try {
            delegate.updateDate(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
        try {
            delegate.updateTimestamp(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
        try {
            delegate.updateTimestamp(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateBinaryStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        try {
            delegate.updateObject(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(int p0, Object p1) throws SQLException {
        try {
            delegate.updateObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        try {
            delegate.updateObject(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(String p0, Object p1) throws SQLException {
        try {
            delegate.updateObject(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void insertRow() throws SQLException {
        try {
            delegate.insertRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRow() throws SQLException {
        try {
            delegate.updateRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void deleteRow() throws SQLException {
        try {
            delegate.deleteRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void refreshRow() throws SQLException {
        try {
            delegate.refreshRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void moveToInsertRow() throws SQLException {
        try {
            delegate.moveToInsertRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(String p0) throws SQLException {
        try {
            return delegate.getBlob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(int p0) throws SQLException {
        try {
            return delegate.getBlob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(int p0) throws SQLException {
        try {
            return delegate.getClob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(String p0) throws SQLException {
        try {
            return delegate.getClob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
        try {
            delegate.updateRef(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
        try {
            delegate.updateRef(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateBlob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateBlob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
        try {
            delegate.updateBlob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
        try {
            delegate.updateBlob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
        try {
            delegate.updateBlob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
        try {
            delegate.updateBlob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
        try {
            delegate.updateClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
        try {
            delegate.updateClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateClob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateClob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateArray(int p0, java.sql.Array p1) throws SQLException {
        try {
            delegate.updateArray(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateArray(String p0, java.sql.Array p1) throws SQLException {
        try {
            delegate.updateArray(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String p0) throws SQLException {
        try {
            return delegate.getRowId(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int p0) throws SQLException {
        try {
            return delegate.getRowId(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
        try {
            delegate.updateRowId(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
        try {
            delegate.updateRowId(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return delegate.getHoldability();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return delegate.isClosed();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNString(String p0, String p1) throws SQLException {
        try {
            delegate.updateNString(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNString(int p0, String p1) throws SQLException {
        try {
            delegate.updateNString(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateNClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateNClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
        try {
            delegate.updateNClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateNClob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
        try {
            delegate.updateNClob(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateNClob(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int p0) throws SQLException {
        try {
            return delegate.getNClob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String p0) throws SQLException {
        try {
            return delegate.getNClob(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
        try {
            return delegate.getSQLXML(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        try {
            return delegate.getSQLXML(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
        try {
            delegate.updateSQLXML(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
        try {
            delegate.updateSQLXML(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(String p0) throws SQLException {
        try {
            return delegate.getNString(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(int p0) throws SQLException {
        try {
            return delegate.getNString(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        try {
            return delegate.getNCharacterStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String p0) throws SQLException {
        try {
            return delegate.getNCharacterStream(p0);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateNCharacterStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        try {
            delegate.updateNCharacterStream(p0, p1);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateNCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        try {
            delegate.updateNCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (p0.isInstance(this)) {
            return p0.cast(this);
        }
        return delegate.unwrap(p0);
    }

    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this) || delegate.isWrapperFor(p0);
    }
}
