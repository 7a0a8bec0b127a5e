/*
 * Syntax node for UPDATE: holds the target tables, the SET assignments and the WHERE condition,
 * and reports each assigned column as affected.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.valsalia.expr.Operand;
import com.valsalia.c.SqlUtil;

import java.sql.SQLException;

class UpdateSql extends SqlCommand
{
  protected ObjectList newValues;
  protected ObjectList condition;

  protected UpdateSql(ObjectList tables, ObjectList newValues,
                      Object wherePredicate) throws SQLException
  {
    // Only an Operand as the first table is accepted; anything else raises a syntax SqlException.
    if (tables.get(0) instanceof Operand)
    {
      // 71 equals SymbolID.UPDATE.
      this.type = 71;
      this.tables = tables;
      this.newValues = newValues;
      this.condition = SqlUtil.toList(wherePredicate, 1042);
    }else
    {
      throw SqlException.create(
          "Syntax Error: Only a updateable table name can be used as first table in Update SQL.", 270336);
    }
  }

  /**
   * Each newValues entry is an Object[] whose element 0 is an ObjectList of target columns. Each
   * column in it yields one {"UPDATE", "COLUMN", column, source} row after the superclass's rows.
   */
  protected void collectColumns(ObjectList affectColumns)
  {
    super.collectColumns(affectColumns);
    for (int i = 0; i < this.newValues.size(); i++)
    {
      ObjectList newColumns = (ObjectList) ( (Object[]) this.newValues.get(i))[0];
      for (int j = 0; j < newColumns.size(); j++)
      {
        affectColumns.add(new Object[]
                              {"UPDATE", "COLUMN", newColumns.get(j), source});
      }
    }
  }

}
