package com.valsalia.sql.common;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * The cursor state and the column reads of the in-memory result sets: the current row is an
 * Object[] in column order, read through the family's value conversions. Rows are written
 * through updateObject(int, Object) alone.
 */
public abstract class ResultSetBase implements ResultSet {

    protected transient Statement statement;
    protected ColumnInfo[] columns;
    protected ColumnInfo[] displayColumns;
    /** Column label to 1-based index, see ColumnInfo.buildLookup. */
    protected transient ValueMap columnLookup;
    /** Values a subclass keeps for the current rows; dropped on close. */
    protected transient Object cache;
    protected transient boolean closed;
    /** 0-based; -1 is before the first row, the row count after the last. */
    protected transient int currentRow = -1;
    protected transient Object[] currentRowData;
    protected int fetchDirection = ResultSet.FETCH_FORWARD;
    protected int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private transient SQLWarning warnings;
    private transient boolean lastNull;

    public abstract void updateRowValues(boolean[] bNulls, Object[] obj) throws SQLException;

    public abstract void insertRowValues(Object[] obj) throws SQLException;

    /** The number of rows; loadAll asks for the count of all rows, not only those fetched. */
    public abstract int getRowCount(boolean loadAll) throws SQLException;

    public abstract String getSql();

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ExceptionFactory.create("ResultSet is closed.", 139264);
        }
    }

    public int getType() throws SQLException {
        return resultSetType;
    }

    public void setResultSetType(int type) {
        resultSetType = type;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public Statement getStatement() throws SQLException {
        return statement;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ColumnMetaData(false, displayColumns);
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        Object index = columnLookup == null ? null : columnLookup.get(columnLabel);
        if (index == null) {
            throw ExceptionFactory.create("Column " + columnLabel + " doesn't exist.", 139264);
        }
        return ((Integer) index).intValue();
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        checkOpen();
        if (currentRowData == null) {
            throw ExceptionFactory.create("No current row.", 139264);
        }
        if (columnIndex < 1 || columnIndex > currentRowData.length) {
            throw ExceptionFactory.create("Invalid column index: " + columnIndex, 139264);
        }
        Object v = currentRowData[columnIndex - 1];
        lastNull = v == null;
        return v;
    }

    @Override
    public boolean wasNull() throws SQLException {
        return lastNull;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return currentRow < 0 && getRowCount(true) > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        return currentRow == 0 && getRowCount(true) > 0;
    }

    @Override
    public int getRow() throws SQLException {
        return currentRow >= 0 && currentRow < getRowCount(true) ? currentRow + 1 : 0;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD && resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create("This resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        fetchDirection = direction;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw ExceptionFactory.create("Invalid fetch size: " + rows, 139264);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        return 0;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionFactory.create("Unable to unwrap to " + iface, 139264);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    private Object wasNullOr(Object value) throws SQLException {
        return lastNull ? null : value;
    }

    private static Object require(Object v, Class<?> type) throws SQLException {
        if (v == null || type.isInstance(v)) {
            return v;
        }
        throw new SQLFeatureNotSupportedException("Can't convert " + v.getClass().getName() + " into " + type.getName());
    }

    private static BigDecimal toBigDecimal(Object v) throws SQLException {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Number && !(v instanceof Double) && !(v instanceof Float)) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        return Coerce.toDecimal(Coerce.toText(v, null));
    }

    private static byte[] toBytes(Object v) throws SQLException {
        if (v instanceof byte[]) {
            return (byte[]) v;
        }
        if (v instanceof Blob) {
            Blob b = (Blob) v;
            return b.getBytes(1, (int) b.length());
        }
        return Coerce.toText(v, null).getBytes();
    }

    private static long toMillis(Object v) throws SQLException {
        if (v instanceof java.util.Date) {
            return ((java.util.Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String text = Coerce.toText(v, null).trim();
        try {
            if (text.length() <= 10) {
                return Date.valueOf(text).getTime();
            }
            return Timestamp.valueOf(text).getTime();
        } catch (IllegalArgumentException e) {
            try {
                return Time.valueOf(text).getTime();
            } catch (IllegalArgumentException e2) {
                throw ExceptionFactory.create("Can't convert " + text + " into a date value.", 139264);
            }
        }
    }

    private static Date toDate(Object v) throws SQLException {
        return v instanceof Date ? (Date) v : new Date(toMillis(v));
    }

    private static Time toTime(Object v) throws SQLException {
        return v instanceof Time ? (Time) v : new Time(toMillis(v));
    }

    private static Timestamp toTimestamp(Object v) throws SQLException {
        return v instanceof Timestamp ? (Timestamp) v : new Timestamp(toMillis(v));
    }

    private static InputStream toAsciiStream(Object v) throws SQLException {
        return new ByteArrayInputStream(Coerce.toText(v, null).getBytes(StandardCharsets.US_ASCII));
    }

    private static Blob toBlob(Object v) throws SQLException {
        return v instanceof Blob ? (Blob) v : new SerialBlob(toBytes(v));
    }

    private static Clob toClob(Object v) throws SQLException {
        return v instanceof Clob ? (Clob) v : new SerialClob(Coerce.toText(v, null).toCharArray());
    }

    private static NClob toNClob(Object v) throws SQLException {
        return (NClob) require(v, NClob.class);
    }

    private static URL toURL(Object v) throws SQLException {
        if (v instanceof URL) {
            return (URL) v;
        }
        try {
            return new URL(Coerce.toText(v, null));
        } catch (MalformedURLException e) {
            throw ExceptionFactory.create("Can't convert " + v + " into a URL: " + e.getMessage(), 139264);
        }
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : Coerce.toText(v, null);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? false : Coerce.toBoolean(v, null);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : (byte) Coerce.toInt(v, null);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : (short) Coerce.toInt(v, null);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : Coerce.toInt(v, null);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : Coerce.toLong(v, null);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : (float) Coerce.toDouble(v, null, null);
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? 0 : Coerce.toDouble(v, null, null);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toBigDecimal(v);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toBytes(v);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toDate(v);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toTime(v);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toTimestamp(v);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toAsciiStream(v);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : new ByteArrayInputStream(toBytes(v));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : new StringReader(Coerce.toText(v, null));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : new StringReader(Coerce.toText(v, null));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : Coerce.toText(v, null);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toBlob(v);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toClob(v);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toNClob(v);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : (Array) require(v, Array.class);
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : (Ref) require(v, Ref.class);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : toURL(v);
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : (RowId) require(v, RowId.class);
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        Object v = getObject(columnIndex);
        return v == null ? null : (SQLXML) require(v, SQLXML.class);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal v = getBigDecimal(columnIndex);
        return v == null ? null : v.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String v = getString(columnIndex);
        return v == null ? null : new ByteArrayInputStream(v.getBytes(StandardCharsets.UTF_16BE));
    }

    @Override
    @SuppressWarnings("deprecation")
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object v;
        if (type == String.class) v = getString(columnIndex);
        else if (type == Integer.class) v = wasNullOr(getInt(columnIndex));
        else if (type == Long.class) v = wasNullOr(getLong(columnIndex));
        else if (type == Short.class) v = wasNullOr(getShort(columnIndex));
        else if (type == Byte.class) v = wasNullOr(getByte(columnIndex));
        else if (type == Boolean.class) v = wasNullOr(getBoolean(columnIndex));
        else if (type == Double.class) v = wasNullOr(getDouble(columnIndex));
        else if (type == Float.class) v = wasNullOr(getFloat(columnIndex));
        else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
        else if (type == byte[].class) v = getBytes(columnIndex);
        else if (type == Date.class) v = getDate(columnIndex);
        else if (type == Time.class) v = getTime(columnIndex);
        else if (type == Timestamp.class) v = getTimestamp(columnIndex);
        else v = require(getObject(columnIndex), type);
        return type.cast(v);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    // Every update goes through updateObject(int, Object), which a subclass that can write rows
    // implements; the by-label forms look the column up first.

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        updateObject(columnIndex, null);
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        updateObject(findColumn(columnLabel), null);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        updateObject(columnIndex, x);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }
}
