package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * The object-row result set of a statement: a table opened for it (StatementBase) whose rows its
 * accessors (RecordAccessor) read through a row window (RowBuffer3), whose entries are row numbers.
 * RowCursor lays the statement's uncommitted rows over it. Written from those callers; the row
 * window's positions are kept by the subclass.
 */
public abstract class CachingResultSet extends StatementBase {

    protected CachingResultSet(ConnectionHandle owner, String table, ColumnDef def, int mode, OpenOptions options) {
        super(owner, table, def, mode, options);
    }

    /** The table the set reads, as CachedResultSet.getHandler gives a keyed set's. */
    protected DatabaseConnection getCursor() throws SQLException {
        return (DatabaseConnection) getSessionHandle();
    }

    /** The row number at the window's current entry. */
    protected abstract int getPosition(RowBuffer3 window) throws SQLException;

    /** Puts the window before the first row. */
    protected abstract void resetPosition(RowBuffer3 window) throws SQLException;

    /** Puts the window after the last row. */
    protected abstract void setAfterLast(RowBuffer3 window) throws SQLException;

    /** Drops cached state when the table changed (refreshIfChanged); the rows are read through the window, so none is kept here. */
    protected void doClose() {
    }

    /** Moves the window by rows; false when it leaves the rows. */
    protected abstract boolean moveRelative(RowBuffer3 window, int rows) throws SQLException;
}
