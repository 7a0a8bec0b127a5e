package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of a SystemTable as a read-only result set that scrolls both ways, such as the
 * answers of DatabaseMetaData. Each column has the SQL type it was given.
 */
public class TableResultSet implements ResultSet {
    private final SystemTable table;
    private final int[] types;
    private final Statement statement;
    private int row = -1;
    private boolean closed;
    private boolean wasNull;
    private int fetchSize;

    public TableResultSet(SystemTable table, int[] types, Statement statement) {
        this.table = table;
        this.types = types;
        this.statement = statement;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("The result set has been closed.", 0x24000);
        }
    }

    private Object value(int column) throws SQLException {
        checkOpen();
        if (row < 0 || row >= table.getRowCount()) {
            throw SQLState.SQLException("The result set has no current row.", 0x24000);
        }
        if (column < 1 || column > types.length) {
            throw SQLState.SQLException("No column " + column + "; the result set has " + types.length + ".", 0x7009);
        }
        Object v = table.getRow(row)[column - 1];
        wasNull = v == null;
        return v;
    }

    private static SQLException cannotConvert(Object v, String to) {
        return SQLState.SQLException("Can't convert " + v + " to " + to, 0x22018);
    }

    private Number number(int column) throws SQLException {
        Object v = value(column);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw cannotConvert(v, "a number");
        }
    }

    String[] getNames() {
        return table.getColumnNames();
    }

    @Override
    public boolean next() throws SQLException {
        checkOpen();
        if (row < table.getRowCount()) {
            row++;
        }
        return row < table.getRowCount();
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    @Override
    public String getString(int column) throws SQLException {
        Object v = value(column);
        if (v instanceof byte[]) {
            return new String((byte[]) v, StandardCharsets.ISO_8859_1);
        }
        return v == null ? null : v.toString();
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Object v = value(column);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String t = v.toString().trim();
        return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equals("1") || t.equals("-1");
    }

    @Override
    public byte getByte(int column) throws SQLException {
        return number(column).byteValue();
    }

    @Override
    public short getShort(int column) throws SQLException {
        return number(column).shortValue();
    }

    @Override
    public int getInt(int column) throws SQLException {
        return number(column).intValue();
    }

    @Override
    public long getLong(int column) throws SQLException {
        return number(column).longValue();
    }

    @Override
    public float getFloat(int column) throws SQLException {
        return number(column).floatValue();
    }

    @Override
    public double getDouble(int column) throws SQLException {
        return number(column).doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(number(column).toString());
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        BigDecimal d = getBigDecimal(column);
        return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        Object v = value(column);
        if (v == null || v instanceof byte[]) {
            return (byte[]) v;
        }
        return v.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Timestamp timestamp(int column) throws SQLException {
        Object v = value(column);
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        try {
            return Timestamp.valueOf(v.toString().trim());
        } catch (IllegalArgumentException e) {
            throw cannotConvert(v, "a timestamp");
        }
    }

    @Override
    public Date getDate(int column) throws SQLException {
        Timestamp t = timestamp(column);
        return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate());
    }

    @Override
    public Time getTime(int column) throws SQLException {
        Timestamp t = timestamp(column);
        return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime());
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        return timestamp(column);
    }

    @Override
    public InputStream getAsciiStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
    }

    @Override
    public InputStream getBinaryStream(int column) throws SQLException {
        byte[] b = getBytes(column);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    @Override
    public Reader getCharacterStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new StringReader(s);
    }

    @Override
    public Object getObject(int column) throws SQLException {
        return value(column);
    }

    @Override
    public <T> T getObject(int column, Class<T> type) throws SQLException {
        Object v = value(column);
        if (v == null || type.isInstance(v)) {
            return type.cast(v);
        }
        if (type == String.class) {
            return type.cast(getString(column));
        }
        if (type == Integer.class) {
            return type.cast(getInt(column));
        }
        if (type == Long.class) {
            return type.cast(getLong(column));
        }
        if (type == Short.class) {
            return type.cast(getShort(column));
        }
        if (type == Double.class) {
            return type.cast(getDouble(column));
        }
        if (type == Boolean.class) {
            return type.cast(getBoolean(column));
        }
        if (type == BigDecimal.class) {
            return type.cast(getBigDecimal(column));
        }
        if (type == Timestamp.class) {
            return type.cast(getTimestamp(column));
        }
        throw cannotConvert(v, type.getName());
    }

    @Override
    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        return getObject(column);
    }

    @Override
    public Date getDate(int column, Calendar cal) throws SQLException {
        return getDate(column);
    }

    @Override
    public Time getTime(int column, Calendar cal) throws SQLException {
        return getTime(column);
    }

    @Override
    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        return getTimestamp(column);
    }

    @Override
    public URL getURL(int column) throws SQLException {
        String s = getString(column);
        try {
            return s == null ? null : new URL(s);
        } catch (MalformedURLException e) {
            throw cannotConvert(s, "a URL");
        }
    }

    @Override
    public String getNString(int column) throws SQLException {
        return getString(column);
    }

    @Override
    public Reader getNCharacterStream(int column) throws SQLException {
        return getCharacterStream(column);
    }

    @Override
    public int findColumn(String label) throws SQLException {
        checkOpen();
        int c = table.findColumn(label);
        if (c < 0) {
            throw SQLState.SQLException("No column " + label, 0x42000);
        }
        return c + 1;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    @Override
    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("The result set has no cursor name.");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new TableResultSetMetaData(getNames(), types);
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return row < 0 && table.getRowCount() > 0;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return row >= table.getRowCount() && table.getRowCount() > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkOpen();
        return row == 0 && table.getRowCount() > 0;
    }

    @Override
    public boolean isLast() throws SQLException {
        checkOpen();
        return row == table.getRowCount() - 1 && row >= 0;
    }

    @Override
    public void beforeFirst() throws SQLException {
        checkOpen();
        row = -1;
    }

    @Override
    public void afterLast() throws SQLException {
        checkOpen();
        row = table.getRowCount();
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
    public int getRow() throws SQLException {
        checkOpen();
        return row >= 0 && row < table.getRowCount() ? row + 1 : 0;
    }

    @Override
    public boolean absolute(int position) throws SQLException {
        checkOpen();
        int n = table.getRowCount();
        int target = position > 0 ? position - 1 : position < 0 ? n + position : -1;
        row = Math.max(-1, Math.min(target, n));
        return row >= 0 && row < n;
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        checkOpen();
        int n = table.getRowCount();
        row = Math.max(-1, Math.min(row + rows, n));
        return row >= 0 && row < n;
    }

    @Override
    public boolean previous() throws SQLException {
        return relative(-1);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkOpen();
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        checkOpen();
        return TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkOpen();
        return CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        checkOpen();
        return false;
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        return HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x22023);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    private static SQLException readOnly() {
        return new SQLFeatureNotSupportedException("The result set is read-only.");
    }

    private static SQLException noType(String type) {
        return new SQLFeatureNotSupportedException("Access databases have no " + type + " values.");
    }

    @Override
    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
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
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Override
    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    @Override
    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    @Override
    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    @Override
    public Ref getRef(String label) throws SQLException {
        return getRef(findColumn(label));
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
    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    @Override
    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    @Override
    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    @Override
    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String label) throws SQLException {
        return getUnicodeStream(findColumn(label));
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
    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    @Override
    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    @Override
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    @Override
    public Ref getRef(int column) throws SQLException {
        throw noType("REF");
    }

    @Override
    public Blob getBlob(int column) throws SQLException {
        throw noType("BLOB");
    }

    @Override
    public Clob getClob(int column) throws SQLException {
        throw noType("CLOB");
    }

    @Override
    public Array getArray(int column) throws SQLException {
        throw noType("ARRAY");
    }

    @Override
    public RowId getRowId(int column) throws SQLException {
        throw noType("ROWID");
    }

    @Override
    public NClob getNClob(int column) throws SQLException {
        throw noType("NCLOB");
    }

    @Override
    public SQLXML getSQLXML(int column) throws SQLException {
        throw noType("XML");
    }

    @Override
    public void updateNull(int column) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(String label) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(int column, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBoolean(String label, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(int column, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(String label, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(int column, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(String label, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(int column, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(String label, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(int column, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(String label, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(int column, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(String label, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(int column, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(String label, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(int column, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(String label, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(int column, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(String label, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(int column, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(String label, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(int column, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(String label, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String label, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int column, Object x, int scale) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String label, Object x, int scale) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int column, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String label, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(int column, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(String label, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int column, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String label, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int column, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String label, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(int column, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(String label, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(int column, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(String label, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(int column, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(String label, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int column, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String label, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(int column, SQLXML x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(String label, SQLXML x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String label, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int column, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String label, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int column, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String label, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int column, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String label, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String label, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int column, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String label, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int column, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String label, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int column, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String label, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int column, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String label, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void insertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw readOnly();
    }
}
