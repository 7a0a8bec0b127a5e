/*
 * Describes an UNLOCK TABLE statement as data; writeTo adds the keyword, the object kind, the
 * table and the inherited name before the base class writes its part.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * <p>
 * An unlock table statement. UNLOCK TABLE mytable;
 * </p>
 */
class UnlockTableStatement extends BaseDdl
{
  protected com.valsalia.sql.ConnectionProperties table;

  protected UnlockTableStatement(com.valsalia.sql.ConnectionProperties table)
  {
    type = 13;
    this.table = table;
  }

  protected void writeTo(ObjectArrayList sql)
  {
    sql.add(new Object[] {
        "UNLOCK TABLE",
        "TABLE",
        table,
        name
    });
    super.writeTo(sql);
  }
}
