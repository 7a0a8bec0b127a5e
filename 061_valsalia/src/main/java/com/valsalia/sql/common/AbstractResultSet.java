package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.ColumnDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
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

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * The base of the driver's result sets (in no file), written from CachedResultSet and CachedRows,
 * which extend it, and the statements, subqueries and combined results that read it: the result's
 * columns (the fields a cursor was built from, their column definitions and descriptors), the
 * values of the current row, its place (absoluteRow, -1 before the first row), the result's type,
 * fetch size and direction, the statement that owns it, its warnings and whether it is closed.
 * Every getter reads the current row's value and converts it, every updater hands the value to
 * updateObject, which the result that can be updated gives.
 */
public abstract class AbstractResultSet implements ResultSet {
    private static int lastId;

    private final int cursorId;
    protected Object[] fields;
    protected ColumnDef[] columnDefs;
    protected ColumnDescriptor[] descriptors;
    protected Object[] currentValues;
    protected int absoluteRow = -1;
    protected int estimatedRows;
    protected int resultSetType = TYPE_FORWARD_ONLY;
    protected Statement owner;
    protected int defaultFetchSize;
    protected int fetchDirection = FETCH_FORWARD;
    protected SQLWarning warnings;
    protected boolean closed;
    private boolean lastWasNull;

    protected AbstractResultSet() {
        synchronized (AbstractResultSet.class) {
            cursorId = ++lastId;
        }
    }

    /** The number of rows, counted exactly when preciseness is set. */
    public abstract int countRows(boolean preciseness) throws SQLException;

    /** The number of rows as far as they are known without reading them all. */
    protected int estimateRows() throws SQLException {
        return countRows(false);
    }

    public int getCursorId() {
        return cursorId;
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The ResultSet has been closed.", 393216);
    }

    public void setResultSetType(int resultSetType) {
        this.resultSetType = resultSetType;
    }

    public ColumnDescriptor[] getColumnDescriptors() {
        return descriptors;
    }

    public ColumnDescriptor[] getColumns() {
        return descriptors;
    }

    /** The columns a reader sees, here all of them. */
    public ColumnDescriptor[] getDisplayColumns() {
        return descriptors;
    }

    public int getColumnCount() {
        return descriptors.length;
    }

    /** The descriptor of the column, counted from 1. */
    public ColumnDescriptor getColumnInfo(int column) throws SQLException {
        checkColumn(column);
        return descriptors[column - 1];
    }

    /** The values of the current row, or null off a row. */
    public Object[] getCurrentRow() {
        return currentValues;
    }

    public void setStatement(Statement owner) {
        this.owner = owner;
    }

    public void setWarnings(SQLWarning warnings) {
        this.warnings = warnings;
    }

    private void checkColumn(int column) throws SQLException {
        if (column < 1 || column > descriptors.length)
            throw SQLState.SQLException("Invalid column index: " + column, 139299);
    }

    private Object value(int column) throws SQLException {
        checkOpen();
        checkColumn(column);
        if (currentValues == null)
            throw SQLState.SQLException("The ResultSet is not on a row.", 139299);
        Object v = currentValues[column - 1];
        lastWasNull = v == null;
        return v;
    }

    public boolean wasNull() throws SQLException {
        return lastWasNull;
    }

