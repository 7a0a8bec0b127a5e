/*
 * Holds the column descriptions and the current row of a JDBC result set, and turns raw row values
 * into the types the ResultSet getters ask for. Each by-name getter or updater resolves its label
 * through findColumn, which yields a 1-based index, and then calls the by-index form. Each
 * by-index getter reads currentRow through getCurrentValue, which also records the value for
 * wasNull, and hands it with the column's text to a converter. Every typed update method reduces
 * its argument to one object and ends in the two-argument updateObject. Subclasses supply row
 * loading, row counting, the encoding and the SQL text through the abstract methods.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.Equality;
import com.dorlafen.global.CalendarUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.CharArrayBuilder;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.msg.jdbc.ResultSetSupport;
import com.dorlafen.msg.jdbc.StatementSupport;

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

public abstract class BaseResultSet extends ResultSetSupport
  implements ResultSet
{
  /**
   * Default calendar for the getDate, getTime and getTimestamp calls that pass no Calendar; one
   * instance serves all of those calls on this result set.
   */
  private Calendar calendar = CalendarUtil.newCalendar();
  public static final int HOLD_CURSORS_OVER_COMMIT = 1;
  public static final int CLOSE_CURSORS_AT_COMMIT = 2;
  /**
   * Zero-based position of the current row; getRow reports it plus one, but only while currentRow
   * is non-null.
   */
  protected transient int rowIndex = -1;

  /**
   * Raw per-column values that getRawValue and getObject use to choose a conversion; its length is
   * what getColumnCount returns, so it must be set before that call.
   */
  protected Object[] rowValues;
  protected int flags;
  /**
   * Column descriptions indexed from zero; getColumnText treats a null array as a closed result
   * set.
   */
  protected Column[] columns;

  public int getFlags() { return this.flags; } 
  public abstract void loadRow(boolean[] columnFlags, Object[] values) throws SQLException;

  public ResultSetMetaData getMetaData() throws SQLException
  {
    // The first argument is true whenever the concurrency differs from CONCUR_UPDATABLE (1008);
    // the column array itself is passed, not the Column.copyOf result that getColumns returns.
    return new ColumnMetaData(getConcurrency() != 1008, this.columns);
  }

  protected String getColumnText(int columnIndex)
    throws SQLException
  {
    // JDBC indexes are 1-based, so column 1 reads slot 0; a null columns array raises the
    // closed-result-set error.
    try
    {
      return this.columns[(columnIndex - 1)].getText();
    } catch (NullPointerException ex) {
    }
    throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
  }

  public Column[] getColumns()
  {
    return Column.copyOf(this.columns);
  }

  public int getColumnCount()
  {
    return this.rowValues.length;
  }

  public Object[] getRowValues()
  {
    return this.rowValues;
  }

  public Object getRawValue(int columnIndex) throws SQLException {
    // Reads rowValues, not currentRow, so no cursor position is needed; an index below 1 or past
    // the end becomes the invalid-index error, e.g. index 0 tries slot -1.
    try {
      return this.rowValues[(columnIndex - 1)]; } catch (ArrayIndexOutOfBoundsException ex) {
    }
    throw ErrorFactory.create(new StringBuffer().append("Invalid column index: ").append(columnIndex).toString(), 217346);
  }

  public abstract void setRowValues(Object[] values)
    throws SQLException;

  public abstract int fetchRowCount(boolean recount)
    throws SQLException;

  /**
   * Defaults to TYPE_SCROLL_INSENSITIVE (1004); setFetchDirection restricts directions only when
   * this is TYPE_FORWARD_ONLY (1003).
   */
  protected int resultSetType = 1004;

  public abstract String getEncoding();

  /**
   * The SQL text this result set answers.
   */
  public abstract String getSqlText();

  public void setResultSetType(int type)
  {
    this.resultSetType = type;
  }

  public int getType()
    throws SQLException
  {
    return this.resultSetType;
  }

  /**
   * Values of the row the cursor is on; null while no row is current, which getCurrentValue
   * reports as an error and getRow reports as row 0.
   */
  protected transient Object[] currentRow = null;

  public Object[] getCurrentRow() {
    return this.currentRow;
  }

  /**
   * Last value handed out by getCurrentValue, read by wasNull.
   */
  private Object lastValue = null;
  /**
   * Stores the value before returning it so that wasNull reflects this read; a null currentRow
   * means the cursor is not on a row, and an out-of-range index gives the invalid-index error, and
   * both leave lastValue as it was.
   */
  protected Object getCurrentValue(int columnIndex) throws SQLException {
    try {
      this.lastValue = this.currentRow[(columnIndex - 1)];
      return this.lastValue;
    } catch (NullPointerException ex) {
      throw ErrorFactory.create("Please move the cursor to a data row first!", 139264);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
    }throw ErrorFactory.create(new StringBuffer().append("Invalid column index: ").append(columnIndex).toString(), 217346);
  }

  /**
   * FETCH_FORWARD (1000) until set otherwise.
   */
  protected transient int fetchDirection = 1000;

  public void setFetchDirection(int direction) throws SQLException {
    // A forward-only result set accepts only FETCH_FORWARD; other types also accept FETCH_REVERSE
    // (1001) and FETCH_UNKNOWN (1002), and the switch rejects any other value.
    if ((this.resultSetType == 1003) && (direction != 1000)) {
      throw ErrorFactory.create("the result set type is TYPE_FORWARD_ONLY.", 139299);
    }

    switch (direction) {
    case 1000:
    case 1001:
    case 1002:
      // every accepted direction is kept as FETCH_FORWARD
      this.fetchDirection = 1000;
      break;
    default:
      throw ErrorFactory.create("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 139299);
    }
  }

  public int getFetchDirection()
    throws SQLException
  {
    return this.fetchDirection;
  }

  protected transient SQLWarning warnings = null;

  /**
   * The first warning becomes the chain head; later ones go through SQLWarning.setNextWarning,
   * which appends to the end of the chain, so clearWarnings dropping the head discards them all.
   */
  public void addWarning(SQLWarning warning) {
    if (this.warnings == null)
      this.warnings = warning;
    else
      this.warnings.setNextWarning(warning);
  }

  public SQLWarning getWarnings()
    throws SQLException
  {
    return this.warnings;
  }

  public void clearWarnings() throws SQLException {
    this.warnings = null;
  }

  protected transient Statement statement = null;
  public Statement getStatement() throws SQLException {
    return this.statement;
  }

  public StatementSupport getStatementImpl() {
    // Null when no statement is set or the statement is not a StatementSupport.
    return this.statement instanceof StatementSupport ? (StatementSupport)this.statement : null;
  }

  /**
   * Maps column names to zero-based indexes and gives a negative result for an unknown name;
   * findColumn adds one, and treats a null table as a closed result set.
   */
  protected transient ObjectIntHashtable columnLookup = null;

  public int findColumn(String columnName) throws SQLException {
    try {
      int index = this.columnLookup.get(columnName);
      if (index < 0) {
        // retry with the name re-decoded in the result set's encoding
        if (getEncoding() != null) {
          index = this.columnLookup.get(Equality.toStringValue(Equality.toBytes(columnName, null), getEncoding()));
        }
        if (index < 0) {
          // Gives up when the name is null, empty or has no space at either end; otherwise it
          // recurses with the trimmed name, e.g. ' price ' missing from the table is looked up
          // again as 'price', and if that also fails it is reported as an invalid name.
          if (((columnName == null) || (columnName.length() <= 0) || (columnName.charAt(0) != ' ') && (columnName.charAt(columnName.length() - 1) != ' ')))
          {
            throw ErrorFactory.create(new StringBuffer().append("Invalid column name: ").append(columnName).toString(), 213249);
          }

          return findColumn(columnName.trim());
        }
      }
      // Turns the table's zero-based index into the 1-based JDBC index.
      return index + 1; } catch (NullPointerException ex) {
    }
    throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
  }

  /**
   * Stays 0 until setFetchSize is called; setFetchSize itself never passes 0 on.
   */
  protected transient int fetchSize = 0;

  public void setFetchSize(int rows) throws SQLException { if (rows < 0) {
      throw ErrorFactory.create(new StringBuffer().append("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used ").append(rows).append(".").toString(), 139299);
    }
    // A request of 0 is passed on as 10, so after setFetchSize(0) the stored size is 10 rather
    // than 0.
    if (rows == 0) {
      rows = 10;
    }
    setFetchSizeValue(rows);
  }

  /**
   * Protected and non-final, so a subclass may override it; it receives only values that
   * setFetchSize has already checked, which are always at least 1.
   */
  protected void setFetchSizeValue(int fetchSizeValue) {
    this.fetchSize = fetchSizeValue;
  }

  public int getFetchSize() throws SQLException {
    return this.fetchSize;
  }

  protected boolean closed = false;

  public boolean isClosed() throws SQLException { return this.closed; }


  /**
   * Tests only the closed flag; other methods detect a closed state through a null columns array
   * or lookup table instead.
   */
  protected void checkNotClosed() throws SQLException {
    if (this.closed)
      throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
  }

  /**
   * Closes the result set when the object is collected; an SQLException from close is swallowed
   * because no caller is there to receive it.
   */
  protected void finalize()
  {
    try {
      close();
    } catch (SQLException ignored) {
    }
  }

  /**
   * Every by-name getter resolves the name through findColumn first, so an unknown name fails
   * before any row value is read.
   */
  public BigDecimal getBigDecimal(String colName, int scale) throws SQLException {
    return getBigDecimal(findColumn(colName), scale);
  }
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    // Rejects a negative scale before the value is read, so this failure leaves lastValue
    // untouched.
    if (scale < 0) throw ErrorFactory.create("The scale value of ResultSet.getBigDecimal should >=0", 139299);

    return Equality.toScaledBigDecimal(getCurrentValue(columnIndex), scale, getColumnText(columnIndex));
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return LobConverter.toUnicodeStream(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public InputStream getUnicodeStream(String columnName) throws SQLException {
    return getUnicodeStream(findColumn(columnName));
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    return LobConverter.toAsciiStream(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public InputStream getAsciiStream(String columnName) throws SQLException {
    return getAsciiStream(findColumn(columnName));
  }

  /**
   * Each by-index getter passes the current value together with the column's text to its
   * converter, which gets no other column context.
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return Equality.toBigDecimal(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    return getBigDecimal(findColumn(columnName));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return Equality.toBinaryStream(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public InputStream getBinaryStream(String columnName) throws SQLException {
    return getBinaryStream(findColumn(columnName));
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return Equality.toBoolean(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public boolean getBoolean(String columnName) throws SQLException {
    return getBoolean(findColumn(columnName));
  }

  public byte getByte(int columnIndex) throws SQLException {
    return Equality.toByte(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public byte getByte(String columnName) throws SQLException {
    return getByte(findColumn(columnName));
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    return Equality.toBytes(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public byte[] getBytes(String columnName) throws SQLException {
    return getBytes(findColumn(columnName));
  }

  /**
   * Returns the shared instance itself, so any change a caller makes to it affects later reads
   * that use the default calendar.
   */
  public Calendar getCalendar() {
    return this.calendar;
  }

  public Date getDate(int columnIndex) throws SQLException {
    return getDate(columnIndex, getCalendar());
  }
  public Date getDate(String columnName) throws SQLException {
    return getDate(findColumn(columnName));
  }
  public Date getDate(String columnName, Calendar cal) throws SQLException {
    return getDate(findColumn(columnName), cal);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return Equality.toDouble(getCurrentValue(columnIndex), getColumnText(columnIndex), null);
  }
  public double getDouble(String columnName) throws SQLException {
    return getDouble(findColumn(columnName));
  }

  public float getFloat(int columnIndex) throws SQLException {
    return Equality.toFloat(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public float getFloat(String columnName) throws SQLException {
    return getFloat(findColumn(columnName));
  }

  public int getInt(int columnIndex) throws SQLException {
    return Equality.toInt(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public int getInt(String columnName) throws SQLException {
    return getInt(findColumn(columnName));
  }

  public long getLong(int columnIndex) throws SQLException {
    return Equality.toLong(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public long getLong(String columnName) throws SQLException {
    return getLong(findColumn(columnName));
  }

  /**
   * The conversion is chosen from the rowValues entry through LobConverter.getSqlType, while the
   * value returned comes from currentRow through the typed getters.
   */
  public Object getObject(int columnIndex) throws SQLException {
    Object raw = getRawValue(columnIndex);
    int sqlType = LobConverter.getSqlType(raw);
    // Codes in this first switch go to typed getters before any null check, so those getters
    // decide what a null becomes; for example, a code of 12 goes to getString and a code of 93
    // goes to getTimestamp.
    switch (sqlType)
    {
    case -3:
    case -2:
    case 1117:
      return getBytes(columnIndex);

    case -1:
      {
        // Only char and byte arrays are turned into a String here; any other object, null
        // included, is returned as it is.
        Object value = getCurrentValue(columnIndex);
        if (!(value instanceof char[]) && !(value instanceof byte[])) {
          return value;
        }
        return Equality.toStringValue(value, getColumnText(columnIndex));
      }
    case 1:
    case 12:
      return getString(columnIndex);

    case 2:
    case 3:
      return getBigDecimal(columnIndex);

    case 91:
      return getDate(columnIndex);

    case 92:
      return getTime(columnIndex);

    case 93:
      return getTimestamp(columnIndex);

    case 1115:
      return getCharacter(columnIndex);
    }

    // The second switch is reached only with a non-null value; a null returns null without calling
    // any converter.
    Object value = getCurrentValue(columnIndex);
    if (value == null) {
      return value;
    }
    switch (sqlType)
    {
    case -7:
    case 16:
      // Reads the value again through getBoolean and returns one of the two shared Boolean
      // constants.
      return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;

    case -6:
      return new Byte(getByte(columnIndex));

    case -5:
      return Equality.toLongObject(value, getColumnText(columnIndex));

    case 4:
      return Equality.toInteger(value, getColumnText(columnIndex));

    case 5:
    case 1116:
      return new Short(getShort(columnIndex));

    case 6:
    case 8:
      // Any Number is returned unchanged, so a Float or a BigDecimal keeps its class; any other
      // value becomes a Double object.
      if ((value instanceof Number)) return value;

      return Equality.toDoubleObject(value, getColumnText(columnIndex), null);

    case 7:
      return new Float(getFloat(columnIndex));

    case 2000:
      return Equality.toJavaObject(value);

    case 2004:
      // Byte arrays are returned as they are, and only other values go through getBlob; the CLOB
      // case below does the same with char arrays and getClob.
      if ((value instanceof byte[])) return value;

      return getBlob(columnIndex);

    case 2005:
      if ((value instanceof char[])) return value;

      return getClob(columnIndex);
    }
    // Codes that neither switch lists return the current value without conversion.
    return value;
  }

  public Object getObject(String columnName) throws SQLException
  {
    return getObject(findColumn(columnName));
  }

  public short getShort(int columnIndex) throws SQLException {
    return Equality.toShort(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public short getShort(String columnName) throws SQLException {
    return getShort(findColumn(columnName));
  }

  public String getString(int columnIndex) throws SQLException {
    return Equality.toStringValue(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }
  public Character getCharacter(int columnIndex) throws SQLException {
	return Equality.toCharacter(getCurrentValue(columnIndex));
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
  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnName), cal);
  }

  /**
   * Tells only whether the last value getCurrentValue returned was null; a getter that fails
   * before reading leaves the answer unchanged.
   */
  public boolean wasNull() throws SQLException {
    return this.lastValue == null;
  }
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return Equality.toDate(getCurrentValue(columnIndex), cal, getColumnText(columnIndex), null, true);
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return Equality.toTime(getCurrentValue(columnIndex), cal, getColumnText(columnIndex), null, true);
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return Equality.toTimestamp(getCurrentValue(columnIndex), cal, getColumnText(columnIndex), null, true);
  }

  public Array getArray(int columnIndex) throws SQLException {
    // A null value gives null and an Array instance is returned as it is; any other type is an
    // error that names the value's class.
    Object value = getCurrentValue(columnIndex);
    if (value == null) {
      return null;
    }
    if ((value instanceof Array)) {
      return (Array)value;
    }
    throw ErrorFactory.create(new StringBuffer().append("Failed to get a java.sql.Array object from ").append(value.getClass().getName()).append(": ").append(value).toString(), 139264);
  }

  public Array getArray(String columnName) throws SQLException {
    return getArray(findColumn(columnName));
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    return LobConverter.toBlob(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }

  public Blob getBlob(String columnName) throws SQLException {
    return getBlob(findColumn(columnName));
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return LobConverter.toCharacterStream(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }

  public Reader getCharacterStream(String columnName) throws SQLException {
    return getCharacterStream(findColumn(columnName));
  }

  public Clob getClob(int columnIndex) throws SQLException {
    return LobConverter.toClob(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }

  public Clob getClob(String columnName) throws SQLException {
    return getClob(findColumn(columnName));
  }

  public Ref getRef(int columnIndex) throws SQLException {
    Object value = getCurrentValue(columnIndex);
    if (value == null) {
      return null;
    }
    if ((value instanceof Ref)) {
      return (Ref)value;
    }
    throw ErrorFactory.create(new StringBuffer().append("Failed to get a java.sql.Ref value  from ").append(value.getClass().getName()).append(": ").append(value).toString(), 139264);
  }

  public Ref getRef(String columnName)
    throws SQLException
  {
    return getRef(findColumn(columnName));
  }

  public Object getObject(int columnIndex, Map map) throws SQLException
  {
    // The type name comes from the Column's class name when the raw entry is a Column, and from
    // LobConverter otherwise; the map only has to contain that key, and its mapped value is not
    // used because the result is plain getObject.
    Object raw = getRawValue(columnIndex);
    String tname = raw instanceof Column ? ((Column)raw).getClassName() : LobConverter.getTypeClassName(raw);

    if (map.containsKey(tname)) {
      return getObject(columnIndex);
    }
    throw ErrorFactory.create(new StringBuffer().append("No type mapping defined for").append(tname).append(" data type.").toString(), 139264);
  }

  public Object getObject(String columnName, Map map) throws SQLException
  {
    return getObject(findColumn(columnName), map);
  }

  public URL getURL(int columnIndex) throws SQLException {
    return LobConverter.toURL(getCurrentValue(columnIndex), getColumnText(columnIndex));
  }

  public URL getURL(String columnName) throws SQLException {
    return getURL(findColumn(columnName));
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateRef(String columnName, Ref x) throws SQLException {
    updateRef(findColumn(columnName), x);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateBlob(String columnName, Blob x) throws SQLException {
    updateBlob(findColumn(columnName), x);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateClob(String columnName, Clob x) throws SQLException {
    updateClob(findColumn(columnName), x);
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateArray(String columnName, Array x) throws SQLException {
    updateArray(findColumn(columnName), x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    // Allocates exactly length bytes and stores the whole array; readNBytes stops early at end of
    // stream, so length 8 with a 5-byte stream stores three trailing zero bytes.
    byte[] bytes = new byte[length];
    try {
      x.readNBytes(bytes, 0, length);
    } catch (IOException ex) {
      throw ErrorFactory.create(ex, 139264);
    }
    updateObject(columnIndex, bytes);
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
    updateAsciiStream(findColumn(columnName), x, length);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
    updateBigDecimal(findColumn(columnName), x);
  }

  public void updateBinaryStream(int columnIndex, InputStream stream, int length) throws SQLException
  {
    // A null stream stores null; a non-negative length reads into an array of exactly that size,
    // and a negative length reads the stream to its end.
    if (stream == null) {
      updateObject(columnIndex, null);
    } else if (length >= 0) {
      byte[] bytes = new byte[length];
      try {
        stream.readNBytes(bytes, 0, length);
      } catch (IOException ex) {
        throw ErrorFactory.create(ex, 393216);
      }
      updateObject(columnIndex, bytes);
    } else {
      // With an unknown length, data is copied in 1024-byte chunks into a growing buffer until
      // read returns -1; a 3000-byte stream takes reads of 1024, 1024 and 952 before the -1.
      byte[] tmp = new byte[1024];
      ByteBuffer buf = new ByteBuffer(4096);
      int ret = 0;
      try {
        while ((ret = stream.read(tmp)) >= 0)
          buf.write(tmp, 0, ret);
      }
      catch (IOException ex) {
        throw ErrorFactory.create(ex, 139264);
      }
      updateObject(columnIndex, buf.toByteArray());
    }
  }

  public void updateBinaryStream(String columnName, InputStream stream, int length) throws SQLException {
    updateBinaryStream(findColumn(columnName), stream, length);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException {
    updateBoolean(findColumn(columnName), x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    updateObject(columnIndex, new Byte(x));
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    updateByte(findColumn(columnName), x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException {
    updateBytes(findColumn(columnName), x);
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    if (x == null) {
      updateObject(columnIndex, null);
    } else {
      // With a known length the array is sized to it; otherwise a 512-char scratch buffer is
      // reused for each read.
      char[] chars = new char[length >= 0 ? length : 512];
      try {
        if (length >= 0) {
          int rowlen = 0;
          int n = 0;
          // Reader.read may return fewer chars than asked for, so the loop keeps filling from
          // rowlen until length chars are in or the reader ends.
          while (rowlen < length) {
            n = x.read(chars, rowlen, length - rowlen);
            if (n < 0) break;
            rowlen += n;
          }

          // When the reader ends early, the count actually read goes to copyRange; length 100 with
          // a 60-char reader ends the loop with rowlen 60.
          if (rowlen < length) chars = ByteArrayUtil.copyRange(chars, 0, rowlen);
        } else
        {
          // With an unknown length, chunks of up to 512 chars are appended to a builder until read
          // returns -1, and the builder's array replaces the scratch buffer.
          CharArrayBuilder buf = new CharArrayBuilder(1024);
          int ret = 0;
          while ((ret = x.read(chars)) != -1) {
            buf.append(chars, 0, ret);
          }
          chars = buf.toCharArray();
        }
      } catch (IOException ex) {
        throw ErrorFactory.create(ex, 139264);
      }
      updateObject(columnIndex, chars);
    }
  }

  public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
    updateCharacterStream(findColumn(columnName), x, length);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateDate(String columnName, Date x) throws SQLException {
    updateDate(findColumn(columnName), x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    updateObject(columnIndex, Equality.toDouble(x));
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
    updateObject(columnIndex, Equality.toInteger(x));
  }

  public void updateInt(String columnName, int x) throws SQLException {
    updateInt(findColumn(columnName), x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    updateObject(columnIndex, Equality.toLong(x));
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

  /**
   * The int argument is a scale for numbers but a length for readers and streams, so passing a
   * Reader with -1 reads it to its end.
   */
  public void updateObject(int columnIndex, Object o, int scale) throws SQLException
  {
    if ((o instanceof Number)) {
      // Only non-BigDecimal numbers are rescaled; a BigDecimal keeps its own scale.
      if (!(o instanceof BigDecimal)) o = Equality.toScaledBigDecimal(o, scale, getColumnText(columnIndex));
      updateObject(columnIndex, o);
    } else if ((o instanceof Reader)) {
      updateCharacterStream(columnIndex, (Reader)o, scale);
    } else if ((o instanceof InputStream)) {
      updateBinaryStream(columnIndex, (InputStream)o, scale);
    } else {
      updateObject(columnIndex, o);
    }
  }

  public void updateObject(String columnName, Object o) throws SQLException {
    updateObject(findColumn(columnName), o);
  }

  public void updateObject(String columnName, Object o, int scale) throws SQLException {
    updateObject(findColumn(columnName), o, scale);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    updateObject(columnIndex, new Short(x));
  }

  public void updateShort(String columnName, short x) throws SQLException {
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

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    updateObject(columnIndex, x);
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
    updateTimestamp(findColumn(columnName), x);
  }
  /**
   * Returns 0 whenever no row is current and the 1-based position otherwise; a loaded row at
   * rowIndex 4 gives 5.
   */
  public int getRow() throws SQLException {
    return this.currentRow == null ? 0 : this.rowIndex + 1;
  }

  public boolean isFirst() throws SQLException {
    return getRow() == 1;
  }

  public boolean isBeforeFirst() throws SQLException {
    // True exactly when getRow is 0, which happens whenever currentRow is null.
    return getRow() < 1;
  }
}
