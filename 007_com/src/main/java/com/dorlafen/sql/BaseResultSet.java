package com.dorlafen.sql;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.RowSink;

/**
 * The driver's ResultSet: rows held in a buffer (each an Object[], a row id object possibly
 * trailing the visible values), a cursor over them, and the update buffer of an updatable result.
 * Subclasses that fetch their rows in windows override moveCursor, beforeStart and afterEnd.
 */
public abstract class BaseResultSet implements ResultSet, Cloneable, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** A result over the same rows and columns, with its own cursor. */
    public Object clone() {
        try {
            bufferShared = true;
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e.getMessage());
        }
    }

    /** The columns as the rows hold them. */
    protected transient Object[] columnDefs;
    /** The visible columns, as getMetaData reports them. */
    protected Column[] columnSpecs;
    /** Column label to position, built on first use. */
    protected transient NameIndex columnMap;
    /** The rows. */
    protected transient RowSink rowBuffer;
    /** The row under the cursor, or null. */
    protected transient Object[] currentRow;
    /** Index of the current row in rowBuffer; Integer.MIN_VALUE on the insert row. */
    protected transient int rowIndex = -1;
    /** Zero-based position of the cursor in the whole result: -1 before the first row. */
    protected transient int cursorPosition = -1;
    /** The row index to return to when the insert row is left. */
    protected transient int lastRowIndex = -1;
    /** The statement that made this result, or null. */
    protected transient Object statement;
    /** A row filter handed on to copies of this result. */
    protected transient Object filter;
    /** The values set by the update methods, and which of them were set. */
    protected transient Object[] insertRowValues;
    protected transient boolean[] changedFlags;
    protected transient boolean updatePending;
    protected transient Object pendingRows;
    protected transient boolean closed;
    /** True once a copy made by clone() holds the same row buffer. */
    private transient boolean bufferShared;
    protected int resultType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    protected int concurrency = ResultSet.CONCUR_READ_ONLY;
    protected int fetchDirection = ResultSet.FETCH_FORWARD;
    protected int fetchSize;
    protected int maxRows;
    /** 1 when the result held rows when it was built, else 0. */
    protected int stateFlags;
    /** The character set values are converted with. */
    protected String encoding;
    private transient SQLWarning warnings;
    private transient boolean wasNull;

    /** Takes the columns and rows; the cursor goes before the first row. */
    protected void initialize(Object[] columns, RowSink rows) throws SQLException {
        setColumnData(columns);
        this.rowBuffer = rows;
        beforeStart();
    }

    /** Takes the columns: Column objects, or values whose columns they describe. */
    protected void setColumnData(Object[] columns) {
        this.columnDefs = columns;
        if (columns instanceof Column[]) {
            this.columnSpecs = (Column[]) columns;
        } else {
            Column[] specs = new Column[columns == null ? 0 : columns.length];
            for (int i = 0; i < specs.length; i++) {
                specs[i] = columns[i] instanceof Column ? (Column) columns[i]
                        : new Column(null, i, String.valueOf(columns[i]), java.sql.Types.JAVA_OBJECT, 1, 0, 0, 0, null);
            }
            this.columnSpecs = specs;
        }
        this.columnMap = null;
    }

    protected int computeStateFlag() {
        return rowBuffer == null || rowBuffer.size() == 0 ? 0 : 1;
    }

    /** The visible columns. */
    public Column[] getColumnInfos() {
        return columnSpecs;
    }

    /** The number of visible columns. */
    public int getColumnCount() {
        return columnSpecs == null ? 0 : columnSpecs.length;
    }

    /** The visible column at a JDBC column number (1 for the first). */
    public Column getColumnField(int column) {
        return columnSpecs[column - 1];
    }

    /** The columns as the rows hold them. */
    public Object[] getColumns() {
        return columnDefs;
    }

    /** The SQL text of the result; results built here don't keep it. */
    public String getSqlString() {
        return null;
    }

    public Object[] getCurrentRow() {
        return currentRow;
    }

    public void setSource(Object statement) {
        this.statement = statement;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ExceptionFactory.create("ResultSet is closed.", 139264);
        }
    }

    protected void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }

    public void setResultType(int type) {
        this.resultType = type;
    }

    public void setConcurrencyMode(int concurrency) {
        this.concurrency = concurrency;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** Drops the values the update methods set. */
    protected void resetCurrentRow() {
        insertRowValues = null;
        changedFlags = null;
        updatePending = false;
    }

    /** Leaves the insert row, back to the row the cursor was on. */
    protected void resetRange() {
        if (rowIndex == Integer.MIN_VALUE) {
            rowIndex = lastRowIndex;
            currentRow = rowIndex >= 0 && rowBuffer != null && rowIndex < rowBuffer.size() ? (Object[]) rowBuffer.get(rowIndex) : null;
            resetCurrentRow();
        }
    }

    /** The number of rows. */
    public int getRowCount(boolean force) throws SQLException {
        return rowBuffer == null ? 0 : rowBuffer.size();
    }

    private int cappedRowCount(boolean force) throws SQLException {
        int n = getRowCount(force);
        return maxRows > 0 && n > maxRows ? maxRows : n;
    }

    /** Moves the cursor by step rows; false when that leaves the rows. */
    protected synchronized boolean moveCursor(int step) throws SQLException {
        checkOpen();
        cursorPosition += step;
        rowIndex += step;
        int size = rowBuffer.size();
        if (maxRows > 0 && size > maxRows) {
            size = maxRows;
        }
        if (cursorPosition < 0 || cursorPosition >= size) {
            if (cursorPosition < 0) {
                beforeStart();
            } else {
                afterEnd();
            }
            return false;
        }
        currentRow = (Object[]) rowBuffer.get(rowIndex);
        return true;
    }

    protected void beforeStart() throws SQLException {
        rowIndex = -1;
        cursorPosition = -1;
        currentRow = null;
    }

    protected void afterEnd() throws SQLException {
        int n = getRowCount(true);
        if (maxRows > 0 && n > maxRows) {
            n = maxRows;
        }
        rowIndex = rowBuffer == null ? 0 : Math.min(n, rowBuffer.size());
        cursorPosition = n;
        currentRow = null;
    }

    /** The value of a column of the current row. */
    protected Object getValue(int columnIndex) throws SQLException {
        checkOpen();
        if (currentRow == null) {
            throw ExceptionFactory.create("No current row: move the cursor to a data row first.", 139264);
        }
        if (columnIndex < 1 || columnIndex > columnSpecs.length) {
            throw ExceptionFactory.create("Invalid column index: " + columnIndex, 139264);
        }
        Object v = currentRow[columnIndex - 1];
        wasNull = v == null;
        return v;
    }

    private Object convert(int sqlType, Object value) throws SQLException {
        Object v = com.valsalia.country.ValueConverter.convert(sqlType, value, 0, encoding);
        wasNull = v == null;
        return v;
    }

    private void setUpdateValue(int columnIndex, Object x) throws SQLException {
        checkOpen();
        if (concurrency != ResultSet.CONCUR_UPDATABLE) {
            throw ExceptionFactory.create("The ResultSet is not updatable.", 139264);
        }
        if (columnIndex < 1 || columnIndex > columnSpecs.length) {
            throw ExceptionFactory.create("Invalid column index: " + columnIndex, 139264);
        }
        if (insertRowValues == null) {
            insertRowValues = new Object[columnSpecs.length];
            changedFlags = new boolean[columnSpecs.length];
        }
        insertRowValues[columnIndex - 1] = x;
        changedFlags[columnIndex - 1] = true;
        if (rowIndex != Integer.MIN_VALUE) {
            updatePending = true;
        }
    }

    public boolean next() throws SQLException {
        clearWarnings();
        resetRange();
        return moveCursor(1);
    }

    public boolean previous() throws SQLException {
        checkScrollable("previous()");
        resetRange();
        return moveCursor(-1);
    }

    public boolean relative(int rows) throws SQLException {
        checkScrollable("relative(int rows)");
        resetRange();
        return moveCursor(rows);
    }

    public boolean absolute(int row) throws SQLException {
        checkScrollable("absolute(int row)");
        resetRange();
        int n = row > 0 ? row - 1 : row == 0 ? -1 : cappedRowCount(true) + row;
        if (n < 0) {
            beforeStart();
            return false;
        }
        return moveCursor(n - cursorPosition);
    }

    public boolean first() throws SQLException {
        checkScrollable("first()");
        resetRange();
        beforeStart();
        return moveCursor(1);
    }

    public boolean last() throws SQLException {
        checkScrollable("last()");
        resetRange();
        afterEnd();
        return moveCursor(-1);
    }

    public void beforeFirst() throws SQLException {
        checkScrollable("beforeFirst()");
        resetRange();
        beforeStart();
    }

    public void afterLast() throws SQLException {
        checkScrollable("afterLast()");
        resetRange();
        afterEnd();
    }

    private void checkScrollable(String call) throws SQLException {
        checkOpen();
        if (resultType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create("Called ResultSet." + call + ", but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return cursorPosition < 0 && getRowCount(false) > 0;
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return cursorPosition >= cappedRowCount(false) && getRowCount(false) > 0;
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        return cursorPosition == 0 && currentRow != null;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return currentRow != null && cursorPosition == cappedRowCount(true) - 1;
    }

    public int getRow() throws SQLException {
        checkOpen();
        return currentRow == null ? 0 : cursorPosition + 1;
    }

    public void close() throws SQLException {
        closed = true;
        currentRow = null;
        if (rowBuffer != null) {
            if (!bufferShared) {
                rowBuffer.clear();
            }
            rowBuffer = null;
        }
        statement = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    public Object getObject(int columnIndex) throws SQLException {
        Object v = getValue(columnIndex);
        if (v instanceof com.valsalia.country.Expression) {
            v = convert(columnSpecs[columnIndex - 1].getSqlType(), v);
        }
        return v;
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnIndex);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object v = getObject(columnIndex);
        if (v == null || type.isInstance(v)) {
            return type.cast(v);
        }
        if (type == String.class) {
            return type.cast(getString(columnIndex));
        } else if (type == Integer.class) {
            return type.cast(Integer.valueOf(getInt(columnIndex)));
        } else if (type == Long.class) {
            return type.cast(Long.valueOf(getLong(columnIndex)));
        } else if (type == Short.class) {
            return type.cast(Short.valueOf(getShort(columnIndex)));
        } else if (type == Double.class) {
            return type.cast(Double.valueOf(getDouble(columnIndex)));
        } else if (type == Float.class) {
            return type.cast(Float.valueOf(getFloat(columnIndex)));
        } else if (type == Boolean.class) {
            return type.cast(Boolean.valueOf(getBoolean(columnIndex)));
        } else if (type == java.math.BigDecimal.class) {
            return type.cast(getBigDecimal(columnIndex));
        } else if (type == java.sql.Date.class) {
            return type.cast(getDate(columnIndex));
        } else if (type == java.sql.Time.class) {
            return type.cast(getTime(columnIndex));
        } else if (type == java.sql.Timestamp.class) {
            return type.cast(getTimestamp(columnIndex));
        } else if (type == byte[].class) {
            return type.cast(getBytes(columnIndex));
        }
        throw ExceptionFactory.create("Can't convert " + v.getClass().getName() + " to " + type.getName() + ".", 139264);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        if (columnMap == null) {
            columnMap = buildColumnMap(columnSpecs);
        }
        int i = columnMap.indexOf(columnLabel);
        if (i < 0) {
            throw ExceptionFactory.create("Invalid column name: " + columnLabel, 139264);
        }
        return i + 1;
    }

    /** Label (or name) to position, ignoring case; the first column of a name wins. */
    public static NameIndex buildColumnMap(Column[] columns) {
        NameIndex map = new NameIndex(columns.length + 1, true);
        for (int i = columns.length - 1; i >= 0; i--) {
            String name = columns[i].getLabel() != null ? columns[i].getLabel() : columns[i].getName();
            if (name != null) {
                map.put(name, i);
            }
        }
        return map;
    }

    public String getString(int columnIndex) throws SQLException {
        return (String) convert(12, getValue(columnIndex));
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        Object v = convert(16, getValue(columnIndex));
        return v == null ? false : ((Boolean) v).booleanValue();
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(int columnIndex) throws SQLException {
        Object v = convert(-6, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).byteValue();
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(int columnIndex) throws SQLException {
        Object v = convert(5, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).shortValue();
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(int columnIndex) throws SQLException {
        Object v = convert(4, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).intValue();
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(int columnIndex) throws SQLException {
        Object v = convert(-5, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).longValue();
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(int columnIndex) throws SQLException {
        Object v = convert(7, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).floatValue();
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(int columnIndex) throws SQLException {
        Object v = convert(8, getValue(columnIndex));
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return (java.math.BigDecimal) convert(3, getValue(columnIndex));
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return (byte[]) convert(-2, getValue(columnIndex));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException {
        return (java.sql.Date) convert(91, getValue(columnIndex));
    }

    public java.sql.Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public java.sql.Time getTime(int columnIndex) throws SQLException {
        return (java.sql.Time) convert(92, getValue(columnIndex));
    }

    public java.sql.Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        return (java.sql.Timestamp) convert(93, getValue(columnIndex));
    }

    public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }
    public void updateNull(int columnIndex) throws SQLException {
        setUpdateValue(columnIndex, null);
    }

    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        setUpdateValue(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        updateNClob(findColumn(columnLabel), nClob);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        setUpdateValue(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateNString(findColumn(columnLabel), nString);
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        setUpdateValue(columnIndex, xmlObject);
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        setUpdateValue(columnIndex, inputStream);
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream);
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        setUpdateValue(columnIndex, reader);
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateClob(findColumn(columnLabel), reader);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        setUpdateValue(columnIndex, reader);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateNClob(findColumn(columnLabel), reader);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        setUpdateValue(columnIndex, inputStream);
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        setUpdateValue(columnIndex, reader);
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateClob(findColumn(columnLabel), reader, length);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        setUpdateValue(columnIndex, reader);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateNClob(findColumn(columnLabel), reader, length);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        setUpdateValue(columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        java.math.BigDecimal d = getBigDecimal(columnIndex);
        return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
    }

    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] b = getBytes(columnIndex);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        return s == null ? null : new StringReader(s);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    private <T> T typed(int columnIndex, Class<T> type, String what) throws SQLException {
        Object v = getValue(columnIndex);
        if (v == null || type.isInstance(v)) {
            return type.cast(v);
        }
        throw ExceptionFactory.create("Column " + columnIndex + " holds no " + what + ".", 139264);
    }

    public java.sql.Ref getRef(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.Ref.class, "Ref");
    }

    public java.sql.Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    public java.sql.Blob getBlob(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.Blob.class, "Blob");
    }

    public java.sql.Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    public java.sql.Clob getClob(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.Clob.class, "Clob");
    }

    public java.sql.Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.NClob.class, "NClob");
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public java.sql.Array getArray(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.Array.class, "Array");
    }

    public java.sql.Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.SQLXML.class, "SQLXML");
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        return typed(columnIndex, java.sql.RowId.class, "RowId");
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public java.net.URL getURL(int columnIndex) throws SQLException {
        String s = getString(columnIndex);
        try {
            return s == null ? null : new java.net.URL(s);
        } catch (java.net.MalformedURLException e) {
            throw ExceptionFactory.create("Not a URL: " + s, 139264);
        }
    }

    public java.net.URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /** The warnings of the result this one was built from (a set operation's first child). */
    public void setWarnings(SQLWarning warnings) {
        this.warnings = warnings;
    }

    public String getCursorName() throws SQLException {
        throw ExceptionFactory.create("Positioned updates are not supported.", 139264);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new ResultMetaData(concurrency != ResultSet.CONCUR_UPDATABLE, columnSpecs);
    }

    public void setFetchDirection(int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN) {
            throw ExceptionFactory.create("Invalid fetch direction: " + direction, 139264);
        }
        this.fetchDirection = direction;
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw ExceptionFactory.create("Invalid fetch size: " + rows, 139264);
        }
        this.fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getType() throws SQLException {
        return resultType;
    }

    public int getConcurrency() throws SQLException {
        return concurrency;
    }

    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public Statement getStatement() throws SQLException {
        return statement instanceof Statement ? (Statement) statement : null;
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

    /** The values the update methods have set (the update buffer), for row listeners. */
    public Object[] getUpdatedValues() {
        return insertRowValues;
    }

    /** The current row's values before the update. */
    public Object[] getOriginalValues() {
        return currentRow;
    }

    public void moveToInsertRow() throws SQLException {
        checkOpen();
        if (concurrency != ResultSet.CONCUR_UPDATABLE) {
            throw ExceptionFactory.create("The ResultSet is not updatable.", 139264);
        }
        if (rowIndex != Integer.MIN_VALUE) {
            lastRowIndex = rowIndex;
        }
        rowIndex = Integer.MIN_VALUE;
        currentRow = null;
        insertRowValues = new Object[columnSpecs.length];
        changedFlags = new boolean[columnSpecs.length];
        updatePending = false;
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
        resetRange();
    }

    public void cancelRowUpdates() throws SQLException {
        checkOpen();
        if (rowIndex == Integer.MIN_VALUE) {
            throw ExceptionFactory.create("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
        }
        resetCurrentRow();
    }

    public void insertRow() throws SQLException {
        throw ExceptionFactory.create("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
    }

    public void updateRow() throws SQLException {
        throw ExceptionFactory.create("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
    }

    public void deleteRow() throws SQLException {
        throw ExceptionFactory.create("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
    }

    public void refreshRow() throws SQLException {
        checkOpen();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionFactory.create("Not a wrapper for " + iface.getName(), 139264);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