    public int findColumn(String label) throws SQLException {
        checkOpen();
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i].getName() != null && descriptors[i].getName().equalsIgnoreCase(label))
                return i + 1;
        }
        throw SQLState.SQLException("Column " + label + " doesn't exist.", 139299);
    }

    private static SQLException cannotConvert(Object v, String type) {
        return SQLState.SQLException("Can't convert " + v + " to " + type + ".", 139264);
    }

    private static String toText(Object v) throws SQLException {
        if (v instanceof byte[])
            return new String((byte[]) v);
        if (v instanceof Clob)
            return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        return v.toString();
    }

    private static boolean toBoolean(Object v) throws SQLException {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        String s = toText(v).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equals("1"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("n") || s.equalsIgnoreCase("no") || s.equals("0") || s.length() == 0)
            return false;
        throw cannotConvert(v, "BOOLEAN");
    }

    private static BigDecimal toBigDecimal(Object v) throws SQLException {
        if (v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        try {
            return new BigDecimal(toText(v).trim());
        } catch (NumberFormatException e) {
            throw cannotConvert(v, "NUMERIC");
        }
    }

    private static long toLong(Object v) throws SQLException {
        return v instanceof Number ? ((Number) v).longValue() : toBigDecimal(v).longValue();
    }

    private static double toDouble(Object v) throws SQLException {
        return v instanceof Number ? ((Number) v).doubleValue() : toBigDecimal(v).doubleValue();
    }

    private static byte[] toBytes(Object v) throws SQLException {
        if (v instanceof byte[])
            return (byte[]) v;
        if (v instanceof Blob)
            return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        return toText(v).getBytes();
    }

    private static java.util.Date toInstant(Object v, String type) throws SQLException {
        if (v instanceof java.util.Date)
            return (java.util.Date) v;
        String s = toText(v).trim();
        try {
            if (s.length() <= 10 && s.indexOf('-') > 0)
                return Date.valueOf(s);
            if (s.indexOf('-') < 0)
                return Time.valueOf(s);
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw cannotConvert(v, type);
        }
    }

    private static Date toDate(Object v) throws SQLException {
        java.util.Date d = toInstant(v, "DATE");
        if (d instanceof Date)
            return (Date) d;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Date(c.getTimeInMillis());
    }

    private static Time toTime(Object v) throws SQLException {
        java.util.Date d = toInstant(v, "TIME");
        if (d instanceof Time)
            return (Time) d;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(1970, Calendar.JANUARY, 1);
        return new Time(c.getTimeInMillis());
    }

    private static Timestamp toTimestamp(Object v) throws SQLException {
        java.util.Date d = toInstant(v, "TIMESTAMP");
        return d instanceof Timestamp ? (Timestamp) d : new Timestamp(d.getTime());
    }

    private static InputStream toStream(Object v, String charset) throws SQLException {
        return new ByteArrayInputStream(toText(v).getBytes(Charset.forName(charset)));
    }

    private static InputStream toBinaryStream(Object v) throws SQLException {
        return new ByteArrayInputStream(toBytes(v));
    }

    private static Reader toReader(Object v) throws SQLException {
        return new StringReader(toText(v));
    }

    private static Blob toBlob(Object v) throws SQLException {
        return v instanceof Blob ? (Blob) v : new SerialBlob(toBytes(v));
    }

    private static NClob toClob(Object v) throws SQLException {
        if (v instanceof NClob)
            return (NClob) v;
        throw cannotConvert(v, "NCLOB");
    }

    private static byte[] readBytes(InputStream in, long length) throws SQLException {
        try {
            return length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        } catch (IOException e) {
            throw SQLState.SQLException(e.getMessage(), e, 139264);
        }
    }

    private static String readText(InputStream in, String charset, long length) throws SQLException {
        return new String(readBytes(in, length), Charset.forName(charset));
    }

    private static String readText(Reader in, long length) throws SQLException {
        StringBuffer text = new StringBuffer();
        try {
            for (int c; (length < 0 || text.length() < length) && (c = in.read()) >= 0;)
                text.append((char) c);
        } catch (IOException e) {
            throw SQLState.SQLException(e.getMessage(), e, 139264);
        }
        return text.toString();
    }

    public String getString(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toText(v);
    }

    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    public boolean getBoolean(int column) throws SQLException {
        Object v = value(column);
        return v == null ? false : toBoolean(v);
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public byte getByte(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : (byte) toLong(v);
    }

    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    public short getShort(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : (short) toLong(v);
    }

    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    public int getInt(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : (int) toLong(v);
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public long getLong(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : toLong(v);
    }

    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    public float getFloat(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : (float) toDouble(v);
    }

    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    public double getDouble(int column) throws SQLException {
        Object v = value(column);
        return v == null ? 0 : toDouble(v);
    }

    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toBigDecimal(v);
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    public byte[] getBytes(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toBytes(v);
    }

    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    public Date getDate(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toDate(v);
    }

    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    public Time getTime(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toTime(v);
    }

    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toTimestamp(v);
    }

    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    public InputStream getAsciiStream(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toStream(v, "US-ASCII");
    }

    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    public InputStream getBinaryStream(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toBinaryStream(v);
    }

    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    public Reader getCharacterStream(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toReader(v);
    }

    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    public Reader getNCharacterStream(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toReader(v);
    }

    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    public String getNString(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toText(v);
    }

    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    public Object getObject(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : v;
    }

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    public Blob getBlob(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toBlob(v);
    }

    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    public Clob getClob(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : v instanceof Clob ? (Clob) v : new SerialClob(toText(v).toCharArray());
    }

    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    public NClob getNClob(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toClob(v);
    }

    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    public Date getDate(int column, Calendar cal) throws SQLException {
        Date v = getDate(column);
        return v == null || cal == null ? v : TimeUtil.adjustDate(v, cal, false);
    }

    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    public Time getTime(int column, Calendar cal) throws SQLException {
        Time v = getTime(column);
        return v == null || cal == null ? v : TimeUtil.adjustTime(v, cal, false);
    }

    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        Timestamp v = getTimestamp(column);
        return v == null || cal == null ? v : TimeUtil.adjustTimestamp(v, cal, false);
    }

    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    public void updateNull(int column) throws SQLException {
        updateObject(column, (Object) null);
    }

    public void updateNull(String label) throws SQLException {
        updateObject(findColumn(label), (Object) null);
    }

    public void updateBoolean(int column, boolean x) throws SQLException {
        updateObject(column, (Object) Boolean.valueOf(x));
    }

    public void updateBoolean(String label, boolean x) throws SQLException {
        updateObject(findColumn(label), (Object) Boolean.valueOf(x));
    }

    public void updateByte(int column, byte x) throws SQLException {
        updateObject(column, (Object) Byte.valueOf(x));
    }

    public void updateByte(String label, byte x) throws SQLException {
        updateObject(findColumn(label), (Object) Byte.valueOf(x));
    }

    public void updateShort(int column, short x) throws SQLException {
        updateObject(column, (Object) Short.valueOf(x));
    }

    public void updateShort(String label, short x) throws SQLException {
        updateObject(findColumn(label), (Object) Short.valueOf(x));
    }

    public void updateInt(int column, int x) throws SQLException {
        updateObject(column, (Object) Integer.valueOf(x));
    }

    public void updateInt(String label, int x) throws SQLException {
        updateObject(findColumn(label), (Object) Integer.valueOf(x));
    }

    public void updateLong(int column, long x) throws SQLException {
        updateObject(column, (Object) Long.valueOf(x));
    }

    public void updateLong(String label, long x) throws SQLException {
        updateObject(findColumn(label), (Object) Long.valueOf(x));
    }

    public void updateFloat(int column, float x) throws SQLException {
        updateObject(column, (Object) Float.valueOf(x));
    }

    public void updateFloat(String label, float x) throws SQLException {
        updateObject(findColumn(label), (Object) Float.valueOf(x));
    }

    public void updateDouble(int column, double x) throws SQLException {
        updateObject(column, (Object) Double.valueOf(x));
    }

    public void updateDouble(String label, double x) throws SQLException {
        updateObject(findColumn(label), (Object) Double.valueOf(x));
    }

    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateString(int column, String x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateString(String label, String x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateBytes(int column, byte[] x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateBytes(String label, byte[] x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateDate(int column, Date x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateDate(String label, Date x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateTime(int column, Time x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateTime(String label, Time x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateNString(int column, String x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateNString(String label, String x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateBlob(int column, Blob x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateBlob(String label, Blob x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateClob(int column, Clob x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateClob(String label, Clob x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateNClob(int column, NClob x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateNClob(String label, NClob x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateArray(int column, Array x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateArray(String label, Array x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateRef(int column, Ref x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateRef(String label, Ref x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateRowId(int column, RowId x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateRowId(String label, RowId x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateSQLXML(int column, SQLXML x) throws SQLException {
        updateObject(column, (Object) x);
    }

    public void updateSQLXML(String label, SQLXML x) throws SQLException {
        updateObject(findColumn(label), (Object) x);
    }

    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        updateObject(column, (Object) readText(x, "US-ASCII", length));
    }

    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, "US-ASCII", length));
    }

    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        updateObject(column, (Object) readText(x, "US-ASCII", length));
    }

    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, "US-ASCII", length));
    }

    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        updateObject(column, (Object) readText(x, "US-ASCII", -1));
    }

    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, "US-ASCII", -1));
    }

    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        updateObject(column, (Object) readBytes(x, length));
    }

    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        updateObject(findColumn(label), (Object) readBytes(x, length));
    }

    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        updateObject(column, (Object) readBytes(x, length));
    }

    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readBytes(x, length));
    }

    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        updateObject(column, (Object) readBytes(x, -1));
    }

    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        updateObject(findColumn(label), (Object) readBytes(x, -1));
    }

    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        updateObject(column, (Object) readText(x, length));
    }

    public void updateCharacterStream(String label, Reader x, int length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, length));
    }

    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        updateObject(column, (Object) readText(x, length));
    }

    public void updateCharacterStream(String label, Reader x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, length));
    }

    public void updateCharacterStream(int column, Reader x) throws SQLException {
        updateObject(column, (Object) readText(x, -1));
    }

    public void updateCharacterStream(String label, Reader x) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, -1));
    }

    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        updateObject(column, (Object) readText(x, length));
    }

    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, length));
    }

    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        updateObject(column, (Object) readText(x, -1));
    }

    public void updateNCharacterStream(String label, Reader x) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, -1));
    }

    public void updateBlob(int column, InputStream x, long length) throws SQLException {
        updateObject(column, (Object) readBytes(x, length));
    }

    public void updateBlob(String label, InputStream x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readBytes(x, length));
    }

    public void updateBlob(int column, InputStream x) throws SQLException {
        updateObject(column, (Object) readBytes(x, -1));
    }

    public void updateBlob(String label, InputStream x) throws SQLException {
        updateObject(findColumn(label), (Object) readBytes(x, -1));
    }

    public void updateClob(int column, Reader x, long length) throws SQLException {
        updateObject(column, (Object) readText(x, length));
    }

    public void updateClob(String label, Reader x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, length));
    }

    public void updateClob(int column, Reader x) throws SQLException {
        updateObject(column, (Object) readText(x, -1));
    }

    public void updateClob(String label, Reader x) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, -1));
    }

    public void updateNClob(int column, Reader x, long length) throws SQLException {
        updateObject(column, (Object) readText(x, length));
    }

    public void updateNClob(String label, Reader x, long length) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, length));
    }

    public void updateNClob(int column, Reader x) throws SQLException {
        updateObject(column, (Object) readText(x, -1));
    }

    public void updateNClob(String label, Reader x) throws SQLException {
        updateObject(findColumn(label), (Object) readText(x, -1));
    }

    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
        updateObject(column, x);
    }

    public void updateObject(String label, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(label), x);
    }

    public void updateObject(String label, Object x) throws SQLException {
        updateObject(findColumn(label), x);
    }

    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        BigDecimal v = getBigDecimal(column);
        return v == null ? null : v.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    public InputStream getUnicodeStream(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : toStream(v, "UTF-16BE");
    }

    public InputStream getUnicodeStream(String label) throws SQLException {
        return getUnicodeStream(findColumn(label));
    }

    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        return getObject(column);
    }

    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(label));
    }

    public <T> T getObject(int column, Class<T> type) throws SQLException {
        Object v = getObject(column);
        if (v == null || type.isInstance(v))
            return type.cast(v);
        if (type == String.class)
            return type.cast(getString(column));
        if (type == Integer.class)
            return type.cast(Integer.valueOf(getInt(column)));
        if (type == Long.class)
            return type.cast(Long.valueOf(getLong(column)));
        if (type == Double.class)
            return type.cast(Double.valueOf(getDouble(column)));
        if (type == Boolean.class)
            return type.cast(Boolean.valueOf(getBoolean(column)));
        if (type == BigDecimal.class)
            return type.cast(getBigDecimal(column));
        if (type == Date.class)
            return type.cast(getDate(column));
        if (type == Time.class)
            return type.cast(getTime(column));
        if (type == Timestamp.class)
            return type.cast(getTimestamp(column));
        if (type == byte[].class)
            return type.cast(getBytes(column));
        throw cannotConvert(v, type.getName());
    }

    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    public Ref getRef(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    public Ref getRef(String label) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    public Array getArray(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    public Array getArray(String label) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
    }

    public URL getURL(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getURL");
    }

    public URL getURL(String label) throws SQLException {
        throw new SQLFeatureNotSupportedException("getURL");
    }

    public RowId getRowId(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    public RowId getRowId(String label) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    public SQLXML getSQLXML(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    public SQLXML getSQLXML(String label) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ColumnsMetaData(descriptors);
    }

    public Statement getStatement() throws SQLException {
        return owner;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public int getType() throws SQLException {
        return resultSetType;
    }

    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        return owner == null ? HOLD_CURSORS_OVER_COMMIT : owner.getResultSetHoldability();
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchDirection(int direction) throws SQLException {
        if (direction != FETCH_FORWARD && resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("A forward only ResultSet fetches only forward.", 139299);
        fetchDirection = direction;
    }

    public int getFetchSize() throws SQLException {
        return defaultFetchSize;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0)
            throw SQLState.SQLException("Invalid fetch size: " + rows, 139299);
        defaultFetchSize = rows;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /** The current row's number, 0 off a row. */
    public int getRow() throws SQLException {
        checkOpen();
        return currentValues == null ? 0 : absoluteRow + 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return absoluteRow < 0 && countRows(true) > 0;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return absoluteRow == 0 && currentValues != null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139299);
    }

    /** The result's name, the table of its first column where it has one. */
    public String getName() {
        return descriptors == null || descriptors.length == 0 ? null : descriptors[0].getTableName();
    }

    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("getCursorName");
    }

    /** A result that can be updated gives these; here it is read only. */
    private static SQLException readOnly() {
        return SQLState.SQLException("The ResultSet is read only.", 139299);
    }

    public void updateObject(int column, Object x) throws SQLException {
        throw readOnly();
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

    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public void cancelRowUpdates() throws SQLException {
        checkOpen();
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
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

    /** The result's columns as JDBC describes them, read from their descriptors. */
    static class ColumnsMetaData implements ResultSetMetaData {
        private final ColumnDescriptor[] columns;

        ColumnsMetaData(ColumnDescriptor[] columns) {
            this.columns = columns;
        }

        private ColumnDescriptor column(int column) throws SQLException {
            if (column < 1 || column > columns.length)
                throw SQLState.SQLException("Invalid column index: " + column, 139299);
            return columns[column - 1];
        }

        public int getColumnCount() {
            return columns.length;
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            column(column);
            return false;
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            int t = column(column).getSqlType();
            return t == java.sql.Types.CHAR || t == java.sql.Types.VARCHAR || t == java.sql.Types.LONGVARCHAR;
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
            return !column(column).isUnsigned();
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            ColumnDescriptor c = column(column);
            return c.getDisplaySize() > 0 ? c.getDisplaySize() : c.getPrecision();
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
            return column(column).getScale();
        }

        public String getTableName(int column) throws SQLException {
            String t = column(column).getTableName();
            return t == null ? "" : t;
        }

        public String getCatalogName(int column) throws SQLException {
            column(column);
            return "";
        }

        public int getColumnType(int column) throws SQLException {
            return column(column).getSqlType();
        }

        public String getColumnTypeName(int column) throws SQLException {
            ColumnDescriptor c = column(column);
            return TypeNames.getTypeName(c.getSqlType(), c.isUnsigned());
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
            switch (column(column).getSqlType()) {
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
            case java.sql.Types.JAVA_OBJECT:
                return Object.class.getName();
            default:
                return String.class.getName();
            }
        }

        public boolean isWrapperFor(Class<?> iface) {
            return iface.isInstance(this);
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139299);
        }
    }
}
