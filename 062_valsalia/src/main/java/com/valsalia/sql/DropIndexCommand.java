/*
 * Describes a DROP INDEX command as output rows. appendTo adds one row for the index file when one
 * is set, then one row per entry in indexes, each ending with the inherited text, and finally lets
 * AbstractWriter append its own rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

class DropIndexCommand
    extends AbstractWriter {
  protected ObjectName database;
  protected String indexFileName;
  protected ObjectArrayList indexes;
  protected Boolean unique;

  protected DropIndexCommand(ObjectName database, String folderName,
                             ObjectArrayList indexById,
                             Boolean deleteExternalFiles) {
    this.commandType = 19;
    this.database = database;
    this.indexFileName = folderName;
    this.indexes = indexById;
    this.unique = deleteExternalFiles;
  }

  protected void appendTo(ObjectArrayList out) {
    int i2;
    if (this.indexFileName != null) {
      out.add(new Object[] {
              "DROP INDEX", "INDEX_FILE",
              this.indexFileName, this.text});
    }
    // indexes must be non-null here, and an empty list adds no INDEX rows.
    for (i2 = 0; i2 < this.indexes.size(); i2++) {
      out.add(new Object[] {
              "DROP INDEX", "INDEX",
              this.indexes.get(i2), this.text});
    }
    super.appendTo(out);
  }
}
