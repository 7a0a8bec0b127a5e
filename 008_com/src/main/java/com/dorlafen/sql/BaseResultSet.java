package com.dorlafen.sql;

import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC side of a result set whose current row is an Object[] (currentValues) over columns: the
 * getters convert the row's values with ValueConverter, the updaters hand their values to
 * updateObject, and moving is left to moveCursor and the subclass's positioning.
 */
public abstract class BaseResultSet implements ResultSet {
    /** The column descriptions the subclass was built from; columns are derived from them. */
    protected transient Object[] data;
    protected transient ResultColumn[] columns;
    /** Column labels, names and table-qualified names to 0-based column indexes. */
    protected transient ObjectIntHashMap columnIndex;
    protected transient Object[] currentValues;
    /** 0-based row of the cursor: -1 before the first row, the row count after the last. */
    protected transient int cursorPos = -1;
    protected transient boolean closed;
    protected transient SQLWarning warnings;
    protected transient Statement statement;
    protected transient int fetchSize;
    protected transient int fetchDirection = ResultSet.FETCH_FORWARD;
    protected transient int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    private transient boolean wasNull;

    protected abstract boolean moveCursor(int offset) throws SQLException;

    protected abstract void positionBeforeFirst() throws SQLException;

    protected abstract void positionAfterLast() throws SQLException;

    protected abstract void leaveInsertRow() throws SQLException;

    public abstract int resolveRowCount(boolean readAllRows) throws SQLException;

    public abstract String getEncoding();

    public abstract void updateRowValues(boolean[] updatedColumns, Object[] values) throws SQLException;

    public abstract void insertRowValues(Object[] values) throws SQLException;

    protected void ensureOpen() throws SQLException {
        if (closed) {
            throw SqlErrors.create("ResultSet is closed.", 139264);
        }
    }

    protected void setResultSetType(int type) {
        resultSetType = type;
    }

    /** The value of a 1-based column of the current row. */
    protected Object getColumnValue(int column) throws SQLException {
        ensureOpen();
        if (currentValues == null) {
            throw SqlErrors.create("No current row.", 139264);
        }
        if (column < 1 || column > columns.length) {
            throw SqlErrors.create("An incorrect columnIndex:" + column + ".", 217346);
        }
        Object value = column <= currentValues.length ? currentValues[column - 1] : null;
        wasNull = value == null;
        return value;
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        ensureOpen();
        int i = columnIndex.get(columnLabel);
        if (i < 0) {
            throw SqlErrors.create("Failed to find column " + columnLabel + ".", 217346);
        }
        return i + 1;
    }

    @Override
    public boolean next() throws SQLException {
        leaveInsertRow();
        return moveCursor(1);
    }

    @Override
    public boolean previous() throws SQLException {
        checkScrollable("previous()");
        leaveInsertRow();
        return moveCursor(-1);
    }

    private void checkScrollable(String call) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SqlErrors.create("Called ResultSet." + call + ", but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
    }

    @Override
    public boolean first() throws SQLException {
        return absolute(1);
    }

    @Override
    public boolean last() throws SQLException {
        return absolute(-1);
    }

    @Override
    public void beforeFirst() throws SQLException {
        checkScrollable("beforeFirst()");
        leaveInsertRow();
        positionBeforeFirst();
    }

    @Override
    public void afterLast() throws SQLException {
        checkScrollable("afterLast()");
        leaveInsertRow();
        positionAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return cursorPos < 0 && resolveRowCount(false) > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        return cursorPos == 0 && currentValues != null;
    }

    @Override
    public int getRow() throws SQLException {
        return currentValues == null ? 0 : cursorPos + 1;
    }

    @Override
    public int getType() throws SQLException {
        return resultSetType;
    }

    @Override
    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public Statement getStatement() throws SQLException {
        return statement;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        ensureOpen();
        return new ResultSetMetaDataImpl(false, columns);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /** Adds a warning to the end of the result set's chain, as getWarnings gives it. */
    public void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }

