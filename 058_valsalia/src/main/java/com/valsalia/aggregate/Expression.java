/*
 * Common contract for evaluable expression nodes: value and prior-value lookup by an int offset
 * and a String channel, a type code, a length estimate, an alias and a hash string.
 */
package com.valsalia.aggregate;

import java.sql.SQLException;

public interface Expression
{
  public abstract Object clone();

  public abstract int estimateStringLength(int i)
    throws SQLException;

  public abstract String getAlias();

  public abstract Object getPriorValue(int i, String s)
    throws SQLException;

  public abstract int getType();

  public abstract Object getValue(int i, String s)
    throws SQLException;

  public abstract void setAlias(String s);

  public abstract String toHashString();
}
