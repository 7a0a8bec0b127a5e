package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.common.SqlColumn;
import com.valsalia.sql.common.TypeNames;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Base of the drivers' result sets: the columns, the current row's values and the cursor position.
 * A subclass moves the cursor (moveCursor, moveBeforeFirst, moveAfterLast) and sets currentRow;
 * every getter reads the current row's value and converts it. The rows are read only.
 */
public abstract class ResultSetBase implements ResultSet {

    protected Statement statement;
    protected ColumnInfo[] columns;
    /** The columns the metadata describes. */
    protected ColumnInfo[] metaColumns;
    /** Index of the current row from 0; -1 before the first. */
    protected int cursor = -1;
    protected Object[] currentRow;
    /** The width of a row: the columns' lengths summed. */
    protected Integer columnWidth;
    protected SQLWarning warnings;
    protected boolean closed;
    /** The fetch direction. */
    protected int resultType = FETCH_FORWARD;
    private int type = TYPE_FORWARD_ONLY;
    private int fetchSize;
    private boolean wasNull;

    /** Moves the cursor by direction rows; true where it stands on a row then. */
    protected abstract boolean moveCursor(int direction) throws SQLException;

    protected abstract void moveBeforeFirst() throws SQLException;

    protected abstract void moveAfterLast() throws SQLException;

    /** The number of rows. */
    public abstract int getRowCount(boolean willRequery) throws SQLException;

    protected void checkOpen() throws SQLException {
        if (closed)
            throw new SQLException("The result set is closed.", "24000");
    }

    public int getType() throws SQLException {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void checkScrollable() throws SQLException {
        if (type == TYPE_FORWARD_ONLY)
            throw new SQLException("The result set is forward only.", "24000");
    }

    private SQLException readOnly() {
        return new SQLFeatureNotSupportedException("The result set is read only.");
    }

    /** The value of the current row's column (from 1). */
    protected Object value(int columnIndex) throws SQLException {
        checkOpen();
        if (currentRow == null)
            throw new SQLException("No current row.", "24000");
        if (columnIndex < 1 || columnIndex > columns.length)
            throw new SQLException("Invalid column index " + columnIndex, "07009");
        Object v = columnIndex <= currentRow.length ? currentRow[columnIndex - 1] : null;
        wasNull = v == null;
        return v;
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++)
            if (columns[i].getName() != null && columns[i].getName().equalsIgnoreCase(columnLabel))
                return i + 1;
        throw new SQLException("Column " + columnLabel + " not found.", "42S22");
    }

    // navigation

    public boolean next() throws SQLException {
        checkOpen();
        return moveCursor(1);
    }

    public boolean previous() throws SQLException {
        checkOpen();
        checkScrollable();
        return moveCursor(-1);
    }

    public boolean first() throws SQLException {
        checkOpen();
        checkScrollable();
        moveBeforeFirst();
        return moveCursor(1);
    }

    public boolean last() throws SQLException {
        checkOpen();
        checkScrollable();
        moveAfterLast();
        return moveCursor(-1);
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        checkScrollable();
        moveBeforeFirst();
    }

    public void afterLast() throws SQLException {
        checkOpen();
        checkScrollable();
        moveAfterLast();
    }

    /** Row n from 1, or from the end where n is negative; 0 stands before the first. */
    public boolean absolute(int row) throws SQLException {
        checkOpen();
        checkScrollable();
        if (row >= 0) {
            moveBeforeFirst();
            return row == 0 ? false : moveCursor(row);
        }
        moveAfterLast();
        return moveCursor(row);
    }

    public boolean relative(int rows) throws SQLException {
        checkOpen();
        checkScrollable();
        return moveCursor(rows);
    }

    public int getRow() throws SQLException {
        checkOpen();
        return currentRow == null ? 0 : cursor + 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return cursor < 0 && getRowCount(false) > 0;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        int n = getRowCount(false);
        return n > 0 && cursor >= n;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return currentRow != null && cursor == 0;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return currentRow != null && cursor == getRowCount(false) - 1;
    }

    // state

