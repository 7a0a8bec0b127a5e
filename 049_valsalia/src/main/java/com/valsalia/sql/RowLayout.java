/*
 * Computes a row's layout for the chosen columns. It groups them by watched column, records each
 * value's SQL type and encoded length, assigns consecutive byte positions and allocates the
 * backing buffer. The constructor does all of this work; release drops every array reference and
 * is also run from finalize.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.expression.RecordOptions;
import com.valsalia.global.BatchResult;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;

class RowLayout {
    /**
     * values and nulls keep the caller's arrays, not copies.
     */
    protected Object[] values = null;
    protected boolean[] nulls = null;
    protected int[] columnIndexes = null;
    protected int[][] groupIndexes = (int[][]) null;
    protected int[] offsets = null;
    protected int[] bitOffsets = null;
    protected int[] lengths = null;
    protected byte[] buffer = null;
    protected int totalSize;
    protected int extraSize;
    protected RecordOptions options;

    protected RowLayout(int[] watchColumns, Object[] rowData,
                        boolean[] nulls, int[] indexNumbers,
                        int[] colNumbers, int childNodeFlag,
                        RecordOptions options, Boolean reserveSize,
                        boolean hasFlags, int reservedSize)
                 throws SQLException {
        this.values = rowData;
        this.nulls = nulls;
        this.extraSize = childNodeFlag;
        this.options = options;
        this.columnIndexes = colNumbers;

        // group the columns by the watched column they match
        BatchResult[] blocks = BatchResult.createArray(watchColumns.length, colNumbers.length);

        int i;
        int j;

        // Column i joins the group of the first j whose watchColumns[j] equals
        // indexNumbers[colNumbers[i]]. Groups hold positions in colNumbers, and a column that
        // matches no watched column joins no group.
        for (i = 0; i < colNumbers.length; i++) {
            for (j = 0; j < watchColumns.length; j++) {
                if (indexNumbers[colNumbers[i]] == watchColumns[j]) {
                    blocks[j].add(i);

                    break;
                }
            }
        }

        this.groupIndexes = BatchResult.toArrays(blocks);

        this.offsets = new int[colNumbers.length];
        this.bitOffsets = new int[colNumbers.length];
        this.lengths = new int[colNumbers.length];
        this.totalSize = 0;

        if (hasFlags) {
            this.totalSize++; // one leading flag byte
        }

        for (i = 0; i < colNumbers.length; i++) {
            // offsets holds the value's SQL type (HashUtil.sqlTypeOf), not a byte position. The
            // running byte position is kept in bitOffsets.
            this.offsets[i] = HashUtil.sqlTypeOf(rowData[colNumbers[i]]);
            this.lengths[i] = Evaluator.getLength(this.offsets[i],
                    rowData[colNumbers[i]], reservedSize);
            // Example: with hasFlags set and lengths 4 and 8, bitOffsets become 1 and 5, and
            // totalSize becomes 13.
            this.bitOffsets[i] = this.totalSize;
            this.totalSize += this.lengths[i];
        }

        // Only whether reserveSize is non-null matters, so even Boolean.FALSE counts. It adds
        // ceil(rowData.length / 8) bytes sized from all of rowData, not just the chosen columns;
        // 10 values give (10 + 7) / 8 = 2.
        if (reserveSize != null) {
            this.totalSize += ((rowData.length +
            (Byte.SIZE - 1)) / Byte.SIZE); // one bit per value
        }

        // The buffer extends past totalSize by childNodeFlag, which is also kept as extraSize, and
        // by options.extraLength when options is set.
        this.buffer = new byte[this.totalSize + childNodeFlag +
                               ((options == null) ? 0 : options.extraLength)];
    }

    protected void finalize() {
        release();
    }

    protected void release() {
        if (values != null) {
            values = null;
        }

        if (nulls != null) {
            nulls = null;
        }

        if (columnIndexes != null) {
            columnIndexes = null;
        }

        if (groupIndexes != (int[][]) null) {
            groupIndexes = (int[][]) null;
        }

        if (offsets != null) {
            offsets = null;
        }

        if (bitOffsets != null) {
            bitOffsets = null;
        }

        if (lengths != null) {
            lengths = null;
        }

        if (buffer != null) {
            buffer = null;
        }
    }
}
