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

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        try {
            delegate.updateBytes(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        try {
            delegate.updateBytes(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        try {
            return delegate.getBoolean(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return delegate.getBoolean(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        try {
            return delegate.getByte(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        try {
            return delegate.getByte(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        try {
            return delegate.getShort(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        try {
            return delegate.getShort(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getInt(int columnIndex) throws SQLException {
        try {
            return delegate.getInt(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        try {
            return delegate.getInt(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        try {
            return delegate.getLong(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public long getLong(int columnIndex) throws SQLException {
        try {
            return delegate.getLong(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        try {
            return delegate.getFloat(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        try {
            return delegate.getFloat(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public double getDouble(int columnIndex) throws SQLException {
        try {
            return delegate.getDouble(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        try {
            return delegate.getDouble(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        try {
            return delegate.getBytes(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            return delegate.getBytes(columnIndex);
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

    public Object getObject(int columnIndex) throws SQLException {
        try {
            return delegate.getObject(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(columnLabel, map);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        try {
            return delegate.getObject(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        try {
            return delegate.getObject(columnLabel, type);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(columnIndex, map);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            return delegate.getObject(columnIndex, type);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(String columnLabel) throws SQLException {
        try {
            return delegate.getRef(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(int columnIndex) throws SQLException {
        try {
            return delegate.getRef(columnIndex);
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

    public java.sql.Array getArray(int columnIndex) throws SQLException {
        try {
            return delegate.getArray(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(String columnLabel) throws SQLException {
        try {
            return delegate.getArray(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean absolute(int row) throws SQLException {
        try {
            return delegate.absolute(row);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return delegate.getTimestamp(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(columnLabel, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        try {
            return delegate.getTimestamp(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(columnIndex, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getString(String columnLabel) throws SQLException {
        try {
            return delegate.getString(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getString(int columnIndex) throws SQLException {
        try {
            return delegate.getString(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        try {
            return delegate.getBigDecimal(columnIndex, scale);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return delegate.getBigDecimal(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        try {
            return delegate.getBigDecimal(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        try {
            return delegate.getBigDecimal(columnLabel, scale);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getTime(columnLabel, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getTime(columnIndex, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String columnLabel) throws SQLException {
        try {
            return delegate.getTime(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int columnIndex) throws SQLException {
        try {
            return delegate.getTime(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        try {
            delegate.updateTime(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
        try {
            delegate.updateTime(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException {
        try {
            return delegate.getDate(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String columnLabel) throws SQLException {
        try {
            return delegate.getDate(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getDate(columnLabel, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
        try {
            return delegate.getDate(columnIndex, cal);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.net.URL getURL(int columnIndex) throws SQLException {
        try {
            return delegate.getURL(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.net.URL getURL(String columnLabel) throws SQLException {
        try {
            return delegate.getURL(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean relative(int rows) throws SQLException {
        try {
            return delegate.relative(rows);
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

    public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
        try {
            return delegate.getAsciiStream(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            return delegate.getAsciiStream(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
        try {
            return delegate.getUnicodeStream(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
        try {
            return delegate.getUnicodeStream(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
        try {
            return delegate.getBinaryStream(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            return delegate.getBinaryStream(columnIndex);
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

    public int findColumn(String columnLabel) throws SQLException {
        try {
            return delegate.findColumn(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            return delegate.getCharacterStream(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
        try {
            return delegate.getCharacterStream(columnLabel);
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

    public void setFetchDirection(int direction) throws SQLException {
        try {
            delegate.setFetchDirection(direction);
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

    public void setFetchSize(int rows) throws SQLException {
        try {
            delegate.setFetchSize(rows);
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

    public void updateNull(int columnIndex) throws SQLException {
        try {
            delegate.updateNull(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNull(String columnLabel) throws SQLException {
        try {
            delegate.updateNull(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        try {
            delegate.updateBoolean(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        try {
            delegate.updateBoolean(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        try {
            delegate.updateByte(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        try {
            delegate.updateByte(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        try {
            delegate.updateShort(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        try {
            delegate.updateShort(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        try {
            delegate.updateInt(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        try {
            delegate.updateInt(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        try {
            delegate.updateLong(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        try {
            delegate.updateLong(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        try {
            delegate.updateFloat(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        try {
            delegate.updateFloat(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        try {
            delegate.updateDouble(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        try {
            delegate.updateDouble(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
        try {
            delegate.updateBigDecimal(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
        try {
            delegate.updateBigDecimal(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        try {
            delegate.updateString(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        try {
            delegate.updateString(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
        try {
            delegate.updateDate(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        try {
            delegate.updateDate(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
        try {
            delegate.updateTimestamp(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        try {
            delegate.updateTimestamp(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        try {
            delegate.updateObject(columnLabel, x, scaleOrLength);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            delegate.updateObject(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        try {
            delegate.updateObject(columnIndex, x, scaleOrLength);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        try {
            delegate.updateObject(columnLabel, x);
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

    public java.sql.Blob getBlob(String columnLabel) throws SQLException {
        try {
            return delegate.getBlob(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(int columnIndex) throws SQLException {
        try {
            return delegate.getBlob(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(int columnIndex) throws SQLException {
        try {
            return delegate.getClob(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(String columnLabel) throws SQLException {
        try {
            return delegate.getClob(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
        try {
            delegate.updateRef(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
        try {
            delegate.updateRef(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, inputStream, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, inputStream);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, inputStream, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateClob(columnIndex, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateClob(columnIndex, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateClob(columnLabel, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateClob(columnLabel, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
        try {
            delegate.updateArray(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
        try {
            delegate.updateArray(columnLabel, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        try {
            return delegate.getRowId(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        try {
            return delegate.getRowId(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        try {
            delegate.updateRowId(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        try {
            delegate.updateRowId(columnLabel, x);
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

    public void updateNString(String columnLabel, String nString) throws SQLException {
        try {
            delegate.updateNString(columnLabel, nString);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        try {
            delegate.updateNString(columnIndex, nString);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, nClob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, nClob);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        try {
            return delegate.getNClob(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        try {
            return delegate.getNClob(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        try {
            return delegate.getSQLXML(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        try {
            return delegate.getSQLXML(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            delegate.updateSQLXML(columnLabel, xmlObject);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            delegate.updateSQLXML(columnIndex, xmlObject);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        try {
            return delegate.getNString(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        try {
            return delegate.getNString(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        try {
            return delegate.getNCharacterStream(columnIndex);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        try {
            return delegate.getNCharacterStream(columnLabel);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnLabel, reader);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnLabel, reader, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }
}
