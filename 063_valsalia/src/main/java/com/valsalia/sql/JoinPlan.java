/*
 * Holds condition cells and, per check, arrays of indexes of the cells to test: checkAll tests the
 * constant conditions unless the plan is always false, matches tests those listed for one outer
 * and inner pair, and both stop with false at the first failing cell.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;

import java.sql.SQLException;

/**
 * Checks row cells by column index. A plan that is always false fails every checkAll.
 */
class JoinPlan
{
  protected boolean alwaysFalse = false;
  protected Object[] conditions = null;
  protected int[] constantConditions = null;
  protected int[][][] indexConditions = (int[][][])null;
  protected int[][][] joinConditions = (int[][][])null;

  boolean checkAll(int n,String string) throws SQLException
  {
    return !alwaysFalse && checkColumns(conditions, constantConditions, n, string);

  }

  protected boolean matches(int outer,int inner,int n,String string) throws SQLException
  {
    return checkColumns(conditions, joinConditions[outer][inner], n, string);
  }

  private final static boolean checkColumns(Object[] rowObjects,int[] ns,int mode,String string) throws SQLException
  {
    // A null index array means no conditions and passes; indexes {2, 0} test conditions[2] and
    // then conditions[0].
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
