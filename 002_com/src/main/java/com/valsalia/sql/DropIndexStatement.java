/*
 * Builds DROP INDEX work entries: writeSql appends one Object[] per target, the index file name
 * when set and then each entry of indexDesc, tagged INDEX_FILE or INDEX and carrying sqlText,
 * before the base class adds its own.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class DropIndexStatement
    extends BaseSqlCommand {
  protected ColumnDef indexFile;
  protected String indexFileName;
  protected ObjectList indexDesc;
  protected Boolean unique;

  protected DropIndexStatement(ColumnDef indexFile, String indexFileName,
                               ObjectList indexDesc, Boolean unique) {
    this.commandType = 4;
    this.indexFile = indexFile;
    this.indexFileName = indexFileName;
    this.indexDesc = indexDesc;
    this.unique = unique;
  }

  protected void writeSql(ObjectList queue) {
    if (indexFileName != null) {
      queue.add(new Object[] {
                "DROP INDEX", "INDEX_FILE", indexFileName, sqlText});
    }
    // indexDesc must not be null, even when only a file is dropped.
    for (int i = 0; i < indexDesc.getCount(); i++) {
      queue.add(new Object[] {
                "DROP INDEX", "INDEX", indexDesc.get(i), sqlText});
    }
    super.writeSql(queue);
  }
}
