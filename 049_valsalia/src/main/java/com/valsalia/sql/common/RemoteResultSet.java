package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The base of the result sets: the statement, warnings, type, fetch settings and closed state,
 * the typed getters read from getObject in the result's character set, and the label forms read
 * through findColumn. Written from its subclasses and callers; a result set of this base is read
 * only, its update methods refuse.
 */
public abstract class RemoteResultSet implements ResultSet {
    protected transient Statement statement;
    protected transient SQLWarning warnings;
    protected int fetchSize;
    protected int fetchDirection = FETCH_FORWARD;
    protected boolean closed;
    protected int resultType = TYPE_FORWARD_ONLY;
    private boolean lastNull;

    public int getType() throws SQLException {
        return resultType;
    }

    public void setType(int type) {
        resultType = type;
    }

    /** The character set text values are read in; null is the platform's. */
    public String getCharacterSet() {
        return null;
    }

    /** The number of rows; deleted says whether deleted rows count too. */
    public abstract int getRowCount(boolean deleted) throws SQLException;

    /** The values of the row under the cursor; null off the rows. */
    public abstract Object[] getCurrentRow();

    public abstract ColumnDef[] getColumns();

    public abstract ColumnDef[] getColumnDefs();

    public int getColumnCount() throws SQLException {
        return getMetaData().getColumnCount();
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("Try to use a closed ResultSet.", 393216);
    }

    private static SQLException readOnly() {
        return SQLState.SQLException("That CONCUR_READ_ONLY resultSet can't be updated.", 393216);
    }

    private Object value(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        lastNull = v == null;
        return v;
    }

    public boolean wasNull() throws SQLException {
        return lastNull;
    }

    public String getString(int columnIndex) throws SQLException {
        return ValueConverter.toText(value(columnIndex), getCharacterSet());
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return ValueConverter.toBoolean(value(columnIndex));
    }

    public byte getByte(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toByte(v, getCharacterSet());
    }

    public short getShort(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toShort(v, getCharacterSet());
    }

    public int getInt(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toInt(v, getCharacterSet());
    }

    public long getLong(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toLong(v, getCharacterSet());
    }

    public float getFloat(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toFloat(v, getCharacterSet());
    }

    public double getDouble(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueConverter.toDouble(v, getCharacterSet(), null);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return ValueConverter.toBigDecimal(value(columnIndex), scale, getCharacterSet());
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return ValueConverter.toBigDecimal(value(columnIndex), getCharacterSet());
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueConverter.toBytes(value(columnIndex), getCharacterSet());
    }

    public Date getDate(int columnIndex) throws SQLException {
        return ValueConverter.toDate(value(columnIndex), getCharacterSet());
    }

    public Time getTime(int columnIndex) throws SQLException {
        return ValueConverter.toTime(value(columnIndex), getCharacterSet(), null);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return ValueConverter.toTimestamp(value(columnIndex), getCharacterSet(), null);
    }

    /** The stored local time read as a time of the calendar's zone. */
    private static long inZone(java.util.Date d, Calendar cal) {
        long t = d.getTime();
        return t + java.util.TimeZone.getDefault().getOffset(t) - cal.getTimeZone().getOffset(t);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        Date d = getDate(columnIndex);
        return d == null || cal == null ? d : new Date(inZone(d, cal));
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        Time d = getTime(columnIndex);
        return d == null || cal == null ? d : new Time(inZone(d, cal));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Timestamp d = getTimestamp(columnIndex);
        return d == null || cal == null ? d : new Timestamp(inZone(d, cal));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] b = getBytes(columnIndex);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new StringReader(s);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof Blob)
            return (Blob) v;
        return new javax.sql.rowset.serial.SerialBlob(ValueConverter.toBytes(v, getCharacterSet()));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof Clob)
            return (Clob) v;
        return new javax.sql.rowset.serial.SerialClob(ValueConverter.toChars(v, getCharacterSet()));
    }

    public URL getURL(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        try {
            return s == null ? null : new URL(s);
        } catch (MalformedURLException e) {
            throw SQLState.transferValueException(s, "a URL");
        }
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object v;
        if (type == String.class)
            v = getString(columnIndex);
        else if (type == Integer.class)
            v = getInt(columnIndex);
        else if (type == Long.class)
            v = getLong(columnIndex);
        else if (type == Short.class)
            v = getShort(columnIndex);
        else if (type == Byte.class)
            v = getByte(columnIndex);
        else if (type == Double.class)
            v = getDouble(columnIndex);
        else if (type == Float.class)
            v = getFloat(columnIndex);
        else if (type == Boolean.class)
            v = getBoolean(columnIndex);
        else if (type == BigDecimal.class)
            v = getBigDecimal(columnIndex);
        else if (type == Date.class)
            v = getDate(columnIndex);
        else if (type == Time.class)
            v = getTime(columnIndex);
        else if (type == Timestamp.class)
            v = getTimestamp(columnIndex);
        else if (type == byte[].class)
            v = getBytes(columnIndex);
        else
            v = value(columnIndex);
        if (lastNull)
            return null;
        try {
            return type.cast(v);
        } catch (ClassCastException e) {
            throw SQLState.transferValueException(v, type.getName());
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("REF values are not supported");
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("ARRAY values are not supported");
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("ROWID values are not supported");
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("NCLOB values are not supported");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
    public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
    public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
    public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
    public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
    public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
    public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
    public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
    public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
    public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
    public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel), cal); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel), cal); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel), cal); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }
    public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }
    public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel), map); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
    public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
    public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
    public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }
    public Ref getRef(String columnLabel) throws SQLException { return getRef(findColumn(columnLabel)); }
    public Array getArray(String columnLabel) throws SQLException { return getArray(findColumn(columnLabel)); }
    public RowId getRowId(String columnLabel) throws SQLException { return getRowId(findColumn(columnLabel)); }
    public NClob getNClob(String columnLabel) throws SQLException { return getNClob(findColumn(columnLabel)); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { return getSQLXML(findColumn(columnLabel)); }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public String getCursorName() throws SQLException {
        throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public void setFetchDirection(int direction) throws SQLException {
        fetchDirection = direction;
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        return CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    /** The rows are held as they were read: nothing to refresh. */
    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public void insertRow() throws SQLException { throw readOnly(); }
    public void updateRow() throws SQLException { throw readOnly(); }
    public void deleteRow() throws SQLException { throw readOnly(); }
    public void cancelRowUpdates() throws SQLException { throw readOnly(); }
    public void moveToInsertRow() throws SQLException { throw readOnly(); }
    public void moveToCurrentRow() throws SQLException { throw readOnly(); }
    public void updateNull(int columnIndex) throws SQLException { throw readOnly(); }
    public void updateNull(String columnLabel) throws SQLException { throw readOnly(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw readOnly(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw readOnly(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw readOnly(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw readOnly(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw readOnly(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw readOnly(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw readOnly(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw readOnly(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw readOnly(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw readOnly(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw readOnly(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw readOnly(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw readOnly(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw readOnly(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw readOnly(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw readOnly(); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw readOnly(); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw readOnly(); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw readOnly(); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw readOnly(); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw readOnly(); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw readOnly(); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw readOnly(); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw readOnly(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw readOnly(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw readOnly(); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw readOnly(); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw readOnly(); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw readOnly(); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw readOnly(); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw readOnly(); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw readOnly(); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw readOnly(); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw readOnly(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw readOnly(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw readOnly(); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw readOnly(); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw readOnly(); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw readOnly(); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { throw readOnly(); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw readOnly(); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
