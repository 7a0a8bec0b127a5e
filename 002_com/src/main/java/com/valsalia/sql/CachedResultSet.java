/*
 * Serves a cursor over rows held by a RowHandler, which it gets by casting the session handle on
 * every call, and adds a cache of CursorState keyed by row location. moveCursor first looks for
 * the target key in the CursorState's buffered rows and only then fetches through moveToKey.
 * Loading, inserts, updates and deletes go to the handler with this statement's config and
 * catalog. Updates and deletes first evict the row's cache entry, and closing clears the whole
 * cache. Column reads store handler values in the cursor's per-cell arrays.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.RowCache;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.sql.common.ColumnDef;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Vector;

public class CachedResultSet extends StatementBase
{
    /**
     * Maps row location bytes to CursorState; read only by moveToKey when cacheMode is 4096,
     * emptied per row by cacheRow and wholly by doClose.
     */
    private RowCache rowCache = new RowCache();

    protected RowHandler getHandler() throws SQLException
    {
        return (RowHandler) this.getSessionHandle();
    }

    protected boolean seekRow(byte[] location) throws SQLException
    {
        return this.getHandler().seek(location);
    }

    /**
     * Returns a handle only when the handler did not already hold a lock on the location and the
     * acquire, bounded by config.timeout, succeeds; an already-held lock and a failed acquire both
     * give null, because the SQLException is dropped.
     */
    protected ResourceHandle convertBytes(Object owner, byte[] location) throws SQLException
    {
        if (!this.getHandler().hasLock(location)) {

            try {

                return this.getHandler().acquireLock(owner, location, false, this.config.timeout);

            } catch (SQLException ex) {

            }
        }

        return null;
    }

    protected boolean handleAck(Object owner, byte[] location) throws SQLException
    {
        return this.getHandler().matchesBytes(owner, location);
    }

    public void collectRows(Vector out) throws SQLException
    {
        if (!this.isClosed()) {

            this.getHandler().fillRows(out);
        }
    }

    public ResultSet toResultSet() throws SQLException
    {
        Vector ls = new Vector();

        this.collectRows(ls);

        return this.getHandler().buildResultSet(ls, this.currentCatalog);
    }

    /**
     * Reads the key lying offset rows from the current one, then tries the cheapest match first:
     * the buffered slot at currentRow + offset (currentRow 2, offset 1 checks slot 3 when rowCount
     * exceeds 3), then every buffered slot, and only then fetches fetchSize rows through
     * moveToKey.
     */
    protected boolean moveCursor(CursorState state, int offset) throws SQLException
    {
        byte[] rc = this.readRecord(state.values2[state.currentRow], offset);

        int off = state.currentRow + offset;

        if (off < state.rowCount && off >= 0 && ArrayOps.sameBytes(state.values2[off], rc)) {

            state.currentRow = off;
            return true;
        }

        for (int i = 0; i < state.rowCount; i++) {

            if (ArrayOps.sameBytes(state.values2[i], rc)) {

                state.currentRow = i;
                return true;
            }
        }

        return this.moveToKey(rc, state, state.fetchSize);
    }

    protected boolean moveToKey(byte[] key, CursorState state, int offset) throws SQLException
    {
        // A null key rewinds the cursor to the first key and reports no move.
        if (key == null) {

            this.rewindToStart(state);
            return false;
        }

        // In cache mode 4096 the row cache is consulted before the handler.
        if (this.config.cacheMode == 4096) {

            this.checkOpen();

            CursorState cached = (CursorState) this.rowCache.get(key);

            if (cached != null) {

                state.copyFrom(cached);
                return true;
            }
        }

        return this.getHandler().fetchRecord(this.owner, key, state, offset, this.config.timeout);
    }

    public byte[] readRecord(byte[] key, int offset) throws SQLException
    {
        return this.getHandler().formatRecord(key, offset);
    }

    protected int loadFromResultSet(int[] types, ResultSet rs) throws SQLException
    {
        RowHandler rh = this.getHandler();
        rh.beginUpdate();

        int num = 0;

        // One array serves every row, so insertRow gets the same array each time, with the
        // previous row's values overwritten.
        Object[] values = new Object[types.length];

        boolean UTC = false;
        Calendar Cal = this.config.calendar;

        while (rs.next()) {

            for (int i = 0; i < types.length; i++) {

                Object value = rs.getObject(i + 1);

                // java.sql.Date and Time are tested before the general branch because both extend
                // java.util.Date; Timestamp and any other subclass take the date-time conversion.
                // Without a configured calendar, values pass through as read.
                if (value instanceof java.util.Date && Cal != null) {

                    if (value instanceof java.sql.Date) {

                        value = DateTimeConverter.convertDate((java.sql.Date) value, Cal, UTC);

                    } else if (value instanceof Time) {

                        value = DateTimeConverter.convertTime((Time) value, Cal, UTC);

                    } else {

                        value = DateTimeConverter.convertDateTime((java.util.Date) value, Cal, UTC);
                    }
                }

                values[i] = value;
            }

            rh.insertRow(this, types, values, null, this.config, this.currentCatalog);

            num++;
        }

        return num;
    }

    protected byte[] prepareRows(int[] types, Object[] values, Object[] objs) throws SQLException
    {
        RowHandler rh = this.getHandler();
        rh.beginUpdate();

        return rh.insertRow(this, types, values, objs, this.config, this.currentCatalog);
    }

    protected byte[] fetchWithParams(CursorState state, byte[] key, Object table, Object[] params, Object[] objs, int[] types, boolean notFirst) throws SQLException
    {
        // Evicting before the update keeps moveToKey from copying the pre-update state out of the
        // cache.
        this.cacheRow(key);

        return this.getHandler().updateRow(this, key, state, table, params, objs, types,
                                   notFirst, this.config, this.currentCatalog);
    }

    protected boolean applyFilter(byte[] key, boolean invalid) throws SQLException
    {
        this.cacheRow(key);

        return this.getHandler().deleteRow(this, key, invalid, this.config, this.currentCatalog);
    }

    protected Object getColumnValue(CursorState cursor, ColumnDef2 column, int action, String sql) throws SQLException
    {
        RowHandler rh = this.getHandler();

        if (rh.isRecordDeleted(cursor.values2[cursor.currentRow])) {

            return null;
        }
        try {

            // Because && binds tighter than ||, the per-cell store is bypassed when the column
            // lies beyond its width, or when action is not 7, has its low bit set, and the column
            // is VARCHAR (12) or CHAR (1); action 3 on a VARCHAR column calls fetchValue on every
            // read.
            if (column.columnIndex >= cursor.nullFlags[0].length || action != 7 && (action & 1) != 0 && (column.getSqlType() == 12 || column.getSqlType() == 1)) {

                return rh.fetchValue(cursor, column, action, sql);

            } else if (cursor.nullFlags[cursor.currentRow][column.columnIndex]) {

                return cursor.values[cursor.currentRow][column.columnIndex];

            } else {

                cursor.values[cursor.currentRow][column.columnIndex] = rh.fetchValue(cursor, column, action, sql);

                cursor.nullFlags[cursor.currentRow][column.columnIndex] = true;

                return cursor.values[cursor.currentRow][column.columnIndex];
            }
        }
        catch (NullPointerException ex) {
            throw ErrorFactory.create("You are trying to access a closed table " + this.getTableName(), 393216);
        }
    }

    protected void rewindToStart(CursorState dir) throws SQLException
    {
        // Puts the first key in slot 0 and empties the buffer; moveCursor reads
        // values2[currentRow], so it then starts from this key.
        dir.values2[0] = this.getFirstKey();
        dir.currentRow = 0;
        dir.rowCount = 0;
    }

    protected void resetToEnd(CursorState dir) throws SQLException
    {
        dir.values2[0] = this.getLastKey();
        dir.currentRow = 0;
        dir.rowCount = 0;
    }

    protected byte[] getFirstKey() throws SQLException
    {
        return this.getHandler().firstKey();
    }

    protected byte[] getLastKey() throws SQLException
    {
        return this.getHandler().lastKey();
    }

    protected int indexOfRow(byte[] location) throws SQLException
    {
        return this.getHandler().getRecordOffset(location);
    }

    protected void onEvent(Handle context)
    {
        try {

            this.getHandler().returnContext(context);

        } catch (SQLException ex) {

        }
    }

    /**
     * Removes, rather than stores, the entry for location.
     */
    protected void cacheRow(byte[] location)
    {
        this.rowCache.remove(location);
    }

    protected void doClose()
    {
        this.rowCache.clear();
    }

    protected CachedResultSet(ConnectionHandle conn, String query, ColumnDef qc, int guardLevel, OpenOptions options)
    {
        super(conn, query, qc, guardLevel, options);
    }
}
