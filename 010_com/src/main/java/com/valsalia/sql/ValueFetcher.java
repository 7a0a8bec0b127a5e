/*
 * Contract: `fetch` reads a column value, and `hasMore` and `getNextValue` iterate longs.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ValueFetcher
{

  Object fetch(ColumnValue col, int dataType, String origin) throws SQLException;

  public boolean hasMore() throws SQLException;

  public long getNextValue() throws SQLException;
}