    /** Its columns, as a cached copy of its rows takes them. */
    public ResultColumn[] getColumns() {
        return columns;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        fetchDirection = direction;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    // Getters by column number.

    @Override
    public Object getObject(int column) throws SQLException {
        return getColumnValue(column);
    }

    @Override
    public String getString(int column) throws SQLException {
        return ValueConverter.toStringValue(getColumnValue(column), getEncoding());
    }

    @Override
    public String getNString(int column) throws SQLException {
        return getString(column);
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v != null && ValueConverter.toBoolean(v, getEncoding());
    }

    @Override
    public byte getByte(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toByte(v, getEncoding());
    }

    @Override
    public short getShort(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toShort(v, getEncoding());
    }

    @Override
    public int getInt(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toInt(v, getEncoding());
    }

    @Override
    public long getLong(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toLong(v, getEncoding());
    }

    @Override
    public float getFloat(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toFloat(v, getEncoding());
    }

    @Override
    public double getDouble(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null ? 0 : ValueConverter.toDoublePrimitive(v, getEncoding(), null);
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        return ValueConverter.toBigDecimal(getColumnValue(column), getEncoding());
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        BigDecimal v = getBigDecimal(column);
        return v == null ? null : v.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        return ValueConverter.toBytes(getColumnValue(column), getEncoding());
    }

    @Override
    public Date getDate(int column) throws SQLException {
        return getDate(column, null);
    }

    @Override
    public Date getDate(int column, Calendar cal) throws SQLException {
        return ValueConverter.toDateWithCalendar(getColumnValue(column), cal, getEncoding(), null, false);
    }

    @Override
    public Time getTime(int column) throws SQLException {
        return getTime(column, null);
    }

    @Override
    public Time getTime(int column, Calendar cal) throws SQLException {
        return ValueConverter.toTimeWithCalendar(getColumnValue(column), cal, getEncoding(), null, false);
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        return getTimestamp(column, null);
    }

    @Override
    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        return ValueConverter.toTimestampWithCalendar(getColumnValue(column), cal, getEncoding(), null, false);
    }

    @Override
    public InputStream getBinaryStream(int column) throws SQLException {
        return SqlTypeUtil.toBinaryStream(getColumnValue(column), getEncoding());
    }

