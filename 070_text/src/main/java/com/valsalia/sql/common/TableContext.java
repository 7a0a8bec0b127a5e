package com.valsalia.sql.common;

/**
 * The table that expressions are evaluated against, such as a column default or a cursor's
 * current row.
 */
public class TableContext {
  private String tableName;

  public TableContext(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }

  protected void setTableName(String tableName) {
    this.tableName = tableName;
  }
}
