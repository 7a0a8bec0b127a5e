/*
 * A result set that keeps one cursor handle and delegates navigation, row loading, value reads,
 * result-set loading and value encoding to the DataTable that statementHolder is cast to, passing
 * the handle where a row is involved. moveToRow must run before the calls that use the handle,
 * since until then they pass a null handle.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BlobParameterSetter
    extends AbstractResultSet {
  /**
   * Replaced on each moveToRow; transient, so it is not serialized.
   */
  private transient ResultStore handle = null;

  protected BlobParameterSetter(com.valsalia.sql.DataTable mtable, String sql,
                                com.dorlafen.concurrent.ConnectOptions cfg) {
    super(mtable, sql, cfg);
  }

  protected ResultStore getCursor() {
    return handle;
  }

  protected void moveToRow(int row) throws SQLException {
    handle = statementHolder.getTable().getFetcher(statementHolder, row);
  }

  protected int getRowIdType() {
    return -2;
  }

  public void beforeFirst() throws SQLException {
    ((DataTable) statementHolder).clearBuffer(this.handle);
  }

  public void afterLast() throws SQLException {
    ((DataTable) statementHolder).setDefaultRow(this.handle);
  }

  public boolean moveRelative(long row) throws SQLException {
    return ((DataTable) statementHolder).moveCursor(this.handle, row);
  }

  public boolean acceptValue(Object obj) throws SQLException {
    // Objects are first turned into bytes so both entry points load through setBytes with type 1.
    return setBytes(RowKeyUtil.toBytes(obj), 1);
  }

  public boolean applyFilter(com.valsalia.sql.ByteCursor binary) throws SQLException {
    return setBytes(binary.getBytes(),
                    1);
  }

  private boolean setBytes(byte[] bytes, int type) throws SQLException {
    return ((DataTable) statementHolder).loadRow(bytes, this.handle, type);
  }

  protected int fetchCount(com.dorlafen.sql.Column[] where, ResultSet rs) throws SQLException {

    return ((DataTable) statementHolder).loadFromResultSet(where, rs);
  }

  protected Object execute(com.dorlafen.sql.Column[] fixed, Object[] valcombs, ResultHolder holder) throws SQLException {
    return ((DataTable) statementHolder).encodeValues(fixed, valcombs, holder);
  }

  public Object fetchValue(ResultValue seg, int valObject, String valuex) throws
      SQLException {
    return ((DataTable) statementHolder).readValue(this.handle, (WrappedColumn) seg, valObject, valuex);
  }

  protected void writeBinary(com.valsalia.country.ExternalSorter lob, byte[] bytes, int count) throws SQLException {
    // Writes into the current cursor's buffer, so calling this before moveToRow throws
    // NullPointerException.
    lob.write(getCursor().getBuffer(), bytes, count);

  }

}
