package com.valsalia.sql;

class PackDatabaseStatement extends BaseSqlCommand {
   protected String databaseName;
   protected Boolean ifExists;

   protected PackDatabaseStatement(String name, Boolean aqlCondition) {
      this.commandType = 7;
      this.databaseName = name;
      this.ifExists = aqlCondition;
   }

   protected void writeSql(com.valsalia.collect.ObjectList list) {
      // One entry with the database name and sqlText comes before the base entries; ifExists is not
      // included.
      list.add(new Object[]{"PACK DATABASE", "DATABASE", this.databaseName, this.sqlText});
      super.writeSql(list);
   }
}
