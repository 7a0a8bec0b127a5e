/*
 * Row set bound to one subquery reference of a clause: bind takes its columns from the context and
 * picks subqueryRefs[index], and getStatement returns that subquery's result, so bind must run
 * before getStatement.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ColumnStep extends AbstractRowSet
{
  protected int index;
  private SubQueryExpression source;

  protected ColumnStep(int n)
  {
    super("");
    index = n;
  }

  protected StatementResult getStatement() throws SQLException
  {
    return (StatementResult) source.result;
  }

  protected void bind(QueryContext context,String string)
  {
    super.initColumns(context.columns, string);
    source = context.clause.subqueryRefs[index];
  }

  protected void closeResources(int n) throws SQLException
  {
  }
}
