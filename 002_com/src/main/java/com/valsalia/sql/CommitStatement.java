package com.valsalia.sql;

class CommitStatement extends BaseSqlCommand {
   protected CommitStatement() {
      this.commandType = 182;
   }

   protected void writeSql(com.valsalia.collect.ObjectList list) {
      // The entry has no object type or name, only the sqlText.
      list.add(new Object[]{"COMMIT", null, null, this.sqlText});
      super.writeSql(list);
   }
}
