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
 * The result set that TrackingStatement and PreparedStatementWrapper hand out. Every method
 * forwards to the wrapped ResultSet; a SQLException is first reported to the owning connection,
 * then rethrown as the same object. getStatement answers the wrapping statement, not the raw one.
 */
@SuppressWarnings("deprecation")
public class ResultSetWrapper implements ResultSet {
    private ResultSet delegate;

    private DelegatingConnection owner;

    private Statement statement;

    public ResultSetWrapper(ResultSet rs, DelegatingConnection con, Statement statement) {
        this.delegate = rs;
        this.owner = con;
        this.statement = statement;
    }

    protected void reportError(SQLException ex) {
        owner.onError(ex);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            ResultSetMetaData meta = delegate.getMetaData();
            return meta == null ? null : new MetaDataWrapper(meta, owner);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public boolean absolute(int columnIndex) throws SQLException {
        try {
            return delegate.absolute(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void afterLast() throws SQLException {
        try {
            delegate.afterLast();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void beforeFirst() throws SQLException {
        try {
            delegate.beforeFirst();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void cancelRowUpdates() throws SQLException {
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void deleteRow() throws SQLException {
        try {
            delegate.deleteRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int findColumn(String columnLabel) throws SQLException {
        try {
            return delegate.findColumn(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean first() throws SQLException {
        try {
            return delegate.first();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        try {
            return delegate.getArray(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        try {
            return delegate.getArray(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        try {
            return delegate.getAsciiStream(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        try {
            return delegate.getAsciiStream(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException {
        try {
            return delegate.getBigDecimal(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        try {
            return delegate.getBigDecimal(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException {
        try {
            return delegate.getBigDecimal(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        try {
            return delegate.getBigDecimal(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        try {
            return delegate.getBinaryStream(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        try {
            return delegate.getBinaryStream(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        try {
            return delegate.getBlob(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        try {
            return delegate.getBlob(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        try {
            return delegate.getBoolean(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        try {
            return delegate.getBoolean(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        try {
            return delegate.getByte(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        try {
            return delegate.getByte(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        try {
            return delegate.getBytes(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        try {
            return delegate.getBytes(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        try {
            return delegate.getCharacterStream(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        try {
            return delegate.getCharacterStream(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Clob getClob(String columnLabel) throws SQLException {
        try {
            return delegate.getClob(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Clob getClob(int columnIndex) throws SQLException {
        try {
            return delegate.getClob(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getConcurrency() throws SQLException {
        try {
            return delegate.getConcurrency();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getCursorName() throws SQLException {
        try {
            return delegate.getCursorName();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        try {
            return delegate.getDate(columnLabel, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Date getDate(String columnLabel) throws SQLException {
        try {
            return delegate.getDate(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getDate(columnIndex, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Date getDate(int columnIndex) throws SQLException {
        try {
            return delegate.getDate(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        try {
            return delegate.getDouble(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public double getDouble(int columnIndex) throws SQLException {
        try {
            return delegate.getDouble(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        try {
            return delegate.getFloat(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        try {
            return delegate.getFloat(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return delegate.getHoldability();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        try {
            return delegate.getInt(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getInt(int columnIndex) throws SQLException {
        try {
            return delegate.getInt(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        try {
            return delegate.getLong(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public long getLong(int columnIndex) throws SQLException {
        try {
            return delegate.getLong(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        try {
            return delegate.getNCharacterStream(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        try {
            return delegate.getNCharacterStream(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        try {
            return delegate.getNClob(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        try {
            return delegate.getNClob(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        try {
            return delegate.getNString(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        try {
            return delegate.getNString(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        try {
            return delegate.getObject(columnLabel, type);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(columnLabel, map);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        try {
            return delegate.getObject(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            return delegate.getObject(columnIndex, type);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        try {
            return delegate.getObject(columnIndex, map);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Object getObject(int columnIndex) throws SQLException {
        try {
            return delegate.getObject(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        try {
            return delegate.getRef(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        try {
            return delegate.getRef(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getRow() throws SQLException {
        try {
            return delegate.getRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        try {
            return delegate.getRowId(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        try {
            return delegate.getRowId(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        try {
            return delegate.getSQLXML(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        try {
            return delegate.getSQLXML(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        try {
            return delegate.getShort(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        try {
            return delegate.getShort(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getString(String columnLabel) throws SQLException {
        try {
            return delegate.getString(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public String getString(int columnIndex) throws SQLException {
        try {
            return delegate.getString(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        try {
            return delegate.getTime(columnLabel, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Time getTime(String columnLabel) throws SQLException {
        try {
            return delegate.getTime(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getTime(columnIndex, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        try {
            return delegate.getTime(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(columnLabel, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        try {
            return delegate.getTimestamp(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(columnIndex, cal);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        try {
            return delegate.getTimestamp(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public int getType() throws SQLException {
        try {
            return delegate.getType();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        try {
            return delegate.getURL(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public URL getURL(int columnIndex) throws SQLException {
        try {
            return delegate.getURL(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        try {
            return delegate.getUnicodeStream(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        try {
            return delegate.getUnicodeStream(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return delegate.getWarnings();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void insertRow() throws SQLException {
        try {
            delegate.insertRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return delegate.isAfterLast();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return delegate.isClosed();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return delegate.isFirst();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return delegate.isLast();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean last() throws SQLException {
        try {
            return delegate.last();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void moveToInsertRow() throws SQLException {
        try {
            delegate.moveToInsertRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean next() throws SQLException {
        try {
            return delegate.next();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean previous() throws SQLException {
        try {
            return delegate.previous();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void refreshRow() throws SQLException {
        try {
            delegate.refreshRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean relative(int columnIndex) throws SQLException {
        try {
            return delegate.relative(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean rowDeleted() throws SQLException {
        try {
            return delegate.rowDeleted();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean rowInserted() throws SQLException {
        try {
            return delegate.rowInserted();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean rowUpdated() throws SQLException {
        try {
            return delegate.rowUpdated();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void setFetchDirection(int columnIndex) throws SQLException {
        try {
            delegate.setFetchDirection(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void setFetchSize(int columnIndex) throws SQLException {
        try {
            delegate.setFetchSize(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        try {
            delegate.updateArray(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        try {
            delegate.updateArray(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int x2) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        try {
            delegate.updateAsciiStream(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int x2) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        try {
            delegate.updateAsciiStream(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        try {
            delegate.updateBigDecimal(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        try {
            delegate.updateBigDecimal(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int x2) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        try {
            delegate.updateBinaryStream(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int x2) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        try {
            delegate.updateBinaryStream(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(String columnLabel, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(int columnIndex, InputStream x, long x2) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        try {
            delegate.updateBoolean(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        try {
            delegate.updateBoolean(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        try {
            delegate.updateByte(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        try {
            delegate.updateByte(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        try {
            delegate.updateBytes(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        try {
            delegate.updateBytes(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, int x2) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, long x2) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        try {
            delegate.updateCharacterStream(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, int x2) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, long x2) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            delegate.updateCharacterStream(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(String columnLabel, Reader x, long x2) throws SQLException {
        try {
            delegate.updateClob(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(int columnIndex, Reader x, long x2) throws SQLException {
        try {
            delegate.updateClob(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        try {
            delegate.updateDate(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        try {
            delegate.updateDate(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        try {
            delegate.updateDouble(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        try {
            delegate.updateDouble(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        try {
            delegate.updateFloat(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        try {
            delegate.updateFloat(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        try {
            delegate.updateInt(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        try {
            delegate.updateInt(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        try {
            delegate.updateLong(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        try {
            delegate.updateLong(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long x2) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long x2) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        try {
            delegate.updateNCharacterStream(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(String columnLabel, Reader x, long x2) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        try {
            delegate.updateNClob(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(int columnIndex, Reader x, long x2) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        try {
            delegate.updateNClob(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        try {
            delegate.updateNString(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        try {
            delegate.updateNString(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNull(String columnLabel) throws SQLException {
        try {
            delegate.updateNull(columnLabel);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateNull(int columnIndex) throws SQLException {
        try {
            delegate.updateNull(columnIndex);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateObject(String columnLabel, Object x, int x2) throws SQLException {
        try {
            delegate.updateObject(columnLabel, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        try {
            delegate.updateObject(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateObject(int columnIndex, Object x, int x2) throws SQLException {
        try {
            delegate.updateObject(columnIndex, x, x2);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            delegate.updateObject(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        try {
            delegate.updateRef(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        try {
            delegate.updateRef(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateRow() throws SQLException {
        try {
            delegate.updateRow();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        try {
            delegate.updateRowId(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        try {
            delegate.updateRowId(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        try {
            delegate.updateSQLXML(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        try {
            delegate.updateSQLXML(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        try {
            delegate.updateShort(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        try {
            delegate.updateShort(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        try {
            delegate.updateString(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        try {
            delegate.updateString(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        try {
            delegate.updateTime(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        try {
            delegate.updateTime(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        try {
            delegate.updateTimestamp(columnLabel, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        try {
            delegate.updateTimestamp(columnIndex, x);
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return delegate.wasNull();
        } catch (SQLException ex) {
            reportError(ex);
            throw ex;
        }
    }
}
