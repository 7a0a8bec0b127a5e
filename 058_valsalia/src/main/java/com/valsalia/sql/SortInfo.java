/*
 * Holds the sort keys of a query and applies ORDER BY and ORDER BY VALUE requests still pending
 * for each row group. sortKeys, keyFlags and keyOrder are parallel arrays that applySorts rewrites
 * in place. columnKeys with keyAscending, and valueKeys with keyDescending, are the tables the
 * pending requests point into. A request that resolves is cleared to null, one that doesn't stays
 * for a later call, and the pending arrays collapse to null once every group is done. clone copies
 * the three key arrays through ValueOperations.copyArray and shares all other arrays.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.IntList;

// 排序信息内部类
class SortInfo {
    /**
     * The same position in sortKeys, keyFlags and keyOrder describes one key, and applySorts moves
     * the three entries together.
     */
    protected Object sortKeys[];
    protected boolean keyFlags[];
    protected int keyOrder[];
    /**
     * columnKeys and keyAscending share positions, and pendingGroups entries index both.
     */
    protected Object columnKeys[];
    protected boolean keyAscending[];
    protected int keyIndexes[];
    /**
     * valueKeys and keyDescending share positions, and pendingValueGroups entries index both.
     */
    protected Object valueKeys[];
    protected boolean keyDescending[];
    protected int groupIds[];
    /**
     * Only its length is read here, and it must be set before applySorts. applySorts loops over
     * rowGroups.length groups, so the pending and sortGroups arrays, where non-null, need a row
     * for each group.
     */
    protected int rowGroups[][];
    protected int sortGroups[][];
    protected int pendingGroups[][];
    protected int pendingValueGroups[][];
    SortInfo() {
        sortKeys = null;
        keyFlags = null;
        keyOrder = null;
        columnKeys = null;
        keyAscending = null;
        keyIndexes = null;
        valueKeys = null;
        keyDescending = null;
        groupIds = null;
        rowGroups = null;
        sortGroups = null;
        pendingGroups = null;
        pendingValueGroups = null;
    }

    /**
     * Arrays assigned without copying stay shared. applySorts on either object therefore changes
     * the keyFlags, keyOrder, keyAscending and pending rows seen by both.
     */
    public Object clone() {

        SortInfo result = new SortInfo();
        result.sortKeys = ValueOperations.copyArray(sortKeys);
        result.keyFlags = keyFlags;
        result.keyOrder = keyOrder;
        result.columnKeys = ValueOperations.copyArray(columnKeys);
        result.keyAscending = keyAscending;
        result.keyIndexes = keyIndexes;
        result.valueKeys = ValueOperations.copyArray(valueKeys);
        result.keyDescending = keyDescending;
        result.groupIds = groupIds;
        result.rowGroups = rowGroups;
        result.sortGroups = sortGroups;
        result.pendingGroups = pendingGroups;
        result.pendingValueGroups = pendingValueGroups;
        return result;
    }

    protected void clearArrays() {
        sortKeys = null;
        keyFlags = null;
        keyOrder = null;
        columnKeys = null;
        keyAscending = null;
        keyIndexes = null;
        valueKeys = null;
        keyDescending = null;
        groupIds = null;
        rowGroups = null;
        sortGroups = null;
        pendingGroups = null;
        pendingValueGroups = null;
    }
    /**
     * 辅助工具：若二维数组所有行均为 null，则返回 null；否则原样返回。
     */
    private static final int[][] nullIfEmpty(int[][] arr) {
        if (arr == null){
	        return null;
        }
        int nullCount = 0;
        for (int i=0; i<arr.length; ++i) {
          if (arr[i] == null){
	          ++nullCount;
          }
        }
        // A zero-length array also yields null, since 0 nulls equals 0 rows; {null, {3}} comes
        // back unchanged.
        return (nullCount == arr.length) ? null : arr;
    }
    protected void finalize() {
    	clearArrays();
    }
    /**
     * 把没执行完的 order / order by value 全部执行完。
     */
    protected final void applySorts() {
        final int rowGroupCount = rowGroups.length;
        //按用户没有执行完的 order / order by value 排序
        for (int i=0; i< rowGroupCount; ++i){
            // ------------------------------ 处理 order by value ------------------------------
            if (pendingGroups != null && pendingValueGroups != null &&
                  pendingGroups[i] != null && pendingValueGroups[i] != null){
                // This phase runs only while group i also has a pending ORDER BY, and it maps each
                // requested value to its position in columnKeys.
                int valueFlags[] = new int[pendingValueGroups[i].length];

                //把用户指定的值映射成列
                int count = 0;
                for (int j=0; j < valueFlags.length; ++j){
                    int idx = ValueOperations.indexOfValue(columnKeys,valueKeys[pendingValueGroups[i][j]]);
                    // Positions must not decrease. With columnKeys {A,B,C}, values A then C give
                    // {0,2}, but C then A stops at j=1 because 2 > 0.
                    if (idx >= 0 && !(j > 0 && valueFlags[j-1] > idx)){
                        valueFlags[j] = idx;
                        ++count;
                    } else {
                        break;
                    }
                }

                //若有未找到的字段，立即中断
                if (count == valueFlags.length){

                    //确定排序方式
                    for (int j=0; j < valueFlags.length; ++j){
                        // keyAscending is indexed by column position and keyDescending by value
                        // position, so each column takes the direction recorded for the value
                        // mapped to it. A group that stopped short keeps its pending row
                        // untouched.
                        keyAscending[valueFlags[j]] = keyDescending[pendingValueGroups[i][j]];
                    }

                    //处理过，设置标记
                    pendingValueGroups[i] = null;
                }
            }
            // ------------------------------ 处理 order by ------------------------------
            if (pendingGroups != null && sortGroups != null &&
                  pendingGroups[i] != null && sortGroups[i] != null){
                // This phase finds each requested column in sortKeys. No order check applies here,
                // and a single miss leaves the group pending.
                int columnFlags[] = new int[pendingGroups[i].length];

                //把用户指定的列映射成列
                int count = 0;
                for (int j=0; j < columnFlags.length; ++j){
                    int idx = ValueOperations.indexOfValue(sortKeys, columnKeys[pendingGroups[i][j]]);
                    if (idx >= 0){
                        columnFlags[j] = idx;
                        ++count;
                    } else {
                        break;
                    }
                }

                //若有未找到的字段，立即中断
                if (count == columnFlags.length){

                    //确定排序方式
                    for (int j=0; j < columnFlags.length; ++j){
                        // Directions are set before the snapshot below, so the saved keyFlags
                        // already hold the new values.
                        keyFlags[columnFlags[j]] = keyAscending[pendingGroups[i][j]];
                    }


                    //保存现有的 sortKeys, keyFlags, keyOrder 值
                    Object tmpSortKeys[] = new Object[columnFlags.length];
                    boolean tmpKeyFlags[] = new boolean[columnFlags.length];
                    int tmpKeyOrder[] = new int[columnFlags.length];
                    for (int j=0; j < columnFlags.length; ++j){
                        tmpSortKeys[j] = sortKeys[columnFlags[j]];
                        tmpKeyFlags[j] = keyFlags[columnFlags[j]];
                        tmpKeyOrder[j] = keyOrder[columnFlags[j]];
                    }

                    // Reordering puts the requested keys into the slots they already occupy, in
                    // request order, and leaves other slots alone. For example, sortKeys {X,Y,Z}
                    // with request Z, X gives columnFlags {2,0} and saved {Z,X}; once columnFlags
                    // is {0,2}, slot 0 gets Z and slot 2 gets X, giving {Z,Y,X}.
                    IntList.quickSortRange(columnFlags, 0, columnFlags.length);

                    //还原 sortKeys, keyFlags, keyOrder 的值
                    for (int j=0; j < columnFlags.length; ++j){
                        sortKeys[columnFlags[j]] = tmpSortKeys[j];
                        keyFlags[columnFlags[j]] = tmpKeyFlags[j];
                        keyOrder[columnFlags[j]] = tmpKeyOrder[j];
                    }

                    //处理过，设置标记
                    pendingGroups[i] = null;
                }
            }
            // ------------------------------ 处理剩余的 order by value ------------------------------
            if (pendingValueGroups != null && sortGroups != null &&
                  (pendingGroups == null || pendingGroups[i] == null) &&
                  pendingValueGroups[i] !=null && sortGroups[i] != null){
                // This phase handles a value request when the group has no pending ORDER BY,
                // including when the phase above has just cleared it in this same pass. Values are
                // matched straight against sortKeys.
                int columnFlags[] = new int[pendingValueGroups[i].length];
                //把用户指定的列映射成列
                int count = 0;
                for (int j=0; j < columnFlags.length; ++j){
                    int idx = ValueOperations.indexOfValue(sortKeys, valueKeys[pendingValueGroups[i][j]]);
                    if (idx >= 0){
                        columnFlags[j] = idx;
                        ++count;
                    } else {
                        break;
                    }
                }
                //若有未找到的字段，立即中断
                if (count == columnFlags.length){

                    //确定排序方式
                    for (int j=0; j < columnFlags.length; ++j){
                        // Here the direction comes from keyDescending at the value's own position,
                        // and the snapshot and reorder work as in the ORDER BY phase.
                        keyFlags[columnFlags[j]] = keyDescending[pendingValueGroups[i][j]];
                    }

                    //保存现有的 sortKeys, keyFlags, keyOrder 值
                    Object tmpSortKeys[] = new Object[columnFlags.length];
                    boolean tmpKeyFlags[] = new boolean[columnFlags.length];
                    int tmpKeyOrder[] = new int[columnFlags.length];
                    for (int j=0; j < columnFlags.length; ++j){
                        tmpSortKeys[j] = sortKeys[columnFlags[j]];
                        tmpKeyFlags[j] = keyFlags[columnFlags[j]];
                        tmpKeyOrder[j] = keyOrder[columnFlags[j]];
                    }

                    IntList.quickSortRange(columnFlags, 0, columnFlags.length);

                    //还原 sortKeys, keyFlags, keyOrder 的值
                    for (int j=0; j < columnFlags.length; ++j){
                        sortKeys[columnFlags[j]] = tmpSortKeys[j];
                        keyFlags[columnFlags[j]] = tmpKeyFlags[j];
                        keyOrder[columnFlags[j]] = tmpKeyOrder[j];
                    }
                    //处理过，设置标记
                    pendingValueGroups[i] = null;
                }
            }
        }
        // Rows resolved above are null, so these become null only when no group has anything left.
        pendingGroups = nullIfEmpty(pendingGroups);
        pendingValueGroups = nullIfEmpty(pendingValueGroups);
    }
}
