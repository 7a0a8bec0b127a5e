/*
 * Parse node for an SQL comment, tagged COMMENT4SQL, whose value is always null.
 */
package com.valsalia.sql;

class Comment4SqlExpr extends SqlStatement
{
  protected Comment4SqlExpr()
  {
    this.type = SymbolID.COMMENT4SQL;
  }

  protected Object getValue()
  {
    return null;
  }
}
