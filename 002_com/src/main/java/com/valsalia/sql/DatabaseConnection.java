package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

/**
 * The table an object-row result set reads (CachingResultSet.getCursor), as RowHandler is the
 * table of a keyed one (CachedResultSet.getHandler): whether a row is deleted, a pending change of
 * a transaction (PendingFetch) undone on rollback (complete), kept on commit (cancel) or its row
 * lock released, and a row's values as TableCursor shows one row of it to an expression. Written
 * from RowCursor's, PendingFetch's and TableCursor's calls (in no file); nothing in this release
 * creates an object-row result set (RowCursor, FilteredSelect), so no such table is opened.
 */
interface DatabaseConnection {
    boolean isClosed();

    String getName();

    /** Whether row is a row of the table (TableCursor.hasMore). */
    boolean hasRowFor(Object[] row) throws SQLException;

    /** The value of column in row. */
    Object fetchValue(Object[] row, ResultValue column, int index, String encoding) throws SQLException;

    boolean isDeleted(Object[] row) throws SQLException;

    /**
     * Reads count rows from row number row on into window, each entry its row number and its
     * values the row's (CachingResultSet.moveToRowIndex), as IndexHost.readRecords reads a record
     * table's records into a cursor; the number read.
     */
    int readRows(ConnectionHandle owner, int row, int count, RowWindow window, int timeout) throws SQLException;

    /** Takes back a statement's row context, as RowHandler does. */
    void returnContext(Handle context) throws SQLException;

    /** Whether the row at location is locked, as RowHandler tells a keyed row's. */
    boolean hasLock(byte[] location) throws SQLException;

    com.valsalia.concurrent.ResourceHandle acquireLock(Object owner, byte[] location, boolean shared, int timeout)
            throws SQLException;

    void complete(PendingFetch change, boolean release) throws SQLException;

    void cancel(PendingFetch change) throws SQLException;

    void release(int index, ResourceHandle handle) throws SQLException;
}
