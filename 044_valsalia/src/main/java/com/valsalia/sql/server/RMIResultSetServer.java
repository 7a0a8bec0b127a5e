/*
 * Exposes one JDBC result set to remote callers through RMI. Most methods pass straight through to
 * the wrapped result set. The others read stream columns into whole byte or char arrays, turn
 * incoming arrays back into streams for updates, and batch rows into a reusable Object[][] cache
 * through getRows and getCurrentRow. Metadata and the column count are read once in the
 * constructor, and the count sizes every cached row. The wrapped result set is closed when RMI
 * reports that no remote client holds a reference, or when the object is finalized.
 */
package com.valsalia.sql.server;

import com.valsalia.global.CharBuilder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.CachedResultSet;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class RMIResultSetServer
    extends UnicastRemoteObject
    implements RemoteResultSet2, Unreferenced
{
  /**
   * Reused across getRows and getCurrentRow calls. It only grows, and later calls overwrite its
   * row arrays in place rather than reallocating them.
   */
  private transient Object[][] rowCache=null;
  /**
   * Set once from the metadata in the constructor; every cached row array has exactly this many
   * slots.
   */
  private transient int columnCount;

  /**返回当前结果集的数据，按行组织。
   *
   * offset为1时读取下一行，为0时从当前行开始，其它值按相对位置移动游标。
   * 最多返回rows行。
   *
   * @throws RemoteException RemoteException
   * @return     Object[][]
   * @throws SQLException SQLException
   */
  public Object[][] getRows(int offset, int rows) throws RemoteException, SQLException {
    // A row count of zero passes this check. If the cursor lands on a row, the loop below still
    // copies that row before testing the limit, so rows=0 can return one row.
    if (rows < 0) {
      throw new SQLException("Invalid row count: " + rows);
    }

    // bt records whether the cursor stands on a row after positioning. On a forward-only set a
    // jump of n is done as n calls to next: offset 3 calls next three times and keeps only the
    // last answer. Scrollable sets use relative instead. Offset 0 reads from the current row
    // without moving.
    boolean bt;
    if (offset == 1) {
      bt = resultSet.next();
    }
    else if (offset > 1) {
      if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
        do {
          bt = resultSet.next();
        }
        while (--offset > 0);
      }
      else {
        bt = resultSet.relative(offset);
      }
    }
    else if (offset == 0) {
      bt = true;
    }
    else { //offset<0
      bt = resultSet.relative(offset);
    }

    // From here on, offset counts the rows copied so far, which is also the index of the next free
    // cache slot.
    offset = 0;
    while (bt) {
      ensureRowCache(offset + 1, rows);
      for (int i = 0; i < columnCount; i++) {
        rowCache[offset][i] = resultSet.getObject(i + 1);
      }

      offset++;
      // next() is called only while fewer than rows have been copied, so after a full batch the
      // cursor stays on the last returned row. A following call with offset 1 then starts at the
      // first unread row; for example, rows 2 over five remaining rows copies two and leaves the
      // cursor on the second.
      if (! (bt = offset < rows && resultSet.next())) {
        break;
      }
    }

    Object[][] r1;
    // When the batch exactly fills the cache, the cache array itself is returned; otherwise a
    // trimmed array of row references is built. If no row was read and the cache was never
    // created, offset is 0 and this branch builds an empty array without touching the null cache.
    if (rowCache != null && offset == rowCache.length) {
      r1 = rowCache;
    }
    else {
      r1 = new Object[offset][];
      for (int i = 0; i < offset; i++) {
        r1[i] = rowCache[i];
      }

    }
    return r1;
  }

  /**
   * Grows rowCache to hold at least needed rows: 16 the first time, then double the current
   * length, capped at the batch size rows but never below needed. For example, with rows 20 the
   * first call makes 16 slots, and reaching row 17 asks for 32, which is capped to 20. Existing
   * rows are copied by reference; only the new slots get fresh arrays of columnCount.
   */
  private void ensureRowCache(int needed, int rows) {
    if (rowCache != null && rowCache.length >= needed) {
      return;
    }
    int size = rowCache == null ? 16 : rowCache.length * 2;
    if (size > rows) {
      size = rows;
    }
    if (size < needed) {
      size = needed;
    }
    Object[][] c = new Object[size][];
    int n = 0;
    if (rowCache != null) {
      n = rowCache.length;
      System.arraycopy(rowCache, 0, c, 0, n);
    }
    for (int i = n; i < size; i++) {
      c[i] = new Object[columnCount];
    }
    rowCache = c;
  }

  /**返回当前记录，只有一行
   *
   *
   * @return Object[]
   * @throws SQLException SQLException
   * @throws RemoteException RemoteException
   */
  public Object[] getCurrentRow() throws RemoteException, SQLException {
    // Uses the first cache row, creating a one-row cache if getRows has not run yet. The returned
    // array is the cache's own, so the next getRows or getCurrentRow call overwrites it.
    if (rowCache == null) {
      rowCache = new Object[1][];
      rowCache[0] = new Object[columnCount];
    }

    for (int i = 0; i < columnCount; i++) {
      rowCache[0][i] = resultSet.getObject(i + 1);
    }

    return rowCache[0];
  }

  /**返回当前结果集中指定列和行的数据，主要用来加载备注字段和二进制字段。
   *
   * @param row Object
   * @param column int
   * @throws RemoteException RemoteException
   * @throws SQLException SQLException
   * @return Object
   */
  public Object getObject(Object row, int column) throws RemoteException, SQLException {
    // Passes the table name captured in the constructor, which stays null unless the wrapped
    // result set is a CachedResultSet.
    return DateUtil.convertValue(row, column, cursorName);
  }

  public RMIResultSetServer(ResultSet resultSet) throws RemoteException, SQLException {
    this.resultSet = resultSet;
    // Metadata is fetched once here and kept for getMetaData and for columnCount; the result set
    // is not asked for it again.
    metaData = this.resultSet.getMetaData();
    columnCount = metaData.getColumnCount();
    if (resultSet instanceof CachedResultSet) {
      cursorName = ( (CachedResultSet) resultSet).getTableName();
    }
  }

  /**
   * Called by RMI once no remote client holds a reference to this object. Any failure while
   * closing is ignored, so the garbage collection request below still runs.
   */
  public void unreferenced() {
    try {
      close();
    }
    catch (Exception ex) {
    }
    //通知gc回收对象
    Runtime.getRuntime().gc();
  }

  /**
   * Closes the result set only if close has not already cleared the field.
   */
  protected void finalize() throws Exception {
    if (resultSet != null) {
      resultSet.close();
    }
  }

  public boolean next() throws RemoteException, SQLException {
    return resultSet.next();
  }

  /**
   * The field is nulled after closing, so a second close, a later finalize or unreferenced does
   * nothing further.
   */
  public void close() throws RemoteException, SQLException {
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
  }

  public boolean wasNull() throws RemoteException, SQLException {
    return resultSet.wasNull();
  }

  public String getString(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getString(columnIndex);
  }

  public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBoolean(columnIndex);
  }

  public byte getByte(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getByte(columnIndex);
  }

  public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {

    return new RMIResultSetMetaDataServer(metaData);
  }

  public short getShort(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getShort(columnIndex);
  }

  public int getInt(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getInt(columnIndex);
  }

  public long getLong(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getLong(columnIndex);
  }

  public float getFloat(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getFloat(columnIndex);
  }

  public double getDouble(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getDouble(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
    return resultSet.getBigDecimal(columnIndex, scale);
  }

  public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getBytes(columnIndex);
  }

  public Date getDate(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getDate(columnIndex);
  }

  public Time getTime(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getTime(columnIndex);
  }

  public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getTimestamp(columnIndex);
  }

  /**
   * Reads the whole ASCII stream as characters, at most 255 per read, through the platform default
   * charset, then encodes the text back to bytes with the same default. Returns null when the
   * column yields no stream. An IOException becomes a RemoteException carrying only its message.
   */
  public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
    try {
      InputStream is = resultSet.getAsciiStream(columnIndex);
      if (is == null) {
        return null;
      }

      CharBuilder cb = new CharBuilder();
      BufferedReader br = new BufferedReader(
          new InputStreamReader(is)
          );
      char[] b = new char[256];
      int c = 0;
      while ( (c = br.read(b, 0, 255)) >= 0) {
        cb.appendRange(b, 0, c);
      }
      // Closing the reader also closes the underlying stream taken from the result set.
      br.close();

      return cb.toString().getBytes();
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage());
    }
  }

  /**
   * Copies the whole binary stream into one byte array, 256 bytes per read. Returns null when
   * there is no stream, and an IOException is rethrown as a RemoteException with its message.
   */
  public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
    try {
      InputStream is = resultSet.getBinaryStream(columnIndex);
      if (is == null) {
        return null;
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] b = new byte[256];
      int c = 0;
      while ( (c = is.read(b, 0, 256)) >= 0) {
        bos.write(b, 0, c);
      }
      is.close();

      return bos.toByteArray();
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage());
    }

  }

  public SQLWarning getWarnings() throws RemoteException, SQLException {
    return resultSet.getWarnings();
  }

  public void clearWarnings() throws RemoteException, SQLException {
    resultSet.clearWarnings();
  }

  public String getCursorName() throws RemoteException, SQLException {
    return resultSet.getCursorName();
  }

  public Object getObject(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getObject(columnIndex);
  }

  public int findColumn(String columnName) throws RemoteException, SQLException {
    return resultSet.findColumn(columnName);
  }

  public Array getArray(int i) throws RemoteException, SQLException {
    return resultSet.getArray(i);
  }

  public Blob getBlob(int i) throws RemoteException, SQLException {
    return resultSet.getBlob(i);
  }

  public Clob getClob(int i) throws RemoteException, SQLException {
    return resultSet.getClob(i);
  }

  public Ref getRef(int i) throws RemoteException, SQLException {
    return resultSet.getRef(i);
  }

  public Object getObject(int i, Map map) throws RemoteException, SQLException {
    return resultSet.getObject(i, map);
  }

  /**
   * Collects the character stream in chunks, then joins them into one array holding exactly the
   * characters read. Returns null when there is no reader.
   */
  public char[] getCharacterStream(int i) throws RemoteException, SQLException {
    try {
      Reader r = resultSet.getCharacterStream(i);
      if (r == null) {
        return null;
      }
      ObjectList pos = new ObjectList(10);
      char[] b = new char[256];
      int c = 0;
      int len = 0;
      while ( (c = r.read(b)) >= 0) {
        if (c > 0) {
          len += c;
          // A full chunk is stored as is and a fresh buffer replaces it, so the next read cannot
          // overwrite stored data. Shorter chunks are copied to their exact length, and
          // zero-length reads are skipped. For example, reads of 256, 256 and 88 give len 600 and
          // three chunks of those sizes.
          if (c == 256) {
            pos.add(b);
            b = new char[256];
          }
          else {
            char[] b2 = new char[c];
            System.arraycopy(b, 0, b2, 0, c);
            pos.add(b2);
          }
        }
      }
      r.close();
      // The result array is sized to the total count, so no trailing slots are left.
      b = new char[len];
      int offset = 0;
      for (int i2 = 0, i3 = pos.size(); i2 < i3; i2++) {
        char[] ch = (char[]) pos.getRaw(i2);
        System.arraycopy(ch, 0, b, offset, ch.length);
        offset += ch.length;
      }
      return b;
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage());
    }
  }

  public Date getDate(int i, Calendar cal) throws RemoteException, SQLException {
    return resultSet.getDate(i, cal);
  }

  public void moveToCurrentRow() throws RemoteException, SQLException {
    resultSet.moveToCurrentRow();
  }

  public void moveToInsertRow() throws RemoteException, SQLException {
    resultSet.moveToInsertRow();
  }

  public void cancelRowUpdates() throws RemoteException, SQLException {
    resultSet.cancelRowUpdates();
  }

  public void refreshRow() throws RemoteException, SQLException {
    resultSet.refreshRow();
  }

  public void deleteRow() throws RemoteException, SQLException {
    resultSet.deleteRow();
  }

  public void updateRow() throws RemoteException, SQLException {
    resultSet.updateRow();
  }

  public void insertRow() throws RemoteException, SQLException {
    resultSet.insertRow();
  }

  public void updateObject(int columnIndex, Object x) throws RemoteException, SQLException {
    resultSet.updateObject(columnIndex, x);
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws RemoteException, SQLException {
    resultSet.updateObject(columnIndex, x, scaleOrLength);
  }

  /**
   * A null array is passed on as a null stream of length 0; otherwise the array is wrapped in a
   * reader with its full length. The binary and ASCII variants below follow the same rule with
   * byte streams.
   */
  public void updateCharacterStream(int columnIndex, char[] x) throws RemoteException, SQLException {
    if (x == null) {
      resultSet.updateCharacterStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateCharacterStream(columnIndex, new CharArrayReader(x), x.length);
    }
  }

  public void updateBinaryStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
    if (x == null) {
      resultSet.updateBinaryStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(x), x.length);
    }
  }

  public void updateAsciiStream(int columnIndex, byte[] x) throws RemoteException, SQLException {
    if (x == null) {
      resultSet.updateAsciiStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(x), x.length);
    }
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws RemoteException, SQLException {
    resultSet.updateTimestamp(columnIndex, x);
  }

  public void updateTime(int columnIndex, Time x) throws RemoteException, SQLException {
    resultSet.updateTime(columnIndex, x);
  }

  public void updateDate(int columnIndex, Date x) throws RemoteException, SQLException {
    resultSet.updateDate(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws RemoteException, SQLException {
    resultSet.updateString(columnIndex, x);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws RemoteException, SQLException {
    resultSet.updateBigDecimal(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws RemoteException, SQLException {
    resultSet.updateFloat(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws RemoteException, SQLException {
    resultSet.updateDouble(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws RemoteException, SQLException {
    resultSet.updateLong(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws RemoteException, SQLException {
    resultSet.updateInt(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws RemoteException, SQLException {
    resultSet.updateShort(columnIndex, x);
  }

  public void updateByte(int columnIndex, byte x) throws RemoteException, SQLException {
    resultSet.updateByte(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws RemoteException, SQLException {
    resultSet.updateBytes(columnIndex, x);
  }

  public void updateBoolean(int columnIndex, boolean x) throws RemoteException, SQLException {
    resultSet.updateBoolean(columnIndex, x);
  }

  public void updateNull(int columnIndex) throws RemoteException, SQLException {
    resultSet.updateNull(columnIndex);
  }

  public boolean rowDeleted() throws RemoteException, SQLException {
    return resultSet.rowDeleted();
  }

  public boolean rowInserted() throws RemoteException, SQLException {
    return resultSet.rowInserted();
  }

  public boolean rowUpdated() throws RemoteException, SQLException {
    return resultSet.rowUpdated();
  }

  public int getConcurrency() throws RemoteException, SQLException {
    return resultSet.getConcurrency();
  }

  public int getType() throws RemoteException, SQLException {
    return resultSet.getType();
  }

  public int getFetchSize() throws RemoteException, SQLException {
    return resultSet.getFetchSize();
  }

  public void setFetchSize(int row) throws RemoteException, SQLException {
    // Requested fetch sizes above 20 are lowered to 20, so 100 becomes 20; 20 and smaller values
    // pass unchanged.
    if (row > 20) {
      row = 20;
    }
    resultSet.setFetchSize(row);
  }

  public int getFetchDirection() throws RemoteException, SQLException {
    return resultSet.getFetchDirection();
  }

  public void setFetchDirection(int direction) throws RemoteException, SQLException {
    resultSet.setFetchDirection(direction);
  }

  public boolean previous() throws RemoteException, SQLException {
    return resultSet.previous();
  }

  public boolean relative(int rows) throws RemoteException, SQLException {
    return resultSet.relative(rows);
  }

  public boolean absolute(int row) throws RemoteException, SQLException {
    return resultSet.absolute(row);
  }

  public int getRow() throws RemoteException, SQLException {
    return resultSet.getRow();
  }

  public boolean last() throws RemoteException, SQLException {
    return resultSet.last();
  }

  public boolean first() throws RemoteException, SQLException {
    return resultSet.first();
  }

  public void afterLast() throws RemoteException, SQLException {
    resultSet.afterLast();
  }

  public void beforeFirst() throws RemoteException, SQLException {
    resultSet.beforeFirst();
  }

  public boolean isLast() throws RemoteException, SQLException {
    return resultSet.isLast();
  }

  public boolean isFirst() throws RemoteException, SQLException {
    return resultSet.isFirst();
  }

  public boolean isBeforeFirst() throws RemoteException, SQLException {
    return resultSet.isBeforeFirst();
  }

  public boolean isAfterLast() throws RemoteException, SQLException {
    return resultSet.isAfterLast();
  }

  /**
   * Shared with getMetaData, which wraps it in a new RMIResultSetMetaDataServer on each call.
   */
  ResultSetMetaData metaData;

  private ResultSet resultSet;
  /**
   * Table name of a wrapped CachedResultSet, handed to DateUtil.convertValue by getObject(row,
   * column).
   */
  private String cursorName = null;

  /**
   * Reads back only the result set written by writeObject. metaData, cursorName, columnCount and
   * the row cache are not restored here.
   */
  public void readObject(ObjectInputStream s) throws RemoteException, IOException,
      ClassNotFoundException {
    resultSet = (ResultSet) s.readObject();
  }

  public void writeObject(ObjectOutputStream s) throws RemoteException, IOException {
    s.writeObject(resultSet);
  }

  public URL getURL(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getURL(columnIndex);
  }

  public void updateRef(int columnIndex, Ref x) throws RemoteException, SQLException {
    resultSet.updateRef(columnIndex,x);
  }

  public void updateBlob(int columnIndex, Blob x) throws RemoteException,
      SQLException {
    resultSet.updateBlob(columnIndex, x);
  }

  public void updateClob(int columnIndex, Clob x) throws RemoteException,
      SQLException {
    resultSet.updateClob(columnIndex, x);
  }

  public void updateArray(int columnIndex, Array x) throws RemoteException,
      SQLException {
    resultSet.updateArray(columnIndex, x);
  }
}
