/*
 * Row set over the rows of a VALUES list: the constructor shapes the values into rows as long as
 * the column list, derives column descriptors from the first row, and keeps columns and rows in a
 * StatementResult that getStatement returns.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

class ValuesInsert extends AbstractRowSet
{
  private StatementResult result;

  protected ValuesInsert(String name,ObjectArrayList columns,ObjectArrayList values,String encoding) throws SQLException
  {
    super(name);
    // one column with several plain values: each value becomes its own row
    if (columns.size() == 1 && values.size() > 1 && !(values.get(0) instanceof Object[]))
    {
      // Example: column (a) with values 1, 2, 3 becomes three rows {1}, {2}, {3}.
      ObjectArrayList wrapped = new ObjectArrayList(values.size());
      for (int n = 0; n < values.size(); ++n)
      {
        wrapped.add((Object)new Object[] {
                values.get(n)});

      }
      values = wrapped;

    }
    ObjectArrayList rows = new ObjectArrayList(values.size());
    if (values.size() > 0 && values.get(0) instanceof Object[])
    {
      for (int n = 0; n < values.size(); ++n)
      {
        // Every entry must be an Object[] with one value per column; a mismatch in any row throws
        // the grammar error.
        if (!(values.get(n) instanceof Object[]))
        {
          throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.",270337);
        }
        Object[] row = (Object[])values.get(n);
        if (row.length != columns.size())
        {
          throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.",270337);
        }
        rows.add((Object)row);

      }
    }
    else
    {
      // Flat values form a single row, e.g. columns (a, b) with values 1, 2 give {1, 2}; empty
      // values pass only with an empty column list and then give one empty row.
      if (values.size() != columns.size())
      {
        throw SQLState.SQLException("Values Grammar Error: column list must correspond to value list.",270337);
      }
      rows.add((Object)values.toArray());

    }
    Object[] columnObjects;
    if (rows.size() > 0)
    {
      columnObjects = new Object[columns.size()];
      Object[] row = (Object[])rows.get(0);
      for (int n = 0; n < columns.size(); ++n)
      {
        // Column types come from the first row only: a null there keeps the column object as
        // given, while a value gives a nullable descriptor typed by hashKeyOf and sized by its
        // display size, and that column name must be a String.
        if (row[n] == null)
        {
          columnObjects[n] = columns.get(n);
        }
        else
        {
          columnObjects[n] = new ColumnDescriptor(null, 0, (String)columns.get(n), ExpressionUtil.hashKeyOf(row[n]), 1, ExpressionUtil.getDisplaySize(row[n], 0), 0, encoding);

        }
      }
    }
    else
    {
      columnObjects = columns.toArray();

    }
    super.initColumns(columnObjects, encoding);
    result = new StatementResult(columnObjects, rows, true, 0, encoding);
  }

  protected StatementResult getStatement() throws SQLException
  {
    return result;
  }

  /**
   * The rows are held in the result, so there is nothing to release.
   */
  protected void closeResources(int n) throws SQLException
  {
  }
}
