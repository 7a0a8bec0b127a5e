/*
 * A data source whose storage work is all done by the AbstractTable4 engine returned by getTable:
 * locking, key lookup, row encoding, record numbers and key navigation. Rows are read through
 * RowBuffer4 buffers addressed by keys, and field values are formatted lazily and cached in those
 * buffers. Rows can be loaded from a JDBC ResultSet, with dates adjusted by the configured
 * calendar. Several helpers turn engine failures into 0, null or nothing.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateFormats;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class DbTable
    extends  DataSource2 {

  protected DbTable(RecordList parent, String name, ColumnMeta table,
                    int allowedInputForm, FileOptions options) {
    super(parent, name, table, allowedInputForm, options);
  }

  protected AbstractTable4 getEngine() throws SQLException{
    // This cast fails with ClassCastException when getTable is not an AbstractTable4.
    return (AbstractTable4)getTable();
  }

  protected boolean containsKey(byte[] key) throws SQLException {
    return this.getEngine().isLocked(key);
  }

  /**
   * Returns false when checkRow reports the key, or when the lock fails within settings.timeout;
   * the lock's exception is swallowed.
   */
  protected boolean insert(Object tid, byte[] key) throws SQLException {
    if (this.getEngine().checkRow(key))
      return false;

    try {
      this.getEngine().lockRecord(tid, key, false, this.settings.timeout);
      return true;
    } catch (SQLException nse) {
      return false;
    }
  }

  protected boolean update(Object tid, byte[] key) throws SQLException {
    return this.getEngine().matchesRecord(tid, key);
  }

  public void addRows(Vector vector) throws SQLException {
    // A closed source adds nothing, so the vector stays as it was passed in.
    if (this.isClosed()) return;

    this.getEngine().collectRows(vector);
  }

  public ResultSet getResultSet() throws SQLException {
    Vector vector = new Vector();
    this.addRows(vector);
    return this.getEngine().buildResultSet(vector, this.resultContext);
  }

  protected boolean seekRelative(RowBuffer4 rb,int command) throws SQLException {
    // The target key is computed from the current buffered key and the command offset before any
    // buffer search.
    byte b[] = this.readAt(rb.keys[rb.position], command);
    // first try to relative position again
    int cur=rb.position+ command;
    // Fast path: from position 3 with command -1, only slot 2 is compared.
    if ((cur < rb.count) && (cur>=0)) {
      if (ArrayUtil.bytesEqual(rb.keys[cur], b)) {
        rb.position= cur;
        return true;
      }
    }

    // then try the buffered records
    for (int i = 0; i < rb.count; ++i)
      if (ArrayUtil.bytesEqual(rb.keys[i], b)) {
        rb.position= i;
        return true;
      }

    // last, go to the destination position only
    return this.seekKey(b, rb, rb.rows);
  }

  protected boolean seekKey(byte[] key, RowBuffer4 rb,int cursor) throws SQLException {
    return this.getEngine().fetchRecord(this.getRecordList(), key, rb, cursor, this.settings.timeout);
  }

  public byte[] readAt(byte[] key,int offset) throws SQLException {
    return this.getEngine().seekBlock(key, offset);
  }

  protected int loadFromResultSet(int[] ints, ResultSet resultSet) throws SQLException {
    AbstractTable4 table = this.getEngine();
    // The table is checked once for the whole load, not once per row.
    table.checkOpen();
    int count = 0;
    // One array is reused for every row; each row overwrites all ints.length slots before it is
    // encoded.
    Object data[] = new Object[ints.length];
    boolean colson = false;
    Calendar loader = this.settings.calendar;

    while (resultSet.next()) {
      for (int i = 0; i < ints.length; i++) {
        Object ret = resultSet.getObject(i + 1);
        // java.sql.Date, Time and Timestamp all extend java.util.Date, so the check order matters:
        // Timestamp and plain Date take the last branch. Without a calendar, values pass through
        // unchanged.
        if (ret instanceof Date && loader != null) {
          if (ret instanceof java.sql.Date)
            ret = DateFormats.convertDate( (java.sql.Date)ret,
                                                        loader, colson);
          else if (ret instanceof java.sql.Time)
            ret = DateFormats.
                convertTime(
                (Time)ret, loader, colson);
          else
            ret = DateFormats.convertTimestamp( (Date)ret,
                loader, colson);
        }
        data[i] = ret;
      }

      // The encoded bytes are discarded; count counts the rows read, not the rows encoded.
      table.encodeKeys(this, ints, data, null, this.settings, this.resultContext);
      ++count;
    }
    return count;
  }

  protected byte[] encodeRow(int[] ints, Object[] data, Object[] columns) throws SQLException {
    AbstractTable4 engine= this.getEngine();
    engine.checkOpen();
    return engine.encodeKeys(this, ints, data, columns, this.settings, this.resultContext);
  }

  protected byte[] encodeRowData(RowBuffer4 datas, byte[] keys, int[] ints, Object[] data,
                                 Object[] columns, int[] ints0, boolean pt) throws SQLException {
    return this.getEngine().encodeRow(this, keys, datas, ints, data, columns,
                            ints0, pt, this.settings, this.resultContext);
  }

  protected boolean updateRowByKey(byte[] key, boolean value) throws SQLException {
    return this.getEngine().
        releaseRecordLock(this, key, value, this.settings,
                          this.resultContext);
  }

  protected Object getFieldValue(RowBuffer4 rb, IndexedRecord column, int type,String intf) throws SQLException {

    // When checkKey accepts the current key, null is returned without touching the buffer.
    if (getEngine().checkKey(rb.keys[rb.position]))
      return null;
    try {
      // A field is formatted once per position and file index, and the flag marks it as cached;
      // later calls get the cached value even with a different type or intf.
      if (!rb.flags[rb.position][column.fileIndex]) {
        rb.values[rb.position][column.fileIndex] = getEngine().
            formatValues(rb.values2[rb.position], column, type, intf);

        rb.flags[rb.position][column.fileIndex] = true;
      }

      return rb.values[rb.position][column.fileIndex];
    }catch (NullPointerException nse) {
      throw SQLState.SQLException(
          "Maybe you are trying to access a closed table.",393216);
    }
  }

  protected void positionFirst(RowBuffer4 rb) throws SQLException {
    // Only key slot 0 is set, and a count of 0 marks the buffer as holding no rows.
    rb.keys[0] = this.firstKey();
    rb.position = 0;
    rb.count = 0;
  }

  protected void positionLast(RowBuffer4 rb) throws SQLException {
    rb.keys[0] = this.lastKey();
    rb.position = 0;
    rb.count = 0;
  }

  protected byte[] firstKey() throws SQLException {
    return this.getEngine().getHeaderKey();
  }

  protected byte[] lastKey() throws SQLException {
    return this.getEngine().getRootKey();
  }

  protected int indexOf(byte[] key) throws SQLException {
    return this.getEngine().getRecordNumber(key);
  }

  /**
   * Engine failures are reported as zero keys.
   */
  protected int keyCount(byte[] key) {
    try {
      return this.getEngine().keyLength(key);
    } catch (SQLException nse) {
      return 0;
    }
  }

  protected byte[] readBlock(int index) {
    try {
      // Engine failures are reported as a null block.
      return this.getEngine().makeKey(index);
    } catch (SQLException nse) {
      return null;
    }
  }

  protected void releaseBlock(DataGrid rb) {
    try {
      // A failure to cache the buffer is ignored.
      this.getEngine().cacheRowBuffer(rb);
    } catch (SQLException nse) {
    }
  }
}
