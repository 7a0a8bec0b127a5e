package com.valsalia.sql.common;

import com.dorlafen.global.HashTableBase;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;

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
import java.sql.JDBCType;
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
 * A read-only result set over rows of values that the subclass reaches by moveBy: position is the
 * 0-based row, -1 before the first and the row count after the last; currentRow holds the values
 * of the row the cursor is on (null off the rows).
 */
public abstract class ResultSetBase implements ResultSet, ResultCursor {
    protected ColumnMeta[] meta;
    protected ColumnMeta[] columns;
    protected int position = -1;
    protected transient HashTableBase nameIndex;
    protected boolean closed;
    protected Object[] currentRow;
    protected int fetchSize;
    /** The encoding of text values whose column names none. */
    protected String encoding;
    private int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    private int fetchDirection = ResultSet.FETCH_FORWARD;
    private transient Statement statement;
    private transient SQLWarning warnings;
    private boolean lastNull;

    /** The number of rows (exact, or as far as known). */
    public abstract int countRows(boolean exact) throws SQLException;

    /** Moves the cursor diff rows and reads that row; false where it leaves the rows. */
    protected abstract boolean moveBy(int diff) throws SQLException;

    /** Puts the cursor after the last row. */
    protected abstract void refreshCount() throws SQLException;

