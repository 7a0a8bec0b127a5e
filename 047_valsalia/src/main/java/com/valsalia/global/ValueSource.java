package com.valsalia.global;

import java.sql.SQLException;

/**
 * Countable, sortable and searchable source whose getValueAt returns an int: a value of a
 * statement (a variable's TypedValue, an AggregateFunction, a Subquery), which gives its value in
 * a conversion mode and charset (getObject; the aggregate named it evaluate, the subquery
 * getValue) and its SQL type (getSqlType; TypedValue named it getType, the subquery
 * getColumnType), and writes its text (appendTo; the aggregate named it appendSql).
 */
public interface ValueSource extends Countable, Sortable, Searchable, CloneInterface
{
  public abstract int getValueAt( int j ) throws SQLException;

  Object getObject(int mode, String charset) throws SQLException;

  int getSqlType();
}
