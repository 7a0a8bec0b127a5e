package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * DROP SEQUENCE statement.
 */

class DropSequenceStatement
    extends BaseSqlCommand {

  /**
   * The sequence name of this DROP SEQUENCE command.
   */
  protected ColumnDef sequenceName;
  /**
   * The flag if this operation is conditional.
   */
  protected Boolean ifExists;

  protected DropSequenceStatement(ColumnDef sequenceName,
                                  Boolean ifExists) {
    this.commandType = 11;
    this.sequenceName = sequenceName;
    this.ifExists = ifExists;
  }

  protected void writeSql(ObjectList var) {
    // One row naming the sequence, added before the base class rows.
    var.add(new Object[] {
        "DROP SEQUENCE",
        "TABLE",
        this.sequenceName, this.sqlText});
    super.writeSql(var);
  }

}
