/*
 * Holds an INSERT command's table, optional column list and values. It reports one INSERT/TABLE
 * entry, then one INSERT/COLUMN entry for each listed column, ahead of the base class's entries.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

class InsertStatement extends BaseSqlCommand {
   protected ColumnDef table;
   protected com.valsalia.collect.ObjectList columns;
   protected Object values;

   protected InsertStatement(ColumnDef table, com.valsalia.collect.ObjectList columns, Object values) {
      this.commandType = 73;
      this.table = table;
      this.columns = columns;
      this.values = values;
   }

   protected void writeSql(com.valsalia.collect.ObjectList list) {
      list.add(new Object[]{"INSERT", "TABLE", this.table, this.sqlText});
      // A null column list adds no column entries, and values is never reported.
      if (this.columns != null) {
         for(int i = 0; i < this.columns.getCount(); ++i) {
            list.add(new Object[]{"INSERT", "COLUMN", this.columns.get(i), this.sqlText});
         }
      }

      super.writeSql(list);
   }
}
