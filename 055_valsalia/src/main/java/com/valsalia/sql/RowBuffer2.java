/*
 * Keeps a duplicate-free set of Row entries for an owning BaseTable, capped by a limit read from
 * the owner at construction, together with the FilteredSelector handles that use it; removing the
 * last handle unregisters the buffer from its owner.
 */
package com.valsalia.sql;

import com.valsalia.cache.Row;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.RemoteConstants;

import java.sql.SQLException;

public class RowBuffer2 {
    private BaseTable owner;
    protected int maxSize;
    private RecordList handles = new RecordList();
    protected ObjectArrayList entries = new ObjectArrayList();
    private Row probeKey = new Row(0, RemoteConstants.EMPTY_BYTES, RemoteConstants.EMPTY_BYTES);

    public RowBuffer2(BaseTable owner) throws SQLException {
        this.owner = owner;
        maxSize = owner.openStream(true, 3000);
    }

    protected int getLimit() {
        return maxSize;
    }

    protected void addHandle(FilteredSelector handle) {
        handles.add(handle);
    }

    protected void removeHandle(FilteredSelector handle) {
        synchronized (handles) {
            handles.removeElement(handle);
            if (handles.size() == 0)
                owner.removeTrigger(this);

        }
    }

    protected boolean isEmpty() {
        synchronized (entries) {
            return entries.size() == 0;
        }
    }

    protected void insertEntry(Row row) {
        synchronized (entries) {
            // Accepts only ids from 1 to maxSize that are not already stored; other rows are
            // ignored.
            if (row.id <= maxSize && row.id > 0 && entries.indexOf(row) < 0)
                entries.add(row);
        }
    }

    protected Row findEntry(int pos) {
        synchronized (entries) {
            // The shared probeKey is only used while the entries lock is held.
            return RowStore.findRow(entries, probeKey, pos);
        }
    }
}
