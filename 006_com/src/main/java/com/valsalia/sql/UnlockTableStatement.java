package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * <p>
 * An unlock table statement. UNLOCK TABLE mytable;
 * </p>
 */
class UnlockTableStatement extends ParsedStatement
{
  protected com.valsalia.meta.ConnectionProperties table;

  protected UnlockTableStatement(com.valsalia.meta.ConnectionProperties table)
  {
    statementType = 13;
    this.table = table;
  }

  protected void appendSql(ObjectArrayList sql)
  {
    // Entry order, as in the other statements: keyword, object kind, table, suffix.
    sql.add(new Object[] {
        "UNLOCK TABLE",
        "TABLE",
        table,
        suffix
    });
    super.appendSql(sql);
  }
}
