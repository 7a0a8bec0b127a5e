/*
 * Stands for one slot of a ManagedObject: building the view acquires slot targetIndex on the
 * target. release gives the slot back and clears the reference, so later release or close calls do
 * nothing. getPool reports the owning ObjectCache.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

public class StorageView extends ManagedObject {
    private ObjectCache owner;
    private ManagedObject target;
    private int targetIndex;

    public ManagedObject getTarget() {
        return this.target;
    }

    public StorageView(ObjectCache owner, ManagedObject target, String name, String label, int targetIndex, int flags) throws SQLException {
        super(name, label, targetIndex, flags);
        this.owner = owner;
        this.target = target;
        this.targetIndex = targetIndex;
        // Acquired last; if it throws, the view is not created.
        target.acquire(targetIndex);
    }

    protected ObjectCache getPool() {
        return this.owner;
    }

    public void release() throws SQLException {
        if (this.target != null) {
            this.target.release(this.targetIndex, 0);
        }

        this.target = null;
    }

    public void close() throws SQLException {
        release();
    }
}
