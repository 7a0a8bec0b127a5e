/*
 * Overlays pending changes held in a PendingChanges filter on the parent cursor's view of a table.
 * File records that are deleted or updated are hidden, pending rows that pass the predicate are
 * added, updated values replace fetched ones and deleted entries are compacted away, and then each
 * step delegates to the parent. When the filter is null or empty, every override simply delegates.
 * attach registers the statement as a listener on the table, and release or releaseAll undo that
 * registration.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.util.KeyList;

import java.sql.SQLException;

public class FilteredStatement extends UpdatableCursorSingle {

    private PendingChanges filter;

    /**
     *
     * @param con ConnectionHandle
     * @param sql sql
     * @param ti ConnectionInfo
     * @param type int
     * @param dc DatabaseConfig
     */
    public FilteredStatement(ConnectionHandle con, String sql, ConnectionInfo ti, int type, DatabaseConfig dc) {
        super(con, sql, ti, type, dc);
    }


    /**
     * The source must be a LockingTable, or the cast that registers the listener throws
     * ClassCastException.
     */
    public void attach(AbstractTable source) {
        super.attach(source);
        ((LockingTable) source).addListener(this);
    }

    protected void setFilter(PendingChanges filter) {
        this.filter = filter;
    }

    /**
     * With a filter present, the row count comes from the filter alone and not from the parent.
     */
    protected int getRowCount(boolean readPartialFile) throws SQLException {
        if (filter == null) {
            return super.getRowCount(readPartialFile);
        } else {
            return filter.getRowCount();
        }
    }

    protected boolean isAvailable() {
        // Reports unavailable while the filter holds any pending change.
        return super.isAvailable() && (filter == null || filter.isEmpty());
    }

    /**
     * For example, with file records r1, r2 and r3, where r2 is deleted and r3 updated, only r1 is
     * kept, and pending rows that pass the predicate are appended after it.
     */
    protected IndexCursor filterRows(IndexCursor input, BytesRecord argval, ColumnRef argref, String columnName) throws SQLException {
        //filter recs from the file
        if (filter != null && !filter.isEmpty()) {
            KeyList l = new KeyList(input.size());
            // Tracks whether the kept list differs from the input, so a new cursor is built only
            // when it does.
            boolean unchanged = true;
            input.reset();
            while (input.hasNext()) {
                byte[] rec = input.next();
                // Updated records are dropped here as well, because their new version comes in
                // through the pending rows.
                if (filter.isDeleted(rec)) {
                    unchanged = false;
                    continue;
                }
                if (filter.getUpdate(rec) != null) {
                    unchanged = false;
                    continue;
                }
                l.add(rec);
            }

            //filter recs from the overlay
            for (int i = 0; i < filter.pendingRows.size(); i++) {
                // argval is filled from each pending row before ParamUtil.test is checked for it.
                PendingRow fi = (PendingRow) filter.pendingRows.get(i);
                // Pending rows whose value LockingTable.isNull reports as null are never added.
                if (LockingTable.isNull(fi.value)) {
                    continue;
                }
                fillRecord(fi, argval);

                if (ParamUtil.test(argref, 0, columnName)) {
                    l.add(fi.key);
                    unchanged = false;
                }
            }
            if (unchanged == false) {
                // The replacement cursor keeps the source and mode of the input but iterates the
                // filtered key list.
                input = new KeyListCursor(input.source, l, input.mode);
            }
        }
        return super.filterRows(input, argval, argref, columnName);
    }

    /**
     * First replaces the value of each updated key in place, then removes deleted keys while
     * keeping the order, and then lets the parent filter the result.
     */
    protected void filterArgs(BytesRecord names) throws SQLException {
        if (filter != null && !filter.isEmpty()) {
            boolean[] del = null;
            for (int i = 0; i < names.count; i++) {
                //replace the value if the row was updated
                PendingRow fi = filter.getUpdate(names.keys[i]);
                if (fi != null) {
                    names.setValue(i, fi.value);
                }

                if (filter.isDeleted(names.keys[i])) { //add to remove list if requested
                    if (del == null) {
                        // The flag array is allocated only when the first deleted key is found, so
                        // a batch with no deletes costs no allocation.
                        del = new boolean[names.count];
                    }
                    del[i] = true;
                }
            }

            if (del != null) {
                //remove deleted entries
                int pos = 0;
                // Compacts keys and values in place and keeps their order. For example, with count 4
                // and entry 1 deleted, entries 0, 2 and 3 move to 0..2 and count becomes 3.
                for (int i = 0; i < names.count; i++) {
                    if (!del[i]) {
                        if (pos != i) {
                            names.keys[pos] = names.keys[i];
                            names.setValue(pos, names.values[i]);
                        }
                        pos++;
                    }
                }
                // Entries at index pos and beyond are left as they were, and only count marks
                // where the valid data ends.
                names.count = pos;
            }
        }
        super.filterArgs(names);
    }

    /**
     * If the filter has an update for colName, its value converted to bytes replaces the given key
     * before the parent sees it.
     */
    public byte[] replaceKey(byte[] colName, byte[] key) throws SQLException {
        if (filter != null && !filter.isEmpty()) {
            PendingRow fi = filter.getUpdate(colName);
            if (fi != null) {
                key = ArrayUtil.toBytes(fi.value);
            }
        }
        return super.replaceKey(colName, key);
    }

    //--------------------------------------------------------------------------------------------------
    //some misc functions

    public void release() {
        // The table is unregistered only when a filter was set, and an SQLException from
        // removeStatement is ignored.
        super.release();
        if (filter != null) {
            filter.removeListener(this);
            filter = null;
            try {
                getTable().removeStatement(this);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Performs the same unregistration as release, after the parent's releaseAll.
     */
    public void releaseAll() {
        super.releaseAll();
        if (filter != null) {
            filter.removeListener(this);
            filter = null;
            try {
                getTable().removeStatement(this);
            } catch (SQLException e) {
            }
        }
    }
}
