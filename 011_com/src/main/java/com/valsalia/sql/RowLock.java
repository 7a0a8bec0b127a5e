package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * The row changes a transaction holds. type is the write mode (1 immediate; 2, 4 and 8 deferred
 * until commit) and pendingCount counts changes being applied inside another change.
 */
public class RowLock {
    public int type;
    public int pendingCount;
    private final ObjectArrayList changes = new ObjectArrayList();

    public RowLock(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public synchronized void addChange(RowChange change) {
        changes.add(change);
    }

    /** The changes made so far, oldest first, and forgets them. */
    public synchronized RowChange[] takeChanges() {
        RowChange[] r = new RowChange[changes.size()];
        changes.copyInto(r);
        changes.clear();
        return r;
    }
}
