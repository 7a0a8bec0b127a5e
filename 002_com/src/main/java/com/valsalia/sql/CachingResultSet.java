package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * The object-row result set of a statement: a table opened for it (StatementBase) whose rows its
 * accessors (RecordAccessor) read through a row window (RowWindow), whose entries are row numbers.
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

    /**
     * Locks the row at location for owner, as CachedResultSet locks a keyed row through its
     * table; null when the row is already locked or can't be locked.
     */
    protected com.valsalia.concurrent.ResourceHandle convertBytes(Object owner, byte[] location) throws SQLException {
        if (!getCursor().hasLock(location)) {
            try {
                return getCursor().acquireLock(owner, location, false, config.timeout);
            } catch (SQLException ex) {
            }
        }
        return null;
    }

    /** Hands the set's row context back to its table, as CachedResultSet does; errors are dropped. */
    protected void onEvent(Handle context) {
        try {
            getCursor().returnContext(context);
        } catch (SQLException ex) {
        }
    }

    /** Releases owner's lock of the row at location. */
    protected boolean handleAck(Object owner, byte[] location) throws SQLException {
        return getSessionHandle().matchesBytes(owner, location);
    }

    /** The row number at the window's current entry. */
    protected abstract int getPosition(RowWindow window) throws SQLException;

    /** Puts the window before the first row. */
    protected abstract void resetPosition(RowWindow window) throws SQLException;

    /** Puts the window after the last row. */
    protected abstract void setAfterLast(RowWindow window) throws SQLException;

    /** Drops cached state when the table changed (refreshIfChanged); the rows are read through the window, so none is kept here. */
    protected void doClose() {
    }

    /**
     * Drops the cached copy of a row that was changed, as BaseRecordSet.evictRow drops a record's
     * (RowCursor, after commit or rollback); the rows are read through the window, so none is kept.
     */
    protected void markAccessed(int row) {
    }

    /**
     * Reads length rows from row number rowid on into the window, as BaseRecordSet.seekRecord reads
     * a record set's records: a row number below 1 leaves it before the first row, one past the
     * table's rows after the last; whether a row was read.
     */
    protected boolean moveToRowIndex(int rowid, RowWindow window, int length) throws SQLException {
        if (rowid < 1) {
            resetPosition(window);
            return false;
        }
        if (!tryLock(rowid) && rowid > super.getBlockSize(true)) {
            setAfterLast(window);
            return false;
        }
        return getCursor().readRows(owner, rowid, length, window, config.timeout) > 0;
    }

    /** Moves the window by rows; false when it leaves the rows. */
    protected abstract boolean moveRelative(RowWindow window, int rows) throws SQLException;
}
