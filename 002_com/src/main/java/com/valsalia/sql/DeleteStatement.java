/*
 * Holds a DELETE command's target table and its condition, which ExprUtil.toList(condition, 63)
 * turns into a list, and reports one DELETE/TABLE entry ahead of the base class's entries.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.sql.common.ColumnDef;

class DeleteStatement extends BaseSqlCommand {
   protected ColumnDef table;
   protected com.valsalia.collect.ObjectList conditions;

   protected DeleteStatement(ColumnDef table, Object condition) {
      this.commandType = 77;
      this.table = table;
      this.conditions = ExprUtil.toList(condition, 63);
   }

   protected void writeSql(com.valsalia.collect.ObjectList list) {
      list.add(new Object[]{"DELETE", "TABLE", this.table, this.sqlText});
      super.writeSql(list);
   }
}
