/*
 * Checks a statement's conditions and sorts value pairs between two index tables. checkAndUpdate
 * returns false at once when checked is set or when a condition named by columnIndexes fails.
 * Otherwise, when pairs exist, it resets the first row of indexArrays and rowIndexes from a saved
 * copy, taking that copy on the first call. It then appends each pair's value index under its
 * cell, in whichever table the cell's setParamValue code picks.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;
import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

class ColumnChecker {
    protected boolean checked = false;
    protected boolean flagged;
    protected Object[] values = null;
    protected int[] columnIndexes = null;
    protected int[][][] indexArrays = (int[][][]) null;
    protected int[][][] rowIndexes = (int[][][]) null;
    protected int[][] pairs = (int[][]) null;
    protected int[][][] updatedIndexes;
    protected ValueHolder[][] caches;

    /**
     * Returns true when indices is null or every referenced condition holds (ExprUtil.isTrue). Stops at
     * the first value that fails.
     */
    private static final boolean checkAll(Object[] values, int[] indices, int maxLength,
                                          String name) throws SQLException {
        if (indices != null) {
            for (int i = 0; i < indices.length; ++i) {
                if (!ExprUtil.isTrue(values[indices[i]],
                                              maxLength,
                                              name)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean checkAt(int rowIndex, int columnIndex, int maxLength, String name) throws
        SQLException {
        // rowIndexes[rowIndex][columnIndex] may be null, which checkAll counts as passing.
        return checkAll(values, rowIndexes[rowIndex][columnIndex], maxLength, name);
    }

    boolean checkAndUpdate(QueryContext2 stmt, OpenOptions options) throws
        SQLException {
        if ( !checked) {
            if (!checkAll(values, columnIndexes,
                          options.pageCacheSize, options.encoding)) {

                return false;
            }
            if (pairs != null) {
                // The first pass saves copies of the starting first rows, and later passes restore
                // from them, so appends from one pass do not pile up on the next.
                if (updatedIndexes == null) {
                    updatedIndexes = new int[][][] {
                        ArrayOps.copy(indexArrays[0]),
                        ArrayOps.copy(rowIndexes[0])};
                }
                else {
                    indexArrays[0] = ArrayOps.copy(updatedIndexes[0]);
                    rowIndexes[0] = ArrayOps.copy(updatedIndexes[1]);
                }
                // Each pair holds a cell index into stmt.cells and an index into values; the entry
                // at that index must be a BinaryValue.
                for (int cellIndex, i = 0; i < pairs.length; i++) {
                    cellIndex = pairs[i][0];
                    SqlStatement fd = stmt.cells[cellIndex];
                    int valueIndex = pairs[i][1];
                    int[][][] indices;
                    BinaryValue b = (BinaryValue) values[valueIndex];
                    String newValue = IndexMaintainer.formatValue(fd,
                        b.left);
                    int code = fd.setParamValue(b.operator, newValue,
                                                new Object[] {
                                                b.left, options});
                    // A positive code without bit 128 sends the value to indexArrays and replaces
                    // it in values with a ColumnDef holding the same operator and operands plus
                    // the formatted text. A zero, negative or 128-flagged code sends it to
                    // rowIndexes. For example, code 3 goes to indexArrays and code 129 to
                    // rowIndexes.
                    if (code > 0 && (code & 128) == 0) {
                        indices = indexArrays;
                        values[valueIndex] = new ColumnDef(0, b.operator, b.left,
                                                           b.right, newValue, 0);
                    }
                    else {
                        indices = rowIndexes;
                    }
                    indices[0][cellIndex] = ArrayOps.append(indices[0][cellIndex], valueIndex);
                }
            }
            return true;
        }
        return false;
    }
}
