/*
 * Exposes a server-side JDBC ResultSet to remote clients over RMI, mostly by passing each call
 * straight to the wrapped result set. getRows and getCurrentRow cut round trips by copying whole
 * rows, column by column through getObject, into a buffer reused between calls. Stream columns are
 * read in full on the server and returned as byte or char arrays. Stream updates take arrays and
 * wrap them back into streams. Metadata and column count are read once in the constructor. close
 * releases the result set and clears the reference, and finalize skips a result set that is
 * already cleared.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.RowReader;
import com.valsalia.sql.remote.RemoteMetaData;
import com.valsalia.sql.remote.RemoteResultSet2;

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

/**
 * A virtual remote result set.
 */
public class RMIResultSetServer extends UnicastRemoteObject implements
    RemoteResultSet2, Unreferenced {

  /**
   * Read once in the constructor, so getMetaData wraps this object rather than asking the result
   * set again.
   */
  ResultSetMetaData metaData;

  //
  // 保存多行数据，用于对返回的多行数据执行一次RMI调用, 中间一次IO传输.
  //
  private transient Object[][] rows = null;

  /**
   * The column count from the metadata; it fixes the width of each buffered row in getRows and
   * getCurrentRow.
   */
  private transient int columnCount;

  private ResultSet resultSet;

  /**
   * Holds the encoding reported by a RowReader result set, or null for any other result set;
   * getObject(Object, int) hands it to ValueConverter.
   */
  private String cursorName = null;

  /**
   * Moves the cursor by relative, then copies up to size rows starting at the row it lands on,
   * calling next between rows. A relative of 1 is a plain next, 0 re-reads the current row, and
   * negative values use relative(). Larger values call next that many times on a forward-only set
   * and use relative() otherwise. For example, size 5 with three rows left after the move yields a
   * 3-row array. If the move finds no row, an empty array is returned.
   */
  public Object[][] getRows(int relative, int size) throws RemoteException,
      SQLException {
    // The buffer only grows. A request for fewer rows than it holds reuses it, and the trimmed
    // copy below hides the rows left unused.
    if (rows == null || rows.length < size) { // 空间用于多行数据
      rows = new Object[size][];
      for (int i = 0; i < size; i++)
        rows[i] = new Object[columnCount];
    }
    boolean ok = false;
    if (relative == 1) {
      ok = resultSet.next();
    } else if (relative > 1) {
      // JDBC rejects relative() on a forward-only result set, so the cursor is advanced one row at
      // a time. With relative 3, next is called three times and ok keeps the last result.
      if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
        do {
          ok = resultSet.next();
        }
        while ( (--relative) > 0);
      } else {
        ok = resultSet.relative(relative);
      }
    } else if (relative == 0) {
      ok = true;
    } else {
      ok = resultSet.relative(relative);
    }

    // n counts the rows copied. The test calls next only while room remains, so after a full batch
    // the cursor stays on the last row copied, and the next call with relative 1 continues from
    // the row after it.
    int n = 0;
    for (; ok; ) {
      for (int k = 0; k < columnCount; k++) {
        rows[n][k] = resultSet.getObject(k + 1);
      }
      if (! ( ++n < size && resultSet.next()))
        break;
    }
    // When the batch fills the whole buffer, the buffer itself is returned, so a later call
    // overwrites the arrays already handed back. Otherwise the first n row arrays go into a
    // shorter outer array, and those row arrays are still shared.
    Object[][] result = rows;
    if (n != rows.length) {
      result = new Object[n][];
      for (int i = 0; i < n; i++)
        result[i] = rows[i];
    }
    return result;
  }

  /**
   * Copies the row under the cursor into the first buffered row without moving the cursor. It
   * returns that array, which shares storage with getRows and is overwritten by the next fetch.
   */
  public Object[] getCurrentRow() throws RemoteException, SQLException {
    if (rows == null) {
      rows = new Object[1][];
      rows[0] = new Object[columnCount];
    }
    for (int i = 0; i < columnCount; i++) {
      rows[0][i] = resultSet.getObject(i + 1);
    }
    return rows[0];
  }

  /**
   * Converts a value the client already holds. Only the type code and the stored encoding affect
   * the result; the cursor is not used.
   */
  public Object getObject(Object value, int type) throws RemoteException,
      SQLException {
    return ValueConverter.convertToType(value, type, cursorName);
  }

  public RMIResultSetServer(ResultSet r) throws RemoteException, SQLException {
    super();
    resultSet = r;
    metaData = resultSet.getMetaData();
    columnCount = metaData.getColumnCount();
    // Only a RowReader supplies an encoding; for any other result set the field stays null.
    if (r instanceof RowReader) {
      cursorName = ( (RowReader) r).getEncoding();
    }
  }

  /**
   * Called by the RMI runtime once no client references remain. It closes the result set, ignoring
   * any failure, then asks the JVM to collect garbage.
   */
  public void unreferenced() {
    try {
      close();
    }
    catch (Exception ex) {
    }
    Runtime.getRuntime().gc();
  }

  /**
   * Closes a result set still open when this object is finalized; after close() the reference is
   * null, so nothing happens here.
   */
  protected void finalize() throws Exception {
    if (resultSet != null)
      resultSet.close();
  }

  public boolean next() throws RemoteException, SQLException {
    return resultSet.next();
  }

  /**
   * Clearing the reference makes a second close do nothing.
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

  public boolean getBoolean(int columnIndex) throws RemoteException,
      SQLException {
    return resultSet.getBoolean(columnIndex);
  }

  public byte getByte(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getByte(columnIndex);
  }

  public RemoteMetaData getMetaData
      () throws RemoteException, SQLException {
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

  public BigDecimal getBigDecimal(int columnIndex) throws RemoteException,
      SQLException {
    return resultSet.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws
      RemoteException, SQLException {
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

  public Timestamp getTimestamp(int columnIndex) throws RemoteException,
      SQLException {
    return resultSet.getTimestamp(columnIndex);
  }

  /**
   * Reads the whole ASCII stream on the server and returns its bytes; a null stream, as JDBC gives
   * for a SQL NULL, returns null. The text is decoded and re-encoded with the platform default
   * charset, and an IOException becomes a RemoteException with the same message.
   */
  public byte[] getAsciiStream(int columnIndex) throws RemoteException,
      SQLException {
    try {
      InputStream is = resultSet.getAsciiStream(columnIndex);
      if (is == null)
        return null;
      StringBuffer sb = new StringBuffer();
      BufferedReader re = new BufferedReader(new InputStreamReader(is));
      char[] chars = new char[256];
      int size;
      while ( (size = re.read(chars, 0, 255)) >= 0) {
        sb.append(chars, 0, size);
      }
      re.close();
      return sb.toString().getBytes(); // return an array of bytes
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage());
    }
  }

  /**
   * Copies the binary stream into memory in reads of up to 256 bytes until end of stream. A null
   * stream returns null, and an IOException becomes a RemoteException with the same message.
   */
  public byte[] getBinaryStream(int columnIndex) throws RemoteException,
      SQLException {
    try {
      InputStream is = resultSet.getBinaryStream(columnIndex);
      if (is == null)
        return null;
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      byte[] bytes = new byte[256];
      int size;
      while ( (size = is.read(bytes, 0, 256)) >= 0) {
        bo.write(bytes, 0, size);
      }
      is.close();
      return bo.toByteArray(); // return an array of bytes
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
   * Collects the reader's output as a list of segments and joins them once the total length is
   * known. A full 256-char read keeps its array and a fresh one is allocated; a shorter read is
   * copied out so the working array can be refilled. For example, 600 chars read as 256+256+88
   * give three segments and a 600-char result.
   */
  public char[] getCharacterStream(int i) throws RemoteException, SQLException {
    try {
      Reader is = resultSet.getCharacterStream(i);
      if (is == null)
        return null;
      ObjectArrayList segments = new ObjectArrayList(10);
      char[] chars = new char[256];
      int size, offset = 0;
      while ( (size = is.read(chars)) >= 0) {
        // A zero-length read adds no segment, and the loop just reads again.
        if (size == 0)
          continue;
        offset += size;
        if (size == 256) {
          segments.add(chars);
          chars = new char[256];
        }
        else {
          char[] cs = new char[size];
          System.arraycopy(chars, 0, cs, 0, size);
          segments.add(cs);
        }
      }
      is.close();
      // offset now holds the total character count; it is reset below and reused as the write
      // position.
      char[] res = new char[offset];
      offset = 0;
      for (int n = 0; n < segments.size(); n++) {
        char[] seg = (char[]) segments.get(n);
        System.arraycopy(seg, 0, res, offset, seg.length);
        offset += seg.length;
      }
      return res;
    }
    catch (IOException ex) {
      throw new RemoteException(ex.getMessage());
    }
  }

  public Date getDate(int columnIndex, Calendar cal) throws RemoteException,
      SQLException {
    return resultSet.getDate(columnIndex, cal);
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

  public void updateObject(int columnIndex, Object x) throws RemoteException,
      SQLException {
    resultSet.updateObject(columnIndex, x);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws
      RemoteException, SQLException {
    resultSet.updateObject(columnIndex, x, scale);
  }

  /**
   * The stream update methods take the full column content as an array. A null array passes a null
   * stream with length 0 to the driver.
   */
  public void updateCharacterStream(int columnIndex, char[] x) throws
      RemoteException, SQLException {
    if (x == null) {
      resultSet.updateCharacterStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateCharacterStream(columnIndex, new CharArrayReader(x), x.length);
    }
  }

  public void updateBinaryStream(int columnIndex, byte[] x) throws
      RemoteException, SQLException {
    if (x == null) {
      resultSet.updateBinaryStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateBinaryStream(columnIndex, new ByteArrayInputStream(x),
                                   x.length);
    }
  }

  public void updateAsciiStream(int columnIndex, byte[] x) throws
      RemoteException, SQLException {
    if (x == null) {
      resultSet.updateAsciiStream(columnIndex, null, 0);
    }
    else {
      resultSet.updateAsciiStream(columnIndex, new ByteArrayInputStream(x),
                                  x.length);
    }
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws
      RemoteException, SQLException {
    resultSet.updateTimestamp(columnIndex, x);
  }

  public void updateTime(int columnIndex, Time x) throws RemoteException,
      SQLException {
    resultSet.updateTime(columnIndex, x);
  }

  public void updateDate(int columnIndex, Date x) throws RemoteException,
      SQLException {
    resultSet.updateDate(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws RemoteException,
      SQLException {
    resultSet.updateString(columnIndex, x);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws
      RemoteException, SQLException {
    resultSet.updateBigDecimal(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws RemoteException,
      SQLException {
    resultSet.updateFloat(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws RemoteException,
      SQLException {
    resultSet.updateDouble(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws RemoteException,
      SQLException {
    resultSet.updateLong(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws RemoteException,
      SQLException {
    resultSet.updateInt(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws RemoteException,
      SQLException {
    resultSet.updateShort(columnIndex, x);
  }

  public void updateByte(int columnIndex, byte x) throws RemoteException,
      SQLException {
    resultSet.updateByte(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws RemoteException,
      SQLException {
    resultSet.updateBytes(columnIndex, x);
  }

  public void updateBoolean(int columnIndex, boolean x) throws RemoteException,
      SQLException {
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

  /**
   * Fetch sizes above 20 are capped: a request for 50 sets 20, while 20 or less passes through
   * unchanged.
   */
  public void setFetchSize(int rows) throws RemoteException, SQLException {
    if (rows > 20)
      rows = 20;
    resultSet.setFetchSize(rows);
  }

  public int getFetchDirection() throws RemoteException, SQLException {
    return resultSet.getFetchDirection();
  }

  public void setFetchDirection(int direction) throws RemoteException,
      SQLException {
    resultSet.setFetchDirection(direction);
  }

  public boolean previous() throws RemoteException, SQLException {
    return resultSet.previous();
  }

  /**
   * Unlike getRows, this passes any count straight to the driver whatever the result set type.
   */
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
   * Replaces the wrapped result set with the object read from the stream, while metaData and
   * columnCount keep the values taken at construction.
   */
  public void readObject(ObjectInputStream in) throws RemoteException,
      IOException,
      ClassNotFoundException {
    resultSet = (ResultSet) in.readObject();
  }

  /**
   * Writes only the wrapped result set; buffered rows, metadata and the encoding are not written.
   */
  public void writeObject(ObjectOutputStream out) throws RemoteException,
      IOException {
    out.writeObject(resultSet);
  }

  public URL getURL(int columnIndex) throws RemoteException, SQLException {
    return resultSet.getURL(columnIndex);
  }

  /**
   * Ref, Blob, Clob and Array updates pass the client's objects to the driver unchanged.
   */
  public void updateRef(int columnIndex, Ref x) throws RemoteException,
      SQLException {
    resultSet.updateRef(columnIndex, x);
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
