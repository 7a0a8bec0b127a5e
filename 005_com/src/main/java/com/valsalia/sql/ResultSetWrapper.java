package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A result set handed out by a wrapped statement: every call goes to the wrapped result set, and
 * an SQLException is passed to the connection wrapper's handleError before it is rethrown. The
 * statement is the wrapper that made it.
 */
class ResultSetWrapper implements ResultSet {
    private final ResultSet delegate;
    private final ConnectionWrapper wrapper;
    private final Statement statement;

    ResultSetWrapper(ResultSet delegate, ConnectionWrapper wrapper, Statement statement) {
        this.delegate = delegate;
        this.wrapper = wrapper;
        this.statement = statement;
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public boolean absolute(int i) throws SQLException {
        try {
            return delegate.absolute(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void afterLast() throws SQLException {
        try {
            delegate.afterLast();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void beforeFirst() throws SQLException {
        try {
            delegate.beforeFirst();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void deleteRow() throws SQLException {
        try {
            delegate.deleteRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int findColumn(String s) throws SQLException {
        try {
            return delegate.findColumn(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean first() throws SQLException {
        try {
            return delegate.first();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(String s) throws SQLException {
        try {
            return delegate.getArray(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Array getArray(int i) throws SQLException {
        try {
            return delegate.getArray(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(String s) throws SQLException {
        try {
            return delegate.getAsciiStream(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getAsciiStream(int i) throws SQLException {
        try {
            return delegate.getAsciiStream(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String s) throws SQLException {
        try {
            return delegate.getBigDecimal(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(String s, int i) throws SQLException {
        try {
            return delegate.getBigDecimal(s, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int i) throws SQLException {
        try {
            return delegate.getBigDecimal(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.math.BigDecimal getBigDecimal(int i, int i2) throws SQLException {
        try {
            return delegate.getBigDecimal(i, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(String s) throws SQLException {
        try {
            return delegate.getBinaryStream(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getBinaryStream(int i) throws SQLException {
        try {
            return delegate.getBinaryStream(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(String s) throws SQLException {
        try {
            return delegate.getBlob(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Blob getBlob(int i) throws SQLException {
        try {
            return delegate.getBlob(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(String s) throws SQLException {
        try {
            return delegate.getBoolean(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(int i) throws SQLException {
        try {
            return delegate.getBoolean(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public byte getByte(String s) throws SQLException {
        try {
            return delegate.getByte(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public byte getByte(int i) throws SQLException {
        try {
            return delegate.getByte(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(String s) throws SQLException {
        try {
            return delegate.getBytes(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(int i) throws SQLException {
        try {
            return delegate.getBytes(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(String s) throws SQLException {
        try {
            return delegate.getCharacterStream(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.Reader getCharacterStream(int i) throws SQLException {
        try {
            return delegate.getCharacterStream(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(String s) throws SQLException {
        try {
            return delegate.getClob(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Clob getClob(int i) throws SQLException {
        try {
            return delegate.getClob(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getConcurrency() throws SQLException {
        try {
            return delegate.getConcurrency();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return delegate.getCursorName();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String s) throws SQLException {
        try {
            return delegate.getDate(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(String s, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getDate(s, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int i) throws SQLException {
        try {
            return delegate.getDate(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Date getDate(int i, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getDate(i, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public double getDouble(String s) throws SQLException {
        try {
            return delegate.getDouble(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public double getDouble(int i) throws SQLException {
        try {
            return delegate.getDouble(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public float getFloat(String s) throws SQLException {
        try {
            return delegate.getFloat(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public float getFloat(int i) throws SQLException {
        try {
            return delegate.getFloat(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return delegate.getHoldability();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getInt(String s) throws SQLException {
        try {
            return delegate.getInt(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getInt(int i) throws SQLException {
        try {
            return delegate.getInt(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public long getLong(String s) throws SQLException {
        try {
            return delegate.getLong(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public long getLong(int i) throws SQLException {
        try {
            return delegate.getLong(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        try {
            return delegate.getMetaData();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(String s) throws SQLException {
        try {
            return delegate.getNCharacterStream(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.Reader getNCharacterStream(int i) throws SQLException {
        try {
            return delegate.getNCharacterStream(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(String s) throws SQLException {
        try {
            return delegate.getNClob(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.NClob getNClob(int i) throws SQLException {
        try {
            return delegate.getNClob(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public String getNString(String s) throws SQLException {
        try {
            return delegate.getNString(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public String getNString(int i) throws SQLException {
        try {
            return delegate.getNString(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public Object getObject(String s) throws SQLException {
        try {
            return delegate.getObject(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public <T> T getObject(String s, Class<T> iface) throws SQLException {
        try {
            return delegate.getObject(s, iface);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public Object getObject(String s, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(s, map);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public Object getObject(int i) throws SQLException {
        try {
            return delegate.getObject(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public <T> T getObject(int i, Class<T> iface) throws SQLException {
        try {
            return delegate.getObject(i, iface);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public Object getObject(int i, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(i, map);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(String s) throws SQLException {
        try {
            return delegate.getRef(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Ref getRef(int i) throws SQLException {
        try {
            return delegate.getRef(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getRow() throws SQLException {
        try {
            return delegate.getRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(String s) throws SQLException {
        try {
            return delegate.getRowId(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.RowId getRowId(int i) throws SQLException {
        try {
            return delegate.getRowId(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(String s) throws SQLException {
        try {
            return delegate.getSQLXML(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML getSQLXML(int i) throws SQLException {
        try {
            return delegate.getSQLXML(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public short getShort(String s) throws SQLException {
        try {
            return delegate.getShort(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public short getShort(int i) throws SQLException {
        try {
            return delegate.getShort(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public String getString(String s) throws SQLException {
        try {
            return delegate.getString(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public String getString(int i) throws SQLException {
        try {
            return delegate.getString(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String s) throws SQLException {
        try {
            return delegate.getTime(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(String s, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getTime(s, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int i) throws SQLException {
        try {
            return delegate.getTime(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Time getTime(int i, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getTime(i, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String s) throws SQLException {
        try {
            return delegate.getTimestamp(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(String s, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getTimestamp(s, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int i) throws SQLException {
        try {
            return delegate.getTimestamp(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.Timestamp getTimestamp(int i, java.util.Calendar calendar) throws SQLException {
        try {
            return delegate.getTimestamp(i, calendar);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public int getType() throws SQLException {
        try {
            return delegate.getType();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(String s) throws SQLException {
        try {
            return delegate.getURL(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.net.URL getURL(int i) throws SQLException {
        try {
            return delegate.getURL(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(String s) throws SQLException {
        try {
            return delegate.getUnicodeStream(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.io.InputStream getUnicodeStream(int i) throws SQLException {
        try {
            return delegate.getUnicodeStream(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return delegate.getWarnings();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void insertRow() throws SQLException {
        try {
            delegate.insertRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return delegate.isAfterLast();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return delegate.isClosed();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return delegate.isFirst();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return delegate.isLast();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        return delegate.isWrapperFor(iface);
    }

    public boolean last() throws SQLException {
        try {
            return delegate.last();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void moveToInsertRow() throws SQLException {
        try {
            delegate.moveToInsertRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean next() throws SQLException {
        try {
            return delegate.next();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean previous() throws SQLException {
        try {
            return delegate.previous();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void refreshRow() throws SQLException {
        try {
            delegate.refreshRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean relative(int i) throws SQLException {
        try {
            return delegate.relative(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            return delegate.rowDeleted();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return delegate.rowInserted();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean rowUpdated() throws SQLException {
        try {
            return delegate.rowUpdated();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void setFetchDirection(int i) throws SQLException {
        try {
            delegate.setFetchDirection(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void setFetchSize(int i) throws SQLException {
        try {
            delegate.setFetchSize(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return delegate.unwrap(iface);
    }

    public void updateArray(String s, java.sql.Array array) throws SQLException {
        try {
            delegate.updateArray(s, array);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateArray(int i, java.sql.Array array) throws SQLException {
        try {
            delegate.updateArray(i, array);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateAsciiStream(s, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String s, java.io.InputStream inputStream, int i) throws SQLException {
        try {
            delegate.updateAsciiStream(s, inputStream, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateAsciiStream(s, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int i, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateAsciiStream(i, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int i, java.io.InputStream inputStream, int i2) throws SQLException {
        try {
            delegate.updateAsciiStream(i, inputStream, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int i, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateAsciiStream(i, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String s, java.math.BigDecimal bigDecimal) throws SQLException {
        try {
            delegate.updateBigDecimal(s, bigDecimal);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int i, java.math.BigDecimal bigDecimal) throws SQLException {
        try {
            delegate.updateBigDecimal(i, bigDecimal);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBinaryStream(s, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String s, java.io.InputStream inputStream, int i) throws SQLException {
        try {
            delegate.updateBinaryStream(s, inputStream, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateBinaryStream(s, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int i, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBinaryStream(i, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int i, java.io.InputStream inputStream, int i2) throws SQLException {
        try {
            delegate.updateBinaryStream(i, inputStream, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int i, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateBinaryStream(i, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(String s, java.sql.Blob blob) throws SQLException {
        try {
            delegate.updateBlob(s, blob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(String s, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBlob(s, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(String s, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateBlob(s, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(int i, java.sql.Blob blob) throws SQLException {
        try {
            delegate.updateBlob(i, blob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(int i, java.io.InputStream inputStream) throws SQLException {
        try {
            delegate.updateBlob(i, inputStream);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBlob(int i, java.io.InputStream inputStream, long l) throws SQLException {
        try {
            delegate.updateBlob(i, inputStream, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBoolean(String s, boolean b) throws SQLException {
        try {
            delegate.updateBoolean(s, b);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBoolean(int i, boolean b) throws SQLException {
        try {
            delegate.updateBoolean(i, b);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateByte(String s, byte x) throws SQLException {
        try {
            delegate.updateByte(s, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateByte(int i, byte x) throws SQLException {
        try {
            delegate.updateByte(i, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBytes(String s, byte[] values) throws SQLException {
        try {
            delegate.updateBytes(s, values);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateBytes(int i, byte[] values) throws SQLException {
        try {
            delegate.updateBytes(i, values);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateCharacterStream(s, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String s, java.io.Reader reader, int i) throws SQLException {
        try {
            delegate.updateCharacterStream(s, reader, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateCharacterStream(s, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateCharacterStream(i, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int i, java.io.Reader reader, int i2) throws SQLException {
        try {
            delegate.updateCharacterStream(i, reader, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int i, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateCharacterStream(i, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(String s, java.sql.Clob clob) throws SQLException {
        try {
            delegate.updateClob(s, clob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(String s, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateClob(s, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateClob(s, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(int i, java.sql.Clob clob) throws SQLException {
        try {
            delegate.updateClob(i, clob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateClob(i, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateClob(int i, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateClob(i, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateDate(String s, java.sql.Date date) throws SQLException {
        try {
            delegate.updateDate(s, date);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateDate(int i, java.sql.Date date) throws SQLException {
        try {
            delegate.updateDate(i, date);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateDouble(String s, double x) throws SQLException {
        try {
            delegate.updateDouble(s, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateDouble(int i, double x) throws SQLException {
        try {
            delegate.updateDouble(i, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateFloat(String s, float x) throws SQLException {
        try {
            delegate.updateFloat(s, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateFloat(int i, float x) throws SQLException {
        try {
            delegate.updateFloat(i, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateInt(String s, int i) throws SQLException {
        try {
            delegate.updateInt(s, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateInt(int i, int i2) throws SQLException {
        try {
            delegate.updateInt(i, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateLong(String s, long l) throws SQLException {
        try {
            delegate.updateLong(s, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateLong(int i, long l) throws SQLException {
        try {
            delegate.updateLong(i, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String s, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNCharacterStream(s, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateNCharacterStream(s, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNCharacterStream(i, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int i, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateNCharacterStream(i, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(String s, java.sql.NClob nClob) throws SQLException {
        try {
            delegate.updateNClob(s, nClob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(String s, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNClob(s, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(String s, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateNClob(s, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(int i, java.sql.NClob nClob) throws SQLException {
        try {
            delegate.updateNClob(i, nClob);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(int i, java.io.Reader reader) throws SQLException {
        try {
            delegate.updateNClob(i, reader);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNClob(int i, java.io.Reader reader, long l) throws SQLException {
        try {
            delegate.updateNClob(i, reader, l);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNString(String s, String s2) throws SQLException {
        try {
            delegate.updateNString(s, s2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNString(int i, String s) throws SQLException {
        try {
            delegate.updateNString(i, s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNull(String s) throws SQLException {
        try {
            delegate.updateNull(s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateNull(int i) throws SQLException {
        try {
            delegate.updateNull(i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateObject(String s, Object object) throws SQLException {
        try {
            delegate.updateObject(s, object);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateObject(String s, Object object, int i) throws SQLException {
        try {
            delegate.updateObject(s, object, i);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateObject(int i, Object object) throws SQLException {
        try {
            delegate.updateObject(i, object);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateObject(int i, Object object, int i2) throws SQLException {
        try {
            delegate.updateObject(i, object, i2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateRef(String s, java.sql.Ref ref) throws SQLException {
        try {
            delegate.updateRef(s, ref);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateRef(int i, java.sql.Ref ref) throws SQLException {
        try {
            delegate.updateRef(i, ref);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateRow() throws SQLException {
        try {
            delegate.updateRow();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateRowId(String s, java.sql.RowId rowId) throws SQLException {
        try {
            delegate.updateRowId(s, rowId);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateRowId(int i, java.sql.RowId rowId) throws SQLException {
        try {
            delegate.updateRowId(i, rowId);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(String s, java.sql.SQLXML sQLXML) throws SQLException {
        try {
            delegate.updateSQLXML(s, sQLXML);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(int i, java.sql.SQLXML sQLXML) throws SQLException {
        try {
            delegate.updateSQLXML(i, sQLXML);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateShort(String s, short x) throws SQLException {
        try {
            delegate.updateShort(s, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateShort(int i, short x) throws SQLException {
        try {
            delegate.updateShort(i, x);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateString(String s, String s2) throws SQLException {
        try {
            delegate.updateString(s, s2);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateString(int i, String s) throws SQLException {
        try {
            delegate.updateString(i, s);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateTime(String s, java.sql.Time time) throws SQLException {
        try {
            delegate.updateTime(s, time);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateTime(int i, java.sql.Time time) throws SQLException {
        try {
            delegate.updateTime(i, time);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(String s, java.sql.Timestamp timestamp) throws SQLException {
        try {
            delegate.updateTimestamp(s, timestamp);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(int i, java.sql.Timestamp timestamp) throws SQLException {
        try {
            delegate.updateTimestamp(i, timestamp);
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return delegate.wasNull();
        } catch (SQLException e) {
            wrapper.handleError(e);
            throw e;
        }
    }
}
