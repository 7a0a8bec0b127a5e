/*
 * Builds a LOCK TABLE command, command type 187, for one table definition; writeSql appends one
 * entry of verb, table definition and SQL text before the base class's entries.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class LockTableCommand extends BaseSqlCommand {
  protected ColumnDef table;
  protected LockTableCommand(ColumnDef table) {
    commandType=187;
    this.table=table;
  }
  protected void writeSql(ObjectList buf) {
     buf.add(new Object[] {
                            "LOCK TABLE",
                            "TABLE",
                            table,
                            sqlText
     });
     super.writeSql(buf);
  }
}
