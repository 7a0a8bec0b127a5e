/*
 * Implements a JDBC ResultSet over rows kept in an ObjectList. The rows are either held entirely
 * in memory, where fetchedCount is -1, or paged in from a cursor source that moveRelative clears
 * and refills one page at a time. Most navigation methods end in moveRelative, which keeps an
 * absolute rowPosition and a page-relative rowIndex and loads currentRow from them. The typed
 * getters read currentRow through getCurrentValue and convert the value with DateUtil. Updates are
 * staged per column and pushed through the first row holder by updateRow, insertRow or deleteRow.
 * Custom serialization writes the columns and every row, and reads them back as a read-only
 * in-memory set.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ResultSetMetaDataImpl;
import com.valsalia.sql.common.ObjectIdentifier;
import com.valsalia.sql.common.MemoryResultSet;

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

/**
 * This class is used to process cached resultSets.
 *
 */
public class CachedResultSet implements ResultSet, Serializable {
  /**
   * 版本ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Returned by getTableName, so it is the table name handed to setRows, to row decoding and to
   * the StatementExecutor calls; readObject restores it from the stream.
   */
  private String cursorName = null;

  /**
   * One entry per column, taken from the metadata array given to the constructor or read back in
   * readObject. getColumnCount, getRawValue and the type lookup in getObject index it. Setting it
   * to null is what marks the set as closed for checkOpen and isClosed.
   */
  protected Object[] columnValues;
  /**
   * Column descriptors that setRows builds from columnValues. Their key is passed to the DateUtil
   * conversions as a type hint. Their position and incomplete flag decide which columns take part
   * in encoded row updates.
   */
  private ColumnInfo[] columnInfos;
  /**
   * Built by setRows. A name that is not present yields a negative index, and close nulls the map,
   * which findColumn reports as a closed result set.
   */
  private transient ObjectIntHashtable columnIndexMap = null; //Map column names to column indexes of local arrays.

  //The following attributes contain buffered data.
  private transient int[] validIndexes = null; //If some column shouldn't be contained in update statement, this field is used to contain valid index values.
  /**
   * Filled only when some columns are excluded. For each valid column it holds that column's index
   * in the local row arrays, so mapRowValues can compact a full row.
   */
  private transient int[] validColumnPositions = null;
  /**
   * Scratch array reused by every mapRowValues call. Each call overwrites it, so a compacted row
   * must be consumed before another row is mapped.
   */
  private transient Object[] mappedValues = null;
  /**
   * Rows of the result. In memory mode it holds every row; in cursor mode it holds only the
   * current page, which moveRelative clears and refills. A row is an Object[] whose last element
   * may be a SerializableFlags that carries the row bytes and status bits.
   */
  private ObjectList rowCache = null;

  /**
   * Row the getters read. It is null before the first row and after the last row, which
   * getCurrentValue reports as a request to move onto a data row.
   */
  private transient Object[] currentRow = null;

  //Update relative data.
  private transient boolean rowUpdating; //If true, some columns of the current row have pending updates.
  /**
   * Allocated only for CONCUR_UPDATABLE sets, with one flag per column. When it is null, the
   * update methods catch the resulting NullPointerException and report the set as not updatable.
   */
  private transient boolean[] updatedFlags = null;
  /**
   * Staged column values, parallel to updatedFlags but one slot longer. insertRow encodes this
   * array as it stands, while updateRow copies only the flagged entries into currentRow.
   */
  private transient Object[] updatedValues = null;

  private transient int fetchDirection = ResultSet.FETCH_FORWARD;
  /**
   * Page size in cursor mode. setFetchSize maps 0 to 10, and setCursor seeds it from the cursor
   * capacity capped at the cursor limit.
   */
  private transient int fetchSize = 0;
  private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
  private transient int concurrency = ResultSet.CONCUR_READ_ONLY;
  private transient SQLWarning warnings = null;
  private transient JdbcStatement statement = null;
  /**
   * Row holders the data comes from. Every update path goes through element 0, and the constructor
   * leaves concurrency read-only unless there is exactly one holder.
   */
  private transient AbstractRowSet[] resultSetHolders = null;
  /**
   * Closed together by close unless retainResources is set; the reference is dropped either way.
   */
  protected CachedResult[] cursorSources;

  /**
   * When true, deleteRow marks the row with a flag instead of removing it from rowCache. It also
   * lets single-holder paging skip rows directly inside the cached holder.
   */
  private transient boolean useCache;
  private transient boolean readOnly;
  /**
   * Passed along unchanged to row decoding, fetching, skipping and the update calls, and copied
   * into the MemoryResultSet built by buildCachedResult.
   */
  private int lockType = 0;

  /**
   * Monitor that guards idCounter, so concurrent constructors draw distinct ids from nextId.
   */
  private static Object counterLock = new Object();
  private static int idCounter = 0;
  /**
   * Value drawn from nextId during construction; it is not part of the custom serialized form.
   */
  private int resultSetId;

  //CachedResultSet.close() will close all its children native resultsets, if this flag=true, it doesn't close those resultsets.
  protected boolean retainResources = false;

  /**
   * setCursor switches this to 0, which turns on paging. From then on it counts the rows in the
   * current page, and deleteRow lowers it by one.
   */
  private transient int fetchedCount = -1; //-1 means the dataSource is a array of objects.

  /**
   * Outcome of the last page fetch, used only in cursor mode. isAfterLast and isLast treat
   * STATE_NONE as meaning further rows may exist.
   */
  private transient int fetchState = STATE_NONE;
  private final static int STATE_NONE = 0; //More rows may follow the current page.
  private final static int STATE_PARTIAL = 1; //Nothing more could be fetched for the current page.
  private final static int STATE_DONE = 2; //The last row has been fetched.

  /**
   * In cursor mode this is the total row count once the final page has been seen; in memory mode
   * the second constructor sets it to the cached row count. getRowCount returns it whenever it is
   * non-negative.
   */
  private transient int lastFetchedIndex = -1; //-1 means lastFetchedIndex unkown.

  /**
   * Zero-based position within the whole result, with -1 meaning before the first row; getRow adds
   * one to it.
   */
  private transient int rowPosition = -1;
  /**
   * Index of currentRow inside rowCache. In memory mode it equals rowPosition; in cursor mode it
   * is relative to the current page.
   */
  private transient int rowIndex = -1; //rowIndex=Integer.MIN_VALUE means the cursor are on insert row mode.
  /**
   * Holds the rowIndex that moveToInsertRow replaced with the insert-row marker, so
   * restoreCurrentRow can return to it.
   */
  private transient int savedRowIndex = -1;

  //These attributes are used to manipulate large data sets.
  private transient RowCache cursorSource = null;

  /**
   * Value most recently read by getCurrentValue. wasNull tests this value, so it reflects the last
   * getter call even after the cursor has moved.
   */
  private Object lastValue = null;

