package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

/**
 * The table an object-row result set reads (CachingResultSet.getCursor), as RowHandler is the
 * table of a keyed one (CachedResultSet.getHandler): whether a row is deleted, and a pending
 * change of a transaction (PendingFetch) undone on rollback (complete), kept on commit (cancel)
 * or its row lock released. Written from RowCursor's and PendingFetch's calls (in no file);
 * nothing in this release creates an object-row result set (RowCursor, FilteredSelect), so no
 * such table is opened.
 */
interface ObjectRowTable {
    boolean isDeleted(Object[] row) throws SQLException;

    void complete(PendingFetch change, boolean release) throws SQLException;

    void cancel(PendingFetch change) throws SQLException;

    void release(int index, ResourceHandle handle) throws SQLException;
}
