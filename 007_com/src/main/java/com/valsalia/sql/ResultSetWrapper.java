package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A {@link ResultSet} of a {@link ConnectionWrapper}'s statement: every call goes to the wrapped
 * result set, an SQLException is reported to the connection before it is rethrown, getStatement
 * gives the wrapping statement and the metadata comes back wrapped.
 */
public class ResultSetWrapper implements ResultSet {
    private ResultSet delegate;
    private ConnectionWrapper connection;
    private Statement statement;

    public ResultSetWrapper(ResultSet delegate, ConnectionWrapper connection, Statement statement) {
        this.delegate = delegate;
        this.connection = connection;
        this.statement = statement;
    }

    protected void handleError(SQLException exception) {
        connection.reportError(exception);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            ResultSetMetaData meta = delegate.getMetaData();
            return meta == null ? null : new MetaDataWrapper(meta, connection);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(int p1, Class<T> p2) throws SQLException {
        try {
            return delegate.getObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T getObject(String p1, Class<T> p2) throws SQLException {
        try {
            return delegate.getObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public boolean absolute(int p1) throws SQLException {
        try {
            return delegate.absolute(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void afterLast() throws SQLException {
        try {
            delegate.afterLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void beforeFirst() throws SQLException {
        try {
            delegate.beforeFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void deleteRow() throws SQLException {
        try {
            delegate.deleteRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int findColumn(String p1) throws SQLException {
        try {
            return delegate.findColumn(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean first() throws SQLException {
        try {
            return delegate.first();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Array getArray(String p1) throws SQLException {
        try {
            return delegate.getArray(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Array getArray(int p1) throws SQLException {
        try {
            return delegate.getArray(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getAsciiStream(String p1) throws SQLException {
        try {
            return delegate.getAsciiStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getAsciiStream(int p1) throws SQLException {
        try {
            return delegate.getAsciiStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(String p1, int p2) throws SQLException {
        try {
            return delegate.getBigDecimal(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(String p1) throws SQLException {
        try {
            return delegate.getBigDecimal(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
        try {
            return delegate.getBigDecimal(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public BigDecimal getBigDecimal(int p1) throws SQLException {
        try {
            return delegate.getBigDecimal(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(String p1) throws SQLException {
        try {
            return delegate.getBinaryStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getBinaryStream(int p1) throws SQLException {
        try {
            return delegate.getBinaryStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Blob getBlob(String p1) throws SQLException {
        try {
            return delegate.getBlob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Blob getBlob(int p1) throws SQLException {
        try {
            return delegate.getBlob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(String p1) throws SQLException {
        try {
            return delegate.getBoolean(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getBoolean(int p1) throws SQLException {
        try {
            return delegate.getBoolean(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(String p1) throws SQLException {
        try {
            return delegate.getByte(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte getByte(int p1) throws SQLException {
        try {
            return delegate.getByte(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(String p1) throws SQLException {
        try {
            return delegate.getBytes(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public byte[] getBytes(int p1) throws SQLException {
        try {
            return delegate.getBytes(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Reader getCharacterStream(String p1) throws SQLException {
        try {
            return delegate.getCharacterStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Reader getCharacterStream(int p1) throws SQLException {
        try {
            return delegate.getCharacterStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Clob getClob(String p1) throws SQLException {
        try {
            return delegate.getClob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Clob getClob(int p1) throws SQLException {
        try {
            return delegate.getClob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getConcurrency() throws SQLException {
        try {
            return delegate.getConcurrency();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return delegate.getCursorName();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Date getDate(String p1, Calendar p2) throws SQLException {
        try {
            return delegate.getDate(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Date getDate(String p1) throws SQLException {
        try {
            return delegate.getDate(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Date getDate(int p1, Calendar p2) throws SQLException {
        try {
            return delegate.getDate(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Date getDate(int p1) throws SQLException {
        try {
            return delegate.getDate(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(String p1) throws SQLException {
        try {
            return delegate.getDouble(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public double getDouble(int p1) throws SQLException {
        try {
            return delegate.getDouble(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(String p1) throws SQLException {
        try {
            return delegate.getFloat(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public float getFloat(int p1) throws SQLException {
        try {
            return delegate.getFloat(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return delegate.getHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(String p1) throws SQLException {
        try {
            return delegate.getInt(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getInt(int p1) throws SQLException {
        try {
            return delegate.getInt(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(String p1) throws SQLException {
        try {
            return delegate.getLong(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public long getLong(int p1) throws SQLException {
        try {
            return delegate.getLong(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(String p1) throws SQLException {
        try {
            return delegate.getNCharacterStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Reader getNCharacterStream(int p1) throws SQLException {
        try {
            return delegate.getNCharacterStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public NClob getNClob(String p1) throws SQLException {
        try {
            return delegate.getNClob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public NClob getNClob(int p1) throws SQLException {
        try {
            return delegate.getNClob(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(String p1) throws SQLException {
        try {
            return delegate.getNString(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getNString(int p1) throws SQLException {
        try {
            return delegate.getNString(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException {
        try {
            return delegate.getObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(String p1) throws SQLException {
        try {
            return delegate.getObject(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException {
        try {
            return delegate.getObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object getObject(int p1) throws SQLException {
        try {
            return delegate.getObject(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Ref getRef(String p1) throws SQLException {
        try {
            return delegate.getRef(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Ref getRef(int p1) throws SQLException {
        try {
            return delegate.getRef(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getRow() throws SQLException {
        try {
            return delegate.getRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public RowId getRowId(String p1) throws SQLException {
        try {
            return delegate.getRowId(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public RowId getRowId(int p1) throws SQLException {
        try {
            return delegate.getRowId(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(String p1) throws SQLException {
        try {
            return delegate.getSQLXML(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLXML getSQLXML(int p1) throws SQLException {
        try {
            return delegate.getSQLXML(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(String p1) throws SQLException {
        try {
            return delegate.getShort(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public short getShort(int p1) throws SQLException {
        try {
            return delegate.getShort(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(String p1) throws SQLException {
        try {
            return delegate.getString(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getString(int p1) throws SQLException {
        try {
            return delegate.getString(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Time getTime(String p1, Calendar p2) throws SQLException {
        try {
            return delegate.getTime(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Time getTime(String p1) throws SQLException {
        try {
            return delegate.getTime(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Time getTime(int p1, Calendar p2) throws SQLException {
        try {
            return delegate.getTime(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Time getTime(int p1) throws SQLException {
        try {
            return delegate.getTime(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException {
        try {
            return delegate.getTimestamp(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(String p1) throws SQLException {
        try {
            return delegate.getTimestamp(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException {
        try {
            return delegate.getTimestamp(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Timestamp getTimestamp(int p1) throws SQLException {
        try {
            return delegate.getTimestamp(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getType() throws SQLException {
        try {
            return delegate.getType();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public URL getURL(String p1) throws SQLException {
        try {
            return delegate.getURL(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public URL getURL(int p1) throws SQLException {
        try {
            return delegate.getURL(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getUnicodeStream(String p1) throws SQLException {
        try {
            return delegate.getUnicodeStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public InputStream getUnicodeStream(int p1) throws SQLException {
        try {
            return delegate.getUnicodeStream(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return delegate.getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void insertRow() throws SQLException {
        try {
            delegate.insertRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return delegate.isAfterLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return delegate.isClosed();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return delegate.isFirst();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return delegate.isLast();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean last() throws SQLException {
        try {
            return delegate.last();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void moveToInsertRow() throws SQLException {
        try {
            delegate.moveToInsertRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean next() throws SQLException {
        try {
            return delegate.next();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean previous() throws SQLException {
        try {
            return delegate.previous();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void refreshRow() throws SQLException {
        try {
            delegate.refreshRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean relative(int p1) throws SQLException {
        try {
            return delegate.relative(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            return delegate.rowDeleted();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return delegate.rowInserted();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean rowUpdated() throws SQLException {
        try {
            return delegate.rowUpdated();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFetchDirection(int p1) throws SQLException {
        try {
            delegate.setFetchDirection(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setFetchSize(int p1) throws SQLException {
        try {
            delegate.setFetchSize(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(String p1, Array p2) throws SQLException {
        try {
            delegate.updateArray(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateArray(int p1, Array p2) throws SQLException {
        try {
            delegate.updateArray(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(String p1, InputStream p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateAsciiStream(int p1, InputStream p2) throws SQLException {
        try {
            delegate.updateAsciiStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(String p1, BigDecimal p2) throws SQLException {
        try {
            delegate.updateBigDecimal(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBigDecimal(int p1, BigDecimal p2) throws SQLException {
        try {
            delegate.updateBigDecimal(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(String p1, InputStream p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBinaryStream(int p1, InputStream p2) throws SQLException {
        try {
            delegate.updateBinaryStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateBlob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p1, InputStream p2) throws SQLException {
        try {
            delegate.updateBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(String p1, Blob p2) throws SQLException {
        try {
            delegate.updateBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p1, InputStream p2, long p3) throws SQLException {
        try {
            delegate.updateBlob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p1, InputStream p2) throws SQLException {
        try {
            delegate.updateBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBlob(int p1, Blob p2) throws SQLException {
        try {
            delegate.updateBlob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(String p1, boolean p2) throws SQLException {
        try {
            delegate.updateBoolean(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBoolean(int p1, boolean p2) throws SQLException {
        try {
            delegate.updateBoolean(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(String p1, byte p2) throws SQLException {
        try {
            delegate.updateByte(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateByte(int p1, byte p2) throws SQLException {
        try {
            delegate.updateByte(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBytes(String p1, byte[] p2) throws SQLException {
        try {
            delegate.updateBytes(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateBytes(int p1, byte[] p2) throws SQLException {
        try {
            delegate.updateBytes(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p1, Reader p2, int p3) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(String p1, Reader p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateCharacterStream(int p1, Reader p2) throws SQLException {
        try {
            delegate.updateCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p1, Reader p2) throws SQLException {
        try {
            delegate.updateClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(String p1, Clob p2) throws SQLException {
        try {
            delegate.updateClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p1, Reader p2) throws SQLException {
        try {
            delegate.updateClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateClob(int p1, Clob p2) throws SQLException {
        try {
            delegate.updateClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(String p1, Date p2) throws SQLException {
        try {
            delegate.updateDate(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDate(int p1, Date p2) throws SQLException {
        try {
            delegate.updateDate(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(String p1, double p2) throws SQLException {
        try {
            delegate.updateDouble(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateDouble(int p1, double p2) throws SQLException {
        try {
            delegate.updateDouble(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(String p1, float p2) throws SQLException {
        try {
            delegate.updateFloat(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateFloat(int p1, float p2) throws SQLException {
        try {
            delegate.updateFloat(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(String p1, int p2) throws SQLException {
        try {
            delegate.updateInt(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateInt(int p1, int p2) throws SQLException {
        try {
            delegate.updateInt(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(String p1, long p2) throws SQLException {
        try {
            delegate.updateLong(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateLong(int p1, long p2) throws SQLException {
        try {
            delegate.updateLong(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateNCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(String p1, Reader p2) throws SQLException {
        try {
            delegate.updateNCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateNCharacterStream(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNCharacterStream(int p1, Reader p2) throws SQLException {
        try {
            delegate.updateNCharacterStream(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateNClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p1, Reader p2) throws SQLException {
        try {
            delegate.updateNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(String p1, NClob p2) throws SQLException {
        try {
            delegate.updateNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p1, Reader p2, long p3) throws SQLException {
        try {
            delegate.updateNClob(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p1, Reader p2) throws SQLException {
        try {
            delegate.updateNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNClob(int p1, NClob p2) throws SQLException {
        try {
            delegate.updateNClob(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNString(String p1, String p2) throws SQLException {
        try {
            delegate.updateNString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNString(int p1, String p2) throws SQLException {
        try {
            delegate.updateNString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNull(String p1) throws SQLException {
        try {
            delegate.updateNull(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateNull(int p1) throws SQLException {
        try {
            delegate.updateNull(p1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String p1, Object p2, int p3) throws SQLException {
        try {
            delegate.updateObject(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(String p1, Object p2) throws SQLException {
        try {
            delegate.updateObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int p1, Object p2, int p3) throws SQLException {
        try {
            delegate.updateObject(p1, p2, p3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateObject(int p1, Object p2) throws SQLException {
        try {
            delegate.updateObject(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(String p1, Ref p2) throws SQLException {
        try {
            delegate.updateRef(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRef(int p1, Ref p2) throws SQLException {
        try {
            delegate.updateRef(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRow() throws SQLException {
        try {
            delegate.updateRow();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(String p1, RowId p2) throws SQLException {
        try {
            delegate.updateRowId(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateRowId(int p1, RowId p2) throws SQLException {
        try {
            delegate.updateRowId(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(String p1, SQLXML p2) throws SQLException {
        try {
            delegate.updateSQLXML(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateSQLXML(int p1, SQLXML p2) throws SQLException {
        try {
            delegate.updateSQLXML(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(String p1, short p2) throws SQLException {
        try {
            delegate.updateShort(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateShort(int p1, short p2) throws SQLException {
        try {
            delegate.updateShort(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(String p1, String p2) throws SQLException {
        try {
            delegate.updateString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateString(int p1, String p2) throws SQLException {
        try {
            delegate.updateString(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(String p1, Time p2) throws SQLException {
        try {
            delegate.updateTime(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTime(int p1, Time p2) throws SQLException {
        try {
            delegate.updateTime(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(String p1, Timestamp p2) throws SQLException {
        try {
            delegate.updateTimestamp(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void updateTimestamp(int p1, Timestamp p2) throws SQLException {
        try {
            delegate.updateTimestamp(p1, p2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return delegate.wasNull();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

}