    /** Puts the cursor before the first row. */
    protected abstract void resetPosition() throws SQLException;

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw SqlException.create("The result set has been closed.", 0x24000);
        }
    }

    public ColumnMeta[] getColumnMeta() {
        return meta;
    }

    public ColumnMeta[] getColumns() {
        return columns;
    }

    public Object[] fetchRow() throws SQLException {
        return currentRow;
    }

    public String getSourceName() {
        return columns != null && columns.length > 0 ? columns[0].tableName : null;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public void close() throws SQLException {
        closed = true;
        currentRow = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean next() throws SQLException {
        checkOpen();
        return moveBy(1);
    }

    public boolean previous() throws SQLException {
        checkScrollable();
        return moveBy(-1);
    }

    public boolean first() throws SQLException {
        checkScrollable();
        resetPosition();
        return moveBy(1);
    }

    public boolean last() throws SQLException {
        checkScrollable();
        refreshCount();
        return moveBy(-1);
    }

    public void beforeFirst() throws SQLException {
        checkScrollable();
        resetPosition();
    }

    public void afterLast() throws SQLException {
        checkScrollable();
        refreshCount();
    }

    /** Row 0 is before the first row; a negative row counts from the end (-1 the last). */
    public boolean absolute(int row) throws SQLException {
        checkScrollable();
        if (row >= 0) {
            resetPosition();
            return row > 0 && moveBy(row);
        }
        refreshCount();
        return moveBy(row);
    }

    public boolean relative(int rows) throws SQLException {
        checkScrollable();
        return moveBy(rows);
    }

    public int getRow() throws SQLException {
        checkOpen();
        return currentRow == null ? 0 : position + 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return position < 0 && countRows(true) > 0;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        int count = countRows(true);
        return count > 0 && position >= count;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return currentRow != null && position == 0;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return currentRow != null && position == countRows(true) - 1;
    }

    private void checkScrollable() throws SQLException {
        checkOpen();
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw SqlException.create("The result set is TYPE_FORWARD_ONLY.", 0x24000);
        }
    }

    public int getType() throws SQLException {
        return type;
    }

    public void setType(int type) throws SQLException {
        this.type = type;
    }

    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        fetchDirection = direction;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        if (rows < 0) {
            throw SqlException.create("Invalid fetch size " + rows, 0x22023);
        }
        fetchSize = rows;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new MetaData(columns);
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        if (nameIndex == null) {
            nameIndex = ColumnMeta.buildIndex(columns);
        }
        Object number = nameIndex.get(columnLabel);
        if (number == null) {
            throw SqlException.create("Column not found: " + columnLabel, 0x42122);
        }
        return ((Integer) number).intValue();
    }

    /** The value of the 1-based column in the current row. */
    public Object getObject(int columnIndex) throws SQLException {
        checkOpen();
        if (currentRow == null) {
            throw SqlException.create("No current row.", 0x24000);
        }
        if (columnIndex < 1 || columnIndex > columns.length) {
            throw SqlException.create("Invalid column index " + columnIndex, 0x07009);
        }
        Object value = columnIndex <= currentRow.length ? currentRow[columnIndex - 1] : null;
        lastNull = value == null;
        return value;
    }

    public boolean wasNull() throws SQLException {
        return lastNull;
    }

    private String encodingOf(int columnIndex) {
        String columnEncoding = columns[columnIndex - 1].encoding;
        return columnEncoding != null ? columnEncoding : encoding;
    }

    public String getString(int columnIndex) throws SQLException {
        return ValueParser.toText(getObject(columnIndex), encodingOf(columnIndex));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return ValueParser.toBoolean(getObject(columnIndex), encodingOf(columnIndex));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return (byte) ValueParser.toInt(getObject(columnIndex), encodingOf(columnIndex));
    }

    public short getShort(int columnIndex) throws SQLException {
        return ValueParser.toShort(getObject(columnIndex), encodingOf(columnIndex));
    }

    public int getInt(int columnIndex) throws SQLException {
        return ValueParser.toInt(getObject(columnIndex), encodingOf(columnIndex));
    }

    public long getLong(int columnIndex) throws SQLException {
        return ValueParser.toLong(getObject(columnIndex), encodingOf(columnIndex));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return ValueParser.toFloat(getObject(columnIndex), encodingOf(columnIndex));
    }

    public double getDouble(int columnIndex) throws SQLException {
        return ValueParser.toDouble(getObject(columnIndex), encodingOf(columnIndex), null);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Object value = getObject(columnIndex);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        Number number = ValueParser.toNumber(value, encodingOf(columnIndex));
        return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        Object value = getObject(columnIndex);
        return value == null ? null : ValueParser.toBigDecimal(value, scale, encodingOf(columnIndex));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueParser.toBytes(getObject(columnIndex), encodingOf(columnIndex));
    }

    public Date getDate(int columnIndex) throws SQLException {
        return ValueParser.toDate(getObject(columnIndex), encodingOf(columnIndex), null);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return ValueParser.toTime(getObject(columnIndex), encodingOf(columnIndex), null);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return ValueParser.toTimestamp(getObject(columnIndex), encodingOf(columnIndex), null);
    }

    /** The values are kept without a zone, so cal does not change them. */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] bytes = getBytes(columnIndex);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String text = getString(columnIndex);
        return text == null ? null : new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String text = getString(columnIndex);
        return text == null ? null : new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String text = getString(columnIndex);
        return text == null ? null : new StringReader(text);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    /** The value as type: the types the getters give, or the value itself where it is one. */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == Integer.class) {
            value = getInt(columnIndex);
        } else if (type == Long.class) {
            value = getLong(columnIndex);
        } else if (type == Short.class) {
            value = getShort(columnIndex);
        } else if (type == Byte.class) {
            value = getByte(columnIndex);
        } else if (type == Boolean.class) {
            value = getBoolean(columnIndex);
        } else if (type == Double.class) {
            value = getDouble(columnIndex);
        } else if (type == Float.class) {
            value = getFloat(columnIndex);
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == byte[].class) {
            value = getBytes(columnIndex);
        } else if (type == Date.class) {
            value = getDate(columnIndex);
        } else if (type == Time.class) {
            value = getTime(columnIndex);
        } else if (type == Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else {
            value = getObject(columnIndex);
            if (value != null && !type.isInstance(value)) {
                throw SqlException.create("Can't convert column " + columnIndex + " to " + type.getName(), 0x22018);
            }
        }
        return wasNull() ? null : type.cast(value);
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getArray");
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

    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRef");
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId");
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML");
    }

    public URL getURL(int columnIndex) throws SQLException {
        String text = getString(columnIndex);
        try {
            return text == null ? null : new URL(text);
        } catch (java.net.MalformedURLException e) {
            throw SqlException.wrap(e, 0x22018);
        }
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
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

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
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

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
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

    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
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

    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
    }

    public void moveToInsertRow() throws SQLException {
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

    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    private static SQLException readOnly() {
        return SqlException.create("The result set is read-only (CONCUR_READ_ONLY).", 0x24000);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw readOnly();
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw readOnly();
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw readOnly();
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw readOnly();
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        throw readOnly();
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        throw readOnly();
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw readOnly();
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw readOnly();
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw readOnly();
    }

    public void updateNull(String columnLabel) throws SQLException {
        throw readOnly();
    }

    public void updateNull(int columnIndex) throws SQLException {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw readOnly();
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw readOnly();
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        throw readOnly();
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        throw readOnly();
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        throw readOnly();
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw readOnly();
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw readOnly();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlException.create("Not a wrapper for " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * The result's columns as ResultSetMetaData reports them.
     */
    static final class MetaData implements ResultSetMetaData {
        private final ColumnMeta[] columns;

        MetaData(ColumnMeta[] columns) {
            this.columns = columns;
        }

        private ColumnMeta column(int column) throws SQLException {
            if (column < 1 || column > columns.length) {
                throw SqlException.create("Invalid column index " + column, 0x07009);
            }
            return columns[column - 1];
        }

        public int getColumnCount() throws SQLException {
            return columns.length;
        }

        public String getColumnName(int column) throws SQLException {
            return column(column).name;
        }

        public String getColumnLabel(int column) throws SQLException {
            return column(column).name;
        }

        public int getColumnType(int column) throws SQLException {
            return column(column).sqlType;
        }

        public String getColumnTypeName(int column) throws SQLException {
            try {
                return JDBCType.valueOf(column(column).sqlType).getName();
            } catch (IllegalArgumentException e) {
                return JDBCType.OTHER.getName();
            }
        }

        public String getColumnClassName(int column) throws SQLException {
            switch (column(column).sqlType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    return Boolean.class.getName();
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    return Integer.class.getName();
                case Types.BIGINT:
                    return Long.class.getName();
                case Types.REAL:
                    return Float.class.getName();
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.class.getName();
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return BigDecimal.class.getName();
                case Types.DATE:
                    return Date.class.getName();
                case Types.TIME:
                    return Time.class.getName();
                case Types.TIMESTAMP:
                    return Timestamp.class.getName();
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    return byte[].class.getName();
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                    return String.class.getName();
                default:
                    return Object.class.getName();
            }
        }

        public int getPrecision(int column) throws SQLException {
            return column(column).precision;
        }

        public int getScale(int column) throws SQLException {
            return column(column).scale;
        }

        public int isNullable(int column) throws SQLException {
            return column(column).nullable;
        }

        public int getColumnDisplaySize(int column) throws SQLException {
            return column(column).displaySize;
        }

        public String getTableName(int column) throws SQLException {
            String table = column(column).tableName;
            return table == null ? "" : table;
        }

        public String getSchemaName(int column) throws SQLException {
            column(column);
            return "";
        }

        public String getCatalogName(int column) throws SQLException {
            column(column);
            return "";
        }

        public boolean isAutoIncrement(int column) throws SQLException {
            column(column);
            return false;
        }

        public boolean isCaseSensitive(int column) throws SQLException {
            return String.class.getName().equals(getColumnClassName(column));
        }

        public boolean isSearchable(int column) throws SQLException {
            column(column);
            return true;
        }

        public boolean isCurrency(int column) throws SQLException {
            column(column);
            return false;
        }

        public boolean isSigned(int column) throws SQLException {
            switch (column(column).sqlType) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return true;
                default:
                    return false;
            }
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

        public <T> T unwrap(Class<T> iface) throws SQLException {
            if (iface.isInstance(this)) {
                return iface.cast(this);
            }
            throw SqlException.create("Not a wrapper for " + iface.getName(), 0x22023);
        }

        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            return iface.isInstance(this);
        }
    }
}
