/*
 * Provides the shared JDBC ResultSet behaviour for row sets whose storage and cursor movement
 * subclasses supply through abstract hooks. The navigation methods check the result type and call
 * the hooks; next, previous, beforeFirst and afterLast also clear warnings and call resetCursor
 * first. Every typed getter reads the current row through getRowObject, which also records the
 * value that wasNull reports, and hands it with the column label to ValueConverter or
 * StreamConverter. Name-based overloads turn names into 1-based indexes with findColumn and
 * delegate to the index versions. Update methods turn streams and primitives into arrays or boxed
 * values and pass them to the two-argument updateObject.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.ColumnLookup;
import com.dorlafen.global.Calendars;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.base.MsgBase;
import com.dorlafen.msg.base.MsgStatement;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public abstract class BaseResultSet extends MsgBase implements ResultSet {
    /**
     * Number of columns reported by getColumnCount; it is a plain field, separate from the lengths
     * of columns and rowValues.
     */
    protected int columnCount;
    /**
     * Column descriptors read by getColumnLabel and getMetaData; a null array makes getColumnLabel
     * report a closed result set.
     */
    protected SqlColumn[] columns;
    /**
     * Values addressed by getRawValue with 1-based indexes; getRowObject also uses this length as
     * the valid column range when the current row is shorter.
     */
    protected Object[] rowValues;
    /**
     * Value most recently read through getRowObject, including the null returned for a short row;
     * wasNull only compares it with null, so it reflects the last getter that reached
     * getRowObject.
     */
    private Object lastValue = null;
    /**
     * Defaults to 1004, ResultSet.TYPE_SCROLL_INSENSITIVE; only TYPE_FORWARD_ONLY changes
     * behaviour here, by rejecting every move except next and restricting setFetchDirection.
     */
    protected int resultType = 1004;

    /**
     * Values of the row under the cursor, or null when no row is current; getRowObject and getRow
     * both treat null as not being on a data row.
     */
    protected transient Object[] currentRow = null;
    protected transient int fetchDirection = 1000;
    protected transient SQLWarning warnings = null;
    protected transient Statement statement = null;
    /**
     * Maps column names to 0-based positions, which findColumn turns into 1-based indexes; left
     * null, it makes findColumn report a closed result set.
     */
    protected transient ColumnLookup columnLookup = null;
    /**
     * Stays 0 until setFetchSize is called, since that method replaces 0 with 10.
     */
    protected transient int fetchSize = 0;
    protected boolean closed = false;

    /**
     * Calendar used by the date, time and timestamp getters that take no Calendar; a single
     * instance per result set, returned as is by getDefaultCalendar.
     */
    private Calendar calendar = Calendars.createCalendar();

    public static final int HOLD_CURSORS_OVER_COMMIT = 1; //在提交事务后，ResultSet 不会关闭，仍然可以访问它。
    public static final int CLOSE_CURSORS_AT_COMMIT = 2; //在提交事务后，ResultSet 会被关闭。

    protected transient int cursorIndex = -1; //current row index; -1 before the first row

    /**
     * Used by first and beforeFirst to reposition at the start; first then steps +1 from wherever
     * this leaves the cursor.
     */
    protected abstract void moveToFirstRow() throws SQLException;

    /**
     * Used by last and afterLast to reposition at the end; last then steps -1 from wherever this
     * leaves the cursor.
     */
    protected abstract void moveToLastRow() throws SQLException;

    /**
     * Moves by offset rows and returns whether a row was reached; next and first use +1, previous
     * and last use -1.
     */
    protected abstract boolean fetchRelative(int offset) throws SQLException;

    /**
     * Called by next, previous, beforeFirst and afterLast after warnings are cleared and before
     * the cursor moves; first and last do not call it.
     */
    protected abstract void resetCursor() throws SQLException;

    public boolean first() throws SQLException {
        // Forward-only sets reject this with error 139264 before any movement.
        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY)
            throw ErrorUtil.create("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        moveToFirstRow();
        return fetchRelative(1);
    }

    public void beforeFirst() throws SQLException {
        // Already before the first row, so return at once; this lets even a forward-only set
        // accept the call at its start.
        if (this.cursorIndex == -1) return;

        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY)
            throw ErrorUtil.create("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);

        clearWarnings();
        resetCursor();
        moveToFirstRow();
    }

    public boolean last() throws SQLException {
        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY)
            throw ErrorUtil.create("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        moveToLastRow();
        return fetchRelative(-1);
    }

    public void afterLast() throws SQLException {
        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY)
            throw ErrorUtil.create("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);

        clearWarnings();
        resetCursor();
        moveToLastRow();

        // Clears the current row so getters raise the cursor-position error and getRow returns 0
        // while positioned after the last row.
        this.currentRow = null;
    }

    public boolean next() throws SQLException {
        // Allowed on every result type; warnings from the previous row are dropped before the
        // step.
        clearWarnings();
        resetCursor();
        return fetchRelative(1);
    }

    public boolean previous() throws SQLException {
        // Backward movement needs a scrollable type, so forward-only sets get error 139264.
        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY)
            throw ErrorUtil.create("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);

        clearWarnings();
        resetCursor();
        return fetchRelative(-1);
    }

    public abstract void fillRow(boolean deleted, Object[] out) throws SQLException;

    public abstract void addRow(Object[] values) throws SQLException;

    public abstract int computeRowCount(boolean ignoreOffsetLimit) throws SQLException;

    public int getColumnCount() {
        return this.columnCount;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Passes true as the first argument whenever getConcurrency is anything other than
        // CONCUR_UPDATABLE.
        return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, this.columns);
    }

    protected String getColumnLabel(int columnIndex) throws SQLException {
        try {
         // Index must lie in 1..columns.length; the catalog value of that descriptor is what every
         // converter call receives as its label.
         return this.columns[columnIndex - 1].getCatalog();
        } catch (NullPointerException e) {
            // Only a null columns array lands here, reported as error 147456; an out-of-range
            // index is not caught.
            throw ErrorUtil.create("Failed to access a closed resultSet.", 147456);
        }
    }

    public SqlColumn[] getColumns() {
        return SqlColumn.cloneAll(this.columns);
    }

    public int getValueCount() {
        return this.rowValues.length;
    }

    public Object[] getRowValues() {
        // Returns the array itself, not a copy, so changes made by the caller are seen by
        // getRawValue.
        return this.rowValues;
    }

    public Object getRawValue(int columnIndex) throws SQLException {
        try {
            // Example: columnIndex 3 reads rowValues[2]; 0 or anything past the array length
            // becomes error 217346.
            return this.rowValues[columnIndex - 1];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw ErrorUtil.create("Invalid column index: " + columnIndex, 217346);
        }
    }

    public abstract String getTableName();

    public void setResultType(int type) {
        this.resultType = type;
    }

    public int getType() throws SQLException {
        return this.resultType;
    }

    public Object[] getCurrentRow() {
        return currentRow;
    }

    /**
     * Three outcomes: a valid index returns the stored value; a null currentRow raises 139264; an
     * index past the current row but within 1..rowValues.length yields null, treated as SQL NULL.
     * Example: with rowValues.length 5 and a three-value current row, index 4 returns null while
     * index 6 raises 217346.
     */
    protected Object getRowObject(int columnIndex) throws SQLException {
        try {
            this.lastValue = this.currentRow[columnIndex - 1];
            return this.lastValue;
        } catch (NullPointerException e) {
            throw ErrorUtil.create("Please move the cursor to a data row first!", 139264);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (columnIndex > this.rowValues.length || columnIndex < 1) throw ErrorUtil.create("Invalid column index: " + columnIndex, 217346);
            this.lastValue = null;
        }
        return null;
    }

    public void setFetchDirection(int direction) throws SQLException {
        // Forward-only sets accept only FETCH_FORWARD (1000); any other direction is rejected with
        // 139299.
        if (this.resultType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD) {
            throw ErrorUtil.create("the result set type is TYPE_FORWARD_ONLY.", 139299);
        }

        switch (direction) {
            case 1000: //FETCH_FORWARD 
            case 1001: //FETCH_REVERSE 
            case 1002: //FETCH_UNKNOWN
                this.fetchDirection = ResultSet.FETCH_FORWARD;
                break;
            default:
                // Values outside 1000..1002 are rejected with the same error code as the
                // forward-only check.
                throw ErrorUtil.create("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
                        139299);
        }
    }

    public int getFetchDirection() throws SQLException {
        return this.fetchDirection;
    }

    public void addWarning(SQLWarning warning){
        // The first warning becomes the head; later ones go through SQLWarning.setNextWarning,
        // which appends to the end of the existing chain, so getWarnings returns them in arrival
        // order.
        if (this.warnings == null) {
            this.warnings = warning;
        } else {
            this.warnings.setNextWarning(warning);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        return this.warnings;
    }

    public void clearWarnings() throws SQLException {
        this.warnings = null;
    }

    public Statement getStatement() throws SQLException {
        return this.statement;
    }

    public MsgStatement getMsgStatement() {
        // Returns null instead of throwing when the statement is missing or is some other
        // Statement type.
        return (this.statement instanceof MsgStatement) ? (MsgStatement) this.statement : null;
    }

    /**
     * Tries three lookups in order: the exact name; then, if getTableName is non-null, the name
     * passed through ValueConverter to bytes and back to a string with the table name as argument;
     * then, if the name starts or ends with a space, the whole search again on the trimmed name.
     * Example: " id" misses twice, then findColumn("id") finds position 0 and returns 1. The
     * recursion runs at most once, since trim leaves no outer space.
     */
    public int findColumn(String columnName) throws SQLException {
        try {
            int index = this.columnLookup.indexOf(columnName);
            if (index < 0) {
                if (getTableName() != null) {
                    index = this.columnLookup.indexOf(ValueConverter.toStringValue(ValueConverter.toBytes((Object) columnName, (String) null), getTableName()));
                }
                if (index < 0) {
                    if (columnName != null && columnName.length() > 0 && (columnName.charAt(0) == ' ' || columnName.charAt(columnName.length() - 1) == ' ')) {
                        return findColumn(columnName.trim());
                    }
                    // Nothing matched and there is no outer space left to trim, so error 213249 is
                    // raised with the name as given.
                    throw ErrorUtil.create("Invalid column name: " + columnName, 213249);
                }
            }
            return index + 1;
        } catch (NullPointerException nullPointerException) {
            throw ErrorUtil.create("Failed to access a closed resultSet.", 147456);
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        // Negative sizes are rejected with 139299; 0 is replaced by 10, so after this call
        // getFetchSize never returns 0.
        if (rows < 0) {
            throw ErrorUtil.create("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " + rows + ".",
                    139299);
        } else if (rows == 0) {
            rows = 10;
        }

        setFetchSizeValue(rows);
    }

    /**
     * Stores the size without checks; a subclass can override this to act on the new size after
     * setFetchSize has validated it.
     */
    protected void setFetchSizeValue(int size) {
        this.fetchSize = size;
    }

    public int getFetchSize() throws SQLException {
        return this.fetchSize;
    }

    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    protected void checkOpen()
            throws SQLException {
        // Checks only the closed flag; the getters in this class do not call it and instead rely
        // on the null handling in getRowObject, getColumnLabel and findColumn.
        if (this.closed) {
            throw ErrorUtil.create("Failed to access a closed resultSet.", 147456);
        }
    }

    protected void finalize() {
        try {
            // Any SQLException from close is ignored, since nothing can handle it during
            // finalization.
            close();
        } catch (SQLException e) {
        }
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // Negative scale is rejected with 139299 before the column is read, so wasNull still
        // reflects the previous read.
        if (scale < 0) {
            throw ErrorUtil.create("The scale value of ResultSet.getBigDecimal should >=0", 139299);
        }
        return ValueConverter.toScaledBigDecimal(getRowObject(columnIndex), scale, getColumnLabel(columnIndex));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return StreamConverter.toUnicodeStream(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return StreamConverter.toAsciiStream(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return ValueConverter.toBigDecimal(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return ValueConverter.toBinaryStream(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return ValueConverter.toBoolean(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return ValueConverter.toByte(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueConverter.toBytes(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    public Calendar getDefaultCalendar() {
        return this.calendar;
    }

    public Date getDate(int colIdx) throws SQLException {
        // Uses the shared default calendar; the Calendar overload does the conversion, and the
        // getTime and getTimestamp overloads follow the same pattern.
        return getDate(colIdx, getDefaultCalendar());
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return ValueConverter.toDouble(getRowObject(columnIndex),getColumnLabel(columnIndex), null);
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return ValueConverter.toFloat(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public int getInt(int columnIndex) throws SQLException {
        return ValueConverter.toInt(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public long getLong(int columnIndex) throws SQLException {
        return ValueConverter.toLong(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public Object getObject(int columnIndex) throws SQLException {
        // The type code comes from the raw stored value, not from the current row; most codes
        // below are java.sql.Types values, for example -2 BINARY, 12 VARCHAR and 91 DATE.
        int type = StreamConverter.getSqlType(getRawValue(columnIndex));
        switch (type) {
            case -3:
            case -2:
            case 1117:
                return getBytes(columnIndex);
            case -1: {
                Object obj = getRowObject(columnIndex);
                // LONGVARCHAR values stored as char or byte arrays become a String; other objects
                // are returned unchanged.
                return ((obj instanceof char[]) || (obj instanceof byte[])) ? ValueConverter.toStringValue(obj, getColumnLabel(columnIndex)) : obj;
            }
            case 1:
            case 12:
                return getString(columnIndex);
            case 91:
                return getDate(columnIndex);
            case 92:
                return getTime(columnIndex);
            case 93:
                return getTimestamp(columnIndex);
            case 1115:
                return getCharacter(columnIndex);
            case 2:
            case 3:
                return getBigDecimal(columnIndex);
        }
        Object obj = getRowObject(columnIndex);
        // From here on a SQL NULL returns null, so the primitive getters used below never turn it
        // into 0 or false.
        if (obj == null) {
            return obj;
        }
        switch (type) {
            case -7:
            case 16:
                return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return ValueConverter.toInteger(obj, getColumnLabel(columnIndex));
            case 5:
            case 1116:
                return new Short(getShort(columnIndex));
            case 6:
            case 8:
                return (obj instanceof Number) ? obj : ValueConverter.toDoubleObject(obj, getColumnLabel(columnIndex), null);
            case 7:
                return new Float(getFloat(columnIndex));
            case 2004:
                // Raw byte or char arrays are returned as they are instead of being wrapped as a
                // Blob or Clob.
                return (obj instanceof byte[]) ? obj : getBlob(columnIndex);
            case 2005:
                return (obj instanceof char[]) ? obj : getClob(columnIndex);
            case 2000: //JAVA_OBJECT
                return ValueConverter.toJavaObject(obj);
            case -5:
                return ValueConverter.toLongObject(obj, getColumnLabel(columnIndex));
            case -6:
                return new Byte(getByte(columnIndex));
        }
        // Codes that match no case return the stored value unchanged.
        return obj;
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    public short getShort(int columnIndex) throws SQLException {
        return ValueConverter.toShort(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    public String getString(int columnIndex) throws SQLException {
        return ValueConverter.toStringValue(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public Character getCharacter(int columnIndex) throws SQLException{
        return ValueConverter.toCharacter(getRowObject(columnIndex));
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public Time getTime(int colIdx) throws SQLException {
        return getTime(colIdx, getDefaultCalendar());
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    public Timestamp getTimestamp(int colIdx) throws SQLException {
        return getTimestamp(colIdx, getDefaultCalendar());
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public boolean wasNull() throws SQLException {
        // Before any read this returns true, because lastValue starts as null.
        return this.lastValue == null;
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return ValueConverter.toDate(getRowObject(columnIndex), cal, getColumnLabel(columnIndex), null, true);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTime(getRowObject(columnIndex), cal, getColumnLabel(columnIndex), null, true);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTimestamp(getRowObject(columnIndex), cal, getColumnLabel(columnIndex), null, true);
    }

    public Array getArray(int columnIndex) throws SQLException {
        // No conversion is done: a non-null value must already be a java.sql.Array, otherwise
        // error 139264 names its class.
        Object obj = getRowObject(columnIndex);
        if (obj == null) {
            return null;
        }

        if (!(obj instanceof Array)) {
            throw ErrorUtil.create("Failed to get a java.sql.Array object from " + obj.getClass().getName() + ": " + obj,
                    139264);
        }
        return (Array) obj;
    }

    public Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return StreamConverter.toBlob(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return StreamConverter.toCharacterStream(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public Reader getCharacterStream(String colName) throws SQLException {
        return getCharacterStream(findColumn(colName));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return StreamConverter.toClob(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    public Ref getRef(int columnIndex) throws SQLException {
        // Same rule as getArray: null passes through, a non-Ref value raises 139264 with its class
        // name.
        Object obj = getRowObject(columnIndex);
        if (obj == null) {
            return null;
        } else if (!(obj instanceof Ref)) {
            throw ErrorUtil.create("Failed to get a java.sql.Ref value  from " + obj.getClass().getName() + ": " + obj,
                    139264);
        }
        return (Ref) obj;
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    public Object getObject(int columnIndex, Map map) throws SQLException {
        String key = null;
        // The key is the type name of the raw value, taken from SqlColumn when the raw value is a
        // descriptor; only the key's presence in the map is checked, and the result is the plain
        // getObject value. A missing key raises 139264.
        Object obj = getRawValue(columnIndex);
        if (obj instanceof SqlColumn) {
            key = ((SqlColumn) obj).getTypeName();
        } else {
            key = StreamConverter.getTypeName(obj);
        }
        if (map.containsKey(key)) {
            return getObject(columnIndex);
        } else {
            throw ErrorUtil.create("No type mapping defined for" + key + " data type.", 139264);
        }
    }

    public Object getObject(String columnName, Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return StreamConverter.toURL(getRowObject(columnIndex), getColumnLabel(columnIndex));
    }

    public URL getURL(String colName) throws SQLException {
        return getURL(findColumn(colName));
    }

    public void updateRef(int columnIndex, Ref ref) throws SQLException {
        updateObject(columnIndex, ref);
    }

    public void updateRef(String colName, Ref ref) throws SQLException {
        updateRef(findColumn(colName), ref);
    }

    public void updateBlob(int columnIndex, Blob blob) throws SQLException {
        updateObject(columnIndex, blob);
    }

    public void updateBlob(String colName, Blob blob) throws SQLException {
        updateBlob(findColumn(colName), blob);
    }

    public void updateClob(int columnIndex, Clob clob) throws SQLException {
        updateObject(columnIndex, clob);
    }

    public void updateClob(String colName, Clob clob) throws SQLException {
        updateClob(findColumn(colName), clob);
    }

    public void updateArray(int columnIndex, Array array) throws SQLException {
        updateObject(columnIndex, array);
    }

    public void updateArray(String colName, Array array) throws SQLException {
        updateArray(findColumn(colName), array);
    }

    public void updateAsciiStream(int columnIndex, InputStream is, int length) throws SQLException {
        // A null stream stores SQL NULL without reading anything.
        if (is == null) {
            updateObject(columnIndex, null);
            return;
        }
        // Allocates exactly length bytes and reads until the buffer is full or read returns -1;
        // each read asks only for the bytes still missing.
        byte[] buffer = new byte[length];
        try {
            for (int readen = 0, num; readen < length && (num = is.read(buffer, readen, length - readen)) >= 0; readen += num) {
            }
        } catch (IOException ioe) {
            throw ErrorUtil.create(ioe, 139264);
        }
        updateObject(columnIndex, buffer);
    }

    public void updateAsciiStream(String columnName, InputStream is, int length) throws SQLException {
        updateAsciiStream(findColumn(columnName), is, length);
    }

    public void updateBigDecimal(int colIdx, BigDecimal x) throws SQLException {
        updateObject(colIdx, x);
    }

    public void updateBigDecimal(String colName, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(colName), x);
    }

    /**
     * A null stream stores SQL NULL. A length of 0 or more allocates a buffer of exactly that size
     * and reads into it until it is full or the stream ends. A negative length reads in 1024-byte chunks until the end
     * of the stream.
     */
    public void updateBinaryStream(int columnIndex, InputStream is, int length) throws SQLException {
        if (is == null) {
            updateObject(columnIndex, null);
        } else if (length >= 0) {
            byte[] buffer = new byte[length];
            try {
                for (int readen = 0, num; readen < length && (num = is.read(buffer, readen, length - readen)) >= 0; readen += num) {
                }
            } catch (IOException ioe) {
                // Read errors on this fixed-length path use code 393216, unlike the 139264 of the
                // other stream paths.
                throw ErrorUtil.create(ioe, 393216);
            }
            updateObject(columnIndex, buffer);
        } else {
            byte[] tmp = new byte[1024];
            BinaryWriter bw = new BinaryWriter(1024 * 4);
            int num = 0;
            try {
                // Loops until read returns -1; a read of 0 bytes writes nothing and the loop
                // continues.
                while ((num=is.read(tmp))>=0) {
                    bw.write(tmp, 0, num);
                }
            } catch (IOException ioe) {
                throw ErrorUtil.create(ioe, 139264);
            }
            updateObject(columnIndex, bw.toByteArray());
        }
    }

    public void updateBinaryStream(String columnName, InputStream is, int length) throws SQLException {
        updateBinaryStream(findColumn(columnName), is, length);
    }

    public void updateBoolean(int colIdx, boolean value) throws SQLException {
        // Shared Boolean constants are stored instead of new Boolean objects.
        updateObject(colIdx, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String colName, boolean value) throws SQLException {
        updateBoolean(findColumn(colName), value);
    }

    public void updateByte(int colIdx, byte value) throws SQLException {
        updateObject(colIdx, new Byte(value));
    }

    public void updateByte(String colName, byte value) throws SQLException {
        updateByte(findColumn(colName), value);
    }

    public void updateBytes(int colIdx, byte[] x) throws SQLException {
        updateObject(colIdx, x);
    }

    public void updateBytes(String colName, byte[] x) throws SQLException {
        updateBytes(findColumn(colName), x);
    }

    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        if (reader == null) {
            updateObject(columnIndex, null);
            return;
        }

        // A non-negative length allocates exactly that many chars; a negative length uses this
        // array as a 512-char chunk buffer for the read-to-end path.
        char[] buffer = new char[(length >= 0) ? length : 512];
        try {
            if (length >= 0) {
                int num = 0;
                int readen;
                for (readen = 0; readen < length && (num = reader.read(buffer, readen, length - readen)) >= 0; readen += num)
                {
                }
                //trim the buffer
                if (readen < length) buffer = ArrayCopier.copyRange(buffer, 0, readen);
            } else {
                int readen = 0;
                CharArrayBuffer outBuff = new CharArrayBuffer(1024);
                // Appends each chunk up to the count actually read, so the final array holds
                // exactly the characters the reader delivered.
                while ((readen = reader.read(buffer)) != -1)
                    outBuff.append(buffer, 0, readen);
                buffer = outBuff.toCharArray();
            }
        } catch (IOException ioe) {
            throw ErrorUtil.create(ioe, 139264);
        }

        updateObject(columnIndex, buffer);
    }

    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), reader, length);
    }

    public void updateDate(int colIdx, Date value) throws SQLException {
        updateObject(colIdx, value);
    }

    public void updateDate(String colName, Date value) throws SQLException {
        updateDate(findColumn(colName), value);
    }

    public void updateDouble(int colIdx, double value) throws SQLException {
        updateObject(colIdx, ValueConverter.toDoubleObject(value) );
    }

    public void updateDouble(String colName, double value) throws SQLException {
        updateDouble(findColumn(colName), value);
    }

    public void updateFloat(int colIdx, float value) throws SQLException {
        updateObject(colIdx, new Float(value) );
    }

    public void updateFloat(String colName, float value) throws SQLException {
        updateFloat(findColumn(colName), value);
    }

    public void updateInt(int colIdx, int value) throws SQLException {
        updateObject(colIdx, ValueConverter.toInteger(value));
    }

    public void updateInt(String colName, int value) throws SQLException {
        updateInt(findColumn(colName), value);
    }

    public void updateLong(int colIdx, long value) throws SQLException {
        updateObject(colIdx, ValueConverter.toLongValue(value));
    }

    public void updateLong(String colName, long value) throws SQLException {
        updateLong(findColumn(colName), value);
    }

    public void updateNull(int colIdx) throws SQLException {
        updateObject(colIdx, null);
    }

    public void updateNull(String colName) throws SQLException {
        updateNull(findColumn(colName));
    }

    /**
     * Numbers other than BigDecimal are converted to a BigDecimal at the given scale; for a Reader
     * or InputStream the scale is passed on as the length, so a negative value reads the stream to
     * its end.
     */
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        if (x instanceof Number) {
            // A BigDecimal skips conversion and keeps its own scale.
            if (!(x instanceof BigDecimal)) x = ValueConverter.toScaledBigDecimal(x, scale, getColumnLabel(columnIndex));
            updateObject(columnIndex, x);
        } else if (x instanceof Reader) {
            updateCharacterStream(columnIndex, (Reader) x, scale);
        } else if (x instanceof InputStream) {
            updateBinaryStream(columnIndex, (InputStream) x, scale);
        } else
            updateObject(columnIndex, x);
    }

    public void updateObject(String colName, Object x) throws SQLException {
        updateObject(findColumn(colName), x);
    }

    public void updateObject(String colName, Object x, int scale) throws SQLException {
        updateObject(findColumn(colName), x, scale);
    }

    public void updateShort(int colIdx, short value) throws SQLException {
        updateObject(colIdx, new Short(value));
    }

    public void updateShort(String colName, short value) throws SQLException {
        updateShort(findColumn(colName), value);
    }

    public void updateString(int colIdx, String value) throws SQLException {
        updateObject(colIdx, value);
    }

    public void updateString(String colName, String value) throws SQLException {
        updateString(findColumn(colName), value);
    }

    public void updateTime(int colIdx, Time value) throws SQLException {
        updateObject(colIdx, value);
    }

    public void updateTime(String colName, Time value) throws SQLException {
        updateTime(findColumn(colName), value);
    }

    public void updateTimestamp(int colIdx, Timestamp value) throws SQLException {
        updateObject(colIdx, value);
    }

    public void updateTimestamp(String colName, Timestamp value) throws SQLException {
        updateTimestamp(findColumn(colName), value);
    }

    public int getRow() throws SQLException {
        // Turns the 0-based cursorIndex into the 1-based JDBC row number, for example cursorIndex
        // 0 gives row 1; the result is 0 whenever no row is current.
        return (this.currentRow == null) ? 0 : (this.cursorIndex + 1);
    }

    public boolean isFirst() throws SQLException {
        // True only when a row is current and cursorIndex is 0.
        return getRow() == 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        // True exactly when getRow returns 0, that is whenever currentRow is null.
        return getRow() < 1;
    }
}
