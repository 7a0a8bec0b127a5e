package com.valsalia.sql;

/**
 * The row cursor of a prepared row context, written from PreparedRowContext and CursorRefresher:
 * made on the statement's state and values with the size of its first window and its row count
 * (the two that CursorRefresher.setCursor reads); clearState drops them, and so does release when
 * the result set closes.
 */
class RowContextBase extends RowCursor {
    protected StatementState state;

    protected Object[] values;

    protected RowContextBase(StatementState state, Object[] values, int startRow, int totalRows) {
        this.state = state;
        this.values = values;
        this.startRow = startRow;
        this.totalRows = totalRows;
    }

    protected void clearState() {
        state = null;
        values = null;
    }

    protected void release() {
        clearState();
    }
}
