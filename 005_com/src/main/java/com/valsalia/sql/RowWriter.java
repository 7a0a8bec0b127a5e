package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Skeletal implementation for writers.
 */
abstract class RowWriter extends AbstractRowCursor {

  /**
   * Subclasses pull rows through nextRow and push them through writeRow. Both flags are passed
   * unchanged to AbstractRowCursor.
   */
  protected RowWriter(boolean readOnly, int dupDetection) {
    super(readOnly, dupDetection);
  }

  /**
   * Move to next row(pull data).
   */
  protected abstract Object [ ] nextRow() throws SQLException;

  /**
   * Write a row.
   * @param row column values
   */
  protected abstract int writeRow(Object [ ] row, AbstractMetaDataSet columns2)
      throws SQLException;

  protected abstract void bind(AbstractDataSource mapping);
}
