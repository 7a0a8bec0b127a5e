/*
 * A row buffer for a prepared result that also carries the parameter key order, an optional record
 * layout and a batch flag, and that closes its cursor on release.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.RecordLayout;

import java.sql.SQLException;

class CachedStatement
    extends RowBuffer {
  protected int[] columnIndexes = null;
  protected com.valsalia.aggregate.IndexKeyWriter cursor = null;
  protected RecordLayout valueStream = null;
  protected boolean hasBatch = false;
  protected CursorHolder sourceStatement = null;

  protected CachedStatement(PreparedResult ps,
                            WrappedTable table,
                            Object[] args,
                            int startk, int endk, int pageSize) throws SQLException {
    super(table, args, startk, endk);
    columnIndexes = ps.parameters.keyOrder;
    if (table.order != null) {
      // A layout is built only when the table has an order. The keys and the table values are
      // passed only when the parameters are dirty; otherwise both are null.
      valueStream = new RecordLayout(table.order, ps.parameters.dirty == null ? null : ps.parameters.keys,
                                     ps.parameters.dirty == null ? null : table.values, pageSize);
    }
    // Batch mode is chosen by whether the parameters carry keys at all.
    hasBatch = ps.parameters.keys != null;
  }

  @Override
  protected void releaseBuffers() {
    super.releaseBuffers();
    columnIndexes = null;
    // The cursor is closed once and then nulled, so a second release skips it.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

}
