/*
 * Base cursor that also keeps the compiled plan's column indexes and, when the select context
 * holds a row list, a RowStream over that list in the given scroll mode.
 */
package com.valsalia.sql;

import com.valsalia.expr.CursorState;

import java.sql.SQLException;

class ScrollCursor extends CursorBase {
    protected int[] columnIndexes = null;
    protected com.valsalia.expr.ResultBuilder cursorState = null;
    protected com.valsalia.expr.RowStream streamCache = null;
    protected RecordBase rowSource = null;

    protected ScrollCursor(CompiledQuery plan, SelectContext stmtContext,
                           Object[] paramValues, int fetchSize, int maxRows, int scrollMode) throws SQLException {
        super(stmtContext, paramValues, fetchSize, maxRows);

        columnIndexes = plan.spec.indexes;
        // Wrap the context's cached row list when it has one
        if (stmtContext.rowList != null)
            this.streamCache = new com.valsalia.expr.RowStream(stmtContext.rowList, scrollMode);
    }

    protected void reset() {
        super.reset();
        this.columnIndexes = null;
        // Closing and then nulling means a second reset does not close the same builder again;
        // streamCache and rowSource are not touched here.
        if (cursorState != null) {
            cursorState.close();
            cursorState = null;
        }
    }
}
