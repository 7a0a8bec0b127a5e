/*
 * Drops a named table from a MemoryDatabase and throws SqlEngineException when the lookup returns
 * null.
 */
package com.a;

public class DropTableStatement extends l {

  String tableName = null;

  DropTableStatement(String tableName) {
    this.tableName = tableName;
  }

  public String if_() {
    return tableName;
  }

  void a(MemoryDatabase dbe) throws Exception{
    // The lookup runs first, so a missing table raises an error before dropTable is reached.
    Object tbl = dbe.getTable(this.tableName);
    if (tbl==null) {
      throw new SqlEngineException("Can't drop table '"+this.tableName+"'. The table doesn't exists");
    } else {
      dbe.dropTable(tableName);
      dbe.setProcessedRows(0);
    }    
  }
}
