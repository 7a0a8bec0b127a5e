package com.valsalia.sql.common;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.value.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * A read-only, scrollable result held in memory: its columns and its rows, each an Object[].
 */
public class MemoryResultSet implements ResultSet {
    private final Column[] columns;
    private final ObjectArrayList rows;
    private Statement statement;
    private int row;
    private boolean closed;
    private boolean wasNull;
    private int fetchSize;

    public MemoryResultSet(Column[] columns, ObjectArrayList rows, Statement statement) {
        this.columns = columns;
        this.rows = rows == null ? new ObjectArrayList(0) : rows;
        this.statement = statement;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw SqlErrors.create("This result set is already closed.", 270339);
        }
    }

    private SQLException readOnly() {
        return SqlErrors.create("This result set is read-only.", 0x24000);
    }

    private Object value(int column) throws SQLException {
        checkOpen();
        if (row < 1 || row > rows.size()) {
            throw SqlErrors.create("No current row", 0x24000);
        }
        if (column < 1 || column > columns.length) {
            throw SqlErrors.create("Column index is from 1 to " + columns.length + ", not " + column, 139299);
        }
        Object[] r = (Object[]) rows.get(row - 1);
        Object v = column <= r.length ? r[column - 1] : null;
        wasNull = v == null;
        return v;
    }

    private Object value(int column, int sqlType) throws SQLException {
        Object v = value(column);
        return v == null ? null : ValueConverter.convert(sqlType, v, 0, null);
    }

    private Number number(int column, int sqlType) throws SQLException {
        Object v = value(column);
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        }
        return (Number) ValueConverter.convert(sqlType, v, 0, null);
    }

    // ---------------------------------------------------------------- moving

    public boolean next() throws SQLException {
        return relative(1);
    }

    public boolean previous() throws SQLException {
        return relative(-1);
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        row = 0;
    }

    public void afterLast() throws SQLException {
        checkOpen();
        row = rows.size() + 1;
    }

    public boolean absolute(int r) throws SQLException {
        checkOpen();
        int target = r < 0 ? rows.size() + 1 + r : r;
        if (target < 1) {
            row = 0;
            return false;
        }
        if (target > rows.size()) {
            row = rows.size() + 1;
            return false;
        }
        row = target;
        return true;
    }

    public boolean relative(int n) throws SQLException {
        checkOpen();
        int target = row + n;
        if (target < 1) {
            row = 0;
            return false;
        }
        if (target > rows.size()) {
            row = rows.size() + 1;
            return false;
        }
        row = target;
        return true;
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return row == 0 && rows.size() > 0;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return row > rows.size() && rows.size() > 0;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return row == 1 && rows.size() > 0;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return row == rows.size() && rows.size() > 0;
    }

    public int getRow() throws SQLException {
        checkOpen();
        return row >= 1 && row <= rows.size() ? row : 0;
    }

    // ---------------------------------------------------------------- the result

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean wasNull() {
        return wasNull;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return null;
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
    }

    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("This result set has no cursor name.");
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new MemoryResultSetMetaData(columns);
    }

    public int findColumn(String label) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].name != null && columns[i].name.equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw SqlErrors.create("No column " + label + " in this result", 139299);
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN) {
            throw SqlErrors.create("Invalid fetch direction: " + direction, 139299);
        }
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        return FETCH_FORWARD;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0) {
            throw SqlErrors.create("Invalid fetch size: " + rows, 139299);
        }
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    public int getType() {
        return TYPE_SCROLL_INSENSITIVE;
    }

    public int getConcurrency() {
        return CONCUR_READ_ONLY;
    }

    public int getHoldability() {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public Statement getStatement() {
        return statement;
    }

    public boolean rowUpdated() {
        return false;
    }

    public boolean rowInserted() {
        return false;
    }

    public boolean rowDeleted() {
        return false;
    }

    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public void insertRow() throws SQLException {
        throw readOnly();
    }

    public void deleteRow() throws SQLException {
        throw readOnly();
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

    // ---------------------------------------------------------------- values by position

    public Object getObject(int column) throws SQLException {
        return value(column);
    }

    public String getString(int column) throws SQLException {
        Object v = value(column);
        if (v instanceof byte[]) {
            return new String((byte[]) v, StandardCharsets.UTF_8);
        }
        return v == null ? null : v.toString();
    }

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
        return (Boolean) ValueConverter.convert(Types.BOOLEAN, v, 0, null);
    }

    public byte getByte(int column) throws SQLException {
        Number n = number(column, Types.INTEGER);
        return n == null ? 0 : n.byteValue();
    }

    public short getShort(int column) throws SQLException {
        Number n = number(column, Types.INTEGER);
        return n == null ? 0 : n.shortValue();
    }

    public int getInt(int column) throws SQLException {
        Number n = number(column, Types.INTEGER);
        return n == null ? 0 : n.intValue();
    }

    public long getLong(int column) throws SQLException {
        Number n = number(column, Types.BIGINT);
        return n == null ? 0 : n.longValue();
    }

    public float getFloat(int column) throws SQLException {
        Number n = number(column, Types.REAL);
        return n == null ? 0 : n.floatValue();
    }

    public double getDouble(int column) throws SQLException {
        Number n = number(column, Types.DOUBLE);
        return n == null ? 0 : n.doubleValue();
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        Number n = number(column, Types.NUMERIC);
        return n == null ? null : n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    @Deprecated
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        BigDecimal d = getBigDecimal(column);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int column) throws SQLException {
        Object v = value(column);
        return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Date getDate(int column) throws SQLException {
        Object v = value(column);
        if (v instanceof Timestamp) {
            return new Date(((Timestamp) v).getTime());
        }
        return (Date) (v == null || v instanceof Date ? v : ValueConverter.convert(Types.DATE, v, 0, null));
    }

    public Time getTime(int column) throws SQLException {
        Object v = value(column);
        if (v instanceof Timestamp) {
            return new Time(((Timestamp) v).getTime());
        }
        return (Time) (v == null || v instanceof Time ? v : ValueConverter.convert(Types.TIME, v, 0, null));
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        Object v = value(column);
        if (v instanceof java.util.Date && !(v instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        return (Timestamp) (v == null || v instanceof Timestamp ? v : ValueConverter.convert(Types.TIMESTAMP, v, 0, null));
    }

    public Date getDate(int column, Calendar cal) throws SQLException {
        return getDate(column);
    }

    public Time getTime(int column, Calendar cal) throws SQLException {
        return getTime(column);
    }

    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        return getTimestamp(column);
    }

    public InputStream getAsciiStream(int column) throws SQLException {
        byte[] b = getBytes(column);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    @Deprecated
    public InputStream getUnicodeStream(int column) throws SQLException {
        return getAsciiStream(column);
    }

    public InputStream getBinaryStream(int column) throws SQLException {
        return getAsciiStream(column);
    }

    public Reader getCharacterStream(int column) throws SQLException {
        String s = getString(column);
        return s == null ? null : new StringReader(s);
    }

    public Reader getNCharacterStream(int column) throws SQLException {
        return getCharacterStream(column);
    }

    public String getNString(int column) throws SQLException {
        return getString(column);
    }

    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
        return getObject(column);
    }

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
        if (type == Double.class) {
            return type.cast(getDouble(column));
        }
        if (type == Boolean.class) {
            return type.cast(getBoolean(column));
        }
        if (type == BigDecimal.class) {
            return type.cast(getBigDecimal(column));
        }
        throw SqlErrors.create("Can't read " + v.getClass().getName() + " as " + type.getName(), 139264);
    }

    public Ref getRef(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("REF values aren't kept in text tables.");
    }

    public Blob getBlob(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read BLOB values with getBytes.");
    }

    public Clob getClob(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read CLOB values with getString.");
    }

    public NClob getNClob(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read NCLOB values with getString.");
    }

    public Array getArray(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read ARRAY values with getObject.");
    }

    public SQLXML getSQLXML(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Read XML values with getString.");
    }

    public RowId getRowId(int column) throws SQLException {
        throw new SQLFeatureNotSupportedException("Row ids are numbers here; read them with getInt.");
    }

    public URL getURL(int column) throws SQLException {
        String s = getString(column);
        try {
            return s == null ? null : new URL(s);
        } catch (java.net.MalformedURLException e) {
            throw SqlErrors.create("Not a URL: " + s, 139264);
        }
    }

    // ---------------------------------------------------------------- values by label

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Deprecated
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Deprecated
    public InputStream getUnicodeStream(String label) throws SQLException {
        return getUnicodeStream(findColumn(label));
    }

    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(label), map);
    }

    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    public Ref getRef(String label) throws SQLException {
        return getRef(findColumn(label));
    }

    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlErrors.create("Not a wrapper of " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    // ---------------------------------------------------------------- updates: this result is read-only

    public void updateNull(int columnIndex) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateString(int columnIndex, java.lang.String x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, java.lang.Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, java.lang.Object x) throws SQLException {
        throw readOnly();
    }

    public void updateNull(java.lang.String columnLabel) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(java.lang.String columnLabel, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(java.lang.String columnLabel, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateShort(java.lang.String columnLabel, short x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(java.lang.String columnLabel, int x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(java.lang.String columnLabel, long x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(java.lang.String columnLabel, float x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(java.lang.String columnLabel, double x) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(java.lang.String columnLabel, java.math.BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateString(java.lang.String columnLabel, java.lang.String x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(java.lang.String columnLabel, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateDate(java.lang.String columnLabel, java.sql.Date x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(java.lang.String columnLabel, java.sql.Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(java.lang.String columnLabel, java.sql.Timestamp x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, int length) throws SQLException {
        throw readOnly();
    }

    public void updateObject(java.lang.String columnLabel, java.lang.Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateObject(java.lang.String columnLabel, java.lang.Object x) throws SQLException {
        throw readOnly();
    }

    public void updateRow() throws SQLException {
        throw readOnly();
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateRef(java.lang.String columnLabel, java.sql.Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(java.lang.String columnLabel, java.sql.Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(java.lang.String columnLabel, java.sql.Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
        throw readOnly();
    }

    public void updateArray(java.lang.String columnLabel, java.sql.Array x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(java.lang.String columnLabel, java.sql.RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateNString(int columnIndex, java.lang.String nString) throws SQLException {
        throw readOnly();
    }

    public void updateNString(java.lang.String columnLabel, java.lang.String nString) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(java.lang.String columnLabel, java.sql.NClob nClob) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(java.lang.String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(java.lang.String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(java.lang.String columnLabel, java.io.InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(java.lang.String columnLabel, java.io.InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(java.lang.String columnLabel, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(java.lang.String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateClob(java.lang.String columnLabel, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(java.lang.String columnLabel, java.io.Reader reader) throws SQLException {
        throw readOnly();
    }

}
