/*
 * Layers a per-session snapshot over a transaction table, so reads see the row images pending in
 * that snapshot rather than only the base rows. A snapshot arrives through onChange and is held in
 * one field; while it is set and not idle, the overrides rewrite what TransactionTable returns.
 * Row counts, condition results, modified-row columns and single-row fetches are all adjusted
 * before the superclass call. Resetting or refreshing the cache detaches the snapshot and
 * registers the table as a cursor again.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.StatementInfo;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.StorageConfig;
import java.sql.SQLException;

public class SnapshotTable extends TransactionTable implements ChangeListener
{
    /**
     * Null means no snapshot, and each override then defers directly to TransactionTable.
     */
    private SessionPool snapshot;

    public SnapshotTable(Transaction transaction, String name, StatementInfo statement,
        int concurrency, StorageConfig overrides)
    {
        super(transaction, name, statement, concurrency, overrides);
    }

    @Override
    public void bindTable(BaseTable table)
    {
        super.bindTable(table);
        // The superclass must bind first, because the cursor is registered on the table just
        // bound.
        table.addCursor(this);
    }

    @Override
    public void onChange(SessionPool newSnapshot)
    {
        this.snapshot = newSnapshot;
    }

    @Override
    protected long getBaseRowCount(boolean forIteration) throws SQLException
    {
        if (snapshot == null) {
            return super.getBaseRowCount(forIteration);
        }
        // The session handle serves as the row count; records numbered above it are treated as
        // outside the snapshot in applyPendingChanges and fillFromModified.
        return snapshot.getSessionHandle();
    }

    @Override
    protected boolean hasNoPendingRows()
    {
        // An active, non-idle snapshot reports pending rows even when the base table has none.
        return super.hasNoPendingRows() && ((this.snapshot == null) || (this.snapshot.isIdle()));
    }

    @Override
    protected BaseResult applyPendingChanges(BaseResult result, LongColumn rowColumn, ComparisonNode condition,
        int comparisonOp, String column)
        throws SQLException
    {
        if ((this.snapshot != null) && (!this.snapshot.isIdle())) {
            LongList recordNoList = new LongList(result.getSize());

            // Stays true only if no record is dropped or added, so the original result passes on
            // unchanged. With handle 10 and records 3 and 12, record 12 is dropped and this
            // becomes false.
            boolean noPending2 = true;

            result.reset();
            // keep only records that exist in the snapshot and were not changed since
            while (result.hasNext())
            {
                long recordNo = result.currentValue();
                if (recordNo > this.snapshot.getSessionHandle()) {
                    noPending2 = false;
                }
                else if (this.snapshot.pendingIndex.get(ObjectUtil.valueOf(recordNo)) != null) {
                    noPending2 = false;
                }
                else {
                    recordNoList.add(recordNo);
                }
            }
            // re-evaluate the condition against the pending row images
            for (int i = 0; i < this.snapshot.pendingQueue.size(); i++) {
                ObjectHandle rowHandle = (ObjectHandle)this.snapshot.pendingQueue.get(i);
                // Pending entries whose value is a null key are never added.
                if (!getTableHandle().isNullKey(rowHandle.value)) {
                    // The condition reads rowColumn, so it must hold the pending image before
                    // matching.
                    rowColumn.set(rowHandle);
                    if (Operators.matches(condition, 96, column)) {
                        noPending2 = false;
                        recordNoList.add(rowHandle.handle);
                    }
                }
            }
            if (!noPending2) {
                // The rebuilt result keeps the old name and type; it holds kept base records
                // first, then matching pending handles.
                result = new BitStringValue(result.name, recordNoList, result.type);
            }
        }
        return super.applyPendingChanges(result, rowColumn, condition, comparisonOp, column);
    }

    @Override
    protected void fillFromModified(LongColumn rowColumn)
            throws SQLException
    {
        if ((this.snapshot != null) && (!this.snapshot.isIdle()))
        {
            boolean[] keep = null;
            for (int j = 0; j < rowColumn.state; j++) {
                // Replaces the entry's value with its pending image when one exists.
                ObjectHandle rowHandle = (ObjectHandle)this.snapshot.pendingIndex.get(rowColumn.valueAt(j));
                if (rowHandle != null) {
                    rowColumn.setValue(j, rowHandle.value);
                }
                // Flags entries keyed above the snapshot handle for removal; the array is
                // allocated only when the first such entry appears.
                if (rowColumn.keys[j] > this.snapshot.getSessionHandle()) {
                    if (keep == null) {
                        keep = new boolean[rowColumn.state];
                    }
                    keep[j] = true;
                }
            }
            // compact the entries, dropping those beyond the snapshot
            if (keep != null) {
                // Compaction keeps order: with count 4 and index 1 flagged, entries 0, 2, 3 move
                // to 0, 1, 2 and the held row count (state) becomes 3.
                int dst = 0;
                for (int src = 0; src < rowColumn.state; src++) {
                    if (!keep[src]) {
                        if (dst != src) {
                            rowColumn.setValue(dst, rowColumn.values[src]);
                        }
                        dst++;
                    }
                }
                rowColumn.state = dst;
            }
        }
        super.fillFromModified(rowColumn);
    }

    @Override
    public Object fetchRow(long recordNo, Object resultValue)
            throws SQLException
    {
        if ((this.snapshot != null) && (!this.snapshot.isIdle())) {
            ObjectHandle rowHandle = (ObjectHandle)this.snapshot.pendingIndex.get(ObjectUtil.valueOf(recordNo));

            // The pending image is written into resultValue before the base fetch, so resultValue
            // must be a BytesValue whenever the snapshot is active.
            if (rowHandle != null) {
                ((BytesValue)resultValue).setValue(rowHandle.value);
            }
        }
        return super.fetchRow(recordNo, resultValue);
    }

    @Override
    public void resetCache()
    {
        super.resetCache();
        if (this.snapshot != null) {
            // Leaves the snapshot's active set, clears the field, then re-registers on the table
            // handle; a failure there is swallowed and the field stays null.
            this.snapshot.removeActive(this);
            this.snapshot = null;
            try {
                getTableHandle().addCursor(this);
            }
            catch (SQLException sqle) {
                // ignored while detaching from the snapshot
            }
        }
    }

    @Override
    public void refreshCache()
    {
        super.refreshCache();
        if (this.snapshot != null) {
            // Same detach sequence as resetCache, run after the superclass refresh.
            this.snapshot.removeActive(this);
            this.snapshot = null;
            try {
                getTableHandle().addCursor(this);
            }
            catch (SQLException sqle) {
                // ignored while detaching from the snapshot
            }
        }
    }
}