    @Override
    public InputStream getAsciiStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new StringInputStream(s);
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
    }

    @Override
    public Reader getCharacterStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new StringReader(s);
    }

    @Override
    public Reader getNCharacterStream(int column) throws SQLException {
        return getCharacterStream(column);
    }

    @Override
    public Blob getBlob(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null || v instanceof Blob ? (Blob) v : new ByteArrayBlob(v, getEncoding());
    }

    @Override
    public Clob getClob(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null || v instanceof Clob ? (Clob) v : new StringClob(v, getEncoding());
    }

    @Override
    public NClob getNClob(int column) throws SQLException {
        Object v = getColumnValue(column);
        return v == null || v instanceof NClob ? (NClob) v : new StringClob(v, getEncoding());
    }

    @Override
    public URL getURL(int column) throws SQLException {
        String s = getString(column);
        try {
            return s == null ? null : new URL(s);
        } catch (MalformedURLException e) {
            throw SqlErrors.create(s + " isn't a URL.", e, 139264);
        }
    }

    @Override
    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        return getObject(column);
    }

    @Override
    public <T> T getObject(int column, Class<T> type) throws SQLException {
        Object v;
        if (type == String.class) {
            v = getString(column);
        } else if (type == Integer.class) {
            v = getColumnValue(column) == null ? null : Integer.valueOf(getInt(column));
        } else if (type == Long.class) {
            v = getColumnValue(column) == null ? null : Long.valueOf(getLong(column));
        } else if (type == Double.class) {
            v = getColumnValue(column) == null ? null : Double.valueOf(getDouble(column));
        } else if (type == Boolean.class) {
            v = getColumnValue(column) == null ? null : Boolean.valueOf(getBoolean(column));
        } else if (type == BigDecimal.class) {
            v = getBigDecimal(column);
        } else if (type == Date.class) {
            v = getDate(column);
        } else if (type == Time.class) {
            v = getTime(column);
        } else if (type == Timestamp.class) {
            v = getTimestamp(column);
        } else if (type == byte[].class) {
            v = getBytes(column);
        } else {
            v = getObject(column);
        }
        try {
            return type.cast(v);
        } catch (ClassCastException e) {
            throw SqlErrors.create("Can't convert column " + column + " to " + type.getName(), 139264);
        }
    }

    @Override
    public Ref getRef(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    @Override
    public Array getArray(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    @Override
    public RowId getRowId(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    @Override
    public SQLXML getSQLXML(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    // Getters by column label.

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    @Override
    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    @Override
    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    @Override
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    @Override
    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    @Override
    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String label) throws SQLException {
        return getUnicodeStream(findColumn(label));
    }

    @Override
    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    @Override
    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    @Override
    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    @Override
    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    @Override
    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    @Override
    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    @Override
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(label), map);
    }

    @Override
    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    @Override
    public Ref getRef(String label) throws SQLException {
        return getRef(findColumn(label));
    }

    @Override
    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    @Override
    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    @Override
    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    // Updaters: each hands its value to updateObject(int, Object).

    private static byte[] readAll(InputStream in, long length) throws SQLException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw SqlErrors.create("Failed to read the stream: " + e.getMessage(), e, 139264);
        }
    }

    private static String readAll(Reader in, long length) throws SQLException {
        if (in == null) {
            return null;
        }
        try {
            CharArrayWriter out = new CharArrayWriter();
            char[] buf = new char[4096];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toString();
        } catch (IOException e) {
            throw SqlErrors.create("Failed to read the stream: " + e.getMessage(), e, 139264);
        }
    }

    @Override
    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateNull(int column) throws SQLException {
        updateObject(column, null);
    }

    @Override
    public void updateBoolean(int column, boolean x) throws SQLException {
        updateObject(column, Boolean.valueOf(x));
    }

    @Override
    public void updateByte(int column, byte x) throws SQLException {
        updateObject(column, Byte.valueOf(x));
    }

    @Override
    public void updateShort(int column, short x) throws SQLException {
        updateObject(column, Short.valueOf(x));
    }

    @Override
    public void updateInt(int column, int x) throws SQLException {
        updateObject(column, Integer.valueOf(x));
    }

    @Override
    public void updateLong(int column, long x) throws SQLException {
        updateObject(column, Long.valueOf(x));
    }

    @Override
    public void updateFloat(int column, float x) throws SQLException {
        updateObject(column, Float.valueOf(x));
    }

    @Override
    public void updateDouble(int column, double x) throws SQLException {
        updateObject(column, Double.valueOf(x));
    }

    @Override
    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateString(int column, String x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateNString(int column, String nString) throws SQLException {
        updateObject(column, nString);
    }

    @Override
    public void updateBytes(int column, byte[] x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateDate(int column, Date x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateTime(int column, Time x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        updateObject(column, x);
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        updateAsciiStream(column, x, (long) length);
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        byte[] b = readAll(x, length);
        updateObject(column, b == null ? null : new String(b, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Override
    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        updateAsciiStream(column, x, -1L);
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        updateObject(column, readAll(x, length));
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        updateObject(column, readAll(x, length));
    }

    @Override
    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        updateObject(column, readAll(x, -1L));
    }

    @Override
    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        updateObject(column, readAll(x, length));
    }

    @Override
    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        updateObject(column, readAll(x, length));
    }

    @Override
    public void updateCharacterStream(int column, Reader x) throws SQLException {
        updateObject(column, readAll(x, -1L));
    }

    @Override
    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        updateObject(column, readAll(x, length));
    }

    @Override
    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        updateObject(column, readAll(x, -1L));
    }

    @Override
    public void updateBlob(int column, Blob x) throws SQLException {
        updateObject(column, x == null ? null : x.getBytes(1, (int) x.length()));
    }

    @Override
    public void updateBlob(int column, InputStream inputStream, long length) throws SQLException {
        updateObject(column, readAll(inputStream, length));
    }

    @Override
    public void updateBlob(int column, InputStream inputStream) throws SQLException {
        updateObject(column, readAll(inputStream, -1L));
    }

    @Override
    public void updateClob(int column, Clob x) throws SQLException {
        updateObject(column, x == null ? null : x.getSubString(1, (int) x.length()));
    }

    @Override
    public void updateClob(int column, Reader reader, long length) throws SQLException {
        updateObject(column, readAll(reader, length));
    }

    @Override
    public void updateClob(int column, Reader reader) throws SQLException {
        updateObject(column, readAll(reader, -1L));
    }

    @Override
    public void updateNClob(int column, NClob nClob) throws SQLException {
        updateClob(column, nClob);
    }

    @Override
    public void updateNClob(int column, Reader reader, long length) throws SQLException {
        updateObject(column, readAll(reader, length));
    }

    @Override
    public void updateNClob(int column, Reader reader) throws SQLException {
        updateObject(column, readAll(reader, -1L));
    }

    @Override
    public void updateRef(int column, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRef");
    }

    @Override
    public void updateArray(int column, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateArray");
    }

    @Override
    public void updateRowId(int column, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateRowId");
    }

    @Override
    public void updateSQLXML(int column, SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("updateSQLXML");
    }

    @Override
    public void updateObject(String label, Object x) throws SQLException {
        updateObject(findColumn(label), x);
    }

    @Override
    public void updateObject(String label, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(label), x);
    }

    @Override
    public void updateNull(String label) throws SQLException {
        updateNull(findColumn(label));
    }

    @Override
    public void updateBoolean(String label, boolean x) throws SQLException {
        updateBoolean(findColumn(label), x);
    }

    @Override
    public void updateByte(String label, byte x) throws SQLException {
        updateByte(findColumn(label), x);
    }

    @Override
    public void updateShort(String label, short x) throws SQLException {
        updateShort(findColumn(label), x);
    }

    @Override
    public void updateInt(String label, int x) throws SQLException {
        updateInt(findColumn(label), x);
    }

    @Override
    public void updateLong(String label, long x) throws SQLException {
        updateLong(findColumn(label), x);
    }

    @Override
    public void updateFloat(String label, float x) throws SQLException {
        updateFloat(findColumn(label), x);
    }

    @Override
    public void updateDouble(String label, double x) throws SQLException {
        updateDouble(findColumn(label), x);
    }

    @Override
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(label), x);
    }

    @Override
    public void updateString(String label, String x) throws SQLException {
        updateString(findColumn(label), x);
    }

    @Override
    public void updateNString(String label, String nString) throws SQLException {
        updateNString(findColumn(label), nString);
    }

    @Override
    public void updateBytes(String label, byte[] x) throws SQLException {
        updateBytes(findColumn(label), x);
    }

    @Override
    public void updateDate(String label, Date x) throws SQLException {
        updateDate(findColumn(label), x);
    }

    @Override
    public void updateTime(String label, Time x) throws SQLException {
        updateTime(findColumn(label), x);
    }

    @Override
    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(label), x);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(label), x);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(label), x);
    }

    @Override
    public void updateCharacterStream(String label, Reader reader, int length) throws SQLException {
        updateCharacterStream(findColumn(label), reader, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader reader, long length) throws SQLException {
        updateCharacterStream(findColumn(label), reader, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader reader) throws SQLException {
        updateCharacterStream(findColumn(label), reader);
    }

    @Override
    public void updateNCharacterStream(String label, Reader reader, long length) throws SQLException {
        updateNCharacterStream(findColumn(label), reader, length);
    }

    @Override
    public void updateNCharacterStream(String label, Reader reader) throws SQLException {
        updateNCharacterStream(findColumn(label), reader);
    }

    @Override
    public void updateBlob(String label, Blob x) throws SQLException {
        updateBlob(findColumn(label), x);
    }

    @Override
    public void updateBlob(String label, InputStream inputStream, long length) throws SQLException {
        updateBlob(findColumn(label), inputStream, length);
    }

    @Override
    public void updateBlob(String label, InputStream inputStream) throws SQLException {
        updateBlob(findColumn(label), inputStream);
    }

    @Override
    public void updateClob(String label, Clob x) throws SQLException {
        updateClob(findColumn(label), x);
    }

    @Override
    public void updateClob(String label, Reader reader, long length) throws SQLException {
        updateClob(findColumn(label), reader, length);
    }

    @Override
    public void updateClob(String label, Reader reader) throws SQLException {
        updateClob(findColumn(label), reader);
    }

    @Override
    public void updateNClob(String label, NClob nClob) throws SQLException {
        updateNClob(findColumn(label), nClob);
    }

    @Override
    public void updateNClob(String label, Reader reader, long length) throws SQLException {
        updateNClob(findColumn(label), reader, length);
    }

    @Override
    public void updateNClob(String label, Reader reader) throws SQLException {
        updateNClob(findColumn(label), reader);
    }

    @Override
    public void updateRef(String label, Ref x) throws SQLException {
        updateRef(findColumn(label), x);
    }

    @Override
    public void updateArray(String label, Array x) throws SQLException {
        updateArray(findColumn(label), x);
    }

    @Override
    public void updateRowId(String label, RowId x) throws SQLException {
        updateRowId(findColumn(label), x);
    }

    @Override
    public void updateSQLXML(String label, SQLXML xmlObject) throws SQLException {
        updateSQLXML(findColumn(label), xmlObject);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Unable to unwrap to " + iface, 217353);
    }
}
