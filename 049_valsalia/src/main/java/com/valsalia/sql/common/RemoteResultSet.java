package com.valsalia.sql.common;

import com.valsalia.global.IntHashTable;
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
import java.sql.ResultSetMetaData;
import java.sql.ResultSet;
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
 * The base of the result sets: the statement, warnings, type, fetch settings and closed state,
 * the typed getters read from getObject in the result's character set, and the label forms read
 * through findColumn. Written from its subclasses and callers; a result set of this base is read
 * only, its update methods refuse.
 */
public abstract class RemoteResultSet implements ResultSet {
    protected transient Statement statement;
    /** A number each result set takes when made, which a statement finds it by (findResultById). */
    private static int idCounter;
    private final int id = nextId();
    protected transient SQLWarning warnings;
    protected int fetchSize;
    protected int fetchDirection = FETCH_FORWARD;
    protected boolean closed;

    private static synchronized int nextId() {
        return idCounter = idCounter == Integer.MAX_VALUE ? 1 : idCounter + 1;
    }

    public int getId() {
        return id;
    }
    protected int resultType = TYPE_FORWARD_ONLY;
    private boolean lastNull;
    protected Object[] currentRow;
    /** The place of the row under the cursor: -1 before the first row, the row count after the last. */
    protected int position = -1;
    protected IntHashTable columnMap;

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
    public Object[] getCurrentRow() {
        return currentRow;
    }

    public void setWarnings(SQLWarning warnings) {
        this.warnings = warnings;
    }

    /** The select items the rows are read from, where the subclass reads them from a table. */
    protected Object[] params;
    /** The result's columns, and their definitions as the metadata gives them. */
    protected ColumnDef[] columns;
    protected ColumnDef[] columnDefs;
    /** The rows the subclass holds at a time, where it fetches them in blocks. */
    protected int maxRows;

    public ColumnDef[] getColumns() {
        return columns;
    }

    public ColumnDef[] getColumnDefs() {
        return columnDefs;
    }

    public boolean isBeforeFirst() throws SQLException {
        return position < 0 && getRowCount(false) > 0;
    }

    public boolean isAfterLast() throws SQLException {
        int count = getRowCount(false);
        return count > 0 && position >= count;
    }

    public boolean isFirst() throws SQLException {
        return currentRow != null && position == 0;
    }

    public boolean isLast() throws SQLException {
        return currentRow != null && position == getRowCount(false) - 1;
    }

