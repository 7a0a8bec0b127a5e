/*
 * Wraps a ColumnValue as an IndexedRecord and keeps it, with an optional ColumnWidthProvider, so
 * getJdbcType can answer with the provider's width for the value's maxSize.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.Database;
import com.valsalia.sql.IndexedRecord;
import com.valsalia.sql.common.ColumnMeta;

class IndexKey extends IndexedRecord {
  transient ColumnValue index;
  transient ColumnWidthProvider table;

  protected IndexKey(ColumnWidthProvider table, Database session,
      int field, ColumnMeta column, ColumnValue inst, String aliax) {
    super(session, field, column, inst.maxSize, inst.columnName, inst, aliax);
    this.index = inst;
    this.table = table;
  }
  private IndexKey() {
    super();
  }

  protected Object clone() {
    IndexKey indexKey = new IndexKey();
    // The copied index comes from copyFrom, but table is not assigned here, so a clone stays with
    // a null table and getJdbcType falls back to super.
    indexKey.copyFrom(this);
    return indexKey;
  }

  public void copyFrom(BaseRecord column) {
    super.copyFrom(column);
    // The cast throws ClassCastException when column is not an IndexKey.
    index = ((IndexKey) column).index;
  }

  /**
   * @return the width of the column, taken from the table if there is one.
   */
  public int getJdbcType() {
    if (table != null)
      return table.getColumnWidth(index.maxSize);
    else
      return super.getJdbcType();
  }
}
