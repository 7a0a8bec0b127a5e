/*
 * Row buffer for one query plan's results: takes the plan's join matcher and index arrays, and
 * copies the pending aggregate functions from the execution state into an array, resetting each.
 * clearBuffers drops all these references along with the cursor cells.
 */
package com.valsalia.sql;

import com.valsalia.expression.AggregateFunction;

class ResultBlock extends RowBuffer3 {
    protected int position;
    protected int[][] intData = null;
    protected JoinMatcher rowBuffer = null;
    protected transient AggregateFunction[] blocks;
    protected RecordCursor[][] cells = null;
    protected Object condition;

    protected ResultBlock(QueryPlan2 q, ExecutionState state, Object[] rows1, int count, int cols) {
        super(state, rows1, count, cols);
        position = 0;

        // With no pending list, blocks stays null.
        if (state.pendingList != null) {
            blocks = new AggregateFunction[state.pendingList.size()];
            state.pendingList.toArray(blocks);
            for (int i = 0; i < blocks.length; i++)
                blocks[i].reset();
        }

        rowBuffer = q.rowBuffer;
        intData = q.indexes;
    }

    protected void clearBuffers() {
        super.clearBuffers();
        intData = null;
        blocks = null;
        rowBuffer = null;
        parameters = null;
        // Each row of cursor cells is cleared slot by slot before the row and then the whole array
        // are dropped.
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    for (int j = 0; j < cells[i].length; j++) {
                        if (cells[i][j] != null)
                            cells[i][j] = null;
                    }
                    cells[i] = null;
                }
            }
            cells = null;
        }
    }
}
