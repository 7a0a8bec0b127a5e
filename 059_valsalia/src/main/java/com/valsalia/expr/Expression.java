package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A part of an SQL expression: it gives its value for a row, its SQL type (java.sql.Types) and
 * its text form.
 */
public interface Expression
{
  Object evaluate(int rowIndex, String userMsg) throws SQLException;

  int getColumnType(int rowIndex) throws SQLException;

  int getResultType();

  StringBuffer appendTo(StringBuffer sb);
}
