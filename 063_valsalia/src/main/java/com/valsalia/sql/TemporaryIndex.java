/*
 * Base for temporary indexes: subclasses supply the key object and the encode, read, write, clear
 * and set operations, while computeHash caches ExpressionUtil.getObjectType of the key object as
 * the hash.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.IntAppender;

import java.sql.SQLException;

public abstract class TemporaryIndex
{
  private int hash = -19720829;

  protected abstract Object getKeyObject();

  protected int computeHash()
  {
    // -19720829 marks a hash that was not computed yet
    if (hash == -19720829)
    {
      // Computed once and kept; if the result itself equals the marker, it is recomputed on every
      // call.
      hash = ExpressionUtil.getObjectType(getKeyObject());
    }
    return hash;
  }

  protected abstract void writeTo(TempIndexHolder holder,int n) throws SQLException;

  protected abstract void clear();

  protected abstract void readFrom(IntAppender appender,SqlPredicate predicate,byte[][] keys) throws SQLException;

  public abstract byte[][] encode(Object rowObject,String string) throws SQLException;

  protected abstract void setValue(Object rowObject,int n,String string) throws SQLException;

  protected abstract void setValueAt(Object rowObject,int n,String string) throws SQLException;
}
