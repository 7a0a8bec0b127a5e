/*
 * Syntax node for CREATE TABLE that keeps the column definitions, table constraints and options,
 * and reports each defined column as affected.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.parser.ParseValue;
import com.valsalia.expr.Operand;

class CreateTableSql extends FlaggedNode
{
  protected boolean ifNotExists;
  protected ObjectList columns;
  protected ObjectList constraints;
  protected Object options;

  protected CreateTableSql(ParseValue symbol, Boolean ephemerality, Operand table,
                           ObjectList columnDefList, ObjectList tableConstraints, Object tableOptions)
  {
    super(2, ephemerality, table);
    // Any nonzero intValue on the parsed symbol counts as IF NOT EXISTS.
    this.ifNotExists = (symbol.intValue != 0);
    this.columns = columnDefList;
    this.constraints = tableConstraints;
    this.options = tableOptions;
  }

  /**
   * Appends one {"CREATE TABLE", "COLUMN", column, source} row per column after the superclass's
   * rows. A null column list adds none, and each element must be a ColumnRef or the cast fails.
   */
  protected void collectColumns(ObjectList affectColumns)
  {
    super.collectColumns(affectColumns);
    if (this.columns != null)
    {
      for (int i = 0; i < this.columns.size(); i++)
      {
        ColumnRef cr = (ColumnRef) this.columns.get(i);
        affectColumns.add(new Object[]
                              {"CREATE TABLE", "COLUMN", cr, source});
      }
    }
  }
}
