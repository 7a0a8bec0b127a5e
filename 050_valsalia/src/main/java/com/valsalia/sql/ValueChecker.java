/*
 * Checks values as booleans. validate tests the entries listed in indexes; validateAt tests the
 * list that keyIndexes selects by type and lo.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;

import java.sql.SQLException;

class ValueChecker{
    protected boolean closed=false;//为 true 时 validate 直接返回 false
  protected boolean nullable;
    protected Object[] values=null;//待检查的值
    protected int[] indexes=null;//validate 所检查的 values 下标
    protected int[][][] columnIndexes=null;

    //按分组存放的 values 下标，供 validateAt 使用
  protected int[][][] keyIndexes=null;

  boolean validate(int mode,String name) throws SQLException{
    return !closed&&checkAll(values,indexes,mode,name);
    }

  protected boolean validateAt(int type,
                         int lo, int hi,String deco) throws SQLException {
    return checkAll(values, keyIndexes[type][lo],
                    hi, deco);
  }

  /**
   * Stops at the first false, and a null or empty index list passes. validateAt passes hi as the
   * mode here.
   */
  private static final boolean checkAll(Object[] values,int[] vis, int mode,String op) throws SQLException{
    if(vis!=null){
        for(int i=0;i<vis.length;i++){
          if(!ExpressionUtil.evaluateBoolean(values[vis[i]],mode,op)){
            return false;
          }
        }
      }
    return true;
    }

}
