/*
 * Exposes a subquery's result set through AbstractResultSet: bind copies column slots from a
 * TableSource and picks the view at the stored index, and openResultSet then returns that view's
 * result set, so bind must run first.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class ResultSetHolder extends AbstractResultSet
{
  protected int index;
  private SubqueryResult resultHolder;

  protected ResultSetHolder(int index)
  {
    super("");
    this.index = index;
  }

  protected ResultSet openResultSet() throws SQLException
  {
    return resultHolder.resultSet;
  }

  protected void bind(TableSource resultSource, String displayColWidth)
  {
    super.setColumns(resultSource.slots, false, displayColWidth);
    resultHolder = resultSource.source.views[index];
  }

  protected void closeCursor(int flick)
      throws SQLException
  {
  }
}