    public int getRow() throws SQLException {
        return currentRow == null ? 0 : position + 1;
    }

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
    public void updateNull(int columnIndex) throws SQLException { updateObject(columnIndex, null); }
    public void updateNull(String columnLabel) throws SQLException { updateNull(findColumn(columnLabel)); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { updateObject(columnIndex, x); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { updateBoolean(findColumn(columnLabel), x); }
    public void updateByte(int columnIndex, byte x) throws SQLException { updateObject(columnIndex, x); }
    public void updateByte(String columnLabel, byte x) throws SQLException { updateByte(findColumn(columnLabel), x); }
    public void updateShort(int columnIndex, short x) throws SQLException { updateObject(columnIndex, x); }
    public void updateShort(String columnLabel, short x) throws SQLException { updateShort(findColumn(columnLabel), x); }
    public void updateInt(int columnIndex, int x) throws SQLException { updateObject(columnIndex, x); }
    public void updateInt(String columnLabel, int x) throws SQLException { updateInt(findColumn(columnLabel), x); }
    public void updateLong(int columnIndex, long x) throws SQLException { updateObject(columnIndex, x); }
    public void updateLong(String columnLabel, long x) throws SQLException { updateLong(findColumn(columnLabel), x); }
    public void updateFloat(int columnIndex, float x) throws SQLException { updateObject(columnIndex, x); }
    public void updateFloat(String columnLabel, float x) throws SQLException { updateFloat(findColumn(columnLabel), x); }
    public void updateDouble(int columnIndex, double x) throws SQLException { updateObject(columnIndex, x); }
    public void updateDouble(String columnLabel, double x) throws SQLException { updateDouble(findColumn(columnLabel), x); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { updateObject(columnIndex, x); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(columnLabel), x); }
    public void updateString(int columnIndex, String x) throws SQLException { updateObject(columnIndex, x); }
    public void updateString(String columnLabel, String x) throws SQLException { updateString(findColumn(columnLabel), x); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { updateObject(columnIndex, x); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { updateBytes(findColumn(columnLabel), x); }
    public void updateDate(int columnIndex, Date x) throws SQLException { updateObject(columnIndex, x); }
    public void updateDate(String columnLabel, Date x) throws SQLException { updateDate(findColumn(columnLabel), x); }
    public void updateTime(int columnIndex, Time x) throws SQLException { updateObject(columnIndex, x); }
    public void updateTime(String columnLabel, Time x) throws SQLException { updateTime(findColumn(columnLabel), x); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { updateObject(columnIndex, x); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { updateTimestamp(findColumn(columnLabel), x); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { updateObject(columnIndex, readBytes(x, length)); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { updateAsciiStream(findColumn(columnLabel), x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { updateObject(columnIndex, readBytes(x, length)); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { updateBinaryStream(findColumn(columnLabel), x, length); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { updateObject(columnIndex, readText(x, length)); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { updateCharacterStream(findColumn(columnLabel), x, length); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { updateObject(columnIndex, x); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { updateObject(findColumn(columnLabel), x, scaleOrLength); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw readOnly(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { updateObject(findColumn(columnLabel), x); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { updateObject(columnIndex, x); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { updateRef(findColumn(columnLabel), x); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { updateObject(columnIndex, x); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { updateBlob(findColumn(columnLabel), x); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { updateObject(columnIndex, x); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { updateClob(findColumn(columnLabel), x); }
    public void updateArray(int columnIndex, Array x) throws SQLException { updateObject(columnIndex, x); }
    public void updateArray(String columnLabel, Array x) throws SQLException { updateArray(findColumn(columnLabel), x); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { updateObject(columnIndex, x); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { updateRowId(findColumn(columnLabel), x); }
    public void updateNString(int columnIndex, String x) throws SQLException { updateObject(columnIndex, x); }
    public void updateNString(String columnLabel, String x) throws SQLException { updateNString(findColumn(columnLabel), x); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { updateObject(columnIndex, x); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { updateNClob(findColumn(columnLabel), x); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { updateObject(columnIndex, x); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { updateSQLXML(findColumn(columnLabel), x); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { updateObject(columnIndex, readText(x, length)); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { updateNCharacterStream(findColumn(columnLabel), x, length); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { updateObject(columnIndex, readBytes(x, length)); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { updateAsciiStream(findColumn(columnLabel), x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { updateObject(columnIndex, readBytes(x, length)); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { updateBinaryStream(findColumn(columnLabel), x, length); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { updateObject(columnIndex, readText(x, length)); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { updateCharacterStream(findColumn(columnLabel), x, length); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { updateObject(columnIndex, readBytes(x, length)); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { updateBlob(findColumn(columnLabel), x, length); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { updateObject(columnIndex, readText(x, length)); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { updateClob(findColumn(columnLabel), x, length); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { updateObject(columnIndex, readText(x, length)); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { updateNClob(findColumn(columnLabel), x, length); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { updateObject(columnIndex, readText(x, -1)); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { updateNCharacterStream(findColumn(columnLabel), x); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { updateObject(columnIndex, readBytes(x, -1)); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { updateAsciiStream(findColumn(columnLabel), x); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { updateObject(columnIndex, readBytes(x, -1)); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { updateBinaryStream(findColumn(columnLabel), x); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { updateObject(columnIndex, readText(x, -1)); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { updateCharacterStream(findColumn(columnLabel), x); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { updateObject(columnIndex, readBytes(x, -1)); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { updateBlob(findColumn(columnLabel), x); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { updateObject(columnIndex, readText(x, -1)); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { updateClob(findColumn(columnLabel), x); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { updateObject(columnIndex, readText(x, -1)); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { updateNClob(findColumn(columnLabel), x); }

    /** The bytes of a stream, all of them or the first length (length -1: all). */
    private static byte[] readBytes(InputStream in, long length) throws SQLException {
        if (in == null)
            return null;
        try {
            return length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException("Failed to read the stream", e, 393216);
        }
    }

    /** The text of a reader, all of it or the first length chars (length -1: all). */
    private static String readText(Reader in, long length) throws SQLException {
        if (in == null)
            return null;
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n; (length < 0 || sb.length() < length)
                    && (n = in.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, length - sb.length()))) > 0;)
                sb.append(buf, 0, n);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException("Failed to read the stream", e, 393216);
        }
        return sb.toString();
    }

    public Object getObject(int columnIndex) throws SQLException {
        checkOpen();
        if (columnIndex < 1 || columnIndex > getColumnDefs().length)
            throw SQLState.SQLException("Invalid column index: " + columnIndex, 139299);
        if (currentRow == null)
            throw SQLState.SQLException("No current row.", 139299);
        return currentRow[columnIndex - 1];
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        if (columnMap == null)
            columnMap = ColumnDef.buildIndex(getColumnDefs());
        int i = columnMap.get(columnLabel);
        if (i == Integer.MIN_VALUE)
            throw SQLState.SQLException("Invalid column name: " + columnLabel, 139299);
        return i + 1;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new Meta(getColumnDefs());
    }

    /** The description of the result's columns, read from their definitions. */
    private static final class Meta implements ResultSetMetaData {
        private final ColumnDef[] defs;

        Meta(ColumnDef[] defs) {
            this.defs = defs;
        }

        private ColumnDef def(int column) throws SQLException {
            if (column < 1 || column > defs.length)
                throw SQLState.SQLException("Invalid column index: " + column, 139299);
            return defs[column - 1];
        }

        public int getColumnCount() {
            return defs.length;
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            def(column);
            return false;
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            return getColumnClassName(column).equals("java.lang.String");
        }

        public boolean isSearchable(int column) throws SQLException {
            def(column);
            return true;
        }

        public boolean isCurrency(int column) throws SQLException {
            def(column);
            return false;
        }

        public int isNullable(int column) throws SQLException {
            return def(column).getNullable();
        }

        public boolean isSigned(int column) throws SQLException {
            String c = getColumnClassName(column);
            return c.startsWith("java.lang.") && !c.equals("java.lang.String") && !c.equals("java.lang.Boolean")
                    || c.equals("java.math.BigDecimal");
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            return def(column).getColumnSize();
        }

        public String getColumnLabel(int column) throws SQLException {
            return def(column).getLabel();
        }

        public String getColumnName(int column) throws SQLException {
            return def(column).getName();
        }

        public String getSchemaName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getSchema() == null ? "" : t.getSchema();
        }

        public int getPrecision(int column) throws SQLException {
            return def(column).getPrecision();
        }

        public int getScale(int column) throws SQLException {
            return def(column).getScale();
        }

        public String getTableName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getTable() == null ? "" : t.getTable();
        }

        public String getCatalogName(int column) throws SQLException {
            ColumnMeta t = def(column).getTable();
            return t == null || t.getCatalog() == null ? "" : t.getCatalog();
        }

        public int getColumnType(int column) throws SQLException {
            return def(column).getType();
        }

        public String getColumnTypeName(int column) throws SQLException {
            try {
                return java.sql.JDBCType.valueOf(def(column).getType()).getName();
            } catch (IllegalArgumentException e) {
                return "OTHER";
            }
        }

        public boolean isReadOnly(int column) throws SQLException {
            def(column);
            return true;
        }

        public boolean isWritable(int column) throws SQLException {
            def(column);
            return false;
        }

        public boolean isDefinitelyWritable(int column) throws SQLException {
            def(column);
            return false;
        }

        public String getColumnClassName(int column) throws SQLException {
            switch (def(column).getType()) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
            case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
                return "java.lang.String";
            case Types.BIT: case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
                return "java.lang.Byte";
            case Types.SMALLINT:
                return "java.lang.Short";
            case Types.INTEGER:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT: case Types.DOUBLE:
                return "java.lang.Double";
            case Types.DECIMAL: case Types.NUMERIC:
                return "java.math.BigDecimal";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                return "[B";
            default:
                return "java.lang.Object";
            }
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
        }

        public boolean isWrapperFor(Class<?> iface) {
            return iface.isInstance(this);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
