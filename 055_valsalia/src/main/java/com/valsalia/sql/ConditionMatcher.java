package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;

import java.sql.SQLException;

/**
 * Checks stored values against column index lists.
 */
class ConditionMatcher{

    /**
     * if true, matchesAll always fails
     */
    protected boolean skipAll=false;

    protected Object[]values=null;

    protected int[] keyColumns = null;

    protected int[][][] indexMap = null;

    protected int[][][] columnGroups = null;

    /**
     * Check if all constraints are ok.
     *
     * @return true if so.
     */
    boolean matchesAll(int flag,String logName) throws SQLException{
        // skipAll makes this false without evaluating anything.
        return !skipAll && matchesColumns(values, keyColumns, flag,logName);
    }

    /**
     * Check if all constraints are ok.
     *
     * @return true if so.
     */
    protected boolean matchesGroup(int order,int index,int flag,String logName) throws SQLException{
        // columnGroups is indexed by order, then by index. A null entry passes.
        return matchesColumns(values, columnGroups[order][index], flag,logName);
    }

    final private static boolean matchesColumns(Object[] values,int[]columns,int flags,String logName)throws SQLException{
        // A null column list passes. Each listed index picks a value that is evaluated as a
        // boolean, and the first false ends the check.
        if(columns!=null){
            for (int i = 0; i < columns.length; i++) {
                if(!ExprOperators.evaluateBoolean(values[columns[i]], flags, logName)){
                    return false;
                }
            }
        }
        return true;
    }
}
