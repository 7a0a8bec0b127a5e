/*
 * Holds a parsed CREATE INDEX command: its table, optional index file, uniqueness, filter and
 * indexed columns, and lists them as description rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

class CreateIndex extends SqlCommand {

  protected TableName tableName;
  protected String indexFile;
  protected Boolean unique;
  protected Object filter;
  protected IndexDef[] indexColumns;

  protected CreateIndex(Boolean unique, TableName tableName, String indexFile, Object filter, IndexDef[] columns) {
    commandType = 5;
    this.unique = unique;
    this.tableName = tableName;
    this.indexFile = indexFile;
    this.filter = filter;
    this.indexColumns = columns;
  }
  /**
   * Adds one row for the table, one for the index file when set, and one per indexed column, each
   * tagged with detail, before the base rows.
   */
  @Override protected void describe(ObjectArrayList/* <Object[]> */out) {
    out.add(new Object[] { "CREATE INDEX", "TABLE", this.tableName, this.detail });
    if (this.indexFile != null) {
      out.add(new Object[] { "CREATE INDEX", "INDEX_FILE", this.indexFile, this.detail });
    }
    for (int i = 0; i < indexColumns.length; i++) {
      out.add(new Object[] { "CREATE INDEX", "INDEX", this.indexColumns[i], this.detail });
    }
    super.describe(out);
  }
}