  //Get methods

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnName), scale);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    // A negative scale is rejected before the row is touched, so this check fails even when no row
    // is current.
    if (scale < 0) {
      throw SQLState.SQLException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
    }
    return DateUtil.toScaledBigDecimal(getCurrentValue(columnIndex), scale, getColumnClassName(columnIndex));
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return DateUtil.toUnicodeStream(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException {
    return getUnicodeStream(findColumn(columnName));
  }

  public String getTableName() {
    // Returns the stored cursorName, not the holder's label or table name that getCursorName uses.
    return cursorName;
  }

  //=====================================================================
  // Common methods for both read only and editable resultsets.
  //=====================================================================

  protected int getColumnCount() {
    return columnValues.length;
  }

  /**
   * Reads the per-column entry in columnValues rather than a value from the current row. The
   * 1-based index is shifted here, and an out-of-range index becomes an SQLException.
   */
  protected Object getRawValue(int columnIndex) throws SQLException {
    try {
      return columnValues[columnIndex - 1];
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
    }
  }

  /**
   * The descriptors are built from the new array first and the name lookup from the descriptors,
   * so this order must be kept. Both the constructor and readObject rebuild the columns through
   * here.
   */
  private void setRows(Object[] result) {
    columnValues = result;
    columnInfos = ColumnInfo.fromValues(columnValues, getTableName());
    columnIndexMap = ObjectIdentifier.buildLookup(columnInfos);
  }

  /**
   * 创建列信息数组
   */
  public ObjectIdentifier[] createColumnInfos() {
    // Each descriptor is copied into a fresh ObjectIdentifier and its alias is carried over, so
    // the caller gets its own array; buildCachedResult passes it on to the MemoryResultSet.
    ObjectIdentifier[] metas = new ObjectIdentifier[this.columnInfos.length];
    for (int i = 0; i < this.columnInfos.length; i++) {
      metas[i] = new ObjectIdentifier();
      metas[i].copyFrom(this.columnInfos[i]);
      metas[i].setAlias(this.columnInfos[i].getAlias());
    }
    return metas;
  }

  /**
   * return the index of first column whose name is columnName.
   */
  public int findColumn(String columnName) throws SQLException {
    int index;
    try {
      // The map yields a zero-based index and a negative value for an unknown name. A
      // NullPointerException here means close has already dropped the map.
      index = columnIndexMap.get(columnName);
      if (index < 0) {
        throw SQLState.SQLException("Invalid column name: " + columnName, 213249);
      }
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
    }
    // Converts to the 1-based index used by JDBC; the first column, stored at 0, comes back as 1.
    return index + 1;
  }

  private int[] getValidIndexes() throws SQLException {
    // Computed once and cached until close. For example, with four columns where column 2 is
    // incomplete, validIndexes holds the positions of columns 0, 1 and 3, validColumnPositions is
    // [0, 1, 3], and mappedValues has length 3.
    if (validIndexes == null) {
      IntList indexes = new IntList(columnValues.length);
      IntList positions = new IntList(columnValues.length);
      for (int i = 0; i < columnValues.length; i++) {
        if (!columnInfos[i].isIncomplete() && columnInfos[i].getPosition() >= 0) {
          indexes.add(columnInfos[i].getPosition());
          positions.add(i);
        }
      }
      validIndexes = indexes.toArray();
      // When every column is valid, validColumnPositions and mappedValues stay null, and
      // mapRowValues then passes rows through unchanged.
      if (validIndexes.length < columnValues.length) {
        validColumnPositions = positions.toArray();
        mappedValues = new Object[validIndexes.length];
      }
    }
    return validIndexes;
  }

  private Object[] mapRowValues(Object[] values) {
    // With no exclusions the caller's own array is returned, so later writes to it are visible to
    // the encoder.
    if (mappedValues == null) {
      return values;
    }
    for (int i = 0; i < validColumnPositions.length; i++) {
      mappedValues[i] = values[validColumnPositions[i]];
    }
    return mappedValues;
  }

  protected ObjectList getRowCache() {
    return rowCache;
  }

  protected void setRowCache(ObjectList cache) {
    rowCache = cache;
  }

  protected void setResultSetType(int type) {
    resultSetType = type;
  }

  /************************************************************************
   * Methods for manipulating warnings.
   ***********************************************************************/
  //A null warning clears the warning chain.
  protected void addWarning(SQLWarning warning) {
    // Only a null argument clears the chain; any other warning is appended.
    if (warning == null) {
      warnings = null;
    }
    else if (warnings == null) {
      warnings = warning;
    }
    else {
      // Walks to the tail so the new warning lands last, which keeps the warnings in the order
      // they were added.
      SQLWarning next = warnings;
      while (next.getNextWarning() != null) {
        next = next.getNextWarning();
      }
      next.setNextWarning(warning);
    }
  }

  /************************************************************************
   * Methods for manipulating update modules.
   ***********************************************************************/
  private AbstractRowSet[] getResultSetHolders() throws SQLException {
    // close sets the holders to null, so this reports a set whose statement side has already been
    // released.
    if (resultSetHolders == null) {
      throw SQLState.SQLException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
    }
    return resultSetHolders;
  }

  private static int nextId() {
    synchronized (counterLock) {
      // Wraps before incrementing, so ids run from 1 to Integer.MAX_VALUE and then start again at
      // 1.
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      return ++idCounter;
    }
  }

  public int getResultSetId() {
    return resultSetId;
  }

  protected CachedResultSet(JdbcStatement statement, AbstractRowSet[] resultSet,
                            CachedResult[] sources, Object[] metaData, ObjectList dataCache,
                            boolean loadAll, boolean readOnly, int lockType, String cursorName) throws
      SQLException {
    // Delegating first sets up rowCache, the columns and the paging fields before the
    // statement-derived settings are applied on top.
    this(metaData, dataCache, loadAll, lockType, cursorName);
    this.statement = statement;
    resultSetHolders = resultSet;
    cursorSources = sources;
    this.readOnly = readOnly;
    if (statement != null) {
      //Initialize other fields emulating them as normal hJDBCResultSet.
      setFetchDirection(statement.getFetchDirection());
      setResultSetType(statement.getResultSetType());
      // The statement's concurrency is honoured only with a single holder, because updateRow,
      // insertRow and deleteRow all work through resultSetHolders[0].
      if ( (resultSet != null) && (resultSet.length == 1)) {
        concurrency = statement.getResultSetConcurrency();
      }
      else {
        concurrency = ResultSet.CONCUR_READ_ONLY;
      }
    }
    if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
      // Sized from the metadata column count. The value array has one extra slot beyond the flags.
      updatedFlags = new boolean[metaData.length];
      updatedValues = new Object[metaData.length + 1];
    }
    // Overrides the cached count set by the delegated constructor; -1 makes getRowCount ask
    // StatementExecutor to count once paging starts.
    lastFetchedIndex = -1;
    resultSetId = nextId();
  }

  protected CachedResultSet(Object[] metadata, ObjectList dataCache, boolean loadAll, int lockType, String cursorName
                            ) throws
      SQLException {
    // dataCache must not be null, since its size is read below. fetchedCount keeps its -1 default
    // here, which leaves the set in memory mode until setCursor is called.
    rowCache = dataCache;
    useCache = loadAll;
    this.lockType = lockType;
    this.cursorName = cursorName;
    rowPosition = -1;
    rowIndex = -1;
    savedRowIndex = -1;
    setRows(metadata);
    lastFetchedIndex = rowCache.size();
    resultSetId = nextId();
  }

  public MemoryResultSet toCachedRowSet() throws SQLException {
    MemoryResultSet result = null;
    // Copies only read-only sets that are small. For example, 120 rows are copied when the cursor
    // source is a ResultCursorState but not otherwise, and 40 rows are always copied. Any other
    // case returns null.
    if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
      int size = getRowCount(false);
      if ( (size < 50)
          || ( (size < 200) && (this.cursorSource instanceof ResultCursorState))) {
        result = buildCachedResult();
      }
    }
    return result;
  }

  private MemoryResultSet buildCachedResult() throws SQLException {
    ObjectIdentifier[] infos = this.createColumnInfos();
    ObjectList dataList = new ObjectList(getRowCount(false));
    // Starts from the current cursor position and leaves the cursor after the last row, so rows
    // already passed are not part of the copy; the row arrays are added by reference.
    while (this.next()) {
      dataList.add( (Object)this.currentRow);
    }
    MemoryResultSet result = new MemoryResultSet(infos, dataList, this.lockType, this.cursorName);
    result.setStatement(this.statement);
    return result;
  }

  //=====================================================================
  // Common methods
  //=====================================================================
  public ResultSetMetaData getMetaData() throws SQLException {
    // The metadata is flagged read-only for every concurrency other than CONCUR_UPDATABLE.
    return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, columnInfos);
  }

  private String getColumnClassName(int columnIndex) throws SQLException {
    try {
      // The descriptor key is handed to the DateUtil conversions as a type hint. A
      // NullPointerException means close has already dropped the descriptors.
      return columnInfos[columnIndex - 1].getKey();
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
    }
  }

  //Get methods
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    // Like most typed getters, this reads the current row through getCurrentValue, which also
    // records the value for wasNull, and lets DateUtil convert it with the column key as a hint.
    return DateUtil.toAsciiStream(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public InputStream getAsciiStream(String columnName) throws SQLException {
    return getAsciiStream(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return DateUtil.toBigDecimal(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    return getBigDecimal(findColumn(columnName));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return DateUtil.toBinaryStream(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  /**
   * @param columnName String
   * @return InputStream
   * @throws SQLException
   */
  public InputStream getBinaryStream(String columnName) throws SQLException {
    return getBinaryStream(findColumn(columnName));
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    // Unlike most getters, the boolean, date, time, timestamp and character getters convert from
    // the value alone, without the column key.
    return DateUtil.toBoolean(getCurrentValue(columnIndex));
  }

  public boolean getBoolean(String columnName) throws SQLException {
    return getBoolean(findColumn(columnName));
  }

  public byte getByte(int columnIndex) throws SQLException {
    return DateUtil.toByte(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public byte getByte(String columnName) throws SQLException {
    return getByte(findColumn(columnName));
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    return DateUtil.toBytes(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public byte[] getBytes(String columnName) throws SQLException {
    return getBytes(findColumn(columnName));
  }

  public Date getDate(int columnIndex) throws SQLException {
    return DateUtil.toDate(getCurrentValue(columnIndex));
  }

  public Date getDate(String columnName) throws SQLException {
    return getDate(findColumn(columnName));
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return DateUtil.toCalendarDate(getCurrentValue(columnIndex), cal);
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException {
    return getDate(findColumn(columnName), cal);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return DateUtil.toDouble(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public double getDouble(String columnName) throws SQLException {
    return getDouble(findColumn(columnName));
  }

  public float getFloat(int columnIndex) throws SQLException {
    return DateUtil.toFloat(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public float getFloat(String columnName) throws SQLException {
    return getFloat(findColumn(columnName));
  }

  public int getInt(int columnIndex) throws SQLException {
    return DateUtil.toInt(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public int getInt(String columnName) throws SQLException {
    return getInt(findColumn(columnName));
  }

  public long getLong(int columnIndex) throws SQLException {
    return DateUtil.toLong(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public long getLong(String columnName) throws SQLException {
    return getLong(findColumn(columnName));
  }

  public Object getObject(int columnIndex) throws SQLException {
    // The type comes from the column's entry in columnValues, not from the value in the current
    // row, so every row of a column takes the same branch.
    final int type = ExprUtil.getSqlType(getRawValue(columnIndex));
    switch (type) {
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
        //Extended types.
      case 1113:
      case 1114:
      case 1117:
        // These types return straight through the typed getters, which handle null values
        // themselves.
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

    }
    // Reached only for types not handled above. The value is read once here, and a null value
    // returns null before any boxing is attempted.
    Object result = getCurrentValue(columnIndex);
    if (result == null) {
      return result;
    }
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN:
        // Returns the shared Boolean constants rather than new instances.
        return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
      case Types.TINYINT:
        return new Byte(getByte(columnIndex));
      case Types.BIGINT:
        return DateUtil.toLongObject(result, getColumnClassName(columnIndex));
      case Types.INTEGER:
        return DateUtil.toIntegerObject(result, getColumnClassName(columnIndex));
      case Types.SMALLINT:
      case 1116:
        return new Short(getShort(columnIndex));
      case Types.FLOAT:
      case Types.DOUBLE:
        return DateUtil.toDoubleObject(result, getColumnClassName(columnIndex));
      case Types.REAL:
        return new Float(getFloat(columnIndex));
      case Types.JAVA_OBJECT:
        // A byte array is converted through DateUtil.toJavaObject; any other value is returned as
        // stored.
        if (result instanceof byte[]) {
          return DateUtil.toJavaObject( (byte[]) result);
        }
        else {
          return result;
        }
      case Types.BLOB:
        // Raw byte[] and char[] values are returned as they are, and only other values are wrapped
        // through getBlob or getClob.
        if (result instanceof byte[]) {
          return result;
        }
        else {
          return getBlob(columnIndex);
        }
      case Types.CLOB:
        if (result instanceof char[]) {
          return result;
        }
        else {
          return getClob(columnIndex);
        }
    }
    // Every other type code returns the stored value without conversion.
    return result;
  }

  public Object getObject(String columnName) throws SQLException {
    return getObject(findColumn(columnName));
  }

  public short getShort(int columnIndex) throws SQLException {
    return DateUtil.toShort(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public short getShort(String columnName) throws SQLException {
    return getShort(findColumn(columnName));
  }

  public String getString(int columnIndex) throws SQLException {
    return DateUtil.toStringValue(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public Character getCharacter(int columnIndex) throws SQLException {
    return DateUtil.toCharacter(getCurrentValue(columnIndex));
  }

  public String getString(String columnName) throws SQLException {
    return getString(findColumn(columnName));
  }

  public Time getTime(int columnIndex) throws SQLException {
    return DateUtil.toTime(getCurrentValue(columnIndex));
  }

  public Time getTime(String columnName) throws SQLException {
    return getTime(findColumn(columnName));
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException {
    return getTime(findColumn(columnName), cal);
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return DateUtil.toCalendarTime(getCurrentValue(columnIndex), cal);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return DateUtil.toTimestamp(getCurrentValue(columnIndex));
  }

  public Timestamp getTimestamp(String columnName) throws SQLException {
    return getTimestamp(findColumn(columnName));
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return DateUtil.toCalendarTimestamp(getCurrentValue(columnIndex), cal);
  }

  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnName), cal);
  }

  public void close() throws SQLException {
    try {
      // Sources are released first. retainResources skips closing the holders and cursor sources,
      // but the references are dropped either way.
      if (resultSetHolders != null) {
        if (!retainResources) {
          StatementExecutor.closeSources(resultSetHolders, 0);
        }
        resultSetHolders = null;
      }
      if (cursorSources != null) {
        if (!retainResources) {
          CachedResult.closeAll(cursorSources);
        }
        cursorSources = null;
      }
      if (cursorSource != null) {
        // The cursor is released even when retainResources is set.
        cursorSource.release();
        cursorSource = null;
      }
      statement = null;
      validIndexes = null;
      columnInfos = null;
      columnIndexMap = null;
    }
    finally {
      // This runs in the finally block, so even if closing a source throws, the set counts as
      // closed afterwards and its cached rows are dropped.
      columnValues = null;
      if (rowCache != null) {
        rowCache.clear();
        rowCache = null;
      }
    }
  }

  private void checkOpen() throws SQLException {
    // moveRelative calls this first, so any navigation on a closed set fails with the closed-set
    // message.
    if (columnValues == null) {
      throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
    }
  }

  protected void finalize() {
    try {
      // Closes the set when it is garbage collected; any error from close is swallowed.
      close();
    }
    catch (SQLException ex) {
      //Ignore errors when closing a ResultSet.
    }
  }

  public boolean wasNull() throws SQLException {
    // Depends on the last getter having gone through getCurrentValue; before any getter call it
    // reports true.
    return lastValue == null;
  }

  public String getCursorName() throws SQLException {
    // A label is required from exactly one holder. The holder's label is preferred and its table
    // name is the fallback.
    if ( (resultSetHolders == null) || (resultSetHolders.length != 1)) {
      throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                                  393216);
    }
    if (resultSetHolders[0].getLabel() == null) {
      return resultSetHolders[0].getTableName();
    }
    return resultSetHolders[0].getLabel();
  }

  public String findCursorName() {
    // Same lookup as getCursorName, but returns null instead of throwing when there is not exactly
    // one holder.
    if ( (resultSetHolders == null) || (resultSetHolders.length != 1)) {
      return null;
    }
    if (resultSetHolders[0].getLabel() == null) {
      return resultSetHolders[0].getTableName();
    }
    return resultSetHolders[0].getLabel();
  }

  public SQLWarning getWarnings() throws SQLException {
    return warnings;
  }

  public void clearWarnings() throws SQLException {
    warnings = null;
  }

  public void setFetchDirection(int direction) throws SQLException {
    // Forward-only sets accept only FETCH_FORWARD.
    if ( (resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (direction != ResultSet.FETCH_FORWARD)) {
      throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
    }
    switch (direction) {
      case ResultSet.FETCH_FORWARD:
      case ResultSet.FETCH_REVERSE:
      case ResultSet.FETCH_UNKNOWN:
        // FETCH_REVERSE and FETCH_UNKNOWN are accepted but stored as FETCH_FORWARD, so
        // getFetchDirection always reports forward.
        fetchDirection = ResultSet.FETCH_FORWARD;
        break;
      default:
        throw SQLState.SQLException("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD," +
                                    " ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
                                    139299);
    }
  }

  public int getFetchDirection() throws SQLException {
    return fetchDirection;
  }

  /**
   * this method can't change fetchsize of parent Statement object.
   */
  public void setFetchSize(int rows) throws SQLException {
    // Negative sizes are rejected, and 0 becomes a page size of 10. The new size takes effect on
    // the next page load in moveRelative.
    if (rows < 0) {
      throw SQLState.SQLException("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " +
                                  rows + ".", 139299);
    }
    else if (rows == 0) {
      fetchSize = 10;
    }
    else {
      fetchSize = rows;
    }
  }

  /**
   * this method can't change fetchsize of parent Statement object.
   */
  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  /**
   * current row is an insert row mode.
   */
  public void insertRow() throws SQLException {
    if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
      throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.",
                                  139264);
    }
    // Integer.MIN_VALUE in rowIndex is the insert-row marker set by moveToInsertRow.
    if (rowIndex != Integer.MIN_VALUE) {
      throw SQLState.SQLException("ResultSet.insertRow() called when not on the insert row.",
                                  139264);
    }
    // Encodes the staged values restricted to the valid columns. When a cursor is open, the
    // encoded bytes are also handed to it along with the lock type and table name.
    byte[] row = ( (AbstractRowProcessor) resultSetHolders[0]).encodeRow(getValidIndexes(),
        mapRowValues(updatedValues), null);
    if (cursorSource != null) {
      StatementExecutor.setParameterStream(cursorSource, row, lockType, getTableName());
    }
  }

  /**
   * delete existing row. currentRow must not point to the insert row.
   */
  public void deleteRow() throws SQLException {
    if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
      throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.",
                                  139264);
    }
    // The match result is checked only at the end, after the local cache and counters have already
    // been changed.
    boolean deleted = ( (AbstractRowProcessor) resultSetHolders[0]).matches(getRowBytes(), true);
    // With useCache the row stays in place with bit 1 set, which rowDeleted reads; otherwise it is
    // removed, and every later row shifts down by one index.
    if (useCache) {
      ( (SerializableFlags) currentRow[currentRow.length - 1]).flags |= 1;
    }
    else {
      rowCache.remove(rowIndex);
    }
    if (cursorSource != null) {
      // Informs the cursor of the deletion at the current absolute position.
      StatementExecutor.setLimit(cursorSource, rowPosition);
    }
    clearWarnings();
    // Keeps the page count in step with the one row that was removed.
    fetchedCount--;
    // Re-reads rowCache at the unchanged rowIndex. After a removal that index holds the following
    // row; under useCache it holds the same row, now flagged.
    moveRelative(0); //Clear current row.
    if (!deleted) { //Signal row changed.
      throw SQLState.SQLException("Failed to delete a row because it has modified by other transactions.",
                                  139264);
    }
  }

  public void refreshRow() throws SQLException {
    // Only acts when updates are staged. When the row carries no bytes, the staged updates are
    // discarded without reloading the row.
    if (rowUpdating) {
      byte[] row = getRowBytes();
      if (row != null) {
        try {
          currentRow = resultSetHolders[0].appendRowArg(true, columnValues,
              row, lockType,
              getTableName());
        }
        catch (NullPointerException ex) {
          throw SQLState.SQLException(
              "ResultSet.refreshRow() called but can't find table message.", 139264);
        }
        // The rebuilt row replaces the cached one, so later moves back to this index see the
        // refreshed values.
        rowCache.set(rowIndex, currentRow);
      }
      clearUpdates();
    }
  }

  /**
   * update current row if rowUpdating.
   */
  public void updateRow() throws SQLException {
    if (rowUpdating) {
      byte[] row = getRowBytes();
      int updatePrimaryKey = -1;
      int updatedColumnCount = 0;
      try {
        // Each flagged value is moved into currentRow and its flag and slot are cleared. When
        // updatedFlags is null the loop fails immediately with the not-updatable error.
        for (int i = 0; i < updatedFlags.length; i++) {
          if (updatedFlags[i]) {
            currentRow[i] = updatedValues[i];
            updatedFlags[i] = false;
            updatedValues[i] = null;
            // A column whose descriptor position is -2 is not counted for applyUpdate. Its new
            // value, read as a boolean, later chooses between insertRecord and updateRecord.
            if (columnInfos[i].getPosition() == -2) {
              updatePrimaryKey = i;
            }
            else if (!columnInfos[i].isIncomplete() && (columnInfos[i].getPosition() >= 0)) {
              // Counts only complete columns with a real position, the same ones that
              // getValidIndexes keeps.
              updatedColumnCount++;
            }
          }
        }
      }
      catch (NullPointerException ex) {
        throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.",
                                    139264);
      }
      rowUpdating = false;
      //Only if updating at least 1 column.
      if (updatedColumnCount > 0) {
        // Re-encodes the changed row against the bytes it was read from. A null result means the
        // stored row no longer matched.
        byte[] newRow = ( (AbstractRowProcessor) resultSetHolders[0]).applyUpdate(row,
            getValidIndexes(),
            mapRowValues(currentRow), null,
            null, false, lockType);
        if (newRow == null) {
          throw SQLState.SQLException("Failed to update a row because it has modified by other transactions.",
                                      139264);
        }
        //Mark the currentRow belongs to the new database record.
        if (ArrayUtil.compare(row, newRow) != 0) { //Don't inform new row identification unless it is really different from older.
          ( (SerializableFlags) currentRow[currentRow.length - 1]).data = newRow;
          // The cursor is told about the new row identity at the current absolute position only
          // when the bytes actually changed.
          if (cursorSource != null) {
            StatementExecutor.setParameterBytes(cursorSource, rowPosition, newRow);
          }
        }
      }
      // Runs after the encoded update and uses the holder's session through the statement's
      // connection; true inserts the record and false updates it.
      if (updatePrimaryKey >= 0) {
        AbstractResultSet ars = (AbstractResultSet) resultSetHolders[0];
        if (DateUtil.toBoolean(currentRow[updatePrimaryKey])) {
          ars.insertRecord( ( (BaseConnection) statement.getConnection()).session, row);
        }
        else {
          ars.updateRecord( ( (BaseConnection) statement.getConnection()).session, row);
        }
      }

      // The row is rebuilt by the holder and written back into the cache at the current index.
      currentRow = resultSetHolders[0].appendRowArg(true, columnValues,
          row, lockType,
          getTableName());
      rowCache.set(rowIndex, currentRow);
    }
  }

  /**
   * Cancels pending updates; not allowed when the cursor is on the insert row.
   */
  public void cancelRowUpdates() throws SQLException {
    // Rejected on the insert row, where there is no underlying row to revert.
    if (rowIndex == Integer.MIN_VALUE) {
      throw SQLState.SQLException("ResultSet.cancelRowUpdates() called when on the insert row.",
                                  139264);
    }
    clearUpdates();
  }

  private void clearUpdates() throws SQLException {
    // Does nothing when no updates are staged, so calling it on a read-only set with nothing
    // staged does not throw.
    if (rowUpdating) {
      rowUpdating = false;
      try {
        for (int i = 0; i < updatedFlags.length; i++) {
          if (updatedFlags[i]) {
            updatedFlags[i] = false;
            updatedValues[i] = null;
          }
        }
      }
      catch (NullPointerException ex) {
        throw SQLState.SQLException("ResultSet is not updatable.", 139264);
      }
    }
  }

  public void moveToInsertRow() throws SQLException {
    if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
      throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                                  139264);
    }
    // A second call while already on the insert row leaves the saved index untouched.
    if (rowIndex != Integer.MIN_VALUE) {
      clearWarnings();
      cancelRowUpdates();
      // The current row index is saved before the marker overwrites it, so moveToCurrentRow and
      // any later move can return to it.
      savedRowIndex = rowIndex;
      rowIndex = Integer.MIN_VALUE;
    }
  }

  public void moveToCurrentRow() throws SQLException {
    // On a read-only set there is no insert row, so this call does nothing.
    if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
      restoreCurrentRow();
    }
  }

  private void restoreCurrentRow() throws SQLException {
    // The row is reloaded from the cache only when the saved index still lies inside the current
    // page or cache. Otherwise there is no current row.
    if (rowIndex == Integer.MIN_VALUE) {
      rowIndex = savedRowIndex;
      if ( (rowIndex >= 0) && (rowIndex < getEffectiveRowCount())) {
        currentRow = (Object[]) rowCache.get(rowIndex);
      }
      else {
        currentRow = null;
      }
    }
    // Runs on every navigation call that restores, so any staged updates are dropped when the
    // cursor moves.
    clearUpdates();
  }

  public Statement getStatement() throws SQLException {
    return statement;
  }

  //=====================================================================
  // Emulated cursor navigation methods
  //=====================================================================
  /**
   * Minimum valid row position is 1.
   */
  public int getRow() throws SQLException {
    // Converts the zero-based rowPosition, so before-first (-1) reports 0 and the first row
    // reports 1.
    return rowPosition + 1;
  }

  public boolean isBeforeFirst() throws SQLException {
    return getRow() < 1;
  }

  public boolean isAfterLast() throws SQLException {
    if (fetchedCount < 0) {
      // In memory mode, running past the cache is enough; in cursor mode the fetch state must also
      // show that no further rows may follow.
      return rowIndex >= rowCache.size();
    }
    else {
      return (rowIndex >= rowCache.size()) && (fetchState != STATE_NONE);
    }
  }

  private void resetToBeforeFirst() throws SQLException {
    // In cursor mode the cursors are reopened from the start and the page is dropped; a pure
    // in-memory set only resets its indexes.
    if (fetchedCount >= 0) { //Don't re-execute query if there isn't a native resultSet.
      if (cursorSource instanceof PreparedPlanState) {
        PreparedPlanState cursor = (PreparedPlanState) cursorSource;
        cursor.counter = 0;
        for (int i = 0; i < resultSetHolders.length; i++) {
          // Each holder is reopened with the diagonal entry of the cursor cache that matches its
          // own index.
          StatementExecutor.openCursor(resultSetHolders[i], cursor.cache[i][i]);
        }
      }
      else {
        StatementExecutor.openRowCursor( ( (ResultCursorState) cursorSource).cursor);
      }
      rowCache.clear();
      fetchedCount = 0;
    }
    rowIndex = -1;
    rowPosition = -1;
    currentRow = null;
  }

  private void moveToAfterLast() throws SQLException {
    if (fetchedCount >= 0) {
      if (cursorSource instanceof PreparedPlanState) {
        ( (PreparedPlanState) cursorSource).counter = 0;
        // Only when more rows may follow does it rewind and jump to the known last index, or, if
        // that index is unknown, step forward until moveRelative reports no more rows.
        if (fetchState == STATE_NONE) {
          if (lastFetchedIndex >= 0) {
            resetToBeforeFirst();
            moveRelative(lastFetchedIndex);
          }
          else {
            while (moveRelative(1)) {
              ;
            }
          }
        }
      }
      else {
        // A linear cursor cannot be scrolled to its end, so it is closed and the fetch state is
        // marked done instead.
        StatementExecutor.closeRowCursor( ( (ResultCursorState) cursorSource).cursor);
        fetchState = STATE_DONE;
      }

      rowCache.clear();
      fetchedCount = 0;
    }
    else { //no cursor context.
      fetchState = STATE_DONE;
    }
    // In cursor mode the page has just been cleared, so rowIndex becomes 0, while rowPosition
    // becomes the total from getRowCount.
    rowIndex = getEffectiveRowCount();
    rowPosition = getRowCount(true);
    currentRow = null;
  }

  public boolean isFirst() throws SQLException {
    return getRow() == 1;
  }

  public boolean isLast() throws SQLException {
    // Before-first and the insert-row marker are both negative, so neither counts as the last row.
    if (rowIndex < 0) {
      return false;
    }
    if (fetchedCount < 0) {
      return rowIndex == rowCache.size() - 1;
    }
    else {
      // In cursor mode the last row of a page counts only when no further rows may follow it.
      return (rowIndex == rowCache.size() - 1) && (fetchState != STATE_NONE);
    }
  }

  /**
   * Any update data is cleared at this method.
   */
  public void beforeFirst() throws SQLException {
    // A cursor already before the first row returns at once, ahead of the forward-only check.
    if (rowIndex == -1) {
      return;
    }
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    clearWarnings();
    restoreCurrentRow();
    // Staged updates and insert-row mode are left first, then the cursor is rewound.
    resetToBeforeFirst();
    currentRow = null;
  }

  /**
   * Any update data is cleared at this method.
   */
  public void afterLast() throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    clearWarnings();
    restoreCurrentRow();
    // Staged updates and insert-row mode are left first, then the cursor is moved past the last
    // row.
    moveToAfterLast();
    currentRow = null;
  }

  public boolean first() throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    // Rewinds and then steps once, without clearing warnings or leaving insert-row mode first.
    resetToBeforeFirst();
    return moveRelative(1);
  }

  public boolean last() throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    // Positions the cursor past the last row and then steps back one.
    moveToAfterLast();
    return moveRelative( -1); //rowIndex has been increased to an invalid value.
  }

  public boolean absolute(int row) throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    // Row 0 has no meaning in JDBC absolute positioning and is rejected.
    if (row == 0) {
      throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).",
                                  139264);
    }
    clearWarnings();
    restoreCurrentRow();
    int newRowPos;
    // Positive rows are 1-based from the start; negative rows count back from the end. With 30
    // rows, absolute(-1) gives position 29 and absolute(3) gives position 2.
    if (row > 0) {
      newRowPos = row - 1;
    }
    else {
      newRowPos = getRowCount(true) + row;
    }
    // The upper bound is the cursor limit in cursor mode and the cache size in memory mode.
    // Targets outside it park the cursor before the first row or after the last.
    if ( (newRowPos >= 0) && (newRowPos < ( (fetchedCount >= 0) ? cursorSource.
                                           limit : rowCache.size()))) {
      // The jump is expressed as a delta from the current position, which lets moveRelative decide
      // whether a new page is needed.
      return moveRelative(newRowPos - rowPosition);
    }
    else { //Move the cursor before first or after last.
      if (newRowPos < 0) {
        resetToBeforeFirst();
      }
      else {
        moveToAfterLast();
      }
      return false;
    }
  }

  public boolean next() throws SQLException {
    clearWarnings();
    restoreCurrentRow();
    // Leaving the insert row happens here, so next() from insert-row mode continues from the saved
    // row.
    return moveRelative(1);
  }

  public boolean previous() throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    clearWarnings();
    restoreCurrentRow();
    return moveRelative( -1);
  }

  public boolean relative(int rows) throws SQLException {
    if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
      throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                                  139264);
    }
    // This check runs before restoreCurrentRow, so relative() from the insert row throws, whereas
    // next() and previous() move on.
    if (rowIndex == Integer.MIN_VALUE) {
      throw SQLState.SQLException("Called ResultSet.relative(int row), but there is no current row.",
                                  139264);
    }
    clearWarnings();
    restoreCurrentRow();
    return moveRelative(rows);
  }

  public void updateAsciiStream(int columnIndex, InputStream x,
                                int length) throws SQLException {
    // Reads until the buffer is full or the stream ends. Any bytes not delivered stay zero.
    byte[] value = new byte[length];
    try {
      int off = 0;
      // Stops when the buffer is full or when read returns 0 or -1. The stored value is the raw
      // byte array, with no character decoding.
      for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 139264);
    }
    updateObject(columnIndex, value);
  }

  public void updateAsciiStream(String columnName, InputStream x,
                                int length) throws SQLException {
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

  /**
   * @param columnIndex int
   * @param x InputStream
   * @param length int
   * @throws SQLException
   */
  public void updateBinaryStream(int columnIndex, InputStream x,
                                 int length) throws SQLException {
    // Same fixed-length read as updateAsciiStream; a length of 0 stores an empty array.
    byte[] value = new byte[length]; //Default is all 0.
    try {
      int off = 0;
      for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 139264);
    }
    updateObject(columnIndex, value);
  }

  public void updateBinaryStream(String columnName, InputStream x,
                                 int length) throws SQLException {
    updateBinaryStream(findColumn(columnName), x, length);
  }

  public void updateBoolean(int columnIndex, boolean x) throws
      SQLException {
    updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
  }

  public void updateBoolean(String columnName, boolean x) throws
      SQLException {
    updateBoolean(findColumn(columnName), x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    updateObject(columnIndex, new Byte(x));
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    updateByte(findColumn(columnName), x);
  }

  public void updateBytes(int columnIndex, byte x[]) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateBytes(String columnName, byte x[]) throws SQLException {
    updateBytes(findColumn(columnName), x);
  }

  /**
   * @param columnIndex int
   * @param x Reader
   * @param length int
   * @throws SQLException
   */
  public void updateCharacterStream(int columnIndex, Reader x,
                                    int length) throws SQLException {
    // This int-length variant stores a char[], whereas the long-length and unlimited variants
    // store a String.
    char[] value = new char[length]; //Default is all 0.
    try {
      int off = 0;
      for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 139264);
    }
    updateObject(columnIndex, value);
  }

  public void updateCharacterStream(String columnName, Reader reader,
                                    int length) throws SQLException {
    updateCharacterStream(findColumn(columnName), reader, length);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateDate(String columnName, Date x) throws SQLException {
    updateDate(findColumn(columnName), x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    updateObject(columnIndex, DateUtil.boxDouble(x));
  }

  public void updateDouble(String columnName, double x) throws SQLException {
    updateDouble(findColumn(columnName), x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    updateObject(columnIndex, new Float(x));
  }

  public void updateFloat(String columnName, float x) throws SQLException {
    updateFloat(findColumn(columnName), x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    updateObject(columnIndex, DateUtil.boxInt(x));
  }

  public void updateInt(String columnName, int x) throws SQLException {
    updateInt(findColumn(columnName), x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    updateObject(columnIndex, DateUtil.boxLong(x));
  }

  public void updateLong(String columnName, long x) throws SQLException {
    updateLong(findColumn(columnName), x);
  }

  public void updateNull(int columnIndex) throws SQLException {
    updateObject(columnIndex, null);
  }

  public void updateNull(String columnName) throws SQLException {
    updateNull(findColumn(columnName));
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    try {
      // The index is made zero-based in place; the catch below adds one back so the message shows
      // the caller's 1-based index.
      columnIndex--;
      // updatedFlags has one slot per column, so an index past the last column fails here before
      // anything is staged.
      updatedFlags[columnIndex] = true;
      updatedValues[columnIndex] = x;
      rowUpdating = true;
    }
    catch (NullPointerException ex) {
      // updatedFlags is null on a set that is not updatable.
      throw SQLState.SQLException("ResultSet is not updatable.", 139264);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("An incorrect columnIndex:" + (++columnIndex) + ".",
                                  217346);
    }
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    // Only non-BigDecimal numbers are rescaled. Strings, dates and BigDecimal values are staged as
    // given, and the scale is ignored for them.
    if ( (x instanceof Number) && ! (x instanceof BigDecimal)) {
      x = DateUtil.toScaledBigDecimal(x, scale, getColumnClassName(columnIndex));
    }
    updateObject(columnIndex, x);
  }

  public void updateObject(String columnName, Object x) throws SQLException {
    updateObject(findColumn(columnName), x);
  }

  public void updateObject(String columnName, Object x, int scale) throws
      SQLException {
    updateObject(findColumn(columnName), x, scale);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    updateObject(columnIndex, new Short(x));
  }

  public void updateShort(String columnName, short x) throws
      SQLException {
    updateShort(findColumn(columnName), x);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateString(String columnName, String x) throws SQLException {
    updateString(findColumn(columnName), x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateTime(String columnName, Time x) throws SQLException {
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

  public int getConcurrency() {
    return this.concurrency;
  }

  public int getType() throws SQLException {
    return resultSetType;
  }

  public boolean rowUpdated() throws SQLException {
    // Each status reads one bit of the flags in the row's last element: 2 for updated, 4 for
    // inserted and 1 for deleted.
    return hasRowFlag((byte) 2);
  }

  public boolean rowInserted() throws SQLException {
    return hasRowFlag((byte) 4);
  }

  public boolean rowDeleted() throws SQLException {
    return hasRowFlag((byte) 1);
  }

  private boolean hasRowFlag(byte flag) {
    try {
      // A row whose last element is not a SerializableFlags, as on the insert row, reports false
      // for every flag.
      return SerializableFlags.hasFlag( (SerializableFlags)
                                       currentRow[currentRow.length - 1],
                                       flag);
    }
    catch (ClassCastException ex) { //Invoked when called on insert row mode.
      return false;
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // A scroll-sensitive type is written as insensitive, since the stream carries a snapshot of
      // the rows.
      switch (getType()) {
        case ResultSet.TYPE_SCROLL_SENSITIVE:
          out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
          break;
        default:
          out.writeInt(getType());
      }
      // Stream layout: type, table name, column count and column entries, then each row as its
      // length followed by its values, ended by -1.
      out.writeObject(getTableName());
      out.writeInt(columnValues.length);
      for (int i = 0; i < columnValues.length; i++) {
        out.writeObject(columnValues[i]);
      }
      // Rewinds and walks every row, so the cursor is left after the last row. On a forward-only
      // set that has already moved, beforeFirst throws, and the error surfaces as an IOException.
      beforeFirst();
      while (next()) {
        // The length counts the row's trailing element too, so flags objects are written along
        // with the values.
        out.writeInt(currentRow.length);
        for (int i = 0; i < currentRow.length; i++) {
          out.writeObject(currentRow[i]);
        }
      }
      out.writeInt( -1);
    }
    catch (SQLException e) {
      // Only the message of the SQLException is carried into the IOException.
      throw new IOException(e.getMessage());
    }
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    // The stored type is read to advance the stream, then replaced at once by scroll-insensitive.
    setResultSetType(in.readInt());
    //Makes it a in memory result set
    setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    cursorName = (String) in.readObject();
    int size = in.readInt();
    Object[] result = new Object[size];
    for (int i = 0; i < size; i++) {
      result[i] = in.readObject();
    }
    // Rebuilds descriptors and name lookup from the column entries, just as the constructor does.
    setRows(result);
    rowCache = new ObjectList(500);
    // Rows are read until the negative terminator that writeObject appends.
    while ( (size = in.readInt()) >= 0) {
      Object[] array = new Object[size];
      for (int i = 0; i < size; i++) {
        array[i] = in.readObject();
      }
      rowCache.add( (Object) array);
    }

    // The copy is always read-only and in memory. resultSetId, lockType and the row sources are
    // not in the stream, so they keep their default values.
    concurrency = ResultSet.CONCUR_READ_ONLY;
    fetchDirection = ResultSet.FETCH_FORWARD;
    fetchSize = 0;
    fetchedCount = -1;
    rowPosition = -1;
    rowIndex = -1;
    savedRowIndex = -1;
    lastFetchedIndex = rowCache.size();
  }

  protected void notifyUpdate(AbstractRowProcessor rs) throws SQLException {
    // Only a prepared-plan cursor gets a row filter; a linear cursor ignores the notification.
    if (cursorSource instanceof PreparedPlanState) {
      StatementExecutor.addRowFilter(( (PreparedPlanState) cursorSource).plan, resultSetHolders, rs);
    }
  }

  private int getEffectiveRowCount() {
    // Gives the rows in the current page in cursor mode and all rows in memory mode.
    return fetchedCount < 0 ? rowCache.size() : fetchedCount;
  }

  protected int getRowCount(boolean checkBeforeExecuting) throws SQLException {
    // In memory mode the answer is the cache size; once the last index is known, it is returned
    // without querying.
    if (fetchedCount < 0) {
      return rowCache.size();
    }
    if (lastFetchedIndex >= 0) {
      return lastFetchedIndex;
    }
    int result = StatementExecutor.countRows(resultSetHolders, cursorSource,
                                             checkBeforeExecuting);
    // The counted total is capped at the cursor limit, so a count of 500 under a limit of 100
    // reports 100.
    if (result > cursorSource.limit) {
      result = cursorSource.limit;
    }
    return result;
  }

  /**
   * Set the cursor and position it before the first row.
   */
  protected void setCursor(RowCache cursor) throws SQLException {
    cursorSource = cursor;
    // Seeds the page size from the cursor capacity capped at its limit; capacity 50 under limit 20
    // gives pages of 20.
    fetchSize = cursorSource.capacity;
    if (fetchSize > cursorSource.limit) {
      fetchSize = cursorSource.limit;
    }
    rowIndex = -1; //Point before first row.
    savedRowIndex = -1;
    // Switching fetchedCount from -1 to 0 turns on paging, and the empty page makes the first
    // next() load rows.
    fetchedCount = 0;
    setCursorRow(0);
  }

  /**
   * Open the cursor at the given source.
   * @param row int
   */
  protected void setCursorRow(int row) throws SQLException {
    if (cursorSource != null) {
      if (cursorSource instanceof PreparedPlanState) {
        PreparedPlanState cursor = (PreparedPlanState) cursorSource;
        // The counter selects which holder is opened. The holders are joined from that counter
        // before the cursor is opened.
        cursor.counter = row;
        StatementExecutor.joinFrom(cursor.cache, cursor.counter, cursor.
                            plan, resultSetHolders, cursor.limit, useCache,
                            lockType, getTableName());
        StatementExecutor.openCursor(resultSetHolders[cursor.counter],
                            cursor.cache[cursor.counter][cursor.counter]);
      }
      else {
        StatementExecutor.openRowCursor( ( (ResultCursorState) cursorSource).cursor);
      }
    }
  }

  private synchronized boolean moveRelative(int newRowIndex) throws
      SQLException {
    // Both counters move by the same delta, so their difference stays fixed until a new page
    // resets rowIndex.
    checkOpen();
    rowPosition += newRowIndex;
    rowIndex += newRowIndex;
    if (fetchedCount < 0) {
      // In memory mode any position outside the cache parks the cursor before the first row or
      // after the last.
      if ( (rowPosition < 0) || (rowPosition >= rowCache.size())) {
        if (rowPosition < 0) {
          resetToBeforeFirst();
        }
        else {
          moveToAfterLast();
        }
        return false;
      }
    }
    else { //It is need to load a new page of rows.
      // In cursor mode a negative absolute position always rewinds instead of paging backwards.
      if (rowPosition < 0) {
        resetToBeforeFirst();
        return false;
      }
      // A page miss triggers a reload when the target lies before or after the rows now cached.
      if (rowIndex < 0 || rowIndex >= getEffectiveRowCount()) {
        int skipRowCount;
        // Rows to skip before the next page. From the last row of a 10-row page (rowIndex 9),
        // next() gives 10 - 10 = 0, so the next page is read directly, while relative(5) gives 14
        // - 10 = 4 rows skipped.
        if (rowIndex < 0) {
          if (fetchState == STATE_DONE) {
            // When the previous fetch was the final one, one more row is subtracted for a backward
            // miss.
            skipRowCount = rowIndex - fetchedCount - 1;
          }
          else {
            skipRowCount = rowIndex - fetchedCount;
          }
        }
        else {
          skipRowCount = rowIndex - fetchedCount;
        }
        // The old page is dropped before fetching, so rowCache always holds exactly one page in
        // cursor mode.
        rowCache.clear();
        fetchedCount = 0;
        int fetchLimit = getFetchSize();
        // The page is capped by the rows left under the cursor limit. With fetch size 10, limit 25
        // and rowPosition 20, the limit becomes 5.
        if (fetchLimit > cursorSource.limit - rowPosition) {
          fetchLimit = cursorSource.limit - rowPosition;
        }
        if (cursorSource instanceof PreparedPlanState) {
          PreparedPlanState cursor = (PreparedPlanState) cursorSource;
          if (skipRowCount != 0) {
            // A direct skip inside the cached holder is used only for a single holder with
            // useCache and no range on the plan; every other case goes through skipRowsSelect,
            // which also moves the counter.
            if ( (resultSetHolders.length == 1) && useCache &&
                (cursor.plan.ranges[0] == null)) {
              StatementExecutor.skipRows(resultSetHolders[0],
                                  cursor.cache[0][0], skipRowCount);
            }
            else {
              cursor.counter = StatementExecutor.skipRowsSelect(skipRowCount,
                  cursor.counter,
                  resultSetHolders,
                  cursor.plan,
                  cursor.cache,
                  cursor.conditions,
                  cursor.limit,
                  useCache, lockType,
                  getTableName());
            }
          }
          StatementExecutor.fetchRows(resultSetHolders, columnValues,
                              rowCache, cursor, fetchLimit, useCache,
                              lockType, getTableName());
        }
        else { //Non-bookmarkable cursor.
          // The linear cursor can only skip forward through its own cursor and conditions before
          // reading the page.
          ResultCursorState cursor = (ResultCursorState) cursorSource;
          if (skipRowCount != 0) {
            StatementExecutor.skipRows(skipRowCount, resultSetHolders,
                               cursor.indexMap, cursor.cursor, cursor.
                               conditions, lockType, getTableName());
          }
          StatementExecutor.fetchRowsLinear(resultSetHolders, columnValues,
                              rowCache, cursor, fetchLimit, lockType,
                              getTableName());
        }
        fetchedCount = rowCache.size();
        // A short page is the last one, and its end fixes the total. At rowPosition 20 with 3 rows
        // fetched, the result has 23 rows.
        if (fetchedCount < fetchLimit) {
          if (fetchState != STATE_DONE) {
            lastFetchedIndex = rowPosition + fetchedCount;
            fetchState = STATE_DONE;
          }
        }
        else if (fetchLimit == 0) {
          lastFetchedIndex = rowPosition;
          fetchState = STATE_PARTIAL;
        }
        else {
          fetchState = STATE_NONE;
        }
        // An empty page parks the cursor before the first row for a backward move, or after the
        // last row, at lastFetchedIndex, for a forward move.
        if (fetchedCount < 1) { //Before first or at last row.
          if (newRowIndex < 0) {
            rowIndex = -1; //Point before first row.
            rowPosition = -1;
          }
          else { //afterlast
            // After-last in cursor mode is rowIndex 0 over an empty page, which isAfterLast reads
            // as past the cache.
            rowIndex = 0;
            rowPosition = lastFetchedIndex;
          }
          currentRow = null;
          return false;
        }
        //Goto the first record in current page.
        rowIndex = 0;
      }
    }
    // rowIndex is 0 after a reload, so the cursor lands on the first row of the new page.
    currentRow = (Object[]) rowCache.get(rowIndex);
    return true;
  }

  private Object getCurrentValue(int columnIndex) throws SQLException {
    try {
      // Records the value for wasNull before returning it. A null currentRow means no data row is
      // selected.
      lastValue = currentRow[columnIndex - 1];
      return lastValue;
    }
    catch (NullPointerException ex) { //Produced when call this method without any next() invoking.
      throw SQLState.SQLException("Please move the cursor to a data row first!",
                                  139264);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
    }
  }

  private byte[] getRowBytes() throws SQLException {
    try {
      // Row bytes live in the row's last element. A NullPointerException distinguishes the insert
      // row from having no current row.
      return ( (SerializableFlags) currentRow[currentRow.length - 1]).data;
    }
    catch (NullPointerException ex) {
      if (rowIndex == Integer.MIN_VALUE) {
        throw SQLState.SQLException(
            "ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.",
            139264);
      }
      else {
        throw SQLState.SQLException("Please move the cursor to a data row first.",
                                    139264);
      }
    }
    catch (ClassCastException ex) {
      // A row without a SerializableFlags element yields null, which refreshRow treats as nothing
      // to reload.
      return null;
    }
  }

  public Array getArray(int columnIndex) throws SQLException {
    final Object value = getCurrentValue(columnIndex);
    // Null passes through; any value that is not already an Array is rejected with its class in
    // the message.
    if (value == null) {
      return null;
    }
    else if (value instanceof Array) {
      return (Array) value;
    }
    else {
      throw SQLState.SQLException("Failed to get a java.sql.Array object from " +
                                  value.getClass().getName() + ": " + value,
                                  139264);
    }
  }

  public Array getArray(String colName) throws SQLException {
    return getArray(findColumn(colName));
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    return DateUtil.toBlob(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public Blob getBlob(String columnName) throws SQLException {
    return getBlob(findColumn(columnName));
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return DateUtil.toCharacterStream(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public Reader getCharacterStream(String columnName) throws SQLException {
    return getCharacterStream(findColumn(columnName));
  }

  public Clob getClob(int columnIndex) throws SQLException {
    return DateUtil.toClob(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public Clob getClob(String columnName) throws SQLException {
    return getClob(findColumn(columnName));
  }

  public Ref getRef(int columnIndex) throws SQLException {
    final Object value = getCurrentValue(columnIndex);
    // Null passes through; any value that is not already a Ref is rejected with its class in the
    // message.
    if (value == null) {
      return null;
    }
    else if (value instanceof Ref) {
      return (Ref) value;
    }
    else {
      throw SQLState.SQLException("Failed to get a java.sql.Ref value  from " +
                                  value.getClass().getName() + ": " + value,
                                  139264);
    }
  }

  public Ref getRef(String colName) throws SQLException {
    return getRef(findColumn(colName));
  }

  /**
   * Objects of user define class cannot been extracted, or an exception is thrown.
   * @param i int Column index relative to this resultSet.
   * @param map Map
   * @return Object
   * @throws SQLException
   */
  public Object getObject(int columnIndex, Map map) throws SQLException {
    // The type name comes from the column's entry in columnValues. Only the presence of that name
    // as a map key is checked, and the mapped class is not used for conversion.
    Object columnValue = columnValues[columnIndex - 1];
    String typeName = ExprUtil.getTypeName(columnValue);
    if (map.containsKey(typeName)) {
      return getObject(columnIndex);
    }
    else {
      throw SQLState.SQLException("No type mapping defined for" + typeName + " data type.", 139264);
    }
  }

  /**
   * Objects of user define class cannot been extracted, or else an exception is thrown.
   */
  public Object getObject(String colName, java.util.Map map) throws
      SQLException {
    return getObject(findColumn(colName), map);
  }

  /**
   * Return value of a database table column as java.net.URL.
   */
  public URL getURL(int columnIndex) throws SQLException {
    // Conversion is left to DateUtil, with the column key as a hint.
    return DateUtil.toURL(getCurrentValue(columnIndex), getColumnClassName(columnIndex));
  }

  public URL getURL(String column) throws SQLException {
    return getURL(findColumn(column));
  }

  /**
   * @param i int
   * @param x Ref
   * @throws SQLException
   */
  public void updateRef(int columnIndex, Ref x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateRef(String colName, Ref x) throws SQLException {
    updateRef(findColumn(colName), x);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateBlob(String colName, Blob x) throws SQLException {
    updateBlob(findColumn(colName), x);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateClob(String colName, Clob x) throws SQLException {
    updateClob(findColumn(colName), x);
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateArray(String colName, Array x) throws
      SQLException {
    updateArray(findColumn(colName), x);
  }

  protected void updateRowFields(boolean[] updateFlags, Object[] updateColumns) throws
      SQLException {
    if (updateColumns != null) {
      // Stages only the columns flagged in updateFlags, which must be at least as long as
      // updateColumns, then applies them together through updateRow.
      for (int i = 0; i < updateColumns.length; i++) {
        if (updateFlags[i]) {
          updateObject(i + 1, updateColumns[i]);
        }
      }
    }
    updateRow();
  }

  protected void insertRowFields(Object[] insertColumns) throws SQLException {
    // Enters insert-row mode, stages every supplied value by position, and inserts, leaving the
    // cursor on the insert row.
    moveToInsertRow();
    if (insertColumns != null) {
      for (int i = 0; i < insertColumns.length; i++) {
        updateObject(i + 1, insertColumns[i]);
      }
    }
    insertRow();
  }

  /**
   * Converts through the getter of the asked type; any other type must be the column's own
   * object type.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object value;
    // The listed classes go through their typed getter; any other class uses getObject and must
    // match the column's own object type.
    if (type == String.class) {
      value = getString(columnIndex);
    }
    else if (type == Integer.class) {
      value = Integer.valueOf(getInt(columnIndex));
    }
    else if (type == Long.class) {
      value = Long.valueOf(getLong(columnIndex));
    }
    else if (type == Double.class) {
      value = Double.valueOf(getDouble(columnIndex));
    }
    else if (type == Boolean.class) {
      value = Boolean.valueOf(getBoolean(columnIndex));
    }
    else if (type == BigDecimal.class) {
      value = getBigDecimal(columnIndex);
    }
    else if (type == java.sql.Date.class) {
      value = getDate(columnIndex);
    }
    else if (type == java.sql.Time.class) {
      value = getTime(columnIndex);
    }
    else if (type == java.sql.Timestamp.class) {
      value = getTimestamp(columnIndex);
    }
    else if (type == byte[].class) {
      value = getBytes(columnIndex);
    }
    else {
      value = getObject(columnIndex);
    }
    // Checked after the getter, so a SQL NULL read as a primitive, such as getInt returning a
    // number, still comes back as null.
    if (wasNull()) {
      return null;
    }
    // A value of another class is rejected instead of converted.
    if (!type.isInstance(value)) {
      throw SQLState.SQLException("Can't convert column " + columnIndex + " to " + type.getName(), 393216);
    }
    return type.cast(value);
  }

  public <T> T getObject(String columnName, Class<T> type) throws SQLException {
    return getObject(findColumn(columnName), type);
  }

  public java.sql.RowId getRowId(int columnIndex) throws SQLException {
    // Reading a RowId always throws, while updateRowId stores the RowId's bytes as a plain byte[]
    // value.
    throw SQLState.SQLException("RowId isn't supported.", 393216);
  }

  public java.sql.RowId getRowId(String columnName) throws SQLException {
    return getRowId(findColumn(columnName));
  }

  public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
    // A null RowId stages a null column value.
    updateBytes(columnIndex, x == null ? null : x.getBytes());
  }

  public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
    updateRowId(findColumn(columnName), x);
  }

  public int getHoldability() throws SQLException {
    // Reports HOLD_CURSORS_OVER_COMMIT regardless of the statement's settings.
    return HOLD_CURSORS_OVER_COMMIT;
  }

  public boolean isClosed() throws SQLException {
    // Uses the same closed marker as checkOpen: the column array set to null by close.
    return columnValues == null;
  }

  public String getNString(int columnIndex) throws SQLException {
    // The national-character getters delegate to the plain string and stream getters.
    return getString(columnIndex);
  }

  public String getNString(String columnName) throws SQLException {
    return getString(columnName);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnName) throws SQLException {
    return getCharacterStream(columnName);
  }

  public java.sql.NClob getNClob(int columnIndex) throws SQLException {
    // Reading an NClob always throws, yet updateNClob is accepted and stored through the Clob and
    // character-stream paths.
    throw SQLState.SQLException("NClob isn't supported; use getClob.", 393216);
  }

  public java.sql.NClob getNClob(String columnName) throws SQLException {
    return getNClob(findColumn(columnName));
  }

  public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw SQLState.SQLException("SQLXML isn't supported; use getString.", 393216);
  }

  public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
    return getSQLXML(findColumn(columnName));
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
    // The XML is staged as its string form; a null object stages a null value.
    updateString(columnIndex, xmlObject == null ? null : xmlObject.getString());
  }

  public void updateSQLXML(String columnName, java.sql.SQLXML xmlObject) throws SQLException {
    updateSQLXML(findColumn(columnName), xmlObject);
  }

  public void updateNString(int columnIndex, String nString) throws SQLException {
    updateString(columnIndex, nString);
  }

  public void updateNString(String columnName, String nString) throws SQLException {
    updateString(columnName, nString);
  }

  public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
    updateClob(columnIndex, nClob);
  }

  public void updateNClob(String columnName, java.sql.NClob nClob) throws SQLException {
    updateClob(columnName, nClob);
  }

  /**
   * The stream variants without a length read the whole stream.
   */
  private static byte[] readAll(InputStream x) throws SQLException {
    try {
      // A null stream stages a null value; otherwise the stream is read fully into memory.
      return x == null ? null : x.readAllBytes();
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 139264);
    }
  }

  private static String readAll(Reader x, long length) throws SQLException {
    if (x == null) {
      return null;
    }
    try {
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[1024];
      // A negative length reads to the end of the stream. Otherwise each read is capped by what
      // remains, so a length of 2500 reads at most 1024, 1024 and then 452 characters.
      for (int n; (length < 0 || sb.length() < length)
           && (n = x.read(buffer, 0, length < 0 ? buffer.length :
                          (int) Math.min(buffer.length, length - sb.length()))) != -1; ) {
        sb.append(buffer, 0, n);
      }
      return sb.toString();
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 139264);
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    // The long length is narrowed to int by the cast, so the fixed-length buffer uses the low 32
    // bits of the value.
    updateAsciiStream(columnIndex, x, (int) length);
  }

  public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
    updateAsciiStream(findColumn(columnName), x, length);
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    // With no length given, the whole stream is read and the raw bytes are staged.
    updateObject(columnIndex, readAll(x));
  }

  public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
    updateAsciiStream(findColumn(columnName), x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    updateBinaryStream(columnIndex, x, (int) length);
  }

  public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
    updateBinaryStream(findColumn(columnName), x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    updateObject(columnIndex, readAll(x));
  }

  public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
    updateBinaryStream(findColumn(columnName), x);
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    // Blob updates from streams are staged as byte arrays through the binary-stream path.
    updateBinaryStream(columnIndex, inputStream, length);
  }

  public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnName, inputStream, length);
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnIndex, inputStream);
  }

  public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnName, inputStream);
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    // The long-length variant stages a String, which may be shorter than length if the reader ends
    // early.
    updateString(columnIndex, readAll(x, length));
  }

  public void updateCharacterStream(String columnName, Reader reader, long length) throws SQLException {
    updateCharacterStream(findColumn(columnName), reader, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    updateString(columnIndex, readAll(x, -1));
  }

  public void updateCharacterStream(String columnName, Reader reader) throws SQLException {
    updateCharacterStream(findColumn(columnName), reader);
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    updateCharacterStream(columnIndex, x, length);
  }

  public void updateNCharacterStream(String columnName, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnName, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    updateCharacterStream(columnIndex, x);
  }

  public void updateNCharacterStream(String columnName, Reader reader) throws SQLException {
    updateCharacterStream(columnName, reader);
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    // Clob and NClob updates from readers are staged as Strings through the character-stream path.
    updateCharacterStream(columnIndex, reader, length);
  }

  public void updateClob(String columnName, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnName, reader, length);
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader);
  }

  public void updateClob(String columnName, Reader reader) throws SQLException {
    updateCharacterStream(columnName, reader);
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, length);
  }

  public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnName, reader, length);
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader);
  }

  public void updateNClob(String columnName, Reader reader) throws SQLException {
    updateCharacterStream(columnName, reader);
  }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; for any other interface an SQLException is
        // thrown.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
