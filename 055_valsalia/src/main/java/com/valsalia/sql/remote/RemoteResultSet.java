/*
 * Implements the JDBC ResultSet interface over a RemoteChannel2 cursor. Rows are fetched in
 * batches into rowBuffer; bufferOffset points at the current row inside that batch, and rowIndex
 * holds the absolute position that getRow reports. Relative moves go through moveBy, which fetches
 * a new batch once the offset leaves the buffer. Absolute moves, and any call that needs the live
 * row, go through moveAbsolute, which leaves at most one row buffered. Each typed getter reads one
 * cell through getColumnValue, records it for wasNull and converts it with ValueConverter; for
 * updatable results, update calls stage values that updateRow or insertRow send to the cursor.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;
import com.valsalia.global.ValueConverter;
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
import java.util.Calendar;
import java.util.Map;

/**
 * Most cursor and buffer fields are transient, so only cursor, queryInfo, resultSetType, lastValue
 * and closed take part in default serialization.
 */
public class RemoteResultSet implements ResultSet, Serializable {

    /**
     * Supplies every row batch, positioning call and row-state flag used here; close closes it.
     */
    private RemoteChannel2 cursor;
    /**
     * Built once in the constructor from the column descriptors; findColumn looks names up in it.
     * Being transient, it is not carried through serialization.
     */
    private transient StreamValueIO columnLookup = null;
    /**
     * Gives the column descriptors, the concurrency returned by getConcurrency, and the cursor
     * name returned by getCursorName.
     */
    private RemoteDescriptor queryInfo;
    /**
     * Returned unchanged by getStatement; nothing else here uses it.
     */
    private transient RemoteStatement3 statement = null;
    /**
     * Set by each successful updateObject and cleared only by clearPendingUpdates; updateRow sends
     * nothing while it is false.
     */
    private transient boolean updatePending;
    /**
     * One flag per column, marking which staged values are set; it stays null unless the result is
     * updatable, and that null turns update calls into "not updatable" errors.
     */
    private transient boolean[] updatedColumns = null;
    /**
     * Holds one slot more than there are columns. updateObject writes updatedColumns first, so an
     * index that reaches the extra slot fails before anything is stored in it.
     */
    private transient Object[] updatedValues = null;
    /**
     * Number of rows asked for when moveBy fetches forward. The constructor and setFetchSize keep
     * it at least 1, and at exactly 1 for updatable results.
     */
    private transient int fetchSize;
    /**
     * Stays null until the first move. An empty array means there is no current row. When it holds
     * more than one row, ensureCurrentRow reloads it before row-level operations.
     */
    private transient Object[][] rowBuffer = null;
    /**
     * Zero-based absolute position; -1 means before the first row, which makes getRow return 0.
     */
    private transient int rowIndex = -1;
    /**
     * Index of the current row in rowBuffer, reset to 0 after every fetch; Integer.MIN_VALUE is
     * the sentinel for being on the insert row.
     */
    private transient int bufferOffset = 0;
    /**
     * Keeps the bufferOffset in force when moveToInsertRow was called, so restoreCurrentRow can
     * put it back.
     */
    private transient int savedRowIndex = -1;
    private transient int fetchDirection = ResultSet.FETCH_FORWARD;
    /**
     * Only setType changes this; setFetchDirection and getType read it.
     */
    private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    /**
     * The last cell read by getColumnValue. It starts as null, so wasNull returns true before any
     * read.
     */
    private Object lastValue = null;
    /**
     * Set once by close and read back by isClosed; no other method here checks it.
     */
    private boolean closed = false;

