/*
 * Abstract cursor whose subclasses take a RowCollector through bind, then deliver rows one at a
 * time or in batches into a buffer.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class RowSource
    extends ByteCursor {
  protected RowSource(boolean enableCache, int columnCount) {
    super(enableCache, columnCount);
  }

  protected abstract void bind(RowCollector values);

  protected abstract Object[] fetchRow() throws SQLException;

  protected abstract int readRows(Object[] buffer, AbstractMetadataResult res)
      throws SQLException;
}
