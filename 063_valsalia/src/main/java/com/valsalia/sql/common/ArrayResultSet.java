package com.valsalia.sql.common;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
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
 * A read-only, scrollable result held in memory (missing from the first commit, written from its
 * callers): the rows a statement or the connection computed itself (a VALUES expression, the
 * generated keys, metadata lists), and the copy of a result sent to a remote client. Each row is
 * an Object[] with one value per column; values are converted with the charset as they are read.
 */
public class ArrayResultSet implements ResultSet, Serializable {
    private final ColumnDescriptor[] columns;
    protected final ObjectArrayList rows;
    private final String charset;
    protected int row = -1;
    private boolean wasNull;
    private boolean closed;
    private int fetchSize;
    private int fetchDirection = FETCH_FORWARD;
    private transient Statement statement;

    /**
     * rows holds one Object[] per row; flags is the row mode the callers evaluated the values in,
     * kept with them.
     */
    public ArrayResultSet(ColumnDescriptor[] columns, ObjectArrayList rows, int flags, String charset) {
        this.columns = columns;
        this.rows = rows == null ? new ObjectArrayList(0) : rows;
        this.charset = charset;
    }

    /** A copy of the remaining rows of a result and of its columns, which can be sent on. */
    public static ArrayResultSet copyOf(ResultSet source) throws SQLException {
        ColumnDescriptor[] cols = columnsOf(source.getMetaData());
        ObjectArrayList list = new ObjectArrayList(16);
        while (source.next()) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < values.length; i++)
                values[i] = source.getObject(i + 1);
            list.add(values);
        }
        return new ArrayResultSet(cols, list, 0, null);
    }

    /** A copy of a result's column descriptions, which can be sent on. */
    public static ResultSetMetaData copyOf(ResultSetMetaData source) throws SQLException {
        return new ResultSetMetaDataImpl(true, columnsOf(source));
    }

    private static ColumnDescriptor[] columnsOf(ResultSetMetaData md) throws SQLException {
        ColumnDescriptor[] cols = new ColumnDescriptor[md.getColumnCount()];
        for (int i = 0; i < cols.length; i++)
            cols[i] = new ColumnDescriptor(null, i, md.getColumnLabel(i + 1), md.getColumnType(i + 1), md.isNullable(i + 1),
                    md.getColumnDisplaySize(i + 1), md.getScale(i + 1), null);
        return cols;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The result set is already closed.", 32771);
    }

    private Object value(int column) throws SQLException {
        checkOpen();
        if (row < 0 || row >= rows.size())
            throw SQLState.SQLException("No current row in the result set.", 217346);
        if (column < 1 || column > columns.length)
            throw SQLState.SQLException("Invalid column index: " + column, 217346);
        Object v = ((Object[]) rows.get(row))[column - 1];
        wasNull = v == null;
        return v;
    }

    protected static SQLException readOnly() {
        return SQLState.SQLException("The result set is read only.", 139299);
    }

    public int findColumn(String label) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++)
            if (columns[i].toString().equalsIgnoreCase(label))
                return i + 1;
        for (int i = 0; i < columns.length; i++)
            if (label.equalsIgnoreCase(columns[i].getName()))
                return i + 1;
        throw SQLState.SQLException("Invalid column name: " + label, 217346);
    }

    // navigation
    protected boolean moveTo(int n) throws SQLException {
        checkOpen();
        row = n < -1 ? -1 : n > rows.size() ? rows.size() : n;
        return row >= 0 && row < rows.size();
    }

    public boolean next() throws SQLException { return moveTo(row + 1); }
    public boolean previous() throws SQLException { return moveTo(row - 1); }
    public boolean first() throws SQLException { return moveTo(0); }
    public boolean last() throws SQLException { return moveTo(rows.size() - 1); }
    public void beforeFirst() throws SQLException { moveTo(-1); }
    public void afterLast() throws SQLException { moveTo(rows.size()); }
    public boolean absolute(int n) throws SQLException { return moveTo(n >= 0 ? n - 1 : rows.size() + n); }
    public boolean relative(int n) throws SQLException { return moveTo(row + n); }
    public boolean isBeforeFirst() throws SQLException { checkOpen(); return row < 0 && rows.size() > 0; }
    public boolean isAfterLast() throws SQLException { checkOpen(); return row >= rows.size() && rows.size() > 0; }
    public boolean isFirst() throws SQLException { checkOpen(); return row == 0 && rows.size() > 0; }
    public boolean isLast() throws SQLException { checkOpen(); return row == rows.size() - 1 && rows.size() > 0; }
    public int getRow() throws SQLException { checkOpen(); return row >= 0 && row < rows.size() ? row + 1 : 0; }

    public void close() throws SQLException { closed = true; }
    public boolean isClosed() { return closed; }
    public boolean wasNull() { return wasNull; }
    public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new ResultSetMetaDataImpl(true, columns); }
    public Statement getStatement() { return statement; }
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public String getCursorName() throws SQLException { throw SQLState.SQLException("The result set has no cursor name.", 139299); }
    public int getType() { return TYPE_SCROLL_INSENSITIVE; }
    public int getConcurrency() { return CONCUR_READ_ONLY; }
    public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
    public int getFetchDirection() { return fetchDirection; }
    public void setFetchDirection(int direction) { fetchDirection = direction; }
    public int getFetchSize() { return fetchSize; }
    public void setFetchSize(int rows) { fetchSize = rows; }
    public boolean rowUpdated() { return false; }
    public boolean rowInserted() { return false; }
    public boolean rowDeleted() { return false; }

    // getters by index
    public Object getObject(int i) throws SQLException { return value(i); }
    public String getString(int i) throws SQLException { return ObjectUtils.toStringValue(value(i), charset); }
    public String getNString(int i) throws SQLException { return getString(i); }
    public boolean getBoolean(int i) throws SQLException { Object v = value(i); return v != null && ObjectUtils.toBoolean(v); }
    public byte getByte(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toByteValue(v, charset); }
    public short getShort(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toShortValue(v, charset); }
    public int getInt(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toInt(v, charset); }
    public long getLong(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toLong(v, charset); }
    public float getFloat(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toFloat(v, charset); }
    public double getDouble(int i) throws SQLException { Object v = value(i); return v == null ? 0 : ObjectUtils.toDouble(v, charset); }
    public BigDecimal getBigDecimal(int i) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toBigDecimal(v, charset); }
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toBigDecimal(v, scale, charset); }
    public byte[] getBytes(int i) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toBytes(v, charset); }
    public Date getDate(int i) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toDate(v, charset); }
    public Time getTime(int i) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toTime(v, charset); }
    public Timestamp getTimestamp(int i) throws SQLException { Object v = value(i); return v == null ? null : ObjectUtils.toTimestamp(v, charset); }
    public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
    public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
    public InputStream getBinaryStream(int i) throws SQLException { byte[] b = getBytes(i); return b == null ? null : new ByteArrayInputStream(b); }
    public InputStream getAsciiStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.US_ASCII)); }
    public InputStream getUnicodeStream(int i) throws SQLException { String s = getString(i); return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE)); }
    public Reader getCharacterStream(int i) throws SQLException { Object v = value(i); return v == null ? null : new CharArrayReader(ObjectUtils.toCharArray(v, charset)); }
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return value(i); }
    public <T> T getObject(int i, Class<T> type) throws SQLException {
        Object v = value(i);
        if (v == null || type.isInstance(v))
            return type.cast(v);
        if (type == String.class) return type.cast(getString(i));
        if (type == Integer.class) return type.cast(Integer.valueOf(getInt(i)));
        if (type == Long.class) return type.cast(Long.valueOf(getLong(i)));
        if (type == Short.class) return type.cast(Short.valueOf(getShort(i)));
        if (type == Double.class) return type.cast(Double.valueOf(getDouble(i)));
        if (type == Boolean.class) return type.cast(Boolean.valueOf(getBoolean(i)));
        if (type == BigDecimal.class) return type.cast(getBigDecimal(i));
        if (type == Date.class) return type.cast(getDate(i));
        if (type == Time.class) return type.cast(getTime(i));
        if (type == Timestamp.class) return type.cast(getTimestamp(i));
        if (type == byte[].class) return type.cast(getBytes(i));
        throw SQLState.SQLException("Can't convert " + v.getClass().getName() + " to " + type.getName(), 139299);
    }
    public Blob getBlob(int i) throws SQLException { Object v = value(i); return v == null || v instanceof Blob ? (Blob) v : new javax.sql.rowset.serial.SerialBlob(ObjectUtils.toBytes(v, charset)); }
    public Clob getClob(int i) throws SQLException { Object v = value(i); return v == null || v instanceof Clob ? (Clob) v : new javax.sql.rowset.serial.SerialClob(ObjectUtils.toCharArray(v, charset)); }
    public NClob getNClob(int i) throws SQLException { Object v = value(i); if (v == null || v instanceof NClob) return (NClob) v; throw SQLState.SQLException("Column " + i + " holds no NCLOB value.", 139299); }
    public Array getArray(int i) throws SQLException { Object v = value(i); if (v == null || v instanceof Array) return (Array) v; throw SQLState.SQLException("Column " + i + " holds no ARRAY value.", 139299); }
    public Ref getRef(int i) throws SQLException { Object v = value(i); if (v == null || v instanceof Ref) return (Ref) v; throw SQLState.SQLException("Column " + i + " holds no REF value.", 139299); }
    public RowId getRowId(int i) throws SQLException { Object v = value(i); if (v == null || v instanceof RowId) return (RowId) v; throw SQLState.SQLException("Column " + i + " holds no ROWID value.", 139299); }
    public SQLXML getSQLXML(int i) throws SQLException { Object v = value(i); if (v == null || v instanceof SQLXML) return (SQLXML) v; throw SQLState.SQLException("Column " + i + " holds no XML value.", 139299); }
    public URL getURL(int i) throws SQLException {
        String s = getString(i);
        try {
            return s == null ? null : new URL(s);
        } catch (java.net.MalformedURLException e) {
            throw SQLState.SQLException("Column " + i + " holds no URL: " + s, e, 139299);
        }
    }

    // getters by label
    public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
    public String getString(String c) throws SQLException { return getString(findColumn(c)); }
    public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
    public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
    public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
    public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
    public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
    public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
    public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
    public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
    public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
    public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
    public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
    public InputStream getAsciiStream(String c) throws SQLException { return getAsciiStream(findColumn(c)); }
    public InputStream getUnicodeStream(String c) throws SQLException { return getUnicodeStream(findColumn(c)); }
    public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
    public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
    public Reader getNCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
    public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c)); }
    public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
    public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
    public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }
    public NClob getNClob(String c) throws SQLException { return getNClob(findColumn(c)); }
    public Array getArray(String c) throws SQLException { return getArray(findColumn(c)); }
    public Ref getRef(String c) throws SQLException { return getRef(findColumn(c)); }
    public RowId getRowId(String c) throws SQLException { return getRowId(findColumn(c)); }
    public SQLXML getSQLXML(String c) throws SQLException { return getSQLXML(findColumn(c)); }
    public URL getURL(String c) throws SQLException { return getURL(findColumn(c)); }

    // a read-only result refuses every change
    public void insertRow() throws SQLException { throw readOnly(); }
    public void updateRow() throws SQLException { throw readOnly(); }
    public void deleteRow() throws SQLException { throw readOnly(); }
    public void refreshRow() throws SQLException { checkOpen(); }
    public void cancelRowUpdates() throws SQLException { throw readOnly(); }
    public void moveToInsertRow() throws SQLException { throw readOnly(); }
    public void moveToCurrentRow() throws SQLException { checkOpen(); }
    public void updateNull(int i) throws SQLException { throw readOnly(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw readOnly(); }
    public void updateByte(int i, byte x) throws SQLException { throw readOnly(); }
    public void updateShort(int i, short x) throws SQLException { throw readOnly(); }
    public void updateInt(int i, int x) throws SQLException { throw readOnly(); }
    public void updateLong(int i, long x) throws SQLException { throw readOnly(); }
    public void updateFloat(int i, float x) throws SQLException { throw readOnly(); }
    public void updateDouble(int i, double x) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw readOnly(); }
    public void updateString(int i, String x) throws SQLException { throw readOnly(); }
    public void updateNString(int i, String x) throws SQLException { throw readOnly(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw readOnly(); }
    public void updateDate(int i, Date x) throws SQLException { throw readOnly(); }
    public void updateTime(int i, Time x) throws SQLException { throw readOnly(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
    public void updateObject(int i, Object x, int scale) throws SQLException { throw readOnly(); }
    public void updateObject(int i, Object x) throws SQLException { throw readOnly(); }
    public void updateRef(int i, Ref x) throws SQLException { throw readOnly(); }
    public void updateBlob(int i, Blob x) throws SQLException { throw readOnly(); }
    public void updateBlob(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw readOnly(); }
    public void updateClob(int i, Clob x) throws SQLException { throw readOnly(); }
    public void updateClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateClob(int i, Reader x) throws SQLException { throw readOnly(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw readOnly(); }
    public void updateNClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw readOnly(); }
    public void updateArray(int i, Array x) throws SQLException { throw readOnly(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw readOnly(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw readOnly(); }
    public void updateNull(String c) throws SQLException { throw readOnly(); }
    public void updateBoolean(String c, boolean x) throws SQLException { throw readOnly(); }
    public void updateByte(String c, byte x) throws SQLException { throw readOnly(); }
    public void updateShort(String c, short x) throws SQLException { throw readOnly(); }
    public void updateInt(String c, int x) throws SQLException { throw readOnly(); }
    public void updateLong(String c, long x) throws SQLException { throw readOnly(); }
    public void updateFloat(String c, float x) throws SQLException { throw readOnly(); }
    public void updateDouble(String c, double x) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw readOnly(); }
    public void updateString(String c, String x) throws SQLException { throw readOnly(); }
    public void updateNString(String c, String x) throws SQLException { throw readOnly(); }
    public void updateBytes(String c, byte[] x) throws SQLException { throw readOnly(); }
    public void updateDate(String c, Date x) throws SQLException { throw readOnly(); }
    public void updateTime(String c, Time x) throws SQLException { throw readOnly(); }
    public void updateTimestamp(String c, Timestamp x) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String c, InputStream x) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String c, InputStream x) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String c, Reader x, int length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
    public void updateObject(String c, Object x, int scale) throws SQLException { throw readOnly(); }
    public void updateObject(String c, Object x) throws SQLException { throw readOnly(); }
    public void updateRef(String c, Ref x) throws SQLException { throw readOnly(); }
    public void updateBlob(String c, Blob x) throws SQLException { throw readOnly(); }
    public void updateBlob(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    public void updateBlob(String c, InputStream x) throws SQLException { throw readOnly(); }
    public void updateClob(String c, Clob x) throws SQLException { throw readOnly(); }
    public void updateClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateClob(String c, Reader x) throws SQLException { throw readOnly(); }
    public void updateNClob(String c, NClob x) throws SQLException { throw readOnly(); }
    public void updateNClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    public void updateNClob(String c, Reader x) throws SQLException { throw readOnly(); }
    public void updateArray(String c, Array x) throws SQLException { throw readOnly(); }
    public void updateRowId(String c, RowId x) throws SQLException { throw readOnly(); }
    public void updateSQLXML(String c, SQLXML x) throws SQLException { throw readOnly(); }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