    /**
     * Package-private, so instances come from elsewhere in this package along with the cursor,
     * statement and descriptor they wrap.
     */
    RemoteResultSet(RemoteChannel2 cursor, RemoteStatement3 statement, RemoteDescriptor queryInfo, int fetchSize) throws
            SQLException {
        this.cursor = cursor;
        this.statement = statement;
        this.queryInfo = queryInfo;
        this.fetchSize = fetchSize;
        // A zero or negative fetch size falls back to 10 rows per batch.
        if (this.fetchSize <= 0) {
            this.fetchSize = 10;
        }

        // getConcurrency reads queryInfo.resultType, so queryInfo must be assigned above before
        // this call. Updatable results fetch one row at a time and allocate the staging arrays
        // that the update methods need.
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            this.fetchSize = 1;
            updatedColumns = new boolean[queryInfo.columns.length];
            updatedValues = new Object[queryInfo.columns.length + 1];
        }
        // Derived from the same columns array the getters index, so indexes returned by findColumn
        // line up with row cells.
        columnLookup = QualifiedName.buildLookup(queryInfo.columns);

    }

    /**
     * The only way to change the type reported by getType; the constructor leaves it at
     * TYPE_SCROLL_INSENSITIVE.
     */
    protected void setType(int _type) {
        resultSetType = _type;
    }

    /**
     * Every getter goes through here with a 1-based column index. Runtime exceptions from the
     * array access are turned into SQLExceptions that tell a missing row apart from a bad column.
     */
    private Object getColumnValue(int i) throws SQLException {
        try {
            // lastValue changes only when both indexes are valid, so a failed read leaves wasNull
            // answering for the previous successful read.
            lastValue = rowBuffer[bufferOffset][i - 1];
            return lastValue;
        }
        catch (NullPointerException npe) {
            throw SQLState.SQLException("Please move the cursor to a data row first!",
                                        139264);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            // An offset outside the buffer covers an empty buffer (offset 0, length 0) and the
            // insert-row sentinel Integer.MIN_VALUE; both are reported as "no data row". If the
            // offset is inside the buffer, the column index was out of range, for example column 5
            // of a 4-column row.
            if (bufferOffset < 0 || bufferOffset >= rowBuffer.length) {
                throw SQLState.SQLException("Please move the cursor to a data row first!",
                                            139264);
            }
            else {
                throw SQLState.SQLException("Invalid column index: " + i,
                                            217346);
            }
        }
    }

    /**
     * Moves rows positions relative to the current one, serving the move from rowBuffer when the
     * new offset is still inside it and otherwise asking the cursor for a new batch. Returns false
     * when that batch comes back empty.
     */
    private synchronized boolean moveBy(int rows) throws SQLException {
        // If the target is still inside the buffer, no remote call is made and only the offsets
        // change.
        bufferOffset += rows;
        // 超出缓冲区时，从服务器重新读取一批行
        if (rowBuffer == null || bufferOffset < 0 || bufferOffset >= rowBuffer.length) {
            // fetchBefore converts the offset inside the buffer into the value passed to
            // getRemoteRows; a null buffer or one holding a single row passes the offset
            // unchanged.
            int fetchBefore = 0;
            boolean forward = bufferOffset >= 0;
            if (rowBuffer != null && rowBuffer.length > 1) {
                if (forward) {
                    // Forward example: with a 10-row buffer and offset 9, next makes the offset
                    // 10, fetchBefore is 9, and getRemoteRows(1, fetchSize) is called. On the very
                    // first next the buffer is null, so the call is getRemoteRows(1, fetchSize).
                    fetchBefore = rowBuffer.length - 1;
                }
                else {
                    fetchBefore = 1 - rowBuffer.length;
                }
            }
            // Forward moves ask for a full batch of fetchSize rows; backward moves ask for a
            // single row.
            rowBuffer = cursor.getRemoteRows(bufferOffset - fetchBefore, forward ? fetchSize : 1);
            // The new batch starts at the target row, so the offset returns to 0.
            bufferOffset = 0;
        }
        // rowIndex moves by the requested amount even when the fetch returns no rows, so getRow
        // still changes after a move that returns false.
        rowIndex += rows;
        // An empty batch means the target is outside the data; getColumnValue then reports that
        // there is no data row.
        return (rowBuffer.length > 0);
    }

    /**
     * Positions on an absolute 1-based row and leaves rowBuffer holding exactly that row, or no
     * rows when the cursor does not accept the position. Returns whether the cursor accepted it.
     */
    private synchronized boolean moveAbsolute(int this_row) throws SQLException {

        boolean supported = false;
        // Row 0 means before the first row: the cursor is flushed, rowIndex goes to -1 and
        // supported stays false, so the buffer ends up empty.
        if (this_row == 0) {
            cursor.flushRemote();
            rowIndex = -1;
        }
        else {
            // For a position the cursor accepts, rowIndex becomes this_row - 1; for example
            // absolute(5) gives rowIndex 4 and getRow 5.
            supported = cursor.supportsRemote(this_row);
            if (supported) {
                rowIndex = this_row - 1;
            }
            else {
                // For a position the cursor rejects, rowIndex is set from getRowCount, one below
                // the value it returns.
                rowIndex = getRowCount() - 1;
            }
        }

        // A rebuilt buffer always starts at offset 0, which also clears the insert-row sentinel.
        bufferOffset = 0;
        if (supported) {
            // Reuses an existing one-slot buffer and only allocates when the buffer is null or a
            // batch of another size.
            if (rowBuffer == null || rowBuffer.length != 1) {
                rowBuffer = new Object[1][];
            }
            // The single buffered row is whatever the cursor returns from getRemoteStatus for the
            // new position.
            rowBuffer[0] = cursor.getRemoteStatus();
        }
        else {
            // An empty buffer makes getColumnValue report that there is no data row.
            rowBuffer = new Object[0][];
        }
        return supported;
    }

    /**
     * Row-level operations need the buffer to hold only the current row. A null buffer or a batch
     * of several rows is reloaded at getRow(); a buffer with zero or one row is left as it is.
     */
    private void ensureCurrentRow() throws SQLException {
        if (rowBuffer == null || rowBuffer.length > 1) {
            moveAbsolute(getRow());
        }
    }

    /**
     * Used only by moveAbsolute, to choose the position after a rejected absolute move.
     */
    private int getRowCount() throws SQLException {
        return cursor.getRemoteIsolation();
    }

    /**
     * Takes a 1-based index. Callers evaluate getColumnValue first, so an out-of-range index has
     * already raised an SQLException before this runs.
     */
    private String getColumnName(int columnIndex) throws SQLException {
        return queryInfo.columns[columnIndex - 1].getAlias();
    }

    /**
     *使用给予精度得到一个 BigDecimal 。
     *@param columnName  要获取的值的字段名
     *@param scale  精度，即小数点右边的位数
     *@return 一个 java.math.BigDecimal
     *@exception SQLException
     */

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        // Resolves the name to a 1-based index and delegates, so an unknown name fails in
        // findColumn before any cell is read.
        return getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * 使用给定精度得到一个 BigDecimal 。
     *@param columnIndex  要获取的值的字段索引
     *@param scale  精度，即小数点右边的位数
     *@return 一个 java.math.BigDecimal
     *@exception SQLException
     */

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // Rejects negative scales before touching the row, so scale -1 fails even when no row is
        // current.
        if (scale < 0) {
            throw SQLState.SQLException(
                    "The scale value of ResultSet.getBigDecimal should >=0",
                    139299);
        }

        // Arguments are evaluated left to right, so cell lookup errors appear before getColumnName
        // is called.
        return ValueConverter.toScaledBigDecimal(getColumnValue(columnIndex), scale, getColumnName(columnIndex));
    }

    /**
     * 作为一个 InputStream 字节的流得到读取一个列的值。这时字节可通过 get 取得数据
     * 方法读出来。
     *@param columnIndex  要获取的值的字段索引
     *@return 包含字段值的 Java  输入流
     *@exception SQLException
     */

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Unicode streams are served by the ASCII stream conversion, so both return the same
        // bytes.
        return getAsciiStream(columnIndex);
    }

    /**
     *@param columnName  要获取的值的字段名
     *@return 包含字段值的 Java  输入流
     *@exception SQLException
     */

    public InputStream getUnicodeStream(String columnName)
            throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * 得到容纳数据的列和类型信息
     *@return ResultSetMetaData
     *@exception SQLException
     */

    public ResultSetMetaData getMetaData() throws SQLException {
        // The first argument is true for every concurrency except CONCUR_UPDATABLE; a new metadata
        // object is built on each call from the same column descriptors.
        return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, queryInfo.columns);
    }

    /**
     * 给定字段名，得到相应的字段索引。
     * @param columnName 字段名
     * @return int SQL 字段索引
     * @exception SQLException
     */

    public int findColumn(String columnName) throws
            SQLException {
        // indexOf returns a zero-based position, or a negative value for an unknown name.
        int index = columnLookup.indexOf(columnName);
        if (index < 0) { // must check if invalid name
            throw SQLState.SQLException("Invalid column name: " + columnName, 213249);
        }
        // Converts to JDBC's 1-based numbering: a name at position 0 becomes column 1.
        return index + 1;
    }

    /**
     * 作为一个（ASCII 字符的）流得到读取一个列的值。这时，字节可通过 get 方法读出来。
     * @param columnIndex  字段索引（第一个列是数字1）
     * @return InputStream java.io.InputStream
     * @exception SQLException
     */

    public InputStream getAsciiStream(int columnIndex) throws
            SQLException {
        // Cell lookup runs before getColumnName, so a bad index or missing row raises the
        // SQLException from getColumnValue rather than an array error.
        return ValueConverter.toAsciiStream(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * @param columnName  字段名
     * @return InputStream 字段值作为一个输入流
     * @exception SQLException
     */

    public InputStream getAsciiStream(String columnName) throws
            SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    /**
     *得到一个字段值作为    java.math.BigDecimal   对象。
     *@param columnIndex  要获取的值的字段索引
     *@return 一个 java.math.BigDecimal
     *@exception SQLException
     */

    public BigDecimal getBigDecimal(int columnIndex) throws
            SQLException {
        // The conversion gets the column alias, which it can use in its own error messages.
        return ValueConverter.toBigDecimal(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为    java.math.BigDecimal   对象。
     *@param columnName  要获取的值的字段名
     *@return 一个 java.math.BigDecimal
     *@exception SQLException
     */

    public BigDecimal getBigDecimal(String columnName) throws
            SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * 作为一个（二进制流）流得到读取一个列的值。这时，字节可通过 get 方法读出来。
     *@param columnIndex  字段索引（第一个列是数字1）
     *@return InputStream java.io.InputStream
     *@exception SQLException
     */

    public InputStream getBinaryStream(int columnIndex) throws
            SQLException {
        return ValueConverter.toBinaryStream(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *作为一个（二进制流）流得到读取一个列的值。这时，字节可通过 get 方法读出来。
     *@param columnName  字段名
     *@return InputStream java.io.InputStream
     *@exception SQLException
     */

    public InputStream getBinaryStream(String columnName) throws
            SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     *得到一个字段值作为     boolean  值。
     *@param columnIndex  要获取的值的字段索引
     *@return  boolean   字段值
     *@exception SQLException
     */

    public boolean getBoolean(int columnIndex) throws SQLException {
        // Unlike the other typed getters, the boolean conversion is not given the column name.
        return ValueConverter.toBoolean(getColumnValue(columnIndex));
    }

    /**
     *得到一个字段值作为     boolean  值。
     *@param columnName  要获取的值的字段名
     *@return  boolean   字段值
     *@exception SQLException
     */

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     *得到一个字段值作为     byte  值。
     *@param columnIndex  要获取的值的字段索引
     *@return  byte   字段值
     *@exception SQLException
     */

    public byte getByte(int columnIndex) throws SQLException {
        return ValueConverter.toByte(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为     byte  值。
     *@param columnName  要获取的值的字段名
     *@return  byte   字段值
     *@exception SQLException
     */

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     *得到一个字段值作为一个     byte []
     *@param columnIndex  要获取的值的字段索引
     *@return  byte   字段值
     *@exception SQLException
     */

    public byte[] getBytes(int columnIndex) throws SQLException {
        return ValueConverter.toBytes(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为一个     byte []
     *@param columnName  要获取的值的字段名
     *@return  byte   字段值
     *@exception SQLException
     */

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     *得到一个字段值作为    java.sql.Date   对象，该对象在     getDate   或     getObject   方法中将
     *被使用。
     *@param columnIndex  要获取的值的字段索引
     *@return   java.sql.Date     日期
     *@exception SQLException
     */

    public Date getDate(int columnIndex) throws SQLException {
        return ValueConverter.toDate(getColumnValue(columnIndex), getColumnName(columnIndex));
   
    }

    /**
     *得到一个字段值作为    java.sql.Date   对象，该对象在     getDate   或     getObject   方法中将
     *被使用。
     *@param columnName  要获取的值的字段名
     *@return   java.sql.Date     日期
     *@exception SQLException
     */

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     *得到标量字段值作为     double  值。
     *@param columnIndex  要获取的值的字段索引
     *@return   double      字段值
     *@exception SQLException
     */

    public double getDouble(int columnIndex) throws SQLException {
        return ValueConverter.toDoubleValue(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到标量字段值作为     double  值。
     *@param columnName  要获取的值的字段名
     *@return   double      字段值
     *@exception SQLException
     */

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     *得到一个标量字段值作为     float  值。
     *@param columnIndex  要获取的值的字段索引
     *@return   float      字段值
     *@exception SQLException
     */

    public float getFloat(int columnIndex) throws SQLException {
        return ValueConverter.toFloatValue(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个标量字段值作为     float  值。
     *@param columnName  要获取的值的字段名
     *@return   flaot    字段值
     *@exception SQLException
     */

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     *得到一个标量字段值作为     int  值。
     *@param columnIndex  要获取的值的字段索引
     *@return   int      字段值
     *@exception SQLException
     */

    public int getInt(int columnIndex) throws SQLException {
        return ValueConverter.toInt(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个标量字段值作为     int  值。
     *@param columnName  要获取的值的字段名
     *@return   int    字段值
     *@exception SQLException
     */

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     *得到一个标量字段值作为     long  值。
     *@param columnIndex  要获取的值的字段索引
     *@return   long      字段值
     *@exception SQLException
     */

    public long getLong(int columnIndex) throws SQLException {
        return ValueConverter.toLong(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个标量字段值作为     long  值。
     *@param columnName  要获取的值的字段名
     *@return   long     字段值
     *@exception SQLException
     */

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     *得到一个字段值作为     Object     对象
     *@param columnIndex  要获取的值的字段索引
     *@return Object  字段值
     *@exception SQLException
     */

    public Object getObject(int columnIndex) throws
            SQLException {
        // Returns the stored cell as it is, with no conversion; it still updates lastValue for
        // wasNull.
        return getColumnValue(columnIndex);
    }

    /**
     *得到一个字段值作为     Object     对象
     *@param columnName  要获得的值的字段名
     *@return Object  字段值
     *@exception SQLException
     */

    public Object getObject(String columnName) throws
            SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     *得到一个标量字段值作为     short  值。
     *@param columnIndex  要获取的值的字段索引
     *@return   short      字段值
     *@exception SQLException
     */

    public short getShort(int columnIndex) throws SQLException {
        return ValueConverter.toShort(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个标量字段值作为     short  值。
     *@param columnName  要获取的值的字段名
     *@return   short    字段值
     *@exception SQLException
     */

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     *得到一个字段值作为   java.lang.String
     *@param columnIndex the column number
     *@return   String     字段值
     *@exception SQLException
     */

    public String getString(int columnIndex) throws SQLException {
        // All string getters, including getNString, end up here.
        return ValueConverter.asString(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为   java.lang.String
     *@param columnName  要获取的值的字段名
     *@return   String   字段值
     *@exception SQLException
     */

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    /**
     *得到一个字段值作为     java.sql.Time   对象，它在     getTime   或     getObject   方法使用。
     *@param columnIndex  要获取的值的字段索引
     *@return   java.sql.Time     时间
     *@exception SQLException
     */

    public Time getTime(int columnIndex) throws SQLException {
        return ValueConverter.toTime(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * 得到一个字段值作为     java.sql.Time     对象，它在    getTime   或     getObject   方法使用。
     *@param columnName  要获取的值的字段名
     *@return   java.sql.Time     时间
     *@exception SQLException
     */

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    /**
     *使用给定的     Calendar     得到一个字段值作为     java.sql.Time     对象。
     *@param columnName  要获取的值的字段名
     *@param cal   java.util.Calendar 指定的日历
     *@return   java.sql.Time
     *@exception SQLException
     */

    public Time getTime(String columnName, Calendar cal) throws
            SQLException {
        return getTime(findColumn(columnName), cal);
    }

    /**
     * 得到一个字段值作为     java.sql.Time     对象，它在     getTime   或     getObject
     *@param columnIndex  要获取的值的字段索引
     *@param cal  java.util.Calendar   指定的日历
     *@return   java.sql.Time     时间
     *@exception SQLException
     */

    public Time getTime(int columnIndex, Calendar cal) throws
            SQLException {
        // The Calendar is passed on to the converter together with the raw cell.
        return ValueConverter.toTimeWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为     java.sql.Timestamp     对象，它在     getTimestamp     或     getOvject
     *@param columnIndex  要获取的值的字段索引
     *@return   java.sql.Timestamp      时间戳
     *@exception SQLException
     */

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return ValueConverter.toTimestamp(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *得到一个字段值作为     java.sql.Timestamp     对象，它在     getTimestamp     或     getOvject
     *@param columnName  要获取的值的字段名
     *@return   java.sql.Timestamp      时间戳
     *@exception SQLException
     */

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * 使用给定的     Calendar     得到一个字段值作为     java.sql.Timestamp     对象。
     *@param columnIndex  要获取的值的字段索引
     *@param cal   java.util.Calendar 指定的日历
     *@return   java.sql.Timestamp      时间戳
     *@exception SQLException
     */

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws
            SQLException {
        return ValueConverter.toTimestampWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     *使用给定的     Calendar     得到一个字段值作为     java.sql.Timestamp     对象。
     *@param columnName  要获取的值的字段名
     *@param cal   java.util.Calendar 指定的日历
     *@return   java.sql.Timestamp      时间戳
     *@exception SQLException
     */

    public Timestamp getTimestamp(String columnName, Calendar cal) throws
            SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    /**
     * 立刻释放     ResultSet     对象的下层    JDBC     资源。
     *@exception SQLException
     */

    public void close() throws SQLException {
        // A second close returns at once without touching the cursor again.
        if (closed) {
            return;
        }
        // The flag is set before the cursor is closed, so even if cursor.close throws, later close
        // calls return early.
        closed = true;
        {
            SQLException error = null;
            // Closing the cursor ends all further row fetching; the statement is left open.
            cursor.close();
            if (error != null) {
                throw error;
            }
        }
    }

    /**
     *报告上次列读取值是否是数据库     null     值。注意你必须首先调用一个     get     方法读取一个值
     *然后调用wasNull     方法判定值是否为     null。
     *@return   boolean     是否为空
     *@exception SQLException
     */

    public boolean wasNull() throws SQLException {
        // Reflects only the most recent successful getColumnValue, so it must follow a getter call
        // on the current row to be meaningful.
        return lastValue == null;
    }

    /**
     *获得这个     ResultSet     对象的 SQL 指针的名字。
     *@return   String     指针的名字
     *@exception SQLException
     */

    public String getCursorName() throws SQLException {
        // Only results whose descriptor carries a name have a cursor name; for all others this
        // call throws.
        if ( queryInfo.name!=null ) {
            return queryInfo.name;
        }
        else {
            throw SQLState.SQLException(
                    "That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                    393216);
        }
    }

    /**
     * 返回这个     ResultSet     对象报告的第一个     SQLWarning     对象。
     *@return   java.sql.SQLWarning     第一个警告
     *@exception SQLException
     */

    public SQLWarning getWarnings() throws SQLException {
        // Warnings are kept by the cursor rather than in this object.
        return cursor.fetchWarnings();
    }

    /**
     * ResultSet     对象的报告的警告的警告被清除
     *@exception SQLException
     */

    public void clearWarnings() throws SQLException {
        // moveToInsertRow also calls this before switching to the insert row.
        cursor.clearRemoteWarnings();
    }

    /**
     *移动当前点到下一行。
     *@return   boolean     如果在新的指针后是一个有效的行，
     *@exception SQLException
     */

    public synchronized boolean next() throws SQLException {
        // Both methods are synchronized on this object, so the nested lock taken by moveBy is
        // reentrant.
        return moveBy(1);
    }

    /**
     * 获得这个     ResultSet     对象的并发方式。
     *@return 并发方式
     *@exception SQLException
     */

    public int getConcurrency() throws
            SQLException {
        // The concurrency is read directly from the descriptor, and the constructor, setFetchSize,
        // getMetaData and the insert-row methods all branch on it.
        return queryInfo.resultType;
    }

    /**
     *得到一个字段值作为     java.sql.Date   对象，该对象在     getDate   或     getObject   方法中将
     *使用，由给定的     Calendar   对象。
     *@param columnName  要获取的值的字段名
     *@param cal  java.util.Calendar   指定的日历
     *@return   java.sql.Date     日期
     *@exception SQLException
     */

    public Date getDate(String columnName, Calendar cal) throws
            SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     * 得到一个字段值作为     java.sql.Date   对象，该对象在     getDate   或     getObject   方法中将
     * 使用，由给定的     Calendar   对象。
     *@param columnIndex  要获取的值的字段索引
     *@param cal  java.util.Calendar   指定的日历
     *@return   java.sql.Date     日期
     *@exception SQLException
     */

    public Date getDate(int columnIndex, Calendar cal) throws
            SQLException {
        // The date conversion receives the Calendar along with the raw cell and column alias.
        return ValueConverter.toDateWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     *作为一个     java.io.Reader     得到读取一个列的值。
     *@param columnIndex  字段索引（第一个列是数字1）
     *@exception SQLException
     */

    public Reader getCharacterStream(int columnIndex) throws
            SQLException {
        return ValueConverter.toReader(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     *作为一个     java.io.Reader     得到读取一个列的值。
     *@param columnName  字段名
     *@exception SQLException
     */
    public Reader getCharacterStream(String columnName) throws
            SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     *@exception SQLException
     */

    public Array getArray(int i) throws SQLException {
        // A SQL null passes through as null; any non-null value that is not a java.sql.Array is
        // rejected, naming its class.
        Object value = getColumnValue(i);
        if (value != null) {
            if (!(value instanceof Array)) {
                throw SQLState.SQLException(
                        "Failed to get a java.sql.Array object from " +
                        value.getClass().getName() + ": " + value,
                        139264);
            }
        }
        // The cast cannot fail here, because the value is either null or already checked to be an
        // Array.
        return (Array) value;
    }

    /**
     *@exception SQLException
     */

    public Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    /**
     *@exception SQLException
     */

    public Blob getBlob(int i) throws SQLException {
        return ValueConverter.toBlob(getColumnValue(i), getColumnName(i));
    }

    /**
     *@exception SQLException
     */

    public Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    /**
     *@exception SQLException
     */

    public Clob getClob(int i) throws SQLException {
        return ValueConverter.toClob(getColumnValue(i), getColumnName(i));
    }

    /**
     *@exception SQLException
     */

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    /**
     *@exception SQLException
     */

    public Ref getRef(int i) throws SQLException {
        // As with getArray, null is allowed and any other non-Ref value raises an SQLException.
        Object value = getColumnValue(i);

        if (value != null) {
            if (!(value instanceof Ref)) {
                throw SQLState.SQLException(
                        "Failed to get a java.sql.Ref value  from " +
                        value.getClass().getName() + ": " + value,
                        139264);
            }
        }
        return (Ref) value;
    }

    /**
     *@exception SQLException
     */

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    /**
     * 返回字段值作为一个     Object；忽略给定的类型映射。
     *@exception SQLException
     */

    public Object getObject(int i, Map map) throws SQLException {
        // The type map is ignored, so this behaves exactly like getObject(int).
        return getColumnValue(i);
    }

    /**
     * 返回字段值作为一个     Object；忽略给定的类型映射。
     *@exception SQLException
     */
    public Object getObject(String colName, Map map) throws SQLException {
        return getObject(findColumn(colName), map);
    }

    /**
     * 给关于处理一列中的行方向的一些提示。默认值为FETCH_FORWARD。除此之外，还有FETCH_REVERSE和FETCH_UNKNOWN
     *@param direction      一个表示方向的标致。
     *@exception SQLException
     */
    public void setFetchDirection(int direction) throws SQLException {
        // A forward-only result accepts only FETCH_FORWARD; this check runs before the direction
        // value itself is validated.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD) {
            throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
        }
        // Any value other than the three ResultSet fetch constants is rejected with an
        // SQLException.
        switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                fetchDirection = ResultSet.FETCH_FORWARD;
                break;
            default:
                throw SQLState.SQLException(
                        "ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
                        139299);
        }
    }

    /**
     * 返回处理一列中的行方向的提示。
     *@return 方向
     *@exception SQLException
     */
    public int getFetchDirection() throws
            SQLException {
        return fetchDirection;
    }

    /**
     * 设置这个ResultSet获取行的大小。小于等于0的值被忽略；可更新的ResultSet总是使用1。
     *@param rows               新的获取数据的尺寸。
     *@exception SQLException
     */
    public void setFetchSize(int rows) throws
            SQLException {
        // Zero or negative sizes are ignored and the current size is kept. The new size only
        // applies to the next batch that moveBy fetches.
        if (rows > 0) {
            fetchSize = rows;
            // Updatable results keep fetching one row at a time, matching the rule in the
            // constructor.
            if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
                fetchSize = 1;
            }
        }
    }

    /**
     * 获取这个ResultSet获取行的大小。
     *@return the fetch size.
     */
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    // JDBC 2.0

    /**
     *把插入行的内容插入到数据库中。
     *@exception SQLException
     */
    public void insertRow() throws
            SQLException {
        // Sends the whole staged value array, including unset slots and the extra last slot, to
        // the cursor.
        cursor.sendRemoteBatch(updatedValues);
        // After the insert, the buffer is reloaded at getRow() if it held a batch of several rows.
        ensureCurrentRow();
    }

    /**
     *删除当前行。
     *@exception SQLException
     */
    public void deleteRow() throws SQLException {
        // The cursor's releaseRemoteLocks is called first, then the row at the same position is
        // reloaded so the buffer matches the cursor.
        cursor.releaseRemoteLocks();
        moveAbsolute(getRow());
    }

    /**
     *从数据库里重新读取当前行。
     *@exception SQLException
     */
    public void refreshRow() throws SQLException {
        // Reloads the current position through moveAbsolute, which replaces the buffer with a
        // single row from the cursor.
        moveAbsolute(getRow());
    }

    /**
     *对当前行进行修改
     *@exception SQLException
     */
    public void updateRow() throws SQLException {
        // Does nothing unless updateObject has staged a value since the last clear.
        if (updatePending) {
            ensureCurrentRow();
            // Sends both the per-column flags and the values, so the cursor can tell which columns
            // were set; the row is then reloaded at the same position.
            cursor.setRemoteParams(updatedColumns, updatedValues);
            moveAbsolute(getRow());
        }
    }

    /**
     *取消对当前行所做的更新。
     *@exception SQLException 如果指针在插入行上
     */
    public void cancelRowUpdates() throws
            SQLException {

        // Integer.MIN_VALUE in bufferOffset is the insert-row sentinel set by moveToInsertRow.
        if (bufferOffset == Integer.MIN_VALUE) {
            throw SQLState.SQLException(
                    "ResultSet.cancelRowUpdates() called when on the insert row.",
                    139264);
        }
        // Only the staged values are discarded; the cursor position is not changed.
        clearPendingUpdates();
    }

    /**
     * 取消更新一个已有行。
     */
    private void clearPendingUpdates() throws SQLException {
        // The pending flag is cleared first. Only flagged columns are reset, so values are cleared
        // only where a flag was set.
        if (updatePending) {
            updatePending = false;
            int i = 0;
            try {
               for (; i < updatedColumns.length; i++) {
                    if (updatedColumns[i]) {
                        updatedColumns[i] = false;
                        updatedValues[i] = null;
                    }
                }
            }
            catch (NullPointerException npe) {
                // The arrays are null for non-updatable results, and the resulting
                // NullPointerException is reported as "not updatable".
                throw SQLState.SQLException("ResultSet is not updatable.",139264);
            }
        }
    }

    /**
     *移动指针到插入行，并保存当前位置。
     *@exception SQLException 如果ResultSet不可更新
     */
    public void moveToInsertRow() throws SQLException {
        // Only CONCUR_UPDATABLE results have an insert row; others throw here.
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw SQLState.SQLException(
                    "Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                    139264);
        }
        // If the cursor is already on the insert row, nothing happens, so repeated calls do not
        // overwrite the saved position.
        if (bufferOffset != Integer.MIN_VALUE) {
            clearWarnings();
            // This must run before the sentinel is set below, because cancelRowUpdates throws once
            // bufferOffset is Integer.MIN_VALUE.
            cancelRowUpdates();
            // Saves bufferOffset so restoreCurrentRow can put it back; rowIndex is not changed by
            // going to the insert row.
            savedRowIndex = bufferOffset;
            bufferOffset = Integer.MIN_VALUE;
        }
    }

    /**
     *如果指针在插入行上，移回到保存的当前行。
     *只对可更新的ResultSet有效。
     */
    public void moveToCurrentRow() throws
            SQLException {
        // For results that are not updatable this is silently a no-op.
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            restoreCurrentRow();
        }
    }

    /**
     * 恢复当前行
     */
    private void restoreCurrentRow() throws SQLException {
        // Restores the offset only when on the insert row; staged updates are discarded in both
        // cases.
        if (bufferOffset == Integer.MIN_VALUE) {
            bufferOffset = savedRowIndex;
        }
        clearPendingUpdates();
    }

    /**
     * Returns the statement given to the constructor; it is transient, so it is not carried
     * through serialization.
     */
    public Statement getStatement() throws
            SQLException {
        return statement;
    }

    /**
     * This and the other three position checks first reduce the buffer to the current row, then
     * return the answer of the matching cursor method.
     */
    public boolean isBeforeFirst() throws SQLException {
        ensureCurrentRow();
        return cursor.isRemoteCaseSensitive();
    }

    public boolean isAfterLast() throws SQLException {
        ensureCurrentRow();
        return cursor.isRemoteCompressed();
    }

    public boolean isFirst() throws SQLException {
        ensureCurrentRow();
        return cursor.isRemoteSecure();
    }

    public boolean isLast() throws SQLException {
        ensureCurrentRow();
        return cursor.isRemoteEnabled();
    }

    public void beforeFirst() throws SQLException {
        // Goes through the row-0 branch of moveAbsolute: the cursor is flushed, rowIndex becomes
        // -1 and the buffer is emptied.
        moveAbsolute(0);
    }

    public void afterLast() throws SQLException {
        // Asks moveAbsolute for the largest int position, which is either accepted by the cursor
        // or falls back to the getRowCount position.
        moveAbsolute(Integer.MAX_VALUE);
    }

    /**
     * Equivalent to absolute(1); returns whether the cursor accepted that position.
     */
    public boolean first() throws SQLException {
        return moveAbsolute(1);
    }

    public int getRow() throws SQLException {
        // Converts the zero-based rowIndex to JDBC's 1-based row number, so 0 means before the
        // first row.
        return rowIndex + 1;
    }

    public boolean last() throws SQLException {
        // -1 is passed to moveAbsolute unchanged, so the cursor's supportsRemote decides how it is
        // handled.
        return moveAbsolute(-1);
    }

    public boolean absolute(int row) throws
            SQLException {
        // row 0 means before the first row; any other value is passed to the cursor's
        // supportsRemote.
        return moveAbsolute(row);
    }

    public boolean previous() throws
            SQLException {
        // A backward step that leaves the buffer fetches a single row, not a full batch.
        return moveBy(-1);
    }

    public boolean relative(int rows) throws
            SQLException {
        // relative(0) keeps the offset, so when a batch is already buffered nothing is fetched.
        return moveBy(rows);
    }

    // update

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws
            SQLException {
        // A negative length throws NegativeArraySizeException when the array is allocated. Bytes
        // past the stream's end stay zero in the stored array.
        byte[] asciiStream = new byte[length];
        // A read may return fewer bytes than requested, so the loop keeps reading into the rest of
        // the array until it is full or the stream ends.
        try {
            int off = 0;
            while (off < length) {
                int n = x.read(asciiStream, off, length - off);
                // A negative count means end of stream; the loop stops and the rest of the array
                // is left as it is.
                if (n < 0) break;
                off += n;
            }
        }
        catch (IOException ie) {
            // The IOException is wrapped in an SQLException carrying the exception's toString, and
            // nothing is staged.
            throw SQLState.SQLException(ie.toString(),
                                        139264);
        }
        // The column receives the whole byte array even when the stream ended early.
        updateObject(columnIndex, asciiStream);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length) throws
            SQLException {

        // The column name is resolved before any bytes are read from the stream.
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws
            SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public void updateBinaryStream(int columnIndex,
                                   InputStream x,
                                   int length) throws
            SQLException {
        // Read as in updateAsciiStream; the bytes are stored as a byte array.
        byte[] asciiStream = new byte[length];
        // Same fill loop as updateAsciiStream: partial reads continue until length bytes are read
        // or the stream ends.
        try {
            int off = 0;
            while (off < length) {
                int n = x.read(asciiStream, off, length - off);
                if (n < 0) break;
                off += n;
            }
        }
        catch (IOException ie) {
            throw SQLState.SQLException(ie.toString(),
                                        139264);
        }
        // The filled byte array, not the stream, is staged for the column.
        updateObject(columnIndex, asciiStream);
    }

    public void updateBinaryStream(String columnName,
                                   InputStream x,
                                   int length) throws
            SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateBoolean(int columnIndex, boolean x) throws
            SQLException {
        // Uses the shared Boolean constants instead of allocating a new object.
        updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnName, boolean x) throws
            SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public void updateByte(int columnIndex, byte x) throws
            SQLException {
        // Primitive updates box their value before staging it, so a staged number is always an
        // object.
        updateObject(columnIndex, new Byte(x));
    }

    public void updateByte(String columnName, byte x) throws
            SQLException {
        updateByte(findColumn(columnName), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateBytes(String columnName, byte[] x) throws
            SQLException {
        updateBytes(findColumn(columnName), x);
    }

    public void updateCharacterStream(int columnIndex,
                                      Reader x,
                                      int length) throws
            SQLException {
        char[] asciiStream = new char[length];
        try {
            int off = 0;
            while (off < length) {
                // Same loop as the byte versions, using Reader.read on a char buffer.
                int n = x.read(asciiStream, off, length - off);
                if (n < 0) break;
                off += n;
            }
        }
        catch (IOException ie) {
            // Read errors abort the update before anything is staged.
            throw SQLState.SQLException(ie.toString(),
                                        139264);
        }
        // The char array itself is staged, not a String built from it.
        updateObject(columnIndex, asciiStream);
    }

    public void updateCharacterStream(String columnName,
                                      Reader reader,
                                      int length) throws
            SQLException {
        updateCharacterStream(findColumn(columnName), reader, length);
    }

    public void updateDate(int columnIndex, Date x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateDate(String columnName, Date x) throws
            SQLException {
        updateDate(findColumn(columnName), x);
    }

    public void updateDouble(int columnIndex, double x) throws
            SQLException {
        updateObject(columnIndex, new Double(x));
    }

    public void updateDouble(String columnName, double x) throws
            SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public void updateFloat(int columnIndex, float x) throws
            SQLException {
        updateObject(columnIndex, new Float(x));
    }

    public void updateFloat(String columnName, float x) throws
            SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public void updateInt(int columnIndex, int x) throws
            SQLException {
        updateObject(columnIndex, new Integer(x));
    }

    public void updateInt(String columnName, int x) throws
            SQLException {
        updateInt(findColumn(columnName), x);
    }

    public void updateLong(int columnIndex, long x) throws
            SQLException {
        updateObject(columnIndex, new Long(x));
    }

    public void updateLong(String columnName, long x) throws
            SQLException {
        updateLong(findColumn(columnName), x);
    }

    public void updateNull(int columnIndex) throws
            SQLException {
        // A staged null is still flagged in updatedColumns, so updateRow sends it as an explicit
        // null.
        updateObject(columnIndex, null);
    }

    public void updateNull(String columnName) throws
            SQLException {
        updateNull(findColumn(columnName));
    }

    public void updateObject(int columnIndex, Object x) throws
            SQLException {
        // Reloads the buffer to the current row before staging, which can mean a round trip to the
        // cursor when a batch is buffered.
        ensureCurrentRow();
        try {
            // --columnIndex turns the 1-based index into an array slot: column 1 goes to slot 0.
            // The flag array is indexed first, so a bad index fails before any value is stored.
            updatedColumns[--columnIndex] = true;
            updatedValues[columnIndex] = x;
            // Marking the update as pending lets updateRow know there is something to send.
            updatePending = true;
        }
        catch (NullPointerException npe) {
            // Non-updatable results have null staging arrays, and the NullPointerException becomes
            // this SQLException.
            throw SQLState.SQLException("ResultSet is not updatable.",139264);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            // ++columnIndex undoes the earlier decrement, so the message shows the index the
            // caller passed in, for example 7 for a 6-column row.
            throw SQLState.SQLException("An incorrect columnIndex:" + ++columnIndex +".",217346);
        }
    }

    public void updateObject(int columnIndex, Object x, int scale) throws
            SQLException {
        // Only non-BigDecimal Number values are rescaled to a BigDecimal; BigDecimals, strings and
        // other objects are staged unchanged.
        if ( x instanceof Number && !(x instanceof BigDecimal) ) {
            x = ValueConverter.toScaledBigDecimal( x, scale, getColumnName(columnIndex) );
        }
        updateObject(columnIndex, x);
    }

    public void updateObject(String columnName, Object x) throws
            SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void updateObject(String columnName, Object x, int scale) throws
            SQLException {
        updateObject(findColumn(columnName), x, scale);
    }

    public void updateShort(int columnIndex, short x) throws
            SQLException {
        updateObject(columnIndex, new Short(x));
    }

    public void updateShort(String columnName, short x) throws
            SQLException {
        updateShort(findColumn(columnName), x);
    }

    public void updateString(int columnIndex, String x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnName, String x) throws
            SQLException {
        updateString(findColumn(columnName), x);
    }

    public void updateTime(int columnIndex, Time x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnName, Time x) throws
            SQLException {
        updateTime(findColumn(columnName), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws
            SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws
            SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

     public int getType() throws SQLException{
         // Reports TYPE_SCROLL_INSENSITIVE unless setType has changed it.
         return resultSetType;
     }

     public boolean rowUpdated() throws SQLException{
         // Like the position checks, the three row-state queries reduce the buffer to the current
         // row before asking the cursor.
         ensureCurrentRow();
         return cursor.isRemoteDirty();
     }

     public boolean rowInserted() throws SQLException{
         ensureCurrentRow();
         return cursor.isRemoteBusy();
     }

     public boolean rowDeleted() throws SQLException{
         ensureCurrentRow();
         return cursor.isRemoteReady();
     }

    private void readState(ObjectInputStream in) throws
            IOException,ClassNotFoundException {
    }

    private void writeState(ObjectOutputStream out) throws
            IOException {
    }

    /**
    * 根据当前位置得到数据库中列的字段值，一java.net.URL对象的形式
    * 返回
    */
    public URL getURL(int columnIndex) throws SQLException {
        return ValueConverter.toURL(getColumnValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * 根据当前位置得到数据库中列的字段值，一java.net.URL对象的形式
     * 返回
     */
    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    public void updateRef(int columnIndex, Ref value) throws SQLException {
        updateObject(columnIndex, value);
    }

    public void updateRef(String columnName, Ref value) throws SQLException {
        updateRef(findColumn(columnName), value);
    }

    public void updateBlob(int columnIndex, Blob value) throws SQLException {
        updateObject(columnIndex, value);
    }

    public void updateBlob(String columnName, Blob value) throws SQLException {
        updateBlob(findColumn(columnName), value);
    }

    public void updateClob(int columnIndex, Clob value) throws SQLException {
        updateObject(columnIndex, value);
    }

    public void updateClob(String columnName, Clob value) throws SQLException {
        updateClob(findColumn(columnName), value);
    }

    public void updateArray(int columnIndex, Array value) throws SQLException {
        updateObject(columnIndex, value);
    }

    public void updateArray(String columnName, Array value) throws SQLException {
        updateArray(findColumn(columnName), value);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only unwraps to interfaces or classes this object already implements, returning itself
        // cast to that type.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        // RowId, NClob reads and SQLXML are not supported and always throw
        // SQLFeatureNotSupportedException.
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

    public int getHoldability() throws SQLException {
        // The holdability is fixed; no setting here changes it.
        return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        // National-character strings are stored in the same way as ordinary strings.
        updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateString(columnLabel, nString);
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        // Accepted because an NClob is also a Clob, so it is staged like any other Clob value.
        updateClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        updateClob(columnLabel, nClob);
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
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

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        // The long length is cast to int; a value above Integer.MAX_VALUE wraps, for example
        // 2147483648 becomes -2147483648, which fails when the array is allocated.
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnLabel, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnLabel, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        // Blob and Clob stream updates with a length are read into an array and staged, not kept
        // as LOB objects.
        updateBinaryStream(columnIndex, inputStream, (int) length);
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        updateBinaryStream(columnLabel, inputStream, (int) length);
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        // Updates without a length stage the String returned by JdbcStreams.readAll as an ordinary
        // string value.
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        // Byte streams without a length go through updateBytes, so the staged value is a byte
        // array.
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        // A Blob given as a stream without a length is staged as plain bytes, the same as
        // updateBinaryStream.
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Reads the raw cell through getObject, which also sets lastValue, and JdbcStreams.convert
        // produces the requested type.
        return com.valsalia.global.JdbcStreams.convert(getObject(columnIndex), type);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return com.valsalia.global.JdbcStreams.convert(getObject(columnLabel), type);
    }

    public boolean isClosed() throws SQLException {
        // Reports only whether close has been called.
        return closed;
    }
}
