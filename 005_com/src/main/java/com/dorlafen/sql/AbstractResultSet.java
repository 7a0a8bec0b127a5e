/*
 * Provides the shared JDBC ResultSet behaviour that concrete result sets build on: column lookup,
 * typed getters and updaters, fetch settings, warnings and cursor-position queries. Column-level
 * data sits in columns (descriptors) and values (one entry per column, whose length is the column
 * count), while rows holds the cells of the current row. Each typed getter resolves a label to a
 * one-based index through findColumn, reads the cell through getRowValue, which also records
 * lastValue for wasNull, and converts it with ValueConverter or SqlValues using the column's
 * catalog name from getColumnKind. Apart from the ROWID and SQLXML ones, which throw, every
 * updater ends in the two-argument updateObject, which this abstract class leaves to subclasses
 * along with row loading, fetching and closing. The cursor must be on a row (rows non-null) before
 * any getter runs.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.client.PendingRequest;
import com.dorlafen.msg.client.RequestRegistry;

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

/**
 * Fields are protected and shared with subclasses: the getters here only read rows, values,
 * columns and columnMap, so whatever loads a row must set them before a getter runs.
 */
public abstract class AbstractResultSet extends PendingRequest
        implements ResultSet {
    /**
     * Reported by getId; nothing else in this class reads or changes it.
     */
    protected int rowCount;
    /**
     * Descriptors indexed by zero-based column; getColumnKind reads the catalog name from here,
     * and a null array is reported as a closed result set.
     */
    protected ColumnInfo columns[];
    /**
     * One entry per column; its length is the column count and the upper bound getRowValue
     * accepts, and getObject classifies a column by its entry here rather than by the row cell.
     */
    protected Object values[];

    /**
     * Cell returned by the latest getRowValue call, null for SQL NULL or a missing trailing cell;
     * wasNull reads it, so it answers for whichever getter ran last.
     */
    private Object lastValue = null;
    /**
     * Defaults to TYPE_SCROLL_INSENSITIVE until setType changes it; setFetchDirection is the only
     * method here that consults it.
     */
    protected int type = TYPE_SCROLL_INSENSITIVE;
    /**
     * Cells of the current row, indexed by zero-based column. Null means the cursor is not on a
     * row: getRowValue then fails and getRow reports 0. It may be shorter than values, and missing
     * trailing cells read as null.
     */
    protected transient Object rows[] = null;
    /**
     * setFetchDirection only ever stores FETCH_FORWARD here, so this stays FETCH_FORWARD.
     */
    protected transient int fetchDirection = FETCH_FORWARD;
    /**
     * Head of the warning chain built by addWarning; null when there are none.
     */
    protected transient SQLWarning warnings = null;
    /**
     * Source for getStatement, getRegistry and getHoldability; it may be null, and getRegistry and
     * getHoldability both handle that case.
     */
    protected transient Statement statement = null;
    /**
     * Maps a column label to a zero-based index, with a negative result for an unknown label;
     * findColumn treats a null map as a closed result set.
     */
    protected transient ColumnMap columnMap = null;
    /**
     * Zero until setFetchSize runs; setFetchSize never passes zero on to applyFetchSize.
     */
    protected transient int fetchSize = 0;
    protected boolean closed = false;
    /**
     * Default calendar for the date, time and timestamp getters called without one.
     */
    private Calendar calendar = DateUtils.getCalendar();

    /**
     * These hide the inherited ResultSet holdability constants with the same values, 1 and 2;
     * getHoldability names ResultSet.CLOSE_CURSORS_AT_COMMIT explicitly.
     */
    public final static int HOLD_CURSORS_OVER_COMMIT = 1;
    public final static int CLOSE_CURSORS_AT_COMMIT = 2;

    /**
     * Returns rowCount rather than a separate identifier, so the id changes whenever rowCount
     * does.
     */
    public int getId() {
        return rowCount;
    }


    public abstract void loadRow(boolean dataFollows[], Object values[])
            throws SQLException;

    public abstract void loadRowValues(Object values[])
            throws SQLException;

    public abstract int fetchRows(boolean forward)
            throws SQLException;


    /**
     * Passes true unless getConcurrency reports CONCUR_UPDATABLE, together with the columns field
     * itself, not the copy that getColumns returns.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return new DorlafenResultSetMetaData(
                (getConcurrency() != CONCUR_UPDATABLE), columns);
    }

    /**
     * Takes a one-based index. Only a null columns array is translated, into the closed-result-set
     * error 147456; the returned catalog name is what every converter in this class receives as
     * the column kind.
     */
    protected String getColumnKind(int columnIndex)
            throws SQLException {
        try {
            return columns[columnIndex - 1].getCatalogName();
        } catch (NullPointerException _x) {
            throw SqlErrors.createSqlException(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    public ColumnInfo[] getColumns() {
        return ColumnInfo.copyArray(columns);
    }

    /**
     * Counts entries in values, not in columns or the current row, so it matches the range
     * getRowValue accepts.
     */
    public int getColumnCount() {
        return values.length;
    }

    /**
     * Returns the internal array itself, so element changes made by the caller show up in getValue
     * and getObject.
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * One-based; index 0 or anything past the column count becomes error 217346 instead of an
     * array exception. Unlike getRowValue, it does not touch lastValue.
     */
    public Object getValue(int columnIndex) throws SQLException {
        try {
            return values[columnIndex - 1];
        } catch (ArrayIndexOutOfBoundsException _x) {
            throw SqlErrors.createSqlException(
                    "Invalid column index: " + columnIndex, 217346);
        }
    }

    /**
     * findColumn uses a non-null result to retry a label lookup after re-encoding the label.
     */
    public abstract String getEncoding();

    /**
     * Stored without checking; setFetchDirection consults it to reject non-forward fetching on
     * TYPE_FORWARD_ONLY.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() throws SQLException {
        return type;
    }

    /**
     * The current row's cell array itself, or null when the cursor is off a row.
     */
    public Object[] getRows() {
        return rows;
    }

    /**
     * Reads a cell by one-based index and records it in lastValue. A null rows array surfaces as a
     * NullPointerException and becomes error 139264. An index past the row but within the column
     * count yields null, so short rows read as SQL NULL: with 3 cells and 5 columns, index 4
     * returns null, while index 6, or 0, gives error 217346.
     */
    protected Object getRowValue(int columnIndex) throws SQLException {
        try {
            return (lastValue = rows[columnIndex - 1]);
        } catch (NullPointerException _x) {
            throw SqlErrors.createSqlException("Please move the cursor to a data row first!"
            , 139264);
        } catch (ArrayIndexOutOfBoundsException _x) {
            if (columnIndex <= values.length && columnIndex >= 1) {
                return (lastValue = null);
            }
            throw SqlErrors.createSqlException(
                    "Invalid column index: " + columnIndex, 217346);
        }
    }

    /**
     * The TYPE_FORWARD_ONLY check runs first, so there FETCH_REVERSE, FETCH_UNKNOWN and invalid
     * values alike get the forward-only message. Each of the three accepted directions is stored
     * as FETCH_FORWARD, so getFetchDirection reports FETCH_FORWARD after any successful call; any
     * other value fails with 139299.
     */
    public void setFetchDirection(int direction) throws SQLException {
        if (type == TYPE_FORWARD_ONLY && direction != FETCH_FORWARD) {
            throw SqlErrors.createSqlException(
                    "the result set type is TYPE_FORWARD_ONLY.",
                    139299);
        }
        switch (direction) {
            case FETCH_FORWARD:
            case FETCH_REVERSE:
            case FETCH_UNKNOWN:
                fetchDirection = FETCH_FORWARD;
                return;
        }
        throw SqlErrors.createSqlException(
                "ResultSet.setFetchDirection(int direction) only accept " +
                "ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or " +
                "ResultSet.FETCH_UNKNOWN",
                139299);
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    /**
     * The first warning becomes the head; later ones go to the head's setNextWarning, which
     * follows java.sql.SQLException chaining and appends at the end, keeping arrival order.
     */
    public void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    /**
     * Null when no statement is set or when the statement is not a RequestRegistry.
     */
    public RequestRegistry getRegistry() {
        return ((statement instanceof RequestRegistry)
                ? (RequestRegistry) statement
                : null);
    }

    /**
     * Resolves a label to a one-based index in up to three tries. First it uses the label as
     * given. Then, if getEncoding is non-null, it turns the label into bytes with
     * ValueConverter.toBytes and a null charset and decodes them back with that encoding. Finally,
     * only if the label starts or ends with a space, it retries the trimmed label through a
     * recursive call. A trimmed label has no edge spaces, so the recursion goes at most one level.
     * Example: with ID mapped to 0, a lookup of ' ID ' misses twice, trims to ID, and returns 1.
     */
    public int findColumn(String columnName) throws SQLException {
        int index;
        try {
            index = columnMap.get(columnName);
            if (index < 0) {
                if (getEncoding() != null) {
                    index = columnMap.get(
                            ValueConverter.toString2(
                                    ValueConverter.toBytes(columnName, (String) null)
                                    , getEncoding()));
                }
                if (index < 0) {
                    // A null or empty label, or one with no space at either end, has nothing left
                    // to try and fails with error 213249.
                    if (columnName == null || columnName.length() <= 0
                            || (columnName.charAt(0) != ' '
                            && columnName.charAt(columnName.length() - 1) != ' ')) {
                        throw SqlErrors.createSqlException(
                                "Invalid column name: " + columnName
                                , 213249);
                    }
                    return findColumn(columnName.trim());
                }
            }
        } catch (NullPointerException _x) {
            // A null columnMap, or any other null reached during the lookup, is reported as a
            // closed result set.
            throw SqlErrors.createSqlException(
                    "Failed to access a closed resultSet.",
                    147456);
        }
        // The map holds zero-based positions, while JDBC column indexes are one-based.
        return (index + 1);
    }

    /**
     * Negative sizes fail with 139299, and zero becomes 10, so getFetchSize returns 10 after
     * setFetchSize(0).
     */
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw SqlErrors.createSqlException(
                    "Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used "
                            + rows + ".",
                    139299);
        }
        if (rows == 0) {
            rows = 10;
        }
        applyFetchSize(rows);
    }

    /**
     * Overridable hook that receives the validated, non-zero size.
     */
    protected void applyFetchSize(int size) {
        this.fetchSize = size;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Uses the same message and code, 147456, as the null checks in getColumnKind and findColumn.
     */
    protected void checkNotClosed() throws SQLException {
        if (closed) {
            throw SqlErrors.createSqlException(
                    "Failed to access a closed resultSet.",
                    147456);
        }
    }

    /**
     * Calls close, supplied by the concrete class, when the object is collected, and discards any
     * SQLException because there is no caller to report it to.
     */
    protected void finalize() {
        try {
            close();
        } catch (SQLException _e) {
        }
    }

    //------------getters-----------

    public BigDecimal getBigDecimal(String columnName, int scale)
            throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException {
        // The scale check runs before the cell is read, so a rejected call leaves lastValue and
        // wasNull unchanged.
        if (scale < 0) {
            throw SqlErrors.createSqlException(
                    "The scale value of ResultSet.getBigDecimal should >=0",
                    139299);
        }
        return ValueConverter.toScaledBigDecimal(
                getRowValue(columnIndex), scale, getColumnKind(columnIndex));
    }

    public InputStream getUnicodeStream(int columnIndex)
            throws SQLException {
        // Reads through SqlValues.asBinaryStream, which differs from the converters behind
        // getAsciiStream (SqlValues.asInputStream) and getBinaryStream
        // (ValueConverter.toInputStream).
        return SqlValues.asBinaryStream(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public InputStream getUnicodeStream(String columnName)
            throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    public InputStream getAsciiStream(int columnIndex)
            throws SQLException {
        return SqlValues.asInputStream(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public InputStream getAsciiStream(String columnName)
            throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex)
            throws SQLException {
        return ValueConverter.toBigDecimal(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public BigDecimal getBigDecimal(String columnName)
            throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public InputStream getBinaryStream(int columnIndex)
            throws SQLException {
        return ValueConverter.toInputStream(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public InputStream getBinaryStream(String columnName)
            throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return ValueConverter.toBoolean(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return ValueConverter.toByte(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueConverter.toBytes(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * Built from DateUtils.getCalendar when the object is created, and shared by every date, time
     * and timestamp getter called without a calendar.
     */
    public Calendar getCalendar() {
        return calendar;
    }


    public Date getDate(int columnIndex) throws SQLException {
        // Routes through the calendar form with the shared calendar, so forms with and without a
        // calendar share one conversion path; getTime and getTimestamp do the same.
        return getDate(columnIndex, getCalendar());
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    public double getDouble(int columnIndex) throws SQLException {
        // Unlike the other numeric getters, this uses a converter variant that takes an extra
        // argument, passed as null here.
        return ValueConverter.toDoubleWithFallbacks(
                getRowValue(columnIndex), getColumnKind(columnIndex), null);
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return ValueConverter.toFloat(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    public int getInt(int columnIndex) throws SQLException {
        return ValueConverter.toInt(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public long getLong(int columnIndex) throws SQLException {
        return ValueConverter.toLong(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    public Object getObject(int columnIndex) throws SQLException {
        // Picks the Java type from the column's entry in values through SqlValues.getSqlType, not
        // from the row cell, then hands off to a typed getter. The codes 1117, 1115 and 1116 go to
        // the binary, Character and SMALLINT branches. For LONGVARCHAR, a char[] or byte[] cell
        // becomes a String, and any other cell comes back as it is.
        int sqlType = SqlValues.getSqlType(getValue(columnIndex));
        switch (sqlType) {
            case java.sql.Types.VARBINARY:
            case java.sql.Types.BINARY:
            case 1117:
                return getBytes(columnIndex);
            case java.sql.Types.LONGVARCHAR: {
                Object value = getRowValue(columnIndex);
                if (!(value instanceof char[]) && !(value instanceof byte[])) {
                    return value;
                }
                return ValueConverter.toString2(value, getColumnKind(columnIndex));
            }
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
                return getString(columnIndex);
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                return getBigDecimal(columnIndex);
            case java.sql.Types.DATE:
                return getDate(columnIndex);
            case java.sql.Types.TIME:
                return getTime(columnIndex);
            case java.sql.Types.TIMESTAMP:
                return getTimestamp(columnIndex);
            case 1115:
                return getCharacter(columnIndex);
            // Reads the cell once here. A null cell returns null immediately, before any
            // type-specific conversion, and lastValue is already set so wasNull reports true.
            default: {
                Object value = getRowValue(columnIndex);
                if (value == null) {
                    return value;
                }
                switch (sqlType) {
                    case java.sql.Types.BIT:
                    case java.sql.Types.BOOLEAN:
                        return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
                    case java.sql.Types.TINYINT:
                        return new Byte(getByte(columnIndex));
                    case java.sql.Types.BIGINT:
                        return ValueConverter.toLongObject(value, getColumnKind(columnIndex));
                    case java.sql.Types.INTEGER:
                        return ValueConverter.toIntegerObject(value, getColumnKind(columnIndex));
                    case java.sql.Types.SMALLINT:
                    case 1116:
                        return new Short(getShort(columnIndex));
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                        if (value instanceof Number) {
                            return value;
                        }
                        return ValueConverter.toDoubleObject(value, getColumnKind(columnIndex), null);
                    case java.sql.Types.REAL:
                        return new Float(getFloat(columnIndex));
                    case java.sql.Types.JAVA_OBJECT:
                        return ValueConverter.deserialize(value);
                    case java.sql.Types.BLOB:
                        // Raw byte[] and char[] cells come back as arrays rather than wrapped;
                        // other cells go through getBlob or getClob.
                        if (value instanceof byte[]) {
                            return value;
                        }
                        return getBlob(columnIndex);
                    case java.sql.Types.CLOB:
                        if (value instanceof char[]) {
                            return value;
                        }
                        return getClob(columnIndex);
                    // Any other SQL type returns the cell unchanged.
                    default:
                        return value;
                }
            }
        }
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    public short getShort(int columnIndex) throws SQLException {
        return ValueConverter.toShort(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    public String getString(int columnIndex) throws SQLException {
        return ValueConverter.toString2(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public Character getCharacter(int columnIndex) throws SQLException {
        // Unlike the other getters, this passes no column kind to the conversion.
        return ValueConverter.toCharacter(getRowValue(columnIndex));
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    public Time getTime(int columnIndex) throws SQLException {
        return getTime(columnIndex, getCalendar());
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return getTimestamp(columnIndex, getCalendar());
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName, Calendar cal)
            throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    public boolean wasNull() throws SQLException {
        // True when the most recent getRowValue read a null or missing cell, whichever getter made
        // that call. Calls that fail before reading, such as getBigDecimal with a negative scale,
        // leave it as it was.
        return (lastValue == null);
    }

    //------TIME ZONE------

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // All three calendar getters pass null and true as the last two arguments to their
        // converters.
        return ValueConverter.toDateWithCalendar(
                getRowValue(columnIndex), cal, getColumnKind(columnIndex), null, true);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTimeWithCalendar(
                getRowValue(columnIndex), cal, getColumnKind(columnIndex), null, true);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException {
        return ValueConverter.toTimestampWithCalendar(
                getRowValue(columnIndex), cal, getColumnKind(columnIndex), null, true);
    }

    public Array getArray(int columnIndex) throws SQLException {
        // Only a cell that already is a java.sql.Array is returned. Null stays null, and any other
        // value fails with 139264, naming its class and value.
        Object value = getRowValue(columnIndex);
        if (value == null) {
            return null;
        }
        if (value instanceof Array) {
            return (Array) value;
        }
        throw SqlErrors.createSqlException(
                "Failed to get a java.sql.Array object from "
                        + value.getClass().getName()
                        + ": " + value,
                139264);
    }

    public Array getArray(String columnName) throws SQLException {
        return getArray(findColumn(columnName));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return SqlValues.asBlob(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return SqlValues.asReader(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return SqlValues.asClob(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    public Ref getRef(int columnIndex) throws SQLException {
        // Same rule as getArray, applied to java.sql.Ref cells.
        Object value = getRowValue(columnIndex);
        if (value == null) {
            return null;
        }
        if (value instanceof Ref) {
            return (Ref) value;
        }
        throw SqlErrors.createSqlException(
                "Failed to get a java.sql.Ref value  from "
                        + value.getClass().getName()
                        + ": " + value,
                139264);
    }

    public Ref getRef(String columnName) throws SQLException {
        return getRef(findColumn(columnName));
    }

    public Object getObject(int columnIndex, Map map) throws SQLException {
        // The type name comes from the column entry: a ColumnInfo's type description, or otherwise
        // SqlValues.getColumnClassName of the entry. The map is only checked for that key. When
        // the key is present, the result is the plain getObject(int) result and the mapped value
        // is not applied; without it the call fails with 139264.
        Object value = getValue(columnIndex);
        String typeName;
        if (value instanceof ColumnInfo) {
            typeName = ((ColumnInfo) value).getTypeDescription();
        } else {
            typeName = SqlValues.getColumnClassName(value);
        }
        if (map.containsKey(typeName)) {
            return getObject(columnIndex);
        }
        throw SqlErrors.createSqlException(
                "No type mapping defined for" + typeName + " data type.",
                139264);
    }

    public Object getObject(String columnName, Map map) throws SQLException {
        return getObject(findColumn(columnName), map);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return SqlValues.asUrl(
                getRowValue(columnIndex), getColumnKind(columnIndex));
    }

    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    //-----setters-------

    public void updateRef(int columnIndex, Ref r)
            throws SQLException {
        // Ref, Blob, Clob and Array values are stored through updateObject as given, without
        // conversion.
        updateObject(columnIndex, r);
    }

    public void updateRef(String columnName, Ref r)
            throws SQLException {
        updateRef(findColumn(columnName), r);
    }

    public void updateBlob(int columnIndex, Blob b)
            throws SQLException {
        updateObject(columnIndex, b);
    }

    public void updateBlob(String columnName, Blob b)
            throws SQLException {
        updateBlob(findColumn(columnName), b);
    }

    public void updateClob(int columnIndex, Clob c)
            throws SQLException {
        updateObject(columnIndex, c);
    }

    public void updateClob(String columnName, Clob c)
            throws SQLException {
        updateClob(findColumn(columnName), c);
    }

    public void updateArray(int columnIndex, Array a)
            throws SQLException {
        updateObject(columnIndex, a);
    }

    public void updateArray(String columnName, Array a)
            throws SQLException {
        updateArray(findColumn(columnName), a);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        // Reads into a buffer of exactly length bytes until it is full or read returns 0 or -1.
        // The whole buffer is stored even if the stream ended early, so with length 10 and a
        // 4-byte stream the last 6 bytes are zero. A negative length fails when the array is
        // created.
        byte buffer[] = new byte[length];
        try {
            int off = 0;
            for (int n; off < length && (n = x.read(buffer, off, length - off)) > 0;) off += n;
        } catch (IOException ex) {
            throw SqlErrors.createSqlExceptionFromCause(
                    ex, 139264);
        }
        updateObject(columnIndex, buffer);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
            throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws SQLException {
        // A null stream stores SQL NULL.
        if (x == null) {
            updateObject(columnIndex, null);
            return;
        }
        // A non-negative length gives a buffer of exactly that size, filled until full or the stream
        // ends.
        if (length >= 0) {
            byte buffer[] = new byte[length];
            try {
                int off = 0;
                for (int n; off < length && (n = x.read(buffer, off, length - off)) > 0;) off += n;
            } catch (IOException ex) {
                throw SqlErrors.createSqlExceptionFromCause(
                        ex, 393216);
            }
            updateObject(columnIndex, buffer);
            return;
        }
        // A negative length means read to the end: 1 KiB chunks go into a builder that starts at
        // 4096 bytes, and the builder's bytes are stored. IO errors here carry 139264, while the
        // fixed-length path above uses 393216.
        byte buf[] = new byte[1024];
        int read;
        ByteBuilder buff = new ByteBuilder(4096);
        try {
            while ((read = x.read(buf)) >= 0) {
                buff.write(buf, 0, read);
            }
        } catch (IOException ex) {
            throw SqlErrors.createSqlExceptionFromCause(
                    ex, 139264);
        }
        updateObject(columnIndex, buff.toByteArray());
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    /**
     * Primitives are boxed before updateObject; double, int and long use ValueConverter's factory
     * methods.
     */
    public void updateBoolean(int columnIndex, boolean x)
            throws SQLException {
        updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnName, boolean x)
            throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(int columnIndex, byte x)
            throws SQLException {
        updateObject(columnIndex, new Byte(x));
    }

    public void updateByte(String columnName, byte x)
            throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    public void updateBytes(int columnIndex, byte x[])
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBytes(String columnName, byte x[])
            throws SQLException {
        updateBytes(findColumn(columnName), x);
    }

    public void updateCharacterStream(int columnIndex, Reader reader, int length)
            throws SQLException {
        // A null reader stores SQL NULL. With a known length, the buffer holds exactly length
        // chars and is cut to the chars actually read, so length 10 with a 6-char reader stores 6
        // chars. A negative length reads to the end in 512-char chunks.
        if (reader == null) {
            updateObject(columnIndex, null);
            return;
        }
        char cbuf[] = new char[length >= 0 ? length : 512];
        try {
            int read;
            if (length >= 0) {
                int offset = 0;
                while (offset < length) {
                    read = reader.read(cbuf, offset, length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                // The array shrinks only when the reader ended early, unlike the binary path,
                // which keeps the full buffer.
                if (offset < length) {
                    cbuf = ArrayUtil.copyRange(cbuf, 0, offset);
                }
            } else {
                // cbuf serves here as the 512-char scratch buffer and is then replaced by the
                // builder's accumulated array.
                CharBuilder build = new CharBuilder(1024);
                while ((read = reader.read(cbuf)) != -1) {
                    build.appendCharRange(cbuf, 0, read);
                }
                cbuf = build.toCharArray();
            }
        } catch (IOException ex) {
            throw SqlErrors.createSqlExceptionFromCause(
                    ex, 139264);
        }
        updateObject(columnIndex, cbuf);
    }

    public void updateCharacterStream(String columnName, Reader reader, int length)
            throws SQLException {
        updateCharacterStream(findColumn(columnName), reader, length);
    }

    public void updateDate(int columnIndex, Date x)
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateDate(String columnName, Date x)
            throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    public void updateDouble(int columnIndex, double x)
            throws SQLException {
        updateObject(columnIndex, ValueConverter.doubleObject(x));
    }

    public void updateDouble(String columnName, double x)
            throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public void updateFloat(int columnIndex, float x)
            throws SQLException {
        updateObject(columnIndex, new Float(x));
    }

    public void updateFloat(String columnName, float x)
            throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public void updateInt(int columnIndex, int x)
            throws SQLException {
        updateObject(columnIndex, ValueConverter.integerObject(x));
    }

    public void updateInt(String columnName, int x)
            throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    public void updateLong(int columnIndex, long x)
            throws SQLException {
        updateObject(columnIndex, ValueConverter.longObject(x));
    }

    public void updateLong(String columnName, long x)
            throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    /**
     * Stores SQL NULL by passing null to updateObject, the same path the null-stream updaters use.
     */
    public void updateNull(int columnIndex)
            throws SQLException {
        updateObject(columnIndex, null);
    }

    public void updateNull(String columnName)
            throws SQLException {
        updateNull(findColumn(columnName));
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength)
            throws SQLException {
        // A Number other than BigDecimal is turned into a BigDecimal with scaleOrLength as the
        // scale, while a BigDecimal is stored as passed and the scale is ignored. Readers and
        // streams use scaleOrLength as their length, and any other value ignores it.
        if (x instanceof Number) {
            if (!(x instanceof BigDecimal)) {
                x = ValueConverter.toScaledBigDecimal(
                        x, scaleOrLength, getColumnKind(columnIndex));
            }
            updateObject(columnIndex, x);
        } else if (x instanceof Reader) {
            updateCharacterStream(columnIndex, (Reader) x, scaleOrLength);
        } else if (x instanceof InputStream) {
            updateBinaryStream(columnIndex, (InputStream) x, scaleOrLength);
        } else {
            updateObject(columnIndex, x);
        }
    }

    /**
     * Label forms resolve the label once through findColumn, so its trimming and re-encoding rules
     * apply to updates too.
     */
    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void updateObject(String columnName, Object x, int scaleOrLength)
            throws SQLException {
        updateObject(findColumn(columnName), x, scaleOrLength);
    }

    public void updateShort(int columnIndex, short x)
            throws SQLException {
        updateObject(columnIndex, new Short(x));
    }

    public void updateShort(String columnName, short x)
            throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    public void updateString(int columnIndex, String x)
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnName, String x)
            throws SQLException {
        updateString(findColumn(columnName), x);
    }

    public void updateTime(int columnIndex, Time x)
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnName, Time x)
            throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
            throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTimestamp(String columnName, Timestamp x)
            throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    // zero-based index of the current row
    protected transient int rowIndex = -1;

    /**
     * Adds one to the zero-based rowIndex; with no current row array it reports 0, whatever
     * rowIndex holds.
     */
    public int getRow() throws SQLException {
        return rows == null ? 0 : rowIndex + 1;
    }

    public boolean isFirst() throws SQLException {
        return getRow() == 1;
    }

    /**
     * True both when rows is null and when rowIndex is still -1, since getRow then yields 0.
     */
    public boolean isBeforeFirst() throws SQLException {
        return getRow() < 1;
    }

    // ---- JDBC 4 members, handed to the getters and updaters above ----

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Chooses the typed getter that matches the requested class and boxes primitive results;
        // classes not listed go through getObject(int).
        Object value;
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == Boolean.class) {
            value = getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
        } else if (type == Integer.class) {
            value = new Integer(getInt(columnIndex));
        } else if (type == Long.class) {
            value = new Long(getLong(columnIndex));
        } else if (type == Short.class) {
            value = new Short(getShort(columnIndex));
        } else if (type == Byte.class) {
            value = new Byte(getByte(columnIndex));
        } else if (type == Double.class) {
            value = new Double(getDouble(columnIndex));
        } else if (type == Float.class) {
            value = new Float(getFloat(columnIndex));
        } else if (type == java.sql.Date.class) {
            value = getDate(columnIndex);
        } else if (type == java.sql.Time.class) {
            value = getTime(columnIndex);
        } else if (type == java.sql.Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else if (type == byte[].class) {
            value = getBytes(columnIndex);
        } else if (type == java.sql.Blob.class) {
            value = getBlob(columnIndex);
        } else if (type == java.sql.Clob.class) {
            value = getClob(columnIndex);
        } else {
            value = getObject(columnIndex);
        }
        // For a NULL cell the primitive getters return 0 or false, so wasNull is checked to return
        // null instead. Every branch reads the cell through getRowValue, which keeps wasNull
        // current.
        if (wasNull()) {
            return null;
        }
        // A non-null result must already be an instance of the requested class. For example,
        // asking for Character on a VARCHAR column gets a String from getObject(int) and fails
        // here.
        if (value != null && !type.isInstance(value)) {
            throw new SQLException("Column " + columnIndex + " can't be converted to " + type.getName());
        }
        return type.cast(value);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    /**
     * Uses InputStream.readAllBytes and wraps an IOException in a SQLException that keeps it as
     * the cause.
     */
    private static byte[] readAllBytes(java.io.InputStream x) throws SQLException {
        try {
            return x.readAllBytes();
        } catch (java.io.IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }

    /**
     * Drains the reader in 4096-char chunks, stopping only when read returns -1.
     */
    private static String readAllChars(java.io.Reader x) throws SQLException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = x.read(buf)) >= 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (java.io.IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        // The int cast keeps only the low 32 bits, so lengths above Integer.MAX_VALUE wrap; for
        // example, 2147483648L becomes -2147483648.
        updateAsciiStream(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, (int) length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        // Without a length, the stream is read fully and re-wrapped, so the int version sizes its
        // buffer to exactly the bytes read.
        byte[] bytes = readAllBytes(x);
        updateAsciiStream(columnIndex, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        // Same int cast as updateAsciiStream; a length that wraps negative takes the read-to-end
        // path.
        updateBinaryStream(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, (int) length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        // Reads fully, then passes the exact byte count, so the fixed-length path is taken.
        byte[] bytes = readAllBytes(x);
        updateBinaryStream(columnIndex, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, (int) length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        // Collects the whole text first, so the int version receives its exact length and needs no
        // trimming.
        String text = readAllChars(x);
        updateCharacterStream(columnIndex, new java.io.StringReader(text), text.length());
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        // Blob streams are stored exactly as binary streams are.
        updateBinaryStream(columnIndex, x, length);
    }

    public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
        updateBinaryStream(columnIndex, x);
    }

    public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        // Clob readers are stored exactly as character streams are.
        updateCharacterStream(columnIndex, x, length);
    }

    public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        // ROWID is rejected in both directions with SQLFeatureNotSupportedException. The label
        // forms still resolve the label first, so an unknown label fails with 213249 instead.
        throw new java.sql.SQLFeatureNotSupportedException("ROWID values are not supported");
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("ROWID values are not supported");
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public int getHoldability() throws SQLException {
        // Without a statement it reports CLOSE_CURSORS_AT_COMMIT; otherwise it returns the
        // statement's result-set holdability.
        Statement stmt = getStatement();
        return stmt == null ? ResultSet.CLOSE_CURSORS_AT_COMMIT : stmt.getResultSetHoldability();
    }

    public String getNString(int columnIndex) throws SQLException {
        // National-character variants read and write exactly like their plain counterparts.
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        updateString(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        updateString(columnLabel, x);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnLabel, x, length);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        updateCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        updateCharacterStream(columnLabel, x);
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        // NCLOB reading is refused, yet updateNClob works: an NClob is a Clob, so it goes through
        // updateClob.
        throw new java.sql.SQLFeatureNotSupportedException("NCLOB values are not supported");
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
        updateClob(columnIndex, x);
    }

    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
        updateClob(columnLabel, x);
    }

    public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateClob(columnIndex, x, length);
    }

    public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
        updateClob(columnLabel, x, length);
    }

    public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
        updateClob(columnIndex, x);
    }

    public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
        updateClob(columnLabel, x);
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        // SQLXML is refused for both reading and writing.
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnLabel), x);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; no inner object is consulted.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
