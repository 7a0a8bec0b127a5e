/*
 * Adapts AbstractResultSetImpl to the QueryResultSet held in source, passing the handle ByteBlock
 * to the calls that depend on a position. Row positions are plain ints. available() reports the
 * current one, and saveState encodes it with ByteUtils.toBytes. restoreState, encodeWithNulls,
 * processBuffer and the updateBinary methods decode such bytes with ByteUtils.bytesToInt before
 * delegating. The other methods forward to the QueryResultSet method of matching purpose, using
 * either the current row number or one decoded from bytes.
 */
package com.valsalia.sql;

import com.valsalia.bytes.TextSource;
import com.valsalia.cache.RecordSpillBuffer;
import com.valsalia.global.ByteUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetBase
    extends AbstractResultSetImpl {
  /**
   * Position state kept for source; getRowDescriptor returns it and it starts as null.
   */
  protected transient ByteBlock handle = null;
  protected boolean isUpdatable() throws SQLException {
    return false;
  }

  protected ResultSetBase(QueryResultSet result, String sql) {
    super(result, sql);
  }

  protected GridBuffer getRowDescriptor() {
    return handle;
  }

  /**
   * 把当前行号与给定数据一起写入缓冲区.
   */
  protected void writeTo(RecordSpillBuffer bb, byte[] h, int hb) throws
      SQLException {
    // Writes the current row number from available() together with the given bytes.
    bb.putField(available(), h, hb);
  }

  /**
   * Encodes the current row number as bytes; restoreState decodes the same format and moves there.
   */
  public byte[] saveState() throws SQLException {
    return ByteUtils.toBytes(available());
  }

  /**
   * 当前行号
   */
  public int available() throws SQLException {
    return ((QueryResultSet) source).getStoredRowCount(handle);

  }

  /**
   * 初始化游标为第一行之前的位置
   */
  public void open() {
    ((QueryResultSet) source).resetRowBuffer(handle);
  }

  public void close() throws SQLException {
    ((QueryResultSet) source).setRowBufferEnd(handle);
  }

  public boolean seek(int row_index) throws SQLException {
    return ((QueryResultSet) source).advanceRow(handle, row_index);
  }

  /**
   * Moves to the row number decoded from the bytes, with 1 as the from argument of moveToRow, as
   * loadFrom also does.
   */
  public boolean restoreState(byte[] buffer) throws SQLException {
    return execute(ByteUtils.bytesToInt(buffer), 1);
  }

  /**
   * The buffer's length is used as the target row number.
   */
  public boolean loadFrom(TextSource buffer) throws SQLException {
    return execute(buffer.length(), 1);
  }

  protected boolean execute(int target, int from) throws SQLException {
    return ( (QueryResultSet) source).moveToRow(target, handle, from);

  }

  protected byte[] encodeWithNulls(byte[] target_row, int[] tys, Object[] row,
                                      Object[] rset, int[] oIndexes, boolean varcol, int nulls) throws
      SQLException {
    // Returns target_row itself when the update succeeds and null otherwise, so the caller gets
    // back its own encoded row number.
    return updateRowData(ByteUtils.bytesToInt(target_row), tys, row, rset, oIndexes,
                     varcol, nulls) ? target_row : null;
  }

  protected boolean updateRow(int[] tys, Object[] row, Object[] rset,
                              int[] oIndexes, boolean varcol, int nulls) throws
      SQLException {
    return updateRowData(available(), tys, row, rset, oIndexes, varcol, nulls);
  }

  private boolean updateRowData(int row_index, int[] tys, Object[] row,
                                Object[] rset, int[] oIndexes, boolean varcol,
                                int nulls) throws SQLException {
    return ( (QueryResultSet) source).updateRowData(handle, row_index, tys, row,
        rset,
        oIndexes, varcol, nulls);
  }

  protected int fetchRow(int[] colIndexes, ResultSet set) throws
      SQLException {
    return ( (QueryResultSet) source).loadFromResultSet(colIndexes, set);

  }

  protected byte[] encodeRow(final int[] colIndexes, Object[] tableRow,
                                  Object[] set) throws SQLException {
    // Inserts the row and returns the int result of insertRowWithValues encoded as bytes; writeRow
    // does the same insert and discards the result.
    return ByteUtils.toBytes( ( (QueryResultSet) source).insertRowWithValues(
        colIndexes, tableRow, set));
  }

  protected void writeRow(final int[] colIndexes, Object[] tableRow, Object[] set) throws
      SQLException {
    ( (QueryResultSet) source).insertRowWithValues(colIndexes, tableRow, set);
  }

  /**
   * 按arr中保存的行号设置行标志
   *
   * @param arr
   * @param b
   */
  protected boolean processBuffer(byte[] arr, boolean b) throws
      SQLException {
    // The row number is decoded from arr; processCurrent does the same for the current row.
    return processRowState(ByteUtils.bytesToInt(arr), b);
  }
  protected boolean processCurrent(boolean b) throws SQLException {
    return processRowState(available(), b);
  }

  private boolean processRowState(int currentRow, boolean b) throws SQLException {
    return ( (QueryResultSet) source).setRowFlag(currentRow, b);
  }

  public Object readValue(Row gi, int k, String tableName) throws
      SQLException {
    return ( (QueryResultSet) source).getCellValue(handle, (TypedColumn) gi, k,
        tableName);
  }

  /**
   * The answer comes from seekRow called with the current row number.
   */
  public boolean isAfterLast() throws SQLException {
    return ( (QueryResultSet) source).seekRow(available());
  }

  protected boolean updateBinary(Object update, byte[] holder) throws SQLException {
    return ( (QueryResultSet) source).tryUpdateValue(update, ByteUtils.bytesToInt(holder));
  }

  protected boolean updateBinaryAt(Object update, byte[] holder) throws
      SQLException {
    return ( (QueryResultSet) source).setRowValue(update, ByteUtils.bytesToInt(holder));

  }

}
