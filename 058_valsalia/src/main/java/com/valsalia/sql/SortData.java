/*
 * Builds, for one sort order, the list of result columns that take part in sorting, their value
 * types, and a packed layout of byte slices in one shared buffer. The constructor does all the
 * work; reset drops every array so the object can be collected.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.IntList;

import java.sql.SQLException;

/**
 * This class is sort fields data
 */
class SortData {
    protected Object[] values = null;
    protected boolean[] nullFlags = null;
    protected int[] sortedIndexes = null;
    protected int[][] groupOrder = null;
    protected int[] keyTypes = null;
    protected int[] offsets = null;
    protected int[] lengths = null;
    protected byte[] buffer = null;
    protected int totalSize;

    protected SortData(int[][] activeSortOrder, int ti,
                       Object[] map, boolean[] reasoned, int n,
                       int[] baseColumnMap, int charsetId)
            throws SQLException {

        // The caller's arrays are kept by reference, not copied.
        this.values = map;
        this.nullFlags = reasoned;

        IntList sortIdxList = new IntList(map.length); // sort indexs

        // group
        IntList[] groupIdxLists
                = IntList.createArray(activeSortOrder[ti].length, map.length);

        // Column i joins the sort only if its base column matches an entry of activeSortOrder[ti];
        // groupIdxLists[ii] records its position in sortedIndexes. E.g. baseColumnMap [5,2,7] with
        // order [7,5] gives sortedIndexes [0,2] and groupOrder [[1],[0]].
        for (int i = 0; i < map.length; i++) {
            for (int ii = 0; ii < activeSortOrder[ti].length; ii++) {
                if (baseColumnMap[i] == activeSortOrder[ti][ii]) {
                    // i 列所属 order by 组
                    groupIdxLists[ii].append(sortIdxList.size());
                    sortIdxList.append(i);
                    break;
                }
            }
        }

        this.sortedIndexes = sortIdxList.toArray();
        this.groupOrder = IntList.toIntArrays(groupIdxLists);

        keyTypes = new int[sortedIndexes.length];
        offsets = new int[sortedIndexes.length];
        lengths = new int[sortedIndexes.length];
        for (int i = 0; i < sortedIndexes.length; i++) {
            keyTypes[i] = ValueOperations.typeOf(map[sortedIndexes[i]]);
            // Slices are packed end to end: lengths 8 and 4 give offsets 0 and 8.
            offsets[i] = (i == 0 ? 0 : offsets[i - 1] + lengths[i - 1]);
            lengths[i] = ValueOperations.estimateLength(map[sortedIndexes[i]],
                    charsetId);
        }

        // With no matching column the arrays are empty, the index is -1, and this throws
        // ArrayIndexOutOfBoundsException.
        totalSize = offsets[offsets.length - 1] + lengths[lengths.length - 1];
        // Holds every slice plus n extra bytes, e.g. 12 + n for the lengths above.
        buffer = new byte[totalSize + n];
    }

    protected void reset() {
        values = null;
        nullFlags = null;
        sortedIndexes = null;
        groupOrder = null;
        keyTypes = null;
        offsets = null;
        lengths = null;
        buffer = null;
    }

    protected void finalize() {
        reset();
    }

}
