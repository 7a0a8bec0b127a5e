/*
 * Table cursor that forwards nearly every operation to the LockingTableBase behind its handle,
 * fetched again on each call. It inserts and writes rows by key, bulk-loads rows from a ResultSet,
 * and moves a RowBuffer's current position: first within the buffered keys, then through the
 * table. Cells are read lazily with a per-cell cache. Several lookup helpers turn an SQLException
 * into a default return value instead of propagating it.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.TimeUtil;
import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

public class TableCursor extends AbstractTableHandle {
    protected TableCursor(ConnectionHandle owner, String alias, com.valsalia.sql.common.ConnectionInfo info, int pos, com.valsalia.storage.DatabaseConfig ff) {
        super(owner, alias, info, pos, ff);
    }

    protected LockingTableBase getDelegate() throws SQLException {
        // The handle must be a LockingTableBase, or the cast throws ClassCastException.
        return (LockingTableBase) getHandle();
    }

    protected boolean checkRow(byte[] index) throws SQLException {
        return getDelegate().isLocked(index);
    }

    protected boolean insertRow(Object column, byte[] ok) throws SQLException {
        // A key that already exists is refused without any locking attempt.
        if (getDelegate().exists(ok))
            return false;

        try {
            // Any SQLException from lockRecord is reported as false rather than thrown.
            getDelegate().lockRecord(column, ok, false, info.lockOption);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    protected boolean writeRow(Object column, byte[] ok) throws SQLException {
        return getDelegate().matchesKey(column, ok);
    }

    public void loadRows(Vector rows) throws SQLException {
        // A closed cursor leaves rows untouched.
        if (isClosed())
            return;

        getDelegate().fillRows(rows);
    }

    public ResultSet toResultSet() throws SQLException {
        Vector rows = new Vector();

        loadRows(rows);
        return getDelegate().fetchResultSet(rows, alias);
    }

    /**
     * 先在缓冲的行中查找偏移 stridx 之后的行，找不到时再到表中定位。
     */
    protected boolean seekRow(RowBuffer mgr, int stridx) throws SQLException {
        // The target key is computed from the key at the current buffer position plus the offset
        // stridx.
        byte[] rowID = getKeyAt(mgr.byteRows[mgr.current], stridx);
        int real = mgr.current + stridx;
        // Fast path: the slot stridx positions away is checked first. For example, with current 2,
        // stridx 1 and count 5, byteRows[3] is compared.
        if ((real < mgr.count) && (real >= 0) && ArrayUtil.equalBytes(mgr.byteRows[real], rowID)) {
            mgr.current = real;
            return true;
        }

        // Falls back to a linear scan of the first count buffered keys.
        for (int row = 0; row < mgr.count; row++)
            if (ArrayUtil.equalBytes(mgr.byteRows[row], rowID)) {
                mgr.current = row;
                return true;
            }

        // Only when no buffered key matches is the table asked, using the buffer's own seekMode.
        return seekKey(rowID, mgr, mgr.seekMode);
    }

    protected boolean seekKey(byte[] rowId, RowBuffer g, int index) throws SQLException {
        return getDelegate().seek(owner, rowId, g, index, info.lockOption);
    }

    public byte[] getKeyAt(byte[] index, int skip) throws SQLException {
        return getDelegate().computeBytes(index, skip);
    }

    protected int fillFromResultSet(int[] cs, ResultSet from) throws SQLException {
        LockingTableBase tb = getDelegate();

        // beginUpdate is called once before the loop, not once per row.
        tb.beginUpdate();

        int count = 0;

        // One data array is reused for every row, so encodeRowData receives the same array each
        // time with new contents.
        Object[] data = new Object[cs.length];
        boolean suspicious = false;

        Calendar cal = info.calendar;

        while (from.next()) {
            for (int cur = 0; cur < cs.length; cur++) {
                // JDBC columns are 1-based, so slot cur reads column cur + 1; cs.length columns
                // are read per row.
                Object o = from.getObject(cur + 1);
                // Dates are adjusted only when the connection has a calendar. java.sql.Date and
                // Time are checked first, and every other Date, Timestamp included, goes through
                // adjustTimestamp.
                if (((o instanceof java.util.Date)) && (cal != null)) {
                    if ((o instanceof java.sql.Date))
                        o = TimeUtil.adjustDate((java.sql.Date) o, cal, suspicious);
                    else if ((o instanceof java.sql.Time))
                        o = TimeUtil.adjustTime((java.sql.Time) o, cal, suspicious);
                    else
                        o = TimeUtil.adjustTimestamp((java.util.Date) o, cal, suspicious);
                }

                data[cur] = o;
            }

            tb.encodeRowData(this, cs, data, null, info, alias);
            count++;
        }

        // Returns the number of rows read, which is 0 for an empty ResultSet.
        return count;
    }

    protected byte[] encodeRow(int[] cs, Object[] column, Object[] otherColumn) throws SQLException {
        LockingTableBase tb = getDelegate();

        tb.beginUpdate();

        return tb.encodeRowData(this, cs, column, otherColumn, info, alias);
    }

    protected byte[] encodeRowWith(RowBuffer mgr, byte[] is_deleted, int[] cs, Object[] column, Object[] otherColumn, int[] indices, boolean trimRight) throws SQLException {
        return getDelegate().encodeRowWith(this, is_deleted, mgr, cs, column, otherColumn, indices,
                trimRight, info, alias);
    }

    protected boolean lookupRow(byte[] is_deleted, boolean big_endian) throws SQLException {
        return getDelegate().lookupRow(this, is_deleted, big_endian, info, alias);
    }

    protected Object readCell(RowBuffer ctx, IndexColumn field, int index, String indexFile) throws SQLException {
        // A deleted row yields null without reading anything.
        if (getDelegate().isDeleted(ctx.byteRows[ctx.current]))
            return null;

        // 每个单元格只读取一次，之后使用缓存的值
        try {
            // loaded marks which cells have been read, so each cell is fetched once and then
            // served from cells.
            if (!ctx.loaded[ctx.current][field.ordinal]) {
                ctx.cells[ctx.current][field.ordinal] = getDelegate().readValue(
                        ctx.objectRows[ctx.current], field, index, indexFile);
                ctx.loaded[ctx.current][field.ordinal] = true;
            }

            return ctx.cells[ctx.current][field.ordinal];
        } catch (NullPointerException e) {
            throw SQLState.SQLException(
                    "Maybe you are trying to access a closed table.",
                    393216);
        }
    }

    protected void resetToHead(RowBuffer buf) throws SQLException {
        // With count 0, seekRow's buffer checks find nothing and go straight to seekKey; slot 0
        // holds the first key as the starting point.
        buf.byteRows[0] = firstKey();
        buf.current = 0;
        buf.count = 0;
    }

    protected void resetToTail(RowBuffer ok) throws SQLException {
        // Same as resetToHead, but starting from the last key.
        ok.byteRows[0] = lastKey();
        ok.current = 0;
        ok.count = 0;
    }

    protected byte[] firstKey() throws SQLException {
        return getDelegate().getFirstKey();
    }

    protected byte[] lastKey() throws SQLException {
        return getDelegate().getLastKey();
    }

    protected int getRowIndex(byte[] o) throws SQLException {
        return getDelegate().getRowNumber(o);
    }

    protected int indexOf(byte[] cdata) {
        try {
            return getDelegate().position(cdata);
        } catch (SQLException e) {
            // An SQLException is reported as position 0.
            return 0;
        }
    }

    protected byte[] getKeyByIndex(int index) {
        try {
            return getDelegate().keyAt(index);
        } catch (SQLException e) {
            // An SQLException is reported as a null key.
            return null;
        }
    }

    protected void dispatch(BaseRowStore updatable) {
        try {
            // Failures while caching the row descriptor are ignored.
            getDelegate().cacheRowDescriptor(updatable);
        } catch (SQLException e) {
        }
    }
}
