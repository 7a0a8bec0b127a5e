package com.valsalia.sql;

/**
 * The row cursor of a prepared row context or a keyed cursor, written from PreparedRowContext,
 * KeyedRowCursor and CursorRefresher: made on the statement's state and values with the size of
 * its first window and its row count (the two that CursorRefresher.setCursor reads), it keeps the
 * select's HAVING conditions (the state's results) that the fetches test rows by, as a sibling
 * release's first-commit row cursor keeps its select's; clearState drops them, and so does
 * release when the result set closes.
 */
class RowContextBase extends RowCursor {
    protected StatementState state;

    protected Object[] values;

    protected Object[] rowIndexes;

    protected RowContextBase(StatementState state, Object[] values, int startRow, int totalRows) {
        this.state = state;
        this.values = values;
        this.rowIndexes = state.results;
        this.startRow = startRow;
        this.totalRows = totalRows;
    }

    protected void clearState() {
        state = null;
        values = null;
        rowIndexes = null;
    }

    protected void release() {
        clearState();
    }
}
