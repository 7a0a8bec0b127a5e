package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;

import java.sql.SQLException;

/**
 * Checks row cells by column index. A closed plan fails every checkAll.
 */
class JoinPlan
{
  protected boolean closed = false;
  protected Object[] row = null;
  protected int[] columns = null;
  protected int[][][] indexes = (int[][][])null;
  protected int[][][] ranges = (int[][][])null;

  boolean checkAll(int n,String string) throws SQLException
  {
    return !closed && checkColumns(row, columns, n, string);

  }

  protected boolean checkRange(int outer,int inner,int n,String string) throws SQLException
  {
    return checkColumns(row, ranges[outer][inner], n, string);
  }

  /**
   * Every listed cell must pass. A null or empty index list passes.
   */
  private final static boolean checkColumns(Object[] rowObjects,int[] ns,int mode,String string) throws SQLException
  {
    if (ns != null)
    {
      for (int n = 0; n < ns.length; ++n)
      {
        if (!ExpressionUtil.checkCondition(rowObjects[ns[n]], mode, string))
        {
          return false;
        }
      }
    }
    return true;
  }

}
