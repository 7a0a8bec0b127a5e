/*
 * Implements a JDBC ResultSet over rows held in an ObjectArrayList. The rows are either fully in
 * memory (fetched < 0) or streamed block by block from a RowState handle once bindHandle sets
 * fetched to 0. Relative cursor moves go through moveRelative, which keeps an absolute rowIndex
 * and a block-relative currentIndex and refills the buffer through SqlExecutor when the cursor
 * leaves the loaded block. Typed getters read the current row through getRawValue and convert it
 * with ValueConverter. Updates are staged in updatedFlags/updatedValues and written back through
 * the first table handle in updateRow, insertRow and deleteRow. Custom serialization writes the
 * column descriptors and every row, so a deserialized copy is a read-only, in-memory result.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.ResultSetMetaDataImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

public class RowReader implements ResultSet, Serializable 
{
    private static final long VERSION = 1L;
    private String encoding = null;
    /**
     * One template entry per column. setRows derives the QualifiedName descriptors and the label
     * lookup from it, and getColumnCount returns its length. A null value marks the result set as
     * closed for checkOpen and isClosed.
     */
    protected Object[] rows; 
    private QualifiedName[] columns;    
    /**
     * Label-to-position lookup built from columns. findColumn turns a null lookup, which close
     * leaves behind, into a closed-result-set error.
     */
    private transient StreamValueIO columnIndex = null;
    /**
     * Lazily built by buildColumnIndex and cached until close. It holds the type codes of the
     * columns that the encoder receives.
     */
    private transient int[] columnMap = null; 
    /**
     * Source positions of the kept columns. It is set only when buildColumnIndex dropped at least
     * one column.
     */
    private transient int[] mappedColumns = null; 
    /**
     * Reused buffer sized to the kept columns. It is null when no column was dropped, which tells
     * mapRow to pass rows through unchanged.
     */
    private transient Object[] mappedRow = null; 
    /**
     * Buffer of data rows. In memory it holds the whole result; when streaming it holds only the
     * current block, which is cleared and refilled as the cursor moves.
     */
    private ObjectArrayList rowSet = null; 
    /**
     * Row under the cursor, or null before the first row, after the last, on the insert row, or
     * after a failed move. getRawValue relies on the null to report that no row is selected.
     */
    private transient Object[] currentRow = null; 
    /**
     * True once updateObject has staged a value. updateRow and refreshRow do nothing while it is
     * false, and discardUpdates resets it.
     */
    private transient boolean rowUpdating; 
    /**
     * Allocated only for updatable result sets, so updateObject and discardUpdates treat a null
     * array (NullPointerException) as "not updatable".
     */
    private transient boolean[] updatedFlags = null; 
    private transient Object[] updatedValues = null; 
    private transient int fetchDirection = FETCH_FORWARD; 
    private transient int fetchSize = 0; 
    private int resultSetType = TYPE_SCROLL_INSENSITIVE; 
    private transient int concurrency = CONCUR_READ_ONLY; 
    private transient SQLWarning warnings = null; 
    private transient SqlStatement statement = null;
    /**
     * Table sources the rows come from. Updates use only handles[0]. close and reset set it to
     * null, after which getHandles and getCursorName report the result set as closed.
     */
    private transient AbstractTable2[] handles = null; 
    protected ScalarSubquery[] locks;
    /**
     * Passed through to SqlExecutor when rows are loaded. It also chooses whether deleteRow marks
     * the row as deleted or removes it from the buffer.
     */
    private transient boolean fetchAll;
    private transient boolean useCache;
    private int flags = 0;
    private static final transient Object lock = new Object();
    /**
     * Shared by every instance under lock. nextId wraps it so that ids stay between 1 and
     * Integer.MAX_VALUE.
     */
    private static transient int idCounter = 0;
    private int id;
    /**
     * When true, close only drops its references to handles and locks and leaves their release to
     * whoever shares them.
     */
    protected boolean handlesShared = false;
    /**
     * Minus one means every row is in rowSet. Zero or more means streaming mode, and the value is
     * the number of rows in the current block. Both getLastIndex and countRows branch on it.
     */
    private transient int fetched = -1; 
    /**
     * STATE_LAST means a block came back shorter than requested, so the end of the data is known.
     * STATE_FIRST means the requested size was zero. STATE_NONE means more rows may follow.
     */
    private transient int endState = STATE_NONE; 
    private static final int STATE_NONE = 0;
    private static final int STATE_FIRST = 1;
    private static final int STATE_LAST = 2;
    /**
     * Total row count once known, otherwise -1. moveRelative sets it when a short block reveals
     * the end, and countRows returns it without asking the sources.
     */
    private transient int fetchLimit = -1; 
    /**
     * Absolute 0-based position of the cursor over the whole result; -1 is before the first row.
     * getRow adds one to it.
     */
    private transient int rowIndex = -1; 
    /**
     * Position inside the rowSet buffer. It equals rowIndex in memory mode but is block-relative
     * when streaming. Integer.MIN_VALUE marks the insert row.
     */
    private transient int currentIndex = -1;
    /**
     * currentIndex as it was before moveToInsertRow, restored by resetCurrentRow when the cursor
     * leaves the insert row.
     */
    private transient int savedIndex = -1;
    /**
     * Streaming state set by bindHandle. Its rowIndex field acts as the upper bound on how many
     * rows may be fetched, and prefetch and moveRelative branch on whether it is a RowStateImpl or
     * a RowStateBase.
     */
    private transient RowState resultHandle = null; 
    /**
     * Last value read through getRawValue, kept only so that wasNull can answer for the most
     * recent getter.
     */
    private Object lastValue = null;

    public BigDecimal getBigDecimal(String columnLabel, int scale)
            throws SQLException {
        // Resolves the label to a 1-based index and delegates. Every label-based getter and
        // updater in the class follows this same pattern.
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException {
        // A negative scale is rejected here, before the row is read, so an invalid call does not
        // change what wasNull reports.
        if (scale < 0) {
            throw SQLState.SQLException(
                "The scale value of ResultSet.getBigDecimal should >=0",
                139299);
        }
        return ValueConverter.toScaledBigDecimal(getRawValue(columnIndex), scale, getColumnEncoding(columnIndex));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // The column's alias string is passed as the last argument. Every typed getter passes it
        // through getColumnEncoding.
        return ValueConverter.toInputStream(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public String getEncoding() {
        return encoding;
    }

    protected int getColumnCount() {
        // Counts columns from the template array, not from the current row, so the result does not
        // depend on where the cursor is.
        return rows.length;
    }

    /**
     * Reads the column template (rows), not the current data row. getObject uses it only to choose
     * a conversion by SQL type, and it does not touch lastValue.
     */
    protected Object getColumnValue(int columnIndex) throws SQLException {
        try {
            return rows[columnIndex - 1];
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
        }
    }

    /**
     * The three fields must be replaced together. findColumn and the getters index columns and
     * columnIndex by the same positions as r.
     */
    private void setRows(Object[] r) {
        rows = r;
        columns = Row.toColumns(r, getEncoding());
        columnIndex = QualifiedName.buildLookup(columns);
    }

    /**
     * Returns copies with the name set from getName, so callers cannot change the stored
     * descriptors.
     */
    public QualifiedName[] getColumnInfos() {
        QualifiedName[] col = new QualifiedName[columns.length];
        for (int i = 0; i < columns.length; i++) {
            col[i] = new QualifiedName();
            col[i].copyFrom(columns[i]);
            col[i].setName(columns[i].getName());
        }
        return col;
    }

    public int findColumn(String columnLabel) throws SQLException {
        // Lookup positions are 0-based internally. The method adds one before returning, to match
        // JDBC's 1-based column indexes.
        int columnIndex;
        try {
            columnIndex = this.columnIndex.indexOf(columnLabel);
            // When the plain label is not found and an encoding is set, the label's bytes are
            // reinterpreted in that encoding and looked up a second time.
            if (columnIndex < 0 && encoding != null) {
                columnIndex = this.columnIndex.indexOf(ValueConverter.asString(ValueConverter.toBytes(columnLabel, null), encoding));
            }
            if (columnIndex < 0) {
                throw SQLState.SQLException("Invalid column name: " + columnLabel, 213249);
            }
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
        }
        return columnIndex + 1;
    }

    private int[] buildColumnIndex() throws SQLException {
        // Built once per open result set. A column is kept only when it is valid and has a
        // non-negative type code. For example, four columns with the second invalid give three
        // type codes, mappedColumns {0,2,3} and a mappedRow of length 3.
        if (columnMap == null) {
            IntList map = new IntList(rows.length);
            IntList column = new IntList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                if (!columns[i].isInvalid() && columns[i].getTypeCode() >= 0) {
                    map.add(columns[i].getTypeCode());
                    column.add(i);
                }
            }
            columnMap = map.toArray();
            if (columnMap.length < rows.length) {
                mappedColumns = column.toArray();
                mappedRow = new Object[columnMap.length];
            }
        }
        return columnMap;
    }

    private Object[] mapRow(Object[] row) {
        // When buildColumnIndex dropped no columns (or has not run), mappedRow is null and the row
        // passes through untouched. Otherwise the kept columns are first copied into the shared
        // mappedRow buffer.
        if (mappedRow == null)
            return row;
        for (int i = 0; i < mappedColumns.length; i++) {
            mappedRow[i] = row[mappedColumns[i]];
        }
        return row;
    }

    protected ObjectArrayList getRowSet() {
        return rowSet;
    }

    protected void setRowSet(ObjectArrayList rows) {
        this.rowSet = rows;
    }

    protected void setResultSetType(int type) {
        resultSetType = type;
    }

    protected void addWarning(SQLWarning warning) {
        // A null argument clears the whole chain. Otherwise the warning is appended after the last
        // linked warning, so earlier warnings stay first.
        if (warning == null)
            warnings = null;
        else {
            SQLWarning w = warnings;
            if (w == null) {
                warnings = warning;
                return;
            }
            while (w.getNextWarning() != null) {
                w = w.getNextWarning();
            }
            w.setNextWarning(warning);
        }
    }

    private AbstractTable2[] getHandles() throws SQLException {
        if (handles == null)
            throw SQLState.SQLException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
        return handles;
    }

    private static int nextId() {
        // Synchronized on a static lock because every instance draws from the same counter. The
        // check before the increment makes the counter wrap from Integer.MAX_VALUE back to 1
        // instead of going negative.
        synchronized (lock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            idCounter++;
            return idCounter;
        }
    }

    public int getId() {
        return id;
    }

    protected RowReader(SqlStatement statement, AbstractTable2[] handles, ScalarSubquery[] locks, Object[] row, ObjectArrayList rowSet, boolean fetchAll, boolean useCache, int flags, String encoding) throws SQLException {
        // The basic constructor sets up the rows and lookup first. This constructor then attaches
        // the statement, handles and locks, and turns off the known-row-count shortcut by setting
        // fetchLimit back to -1.
        this(row, rowSet, fetchAll, flags, encoding);
        this.statement = statement;
        this.handles = handles;
        this.locks = locks;
        this.useCache = useCache;
        if (statement != null) {
            setFetchDirection(statement.getFetchDirection());
            setResultSetType(statement.getResultSetType());
            // Updatable concurrency is taken from the statement only when exactly one table handle
            // exists, because updates go through handles[0]. Every other case is forced to
            // read-only.
            if (handles != null && handles.length == 1) {
                concurrency = statement.getResultSetConcurrency();
            } else {
                concurrency = CONCUR_READ_ONLY;
            }
        }
        if (getConcurrency() == CONCUR_UPDATABLE) {
            // The arrays are allocated only for updatable result sets. updateObject and
            // discardUpdates rely on them being null otherwise. updatedValues has one slot more
            // than the row.
            updatedFlags = new boolean[row.length];
            updatedValues = new Object[row.length + 1];
        }
        fetchLimit = -1;
        id = nextId();
    }

    protected RowReader(Object[] row, ObjectArrayList rowSet, boolean fetchAll, int flags, String encoding) throws SQLException {
        this.rowSet = rowSet;
        this.fetchAll = fetchAll;
        this.flags = flags;
        this.encoding = encoding;
        rowIndex = -1;
        savedIndex = -1;
        currentIndex = -1;
        setRows(row);
        // Every row is already in rowSet here, so the total count is known up front. fetched keeps
        // its default of -1, meaning in-memory mode.
        fetchLimit = rowSet.size();
        id = nextId();
    }

    // returns a cached copy when the result set is read-only and small enough
    public JdbcResultSet toCachedRowSetIfSmall() throws SQLException {
        // Counts the rows without forcing the sources. Fewer than 50 rows are always copied; fewer
        // than 200 are copied only when streaming from a RowStateBase. For example, 120 rows from
        // a RowStateImpl give null.
        JdbcResultSet rs = null;
        if (getConcurrency() == CONCUR_READ_ONLY) {
            int rc = countRows(false);
            if (rc < 50 || (rc < 200 && (resultHandle instanceof RowStateBase))) {
                rs = toCachedRowSet();
            }
        }
        return rs;
    }

    public JdbcResultSet toCachedRowSet() throws SQLException {
        QualifiedName[] col = getColumnInfos();
        ObjectArrayList rowSet = new ObjectArrayList(200);
        // Rewinds and walks every row with next, so the cursor ends after the last row when the
        // copy is done. A forward-only result set that has already moved makes beforeFirst throw.
        beforeFirst();
        while (next()) {
            // The row array itself is added, not a copy, so the cached set shares each row array
            // with this result set's buffer.
            rowSet.add((Object)currentRow);
        }
        JdbcResultSet rs = new JdbcResultSet(col, rowSet, flags, encoding);
        rs.setStatement(statement);
        return rs;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // The metadata is marked read-only unless this result set is updatable.
        return new ResultSetMetaDataImpl(getConcurrency() != CONCUR_UPDATABLE, columns);
    }

    private String getColumnEncoding(int columnIndex) throws SQLException {
        try {
            // Indexes 1-based positions into the descriptors. An index out of range throws
            // ArrayIndexOutOfBoundsException, while a closed result set (columns set to null) is
            // reported as an SQLException.
            return columns[columnIndex - 1].getAlias();
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return ValueConverter.toAsciiStream(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return ValueConverter.toBigDecimal(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return ValueConverter.toBinaryStream(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        // Only getBoolean and getCharacter call a converter without the column alias.
        return ValueConverter.toBoolean(getRawValue(columnIndex));
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return ValueConverter.toByte(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueConverter.toBytes(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public java.sql.Date getDate(int columnIndex) throws SQLException {
        return ValueConverter.toDate(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public java.sql.Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public java.sql.Date getDate(int columnIndex, Calendar cal)
            throws SQLException {
        return ValueConverter.toDateWithCalendar(getRawValue(columnIndex), cal, getColumnEncoding(columnIndex));
    }

    public java.sql.Date getDate(String columnLabel, Calendar cal)
            throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return ValueConverter.toDoubleValue(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return ValueConverter.toFloatValue(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public int getInt(int columnIndex) throws SQLException {
        return ValueConverter.toInt(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(int columnIndex) throws SQLException {
        return ValueConverter.toLong(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public Object getObject(int columnIndex) throws SQLException {
        // The conversion is chosen from the column template's SQL type, not from the runtime class
        // of the value. For example, a DECIMAL column returns getBigDecimal's result even when the
        // stored value is another Number.
        int sqlType = ExprOperators.sqlTypeOf(getColumnValue(columnIndex));
        switch (sqlType) {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        // Besides the standard binary types, the type codes 1113, 1114 and 1117 are also returned
        // as byte arrays.
        case 1113:
        case 1114:
        case 1117:
            return getBytes(columnIndex);
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            return getString(columnIndex);
        case Types.NUMERIC:
        case Types.DECIMAL:
            return getBigDecimal(columnIndex);
        case Types.DATE:
            return getDate(columnIndex);
        case Types.TIME:
            return getTime(columnIndex);
        case Types.TIMESTAMP:
            return getTimestamp(columnIndex);
        case 1115:
            return getCharacter(columnIndex);
        default:
            {
                // Null is returned before the primitive getters below run, so a null column gives
                // null rather than false, 0 or 0.0.
                Object v = getRawValue(columnIndex);
                if (v == null)
                    return v;
                switch (sqlType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
                case Types.TINYINT:
                    return new Byte(getByte(columnIndex));
                case Types.BIGINT:
                    return ValueConverter.toLongObject(v, getColumnEncoding(columnIndex));
                case Types.INTEGER:
                    return ValueConverter.toIntegerObject(v, getColumnEncoding(columnIndex));
                case Types.SMALLINT:
                case 1116:
                    return new Short(getShort(columnIndex));
                case Types.FLOAT:
                case Types.DOUBLE:
                    return ValueConverter.toDoubleObject(v, getColumnEncoding(columnIndex));
                case Types.REAL:
                    return new Float(getFloat(columnIndex));
                case Types.JAVA_OBJECT:
                    // Stored byte arrays are deserialized into an object; any other stored value
                    // is returned as is.
                    return v instanceof byte[] ? ValueConverter.deserialize((byte[])v) : v;
                case Types.BLOB:
                    // A stored byte array is returned directly instead of being wrapped in a Blob.
                    // The CLOB case below does the same with char arrays.
                    return v instanceof byte[] ? v : getBlob(columnIndex);
                case Types.CLOB:
                    return v instanceof char[] ? v : getClob(columnIndex);
                default:
                    return v;
                }
            }
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public short getShort(int columnIndex) throws SQLException {
        return ValueConverter.toShort(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public String getString(int columnIndex) throws SQLException {
        // The string getters, like the other typed getters, go through getRawValue, so each call
        // updates what wasNull reports.
        return ValueConverter.asString(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public Character getCharacter(int columnIndex) throws SQLException {
        // Converts without the column alias, unlike the string getters. getObject uses it for type
        // code 1115.
        return ValueConverter.toCharacter(getRawValue(columnIndex));
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public java.sql.Time getTime(int columnIndex) throws SQLException {
        return ValueConverter.toTime(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public java.sql.Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public java.sql.Time getTime(String columnLabel, Calendar cal)
            throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    public java.sql.Time getTime(int columnIndex, Calendar cal)
            throws SQLException {
        // The Calendar overloads pass cal on to ValueConverter together with the value and the
        // column alias.
        return ValueConverter.toTimeWithCalendar(getRawValue(columnIndex), cal, getColumnEncoding(columnIndex));
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return ValueConverter.toTimestamp(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException {
        return ValueConverter.toTimestampWithCalendar(getRawValue(columnIndex), cal, getColumnEncoding(columnIndex));
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal)
            throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public void close() throws SQLException {
        try {
            if (handles != null) {
                // Shared handles and locks are not released, only detached. In both cases the
                // fields become null, so a second close skips this step.
                if (!handlesShared)
                    SqlExecutor.closeTableSources(handles, 0);
                handles = null;
            }
            if (locks != null) {
                if (!handlesShared)
                    ScalarSubquery.releaseAll(locks);
                locks = null;
            }
            if (resultHandle != null) {
                resultHandle.clearState();
                resultHandle = null;
            }
            statement = null;
            columnMap = null;
            columns = null;
            columnIndex = null;
        } finally {
            // The finally block makes sure rows becomes null, which marks the result set as
            // closed, and that the buffer is emptied even when releasing the sources throws.
            rows = null;
            if (rowSet != null) {
                rowSet.clear();
                rowSet = null;
            }
        }
    }

    private void checkOpen() throws SQLException {
        if (rows == null)
            throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
    }

    protected void finalize() {
        try {
            // Exceptions thrown by close are swallowed here so that finalization never fails.
            close();
        } catch (SQLException ex) {
        }
    }

    public boolean wasNull() throws SQLException {
        // Answers for the value most recently read through getRawValue. Before any getter has run,
        // lastValue is null and the result is true.
        return lastValue == null;
    }

    public String getCursorName() throws SQLException {
        // A cursor name exists only when the rows come from exactly one handle. It is that
        // handle's column when set, otherwise its table.
        if (handles == null || handles.length != 1)
            throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
        return handles[0].getColumn() == null ? handles[0].getTable() : handles[0].getColumn();
    }

    public String getCursorNameSafe() {
        // Same lookup as getCursorName, but it returns null instead of throwing when there is not
        // exactly one handle.
        if (handles == null || handles.length != 1)
            return null;
        return handles[0].getColumn() == null ? handles[0].getTable() : handles[0].getColumn();
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public void setFetchDirection(int direction) throws SQLException {
        // A forward-only result set accepts only FETCH_FORWARD. The check runs before the switch,
        // so for a forward-only set an unknown direction also gets this message.
        if (resultSetType == TYPE_FORWARD_ONLY && direction != FETCH_FORWARD) {
            throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
        }
        switch (direction) {
        case FETCH_FORWARD:
        case FETCH_REVERSE:
        case FETCH_UNKNOWN:
            // All three accepted directions are stored as FETCH_FORWARD.
            fetchDirection = FETCH_FORWARD;
            return;
        default:
            throw SQLState.SQLException(
                "ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
                139299);
        }
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw SQLState.SQLException(
                "Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " +
                rows + ".", 139299);
        }
        // Zero is replaced by a default of 10 rows. moveRelative uses this value as the block size
        // it requests when streaming.
        if (rows != 0)
            fetchSize = rows;
        else
            fetchSize = 10;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public void insertRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
        // The insert row is marked by currentIndex equal to Integer.MIN_VALUE, which
        // moveToInsertRow sets.
        if (currentIndex != Integer.MIN_VALUE)
            throw SQLState.SQLException("ResultSet.insertRow() called when not on the insert row.", 139264);
        // The staged values are encoded by the first handle as a record. The type-code column map
        // is built on first use. When streaming, the encoded record is also handed to the result
        // handle.
        byte[] mb = ((RowEncoder)handles[0]).encodeRow(buildColumnIndex(), mapRow(updatedValues), null);
        if (resultHandle != null) {
            SqlExecutor.applyStringParam(resultHandle, mb, flags, getEncoding());
        }
    }

    public void deleteRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
        // Deletes the record identified by the current row's key. The success flag is checked only
        // after the local bookkeeping below, so the cursor state is updated even when the delete
        // reports a conflict.
        boolean se = ((RowEncoder)handles[0]).processBuffer(getRowKey(), true);
        // With fetchAll the row stays in the buffer and gets the bit that rowDeleted tests.
        // Otherwise it is removed and the following rows shift down.
        if (fetchAll)
            ((RowStatus)currentRow[currentRow.length-1]).flags |= 1;
        else
            rowSet.removeAt(currentIndex);
        // When streaming, the result handle is told the current absolute row index.
        if (resultHandle != null)
            SqlExecutor.applyMaxRows(resultHandle, rowIndex);
        // The block now counts one row fewer. moveRelative(0) then reloads currentRow at the same
        // index, which after a removal is the row that moved down into this position.
        fetched--;
        clearWarnings();
        moveRelative(0);
        if (!se)
            throw SQLState.SQLException("Failed to delete a row because it has modified by other transactions.",
                                        139264);
    }

    public void refreshRow() throws SQLException {
        // Only a row with staged updates is re-read. Without pending updates the call changes
        // nothing.
        if (rowUpdating) {
            byte[] mb = getRowKey();
            // A null key means the last element of the row is not a RowStatus. In that case only
            // the staged updates are discarded.
            if (mb != null) {
                try {
                    // The row is fetched again from the table by its key and written back into the
                    // buffer at the same position, so later moves see the refreshed values.
                    currentRow = handles[0].fetchWithState(true, rows, mb, flags, getEncoding());
                } catch (NullPointerException ex) {
                    throw SQLState.SQLException("ResultSet.refreshRow() called but can't find table message.", 139264);
                }
                rowSet.set(currentIndex, currentRow);
            }
            discardUpdates();
        }
    }

    public void updateRow() throws SQLException {
        if (rowUpdating) {
            byte[] mb = getRowKey();
            int blob = -1;
            int updateCount = 0;
            try {
                // Applies every staged value to currentRow and clears its slot. A column with type
                // code -2 is remembered as the binary flag column; the other kept columns count as
                // real updates.
                for (int i = 0; i < updatedFlags.length; i++) {
                    if (updatedFlags[i]) {
                        currentRow[i] = updatedValues[i];
                        updatedFlags[i] = false;
                        updatedValues[i] = null;
                        if (columns[i].getTypeCode() == -2) {
                            blob = i;
                        } else if (!columns[i].isInvalid() && columns[i].getTypeCode() >= 0) {
                            updateCount++;
                        }
                    }
                }
            } catch (NullPointerException ex) {
                throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
            }
            // Cleared before the writes below, so if one of them throws, the values already copied
            // into currentRow stay there and nothing is still staged.
            rowUpdating = false;
            if (updateCount > 0) {
                // Re-encodes the row from its old key. A null result means the stored record no
                // longer matched, which is reported as a concurrent change.
                byte[] nmb = ((RowEncoder)handles[0]).encodeWithNulls(mb, buildColumnIndex(), mapRow(currentRow), null, null, false, flags);
                if (nmb == null)
                    throw SQLState.SQLException("Failed to update a row because it has modified by other transactions.",
                                                139264);
                // Only when the encoded record actually changed is the new key stored in the row's
                // RowStatus and passed to the result handle. Later lookups then use the new key.
                if (ArrayUtil.compareBytes(mb, nmb) != 0) {
                    ((RowStatus)currentRow[currentRow.length - 1]).recordBytes = nmb;
                    mb = nmb;
                    if (resultHandle != null)
                        SqlExecutor.applyStreamChunk(resultHandle, rowIndex, nmb);
                }
            }
            if (blob >= 0) {
                AbstractResultSetImpl lc = (AbstractResultSetImpl)handles[0];
                // The boolean value of the flag column chooses between updateBinary and
                // updateBinaryAt. Both run with the statement connection's session and the current
                // key.
                if (ValueConverter.toBoolean(currentRow[blob])) {
                    lc.updateBinary(((AbstractConnection)statement.getConnection()).session, mb);
                } else {
                    lc.updateBinaryAt(((AbstractConnection)statement.getConnection()).session, mb);
                }
            }
            // Re-reads the row by its key, which may be the new one, so the buffer holds what the
            // table now stores rather than the locally patched array.
            currentRow = handles[0].fetchWithState(true, rows, mb, flags, getEncoding());
            rowSet.set(currentIndex, currentRow);
        }
    }

    // cancelRowUpdates moveToInsertRow moveToCurrentRow
    public void cancelRowUpdates() throws SQLException {
        // Rejected on the insert row. Inside the class, moveToInsertRow calls this method before
        // it sets the marker, so its call passes this check.
        if (currentIndex == Integer.MIN_VALUE)
            throw SQLState.SQLException("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
        discardUpdates();
    }

    private void discardUpdates() throws SQLException {
        // Clears only the slots flagged as staged. The loop stops early if updatedFlags is null,
        // which means the result set is not updatable.
        if (rowUpdating) {
            rowUpdating = false;
            int i = 0;
            try {
                for (; i < updatedFlags.length; i++) {
                    if (updatedFlags[i]) {
                        updatedFlags[i] = false;
                        updatedValues[i] = null;
                    }
                }
            } catch (NullPointerException ex) {
                throw SQLState.SQLException("ResultSet is not updatable.", 139264);
            }
        }
    }

    public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != CONCUR_UPDATABLE)
            throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
        // Already being on the insert row makes this a no-op. Otherwise staged updates are dropped
        // first, while currentIndex still names a data row, and then the data position is saved
        // for resetCurrentRow.
        if (currentIndex != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedIndex = currentIndex;
            currentIndex = Integer.MIN_VALUE;
        }
    }

    public void moveToCurrentRow() throws SQLException {
        // For read-only result sets this does nothing, because they can never be on the insert
        // row.
        if (getConcurrency() == CONCUR_UPDATABLE) {
            resetCurrentRow();
        }
    }

    private void resetCurrentRow() throws SQLException {
        // Leaving the insert row restores the saved position. The row is reloaded from the buffer
        // only when the saved index is still inside the loaded block; otherwise no row is current.
        if (currentIndex == Integer.MIN_VALUE) {
            currentIndex = savedIndex;
            if (currentIndex >= 0 && currentIndex < getLastIndex()) {
                currentRow = (Object[])rowSet.get(currentIndex);
            } else {
                currentRow = null;
            }
        }
        // Staged updates are dropped on every call, which is why next, previous, absolute and
        // relative lose any updateRow that was not applied.
        discardUpdates();
    }

    // getStatement getRow isBeforeFirst isAfterLast
    public Statement getStatement() throws SQLException {
        return statement;
    }

    public int getRow() throws SQLException {
        // rowIndex is 0-based and -1 before the first row, so this returns 0 there and 1 on the
        // first row.
        return rowIndex + 1;
    }

    public boolean isBeforeFirst() throws SQLException {
        return getRow() < 1;
    }

    public boolean isAfterLast() throws SQLException {
        // In memory, being past the buffer is enough. When streaming, the cursor also has to be
        // past the block and the end state known, because a block boundary alone does not mean the
        // data has run out.
        if (fetched < 0)
            return currentIndex >= rowSet.size();
        else
            return (currentIndex >= rowSet.size() && endState != STATE_NONE);
    }

    private void resetPosition() throws SQLException {
        // Streaming mode rewinds the sources: each RowStateImpl handle is repositioned through its
        // cell cache, or a RowStateBase cursor is reopened. The block is then emptied so the next
        // move refetches from the start.
        if (fetched >= 0) {
            if (resultHandle instanceof RowStateImpl) {
                RowStateImpl ds = (RowStateImpl)resultHandle;
                ds.maxLen = 0;
                for (int i = 0; i < handles.length; i++) {
                    SqlExecutor.lockSource(handles[i], ds.cellCache[i][i]);
                }
            } else {
                ((RowStateBase)resultHandle).cursorState.open();
            }
            rowSet.clear();
            fetched = 0;
        }
        // All three position fields are reset together. A following moveRelative(1) then lands on
        // absolute row 0, block index 0.
        currentIndex = -1;
        rowIndex = -1;
        currentRow = null;
    }

    private void moveToEnd() throws SQLException {
        // When streaming with an unknown end, the cursor either rewinds and jumps fetchLimit rows
        // or steps one row at a time until moveRelative returns false. After that the buffer is
        // emptied.
        if (fetched >= 0) {
            if (resultHandle instanceof RowStateImpl) {
                ((RowStateImpl)resultHandle).maxLen = 0;
                if (endState == STATE_NONE) {
                    if (fetchLimit >= 0) {
                        resetPosition();
                        moveRelative(fetchLimit);
                    } else {
                        while (moveRelative(1))
                            ;
                    }
                }
            } else {
                ((RowStateBase)resultHandle).cursorState.close();
                endState = STATE_LAST;
            }
            rowSet.clear();
            fetched = 0;
        } else
            endState = STATE_LAST;
        // In memory, currentIndex becomes rowSet.size() and rowIndex the row count, one past the
        // last row. When streaming, the block index becomes 0 because the buffer was just cleared.
        currentIndex = getLastIndex();
        rowIndex = countRows(true);
        currentRow = null;
    }

    public boolean isFirst() throws SQLException {
        return getRow() == 1;
    }

    public boolean isLast() throws SQLException {
        // Before the first row, and on the insert row (Integer.MIN_VALUE), the answer is always
        // false.
        if (currentIndex < 0)
            return false;
        if (fetched < 0)
            return currentIndex == rowSet.size() - 1;
        else
            return currentIndex == rowSet.size() - 1 && endState != STATE_NONE;
    }

    //beforeFirst afterLast first last
    public void beforeFirst() throws SQLException {
        // Already before the first row makes this a no-op. That is also why forward-only result
        // sets that have not moved may call it without an error.
        if (currentIndex != -1) {
            if (resultSetType == TYPE_FORWARD_ONLY)
                throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);
            clearWarnings();
            resetCurrentRow();
            resetPosition();
            currentRow = null;
        }
    }

    public void afterLast() throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
        clearWarnings();
        resetCurrentRow();
        // The cursor goes straight to the position past the last row. Any insert-row state and
        // staged updates were dropped first by resetCurrentRow.
        moveToEnd();
        currentRow = null;
    }

    public boolean first() throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        // Rewinds first, so first() works from any position. It then steps one row to absolute row
        // 0, and returns false when there are no rows.
        resetPosition();
        return moveRelative(1);
    }

    public boolean last() throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        // From past the end, one step back lands on the last row. With no rows, the step falls
        // below zero and the cursor is reset to before the first row.
        moveToEnd();
        return moveRelative(-1);
    }

    //absolute
    public boolean absolute(int row) throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        if (row == 0)
            throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).", 139264);
        clearWarnings();
        resetCurrentRow();
        int index;
        // Positive row numbers are 1-based from the start; negative ones count back from the
        // total. For example, with 30 rows, -1 gives index 29 and -30 gives index 0.
        if (row > 0)
            index = row - 1;
        else
            index = countRows(true) + row;
        // When streaming, the bound is the result handle's row limit instead of the buffer size. A
        // reachable target is approached as a relative move from the current absolute position.
        if (index >= 0 && index < (fetched >= 0 ? resultHandle.rowIndex : rowSet.size()))
            return moveRelative(index - rowIndex);
        else {
            // An index that is out of range parks the cursor before the first row or after the
            // last row, following JDBC's rule for absolute positions beyond the result.
            if (index < 0)
                resetPosition();
            else
                moveToEnd();
            return false;
        }
    }

    //next previous
    public boolean next() throws SQLException {
        clearWarnings();
        // Leaving the insert row and dropping staged updates happens before the move, so next()
        // always starts from a data position.
        resetCurrentRow();
        return moveRelative(1);
    }

    public boolean previous() throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        clearWarnings();
        resetCurrentRow();
        return moveRelative(-1);
    }

    //relative
    public boolean relative(int rows) throws SQLException {
        if (resultSetType == TYPE_FORWARD_ONLY)
            throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
        // On the insert row, the block-relative offset would start from Integer.MIN_VALUE, so the
        // call is refused instead.
        if (currentIndex == Integer.MIN_VALUE)
            throw SQLState.SQLException("Called ResultSet.relative(int row), but there is no current row.", 139264);
        clearWarnings();
        resetCurrentRow();
        return moveRelative(rows);
    }

    // update<Type> 1
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
    throws SQLException {
        // The buffer is sized to the declared length and whatever the stream supplies is stored as
        // a byte array. Bytes the stream does not supply stay zero.
        byte[] bytes = new byte[length];
        try {
            x.readNBytes(bytes, 0, length);
        } catch (IOException ex) {
            throw SQLState.SQLException(ex.toString(), 139264);
        }
        updateObject(columnIndex, bytes);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length)
    throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
    throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x)
    throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
    throws SQLException {
        byte[] bytes = new byte[length];
        try {
            x.readNBytes(bytes, 0, length);
        } catch (IOException ex) {
            throw SQLState.SQLException(ex.toString(), 139264);
        }
        updateObject(columnIndex, bytes);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length)
    throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // The shared Boolean constants are staged rather than new instances.
        updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnLabel, boolean x)
    throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        updateObject(columnIndex, new Byte(x));
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
    throws SQLException {
        char[] chars = new char[length];
        try {
            int n = 0, r;
            // Loops because Reader.read may return fewer characters than asked for. It stops at
            // the declared length or at end of stream, whichever comes first.
            while (n < length && (r = x.read(chars, n, length - n)) >= 0)
                n += r;
        } catch (IOException ex) {
            throw SQLState.SQLException(ex.toString(), 139264);
        }
        updateObject(columnIndex, chars);
    }

    public void updateCharacterStream(String columnLabel, Reader reader,
                                      int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateDate(int columnIndex, java.sql.Date x)
    throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateDate(String columnLabel, java.sql.Date x)
    throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        updateObject(columnIndex, ValueConverter.doubleObject(x));
    }

    public void updateDouble(String columnLabel, double x)
    throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        updateObject(columnIndex, new Float(x));
    }

    public void updateFloat(String columnLabel, float x)
    throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        updateObject(columnIndex, ValueConverter.boxInt(x));
    }

    public void updateInt(String columnLabel, int x)
    throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        updateObject(columnIndex, ValueConverter.boxLong(x));
    }

    public void updateLong(String columnLabel, long x)
    throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateNull(int columnIndex) throws SQLException {
        updateObject(columnIndex, null);
    }

    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        try {
            // Switches to a 0-based index. The catch below adds one back so that the error message
            // shows the caller's 1-based index.
            columnIndex--;
            updatedFlags[columnIndex] = true;
            updatedValues[columnIndex] = x;
            // Set only after both slots were written, so a failed call leaves nothing marked as
            // pending.
            rowUpdating = true;
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("ResultSet is not updatable.", 139264);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw SQLState.SQLException("An incorrect columnIndex:" + (++columnIndex) +
                                        ".", 217346);
        }
    }

    public void updateObject(int columnIndex, Object x, int scale)
    throws SQLException {
        // Non-BigDecimal numbers are converted to a BigDecimal with the given scale. Any other
        // value, including a BigDecimal, is staged unchanged and the scale is ignored.
        if (x instanceof Number && !(x instanceof BigDecimal)) {
            x = ValueConverter.toScaledBigDecimal(x, scale, getColumnEncoding(columnIndex));
        }
        updateObject(columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateObject(String columnLabel, Object x, int scale)
    throws SQLException {
        updateObject(findColumn(columnLabel), x, scale);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        updateObject(columnIndex, new Short(x));
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnLabel, String x)
    throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    public void updateTime(int columnIndex, java.sql.Time x)
    throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnLabel, java.sql.Time x)
    throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
    throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, java.sql.Timestamp x)
    throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public int getConcurrency() {
        return concurrency;
    }

    public int getType() throws SQLException {
        return resultSetType;
    }

    public boolean rowUpdated() throws SQLException {
        // Each status check reads one bit of the RowStatus at the end of the current row: 2 for
        // updated, 4 for inserted, 1 for deleted.
        return hasRowFlag((byte)2);
    }

    public boolean rowInserted() throws SQLException {
        return hasRowFlag((byte)4);
    }

    public boolean rowDeleted() throws SQLException {
        return hasRowFlag((byte)1);
    }

    private boolean hasRowFlag(byte flag) {
        try {
            // The last element of a data row is expected to be a RowStatus. If it is some other
            // type the flag is reported as not set. If no row is current, a NullPointerException
            // escapes.
            return RowStatus.hasFlag((RowStatus)currentRow[currentRow.length - 1], flag);
        } catch (ClassCastException ex) {
            return false;
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        try {
            // Written format: the result set type, the encoding, the column count with each
            // template entry, then each row as its length followed by its values, and finally -1
            // as the end marker that readObject loops on.
            switch (getType()) {
            default:
                stream.writeInt(getType());
                break;
            case TYPE_SCROLL_SENSITIVE: // sensitive result sets are written as insensitive
                stream.writeInt(TYPE_SCROLL_INSENSITIVE);
                break;
            }
            stream.writeObject(getEncoding());
            stream.writeInt(rows.length);
            for (int i = 0; i < rows.length; i++) {
                stream.writeObject(rows[i]);
            }
            // Rows are written by walking the cursor from the start, so serializing leaves this
            // result set positioned after its last row. When streaming, this also reloads the rows
            // from the sources.
            beforeFirst();
            while (next()) {
                stream.writeInt(currentRow.length);
                for (int i = 0; i < currentRow.length; i++) {
                    stream.writeObject(currentRow[i]);
                }
            }
            stream.writeInt( -1);
        } catch (SQLException ex) {
            // SQLExceptions from the cursor walk are turned into IOExceptions, because writeObject
            // may only throw IOException.
            throw new IOException(ex.getMessage());
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException,
    ClassNotFoundException {
        // The stored type is read so that the stream stays aligned, then immediately overwritten.
        setResultSetType(stream.readInt());
        // a deserialized result set is always scroll-insensitive
        setResultSetType(TYPE_SCROLL_INSENSITIVE);
        encoding = (String)stream.readObject();
        int columnCount = stream.readInt();
        Object[] r = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            r[i] = stream.readObject();
        }
        // Rebuilds the descriptors and the label lookup before any rows are read. The transient
        // fields are otherwise left at their defaults by deserialization.
        setRows(r);
        rowSet = new ObjectArrayList(500);
        // Reads rows until the -1 end marker that writeObject appends. Each row may carry its own
        // length.
        while ( (columnCount = stream.readInt()) >= 0) {
            r = new Object[columnCount];
            for (int i = 0; i < columnCount; i++) {
                r[i] = stream.readObject();
            }
            rowSet.add((Object)r);
        }
        concurrency = CONCUR_READ_ONLY;
        fetchDirection = FETCH_FORWARD;
        fetchSize = 0;
        // fetched = -1 selects in-memory mode, and fetchLimit is the number of rows read, so no
        // source handles are needed after deserialization.
        fetched = -1;
        rowIndex = -1;
        currentIndex = -1;
        savedIndex = -1;
        fetchLimit = rowSet.size();
    }

    protected void flushHandle(RowEncoder encoder) throws SQLException {
        // Only a RowStateImpl handle takes part; for any other handle type the call does nothing.
        if (resultHandle instanceof RowStateImpl)
            SqlExecutor.addRowFilter(((RowStateImpl)resultHandle).schema, handles, encoder);
    }

    private int getLastIndex() {
        // In memory this is the buffer size; when streaming it is the size of the current block.
        // moveRelative refills the buffer when currentIndex reaches this bound.
        return (fetched < 0 ? rowSet.size() : fetched);
    }

    protected int countRows(boolean forcibly) throws SQLException {
        if (fetched < 0)
            return rowSet.size();
        else if (fetchLimit >= 0)
            return fetchLimit;
        else {
            // With no known count, the sources are asked. The answer is capped at the handle's row
            // limit; for example, 500 counted rows with a limit of 100 gives 100.
            int rc = SqlExecutor.countRows(handles, resultHandle, forcibly);
            if (rc > resultHandle.rowIndex)
                rc = resultHandle.rowIndex;
            return rc;
        }
    }

    protected void bindHandle(RowState ds) throws SQLException {
        if (ds != null) {
            resultHandle = ds;
            // The fetch size starts at the handle's capacity but never exceeds its row limit. For
            // example, capacity 100 with a limit of 40 gives 40.
            fetchSize = resultHandle.capacity;
            if (fetchSize > resultHandle.rowIndex)
                fetchSize = resultHandle.rowIndex;
        }
        currentIndex = -1;
        savedIndex = -1;
        // Setting fetched to 0 switches the class to streaming mode with an empty block. The first
        // move then loads rows through moveRelative.
        fetched = 0;
    }

    protected void prefetch() throws SQLException {
        int len = 0;
        if (resultHandle != null) {
            if (resultHandle.offsets != null)
                resultHandle.rowIndex = resultHandle.offsets[0];
            if (resultHandle instanceof RowStateImpl) {
                RowStateImpl ds = (RowStateImpl)resultHandle;
                if (ds.dataBlocks != null) {
                    for (int i = 0; i < ds.dataBlocks.length; i++)
                        ds.dataBlocks[i].init();
                }
                // len is always 0 here, so the cell preparation and the source lock below always
                // use the first handle.
                ds.maxLen = len;
                SqlExecutor.prepareCells(ds.cellCache, len, ds.schema,
                                     handles, ds.rowIndex, fetchAll, flags, getEncoding());
                if (resultHandle.offsets != null) {
                    int rc = SqlExecutor.countRows(handles, resultHandle, true);
                    // offsets[1] is applied as a percentage of the counted rows, and it can only
                    // lower the limit. For example, 400 rows at 25 gives 100, which replaces a
                    // limit of 300 but not one of 80.
                    rc = rc * resultHandle.offsets[1] / 100;
                    if (rc < resultHandle.rowIndex)
                        resultHandle.rowIndex = rc;
                }
                SqlExecutor.lockSource(handles[ds.maxLen], ds.cellCache[ds.maxLen][ds.maxLen]);
            } else {
                RowStateBase ds = (RowStateBase)resultHandle;
                if (ds.extraInfo != null) {
                    // Clears the plan's state before preparing the result again.
                    if (ds.plan != null)
                        ds.plan.clearState();
                    SqlExecutor.prepareResult(ds, ds.extraInfo.parent, handles,
                                          ds.extraInfo.handle,
                                          ds.plan, ds.rowIndex, fetchAll, statement.connection.getConfig(), flags, getEncoding());
                }
                if (resultHandle.offsets != null) {
                    int rc = SqlExecutor.countRows(handles, resultHandle, true);
                    rc = rc * resultHandle.offsets[1] / 100;
                    if (rc < resultHandle.rowIndex)
                        resultHandle.rowIndex = rc;
                }
                // The cursor is opened last, after the row limit has been adjusted.
                ds.cursorState.open();
            }
        }
    }

    // moves the cursor and loads the next block of rows when it leaves the buffered ones
    private synchronized boolean moveRelative(int offset) throws SQLException {
        // Fails on a closed result set before any index changes, so a closed cursor's position
        // stays as it was.
        checkOpen();
        rowIndex += offset;
        currentIndex += offset;
        if (fetched < 0) {
            // In memory, leaving the buffer in either direction parks the cursor before the first
            // row or after the last and returns false without touching currentRow.
            if (rowIndex < 0 || rowIndex >= rowSet.size()) {
                if (rowIndex < 0)
                    resetPosition();
                else
                    moveToEnd();
                return false;
            }
        } else {
            // When streaming, moving before row 0 rewinds the sources instead of loading a block.
            if (rowIndex < 0) {
                resetPosition();
                return false;
            } else if (currentIndex < 0 || currentIndex >= getLastIndex()) {
                int delta = 0;
                if (currentIndex < 0) {
                    if (endState == STATE_LAST)
                        delta = currentIndex - fetched - 1;
                    else
                        delta = currentIndex - fetched;
                } else
                    delta = currentIndex - fetched;
                rowSet.clear();
                fetched = 0;
                int gran = getFetchSize();
                // Never requests more rows than the handle's limit allows. For example, a fetch
                // size of 10 with limit 25 at rowIndex 20 requests 5.
                if (gran > resultHandle.rowIndex - rowIndex)
                    gran = resultHandle.rowIndex - rowIndex;
                if (resultHandle instanceof RowStateImpl) {
                    RowStateImpl ds = (RowStateImpl)resultHandle;
                    if (delta != 0) {
                        // With a single handle, fetchAll set and no first schema value, the one
                        // source can be skipped directly; otherwise every joined source is
                        // advanced through its cell cache.
                        if (handles.length == 1 && fetchAll && ds.schema.values[0] == null)
                            SqlExecutor.advanceSource(handles[0], ds.cellCache[0][0], delta);
                        else
                            ds.maxLen = SqlExecutor.advanceCells(delta, ds.maxLen,
                                                             handles, ds.schema, ds.cellCache, ds.fields, ds.rowIndex, fetchAll, flags, getEncoding());
                    }
                    SqlExecutor.fillJoinRows(handles, rows, rowSet, ds,
                                         gran,
                                         fetchAll,
                                         (ds.dataBlocks != null && ds.fields == null && rowIndex == 0), flags, getEncoding());
                } else {
                    RowStateBase ds = (RowStateBase)resultHandle;
                    if (delta != 0)
                        SqlExecutor.fetchRows(delta, handles, ds.columnOffsets,
                                          ds.cursorState,
                                          ds.fields, flags, getEncoding());
                    SqlExecutor.fillGroupRows(handles, rows, rowSet, ds, gran,
                                          (ds.plan != null && ds.fields == null && rowIndex == 0), flags, getEncoding());
                }
                fetched = rowSet.size();
                // A short block marks the end: the total becomes rowIndex plus the rows received.
                // For example, requesting 5 at rowIndex 20 and receiving 3 gives fetchLimit 23.
                if (fetched < gran) {
                    if (endState != STATE_LAST) {
                        fetchLimit = rowIndex + fetched;
                        endState = STATE_LAST;
                    }
                } else if (gran == 0) {
                    fetchLimit = rowIndex;
                    endState = STATE_FIRST;
                } else
                    endState = STATE_NONE;
                // An empty block ends the move. A backward move parks the cursor before the first
                // row; a forward move parks it at fetchLimit, after the last row.
                if (fetched < 1) {
                    if (offset < 0) {
                        currentIndex = -1;
                        rowIndex = -1;
                    } else {
                        currentIndex = 0;
                        rowIndex = fetchLimit;
                    }
                    currentRow = null;
                    return false;
                } else
                    currentIndex = 0;
            }
        }
        // Both modes end here with the target row made current. The returned true means the cursor
        // is on a data row.
        currentRow = (Object[])rowSet.get(currentIndex);
        return true;
    }

    private Object getRawValue(int i) throws SQLException {
        try {
            // Every value read goes through this method, which stores the value for wasNull. A
            // null currentRow means the cursor is not on a data row.
            lastValue = currentRow[i - 1];
            return lastValue;
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Please move the cursor to a data row first!", 139264);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw SQLState.SQLException("Invalid column index: " + i,
                    217346);
        }
    }

    private byte[] getRowKey() throws SQLException {
        try {
            // The row's key is the recordBytes of the RowStatus stored as the last element. A last
            // element of any other type gives null, which refreshRow uses to skip the re-read.
            return ((RowStatus)currentRow[currentRow.length - 1]).recordBytes;
        } catch (NullPointerException ex) {
            // The insert row has no currentRow, so the two cases are told apart by the insert-row
            // marker.
            if (currentIndex == Integer.MIN_VALUE)
                throw SQLState.SQLException("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.", 139264);
            else
                throw SQLState.SQLException("Please move the cursor to a data row first.", 139264);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        Object o = getRawValue(columnIndex);
        // Only values that already are a java.sql.Array are returned; no conversion is attempted.
        // getRef below does the same for Ref values.
        if (o == null)
            return null;
        else if (o instanceof Array)
            return (Array)o;
        else {
            throw SQLState.SQLException("Failed to get a java.sql.Array object from " +
                                        o.getClass().getName() + ": " + o,
                                        139264);
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return ValueConverter.toBlob(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    public java.io.Reader getCharacterStream(int columnIndex)
    throws SQLException {
        return ValueConverter.toReader(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public java.io.Reader getCharacterStream(String columnLabel)
    throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return ValueConverter.toClob(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    public Ref getRef(int columnIndex) throws SQLException {
        Object o = getRawValue(columnIndex);
        if (o == null)
            return null;
        else if (o instanceof Ref)
            return (Ref)o;
        else {
            throw SQLState.SQLException("Failed to get a java.sql.Ref value " +
                                        " from " + o.getClass().getName() + ": " +
                                        o, 139264);
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    public Object getObject(int columnIndex, Map map) throws SQLException {
        // The map is only checked for the column's type name as a key. The mapped class is not
        // used, and the value comes from the plain getObject.
        String className = ExprOperators.typeName(rows[columnIndex - 1]);
        if (map.containsKey(className))
            return getObject(columnIndex);
        throw SQLState.SQLException(
            "No type mapping defined for" + className + " data type.",
            139264);
    }

    public Object getObject(String columnLabel, Map map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return ValueConverter.toURL(getRawValue(columnIndex), getColumnEncoding(columnIndex));
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    // update<Type> 2
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        updateObject(columnIndex, x);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    protected void updateChanged(boolean[] flags, Object[] row)
    throws SQLException {
        // Only the flagged columns are staged. updateRow then runs even when row is null, and with
        // nothing staged it does nothing.
        if (row != null) {
            for (int i = 0; i < row.length; i++) {
                if (flags[i])
                    updateObject(i + 1, row[i]);
            }
        }
        updateRow();
    }

    protected void insertValues(Object[] row) throws SQLException {
        // Moves to the insert row, stages every column in order, then inserts. A result set that
        // is not updatable fails at moveToInsertRow before anything is staged.
        moveToInsertRow();
        if (row != null) {
            for (int i = 0; i < row.length; i++) {
                updateObject(i + 1, row[i]);
            }
        }
        insertRow();
    }

    protected void reset() {
        // Detaches the sources without releasing them. fetched = -1 switches the class to
        // in-memory mode, so later moves use only the rows already buffered.
        handles = null;
        locks = null;
        resultHandle = null;
        fetched = -1;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; there is no wrapped delegate.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public boolean isClosed() throws SQLException {
        return rows == null;
    }

    /** The holdability of the statement that made this result, the default one without a statement. */
    public int getHoldability() throws SQLException {
        // Checks for a closed result set first, so a closed one throws even when it has no
        // statement.
        checkOpen();
        return statement == null ? HOLD_CURSORS_OVER_COMMIT : statement.getResultSetHoldability();
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public String getNString(int columnIndex) throws SQLException {
        // N-variant reads and writes reuse the plain string and character-stream paths. There is
        // no separate national-character handling.
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateString(columnLabel, nString);
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        // NClob values are staged the same way as Clob values, as the object itself.
        updateClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        updateClob(columnLabel, nClob);
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    /** The column's value when it is of the asked type; no other conversion is made. */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value = getObject(columnIndex);
        // Succeeds only when getObject already returns an instance of the asked type, or null. For
        // example, asking for Long on an INTEGER column fails because getObject yields an Integer.
        if (value == null || type.isInstance(value))
            return type.cast(value);
        throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        // The long length is narrowed to int and the call is handed to the int-length version,
        // which sizes its buffer from it.
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateAsciiStream(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(columnLabel, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBinaryStream(columnLabel, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        // The Blob and Clob stream variants are staged the same way as binary and character
        // streams, as byte or char arrays rather than as Blob or Clob objects.
        updateBinaryStream(columnIndex, inputStream, (int) length);
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        updateBinaryStream(columnLabel, inputStream, (int) length);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        // Without a length, the whole stream is read through JdbcStreams.readAll and staged as one
        // string. The InputStream variants below stage a byte array instead.
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        // Blob input without a length is staged as raw bytes, the same as updateBytes.
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        // Clob and NClob readers without a length are read fully and staged as strings.
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }
}
