package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.ExpressionSet;

import java.sql.SQLException;

/**
 * The row layout of one DISTINCT, GROUP BY or ORDER BY stage. The fields are the value
 * expressions named by columns, written one after the other at the start of the row (dataSize
 * bytes, the sort key); the row ids of the joined tables follow (extraSize bytes), then the
 * aggregate area of the return expressions. groups[p] lists the fields that can be computed once
 * the table at depth p of tableOrder is positioned: those whose last dependency is that table.
 */
class ColumnLayout {
    protected byte[] buffer;
    protected int dataSize;
    protected int extraSize;
    protected int[][] groups;
    protected int[] columnValues;
    protected Object[] expressions;
    protected int[] sizes;
    protected int[] indexes;
    protected int[] offsets;
    protected int[] lengths;

    protected ColumnLayout(int[] tableOrder, Object[] values, boolean[] descending, int[] dependencies,
            int[] columns, int rowIdSize, ExpressionSet returnExpressions, int encoding) throws SQLException {
        expressions = values;
        columnValues = columns;
        sizes = new int[columns.length];
        lengths = new int[columns.length];
        offsets = new int[columns.length];
        indexes = new int[values.length];
        int[] groupSizes = new int[tableOrder.length];
        int[] depth = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Object expr = values[columns[i]];
            sizes[i] = ExprUtil.typeOf(expr);
            lengths[i] = ExprUtil.sizeOfValue(expr, encoding) + 1;
            offsets[i] = dataSize;
            dataSize += lengths[i];
            depth[i] = 0;
            for (int p = 0; p < tableOrder.length; p++) {
                if (tableOrder[p] == dependencies[columns[i]]) {
                    depth[i] = p;
                    break;
                }
            }
            groupSizes[depth[i]]++;
        }
        groups = new int[tableOrder.length][];
        for (int p = 0; p < tableOrder.length; p++) {
            if (groupSizes[p] > 0) {
                groups[p] = new int[groupSizes[p]];
                groupSizes[p] = 0;
            }
        }
        for (int i = 0; i < columns.length; i++) {
            groups[depth[i]][groupSizes[depth[i]]++] = i;
        }
        extraSize = rowIdSize;
        buffer = new byte[dataSize + extraSize + (returnExpressions == null ? 0 : returnExpressions.rowLength)];
    }
}