    public void close() throws SQLException {
        closed = true;
        currentRow = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings = null;
    }

    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
            throw new SQLException("Invalid fetch direction " + direction, "HY024");
        if (direction != FETCH_FORWARD)
            checkScrollable();
        resultType = direction;
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        return resultType;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0)
            throw new SQLException("Invalid fetch size " + rows, "HY024");
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    public int getConcurrency() throws SQLException {
        checkOpen();
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ColumnsMetaData(metaColumns == null ? columns : metaColumns);
    }

    // getters

    public Object getObject(int columnIndex) throws SQLException {
        return value(columnIndex);
    }

    public String getString(int columnIndex) throws SQLException {
        return ValueUtil.toText(value(columnIndex), null);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v != null && ValueUtil.toBoolean(v, null);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return (byte) getInt(columnIndex);
    }

    public short getShort(int columnIndex) throws SQLException {
        return (short) getInt(columnIndex);
    }

    public int getInt(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueUtil.toInt(v, null);
    }

    public long getLong(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueUtil.toLong(v, null);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return (float) getDouble(columnIndex);
    }

    public double getDouble(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : ValueUtil.toDouble(v, null, null);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof BigDecimal)
            return (BigDecimal) v;
        try {
            return new BigDecimal(ValueUtil.toText(v, null).trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.conversionError(v, "a decimal value");
        }
    }

    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal d = getBigDecimal(columnIndex);
        return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? null : ValueUtil.toBytes(v, null);
    }

    public Date getDate(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof Date)
            return (Date) v;
        if (v instanceof java.util.Date)
            return new Date(((java.util.Date) v).getTime());
        try {
            return Date.valueOf(ValueUtil.toText(v, null).trim());
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.conversionError(v, "a date value");
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof Time)
            return (Time) v;
        if (v instanceof java.util.Date)
            return new Time(((java.util.Date) v).getTime());
        try {
            return Time.valueOf(ValueUtil.toText(v, null).trim());
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.conversionError(v, "a time value");
        }
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        if (v == null || v instanceof Timestamp)
            return (Timestamp) v;
        if (v instanceof java.util.Date)
            return new Timestamp(((java.util.Date) v).getTime());
        try {
            return Timestamp.valueOf(ValueUtil.toText(v, null).trim());
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.conversionError(v, "a timestamp value");
        }
    }

    /** The value's moment read in the calendar's time zone instead of the default one. */
    private static long shift(java.util.Date d, Calendar cal) {
        Calendar local = Calendar.getInstance();
        local.setTime(d);
        Calendar c = (Calendar) cal.clone();
        c.clear();
        c.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        Date d = getDate(columnIndex);
        return d == null || cal == null ? d : new Date(shift(d, cal));
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        Time t = getTime(columnIndex);
        return t == null || cal == null ? t : new Time(shift(t, cal));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Timestamp t = getTimestamp(columnIndex);
        if (t == null || cal == null)
            return t;
        Timestamp s = new Timestamp(shift(t, cal));
        s.setNanos(t.getNanos());
        return s;
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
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

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object v;
        if (type == String.class) v = getString(columnIndex);
        else if (type == Integer.class) v = wasNullOr(getInt(columnIndex));
        else if (type == Long.class) v = wasNullOr(getLong(columnIndex));
        else if (type == Double.class) v = wasNullOr(getDouble(columnIndex));
        else if (type == Float.class) v = wasNullOr(getFloat(columnIndex));
        else if (type == Short.class) v = wasNullOr(getShort(columnIndex));
        else if (type == Byte.class) v = wasNullOr(getByte(columnIndex));
        else if (type == Boolean.class) v = wasNullOr(getBoolean(columnIndex));
        else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
        else if (type == byte[].class) v = getBytes(columnIndex);
        else if (type == Date.class) v = getDate(columnIndex);
        else if (type == Time.class) v = getTime(columnIndex);
        else if (type == Timestamp.class) v = getTimestamp(columnIndex);
        else v = getObject(columnIndex);
        if (v != null && !type.isInstance(v))
            throw ErrorFactory.conversionError(v, type.getName());
        return type.cast(v);
    }

    private Object wasNullOr(Object v) {
        return wasNull ? null : v;
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getBlob");
    }

    public Clob getClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getClob");
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob");
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    public URL getURL(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        try {
            return s == null ? null : new URL(s);
        } catch (java.net.MalformedURLException e) {
            throw ErrorFactory.conversionError(s, "a URL");
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    // getters by label

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    // the rows are read only

    public boolean rowUpdated() throws SQLException {
        checkOpen();
        return false;
    }

    public boolean rowInserted() throws SQLException {
        checkOpen();
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        checkOpen();
        return false;
    }

    public void insertRow() throws SQLException {
        throw readOnly();
    }

    public void updateRow() throws SQLException {
        throw readOnly();
    }

    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
    }

    public void updateNull(int columnIndex) throws SQLException {
        throw readOnly();
    }

    public void updateNull(String columnLabel) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        throw readOnly();
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw readOnly();
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw readOnly();
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw readOnly();
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /** The metadata of a result set's columns, read from their SQL type, length and scale. */
    private static final class ColumnsMetaData implements ResultSetMetaData {

        private final SqlColumn[] columns;

        ColumnsMetaData(SqlColumn[] columns) {
            this.columns = columns == null ? new SqlColumn[0] : columns;
        }

        private SqlColumn column(int column) throws SQLException {
            if (column < 1 || column > columns.length)
                throw new SQLException("Invalid column index " + column, "07009");
            return columns[column - 1];
        }

        public int getColumnCount() {
            return columns.length;
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            return column(column).isAutoIncrement();
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            return SqlColumn.needsQuotes(column(column).getSqlType());
        }

        public boolean isSearchable(int column) throws SQLException {
            column(column);
            return true;
        }

        public boolean isCurrency(int column) throws SQLException {
            column(column);
            return false;
        }

        public int isNullable(int column) throws SQLException {
            return column(column).getNullable();
        }

        public boolean isSigned(int column) throws SQLException {
            return column(column).isSigned();
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            return column(column).getLength();
        }

        public String getColumnLabel(int column) throws SQLException {
            return column(column).getName();
        }

        public String getColumnName(int column) throws SQLException {
            return column(column).getName();
        }

        public String getSchemaName(int column) throws SQLException {
            column(column);
            return "";
        }

        public int getPrecision(int column) throws SQLException {
            return column(column).getPrecision();
        }

        public int getScale(int column) throws SQLException {
            return Math.max(column(column).getScale(), 0);
        }

        public String getTableName(int column) throws SQLException {
            column(column);
            return "";
        }

        public String getCatalogName(int column) throws SQLException {
            column(column);
            return "";
        }

        public int getColumnType(int column) throws SQLException {
            return column(column).getJavaSqlType();
        }

        public String getColumnTypeName(int column) throws SQLException {
            return TypeNames.getTypeName(column(column).getSqlType());
        }

        public boolean isReadOnly(int column) throws SQLException {
            column(column);
            return true;
        }

        public boolean isWritable(int column) throws SQLException {
            column(column);
            return false;
        }

        public boolean isDefinitelyWritable(int column) throws SQLException {
            column(column);
            return false;
        }

        public String getColumnClassName(int column) throws SQLException {
            switch (column(column).getJavaSqlType()) {
                case java.sql.Types.BIT:
                case java.sql.Types.BOOLEAN:
                    return Boolean.class.getName();
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER:
                    return Integer.class.getName();
                case java.sql.Types.BIGINT:
                    return Long.class.getName();
                case java.sql.Types.REAL:
                    return Float.class.getName();
                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                    return Double.class.getName();
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                    return BigDecimal.class.getName();
                case java.sql.Types.DATE:
                    return Date.class.getName();
                case java.sql.Types.TIME:
                    return Time.class.getName();
                case java.sql.Types.TIMESTAMP:
                    return Timestamp.class.getName();
                case java.sql.Types.BINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARBINARY:
                    return byte[].class.getName();
                default:
                    return String.class.getName();
            }
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw new SQLException("Not a wrapper for " + iface.getName());
        }

        public boolean isWrapperFor(Class<?> iface) {
            return iface.isInstance(this);
        }
    }
}
