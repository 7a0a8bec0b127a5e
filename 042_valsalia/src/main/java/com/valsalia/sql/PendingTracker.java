package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Tracks pending iterators and transactions for an owner, and leaves the owner once no iterator is
 * pending.
 */
public class PendingTracker {
    private TrackerOwner owner;
    /**
     * Timeout counter.
     */
    protected int timeout;
    /**
     * Iterators that are still pending.
     */
    private com.valsalia.global.LinkedObjectList queue = new com.valsalia.global.LinkedObjectList();

    protected com.valsalia.global.ObjectList entries =
            new com.valsalia.global.ObjectList();
    protected com.valsalia.global.IntHashtable index =
            new com.valsalia.global.IntHashtable();

    /**
     * Constructor.
     *
     * @param owner
     *            owner
     * @exception SQLException
     *                if failed to read the timeout.
     */
    public PendingTracker(TrackerOwner owner) throws SQLException {
        this.owner = owner;
        timeout =
                owner.getIntProperty(true,
                        3000);
    }

    /**
     * Timeout counter.
     *
     * @return the timeout read from the owner.
     */
    protected int getTimeout() {
        return timeout;
    }

    /**
     * Announce a pending entry.
     *
     * @param iterator
     *            the pending iterator
     */
    protected void enqueue(QueryIterator iterator) {
        queue.add(iterator);
    }

    /**
     * Removes a pending entry; the owner is told once none is left.
     */
    protected void release(QueryIterator iterator) {
        synchronized (queue) {
            queue.remove(iterator);
            // Becomes empty after the last pending iterator is removed, and the owner then drops
            // this tracker.
            if (queue.size() == 0)
                owner.removeTracker(this);
        }
    }

    protected boolean isEmpty() {
        // Locks entries, the same lock track uses.
        synchronized (entries) {
            return entries.size() == 0;
        }
    }

    /**
     * Tracks this transaction if its id lies within the timeout and is not
     * tracked yet.
     *
     * @param tran
     *            the transaction to track.
     */
    protected void track(PendingTransaction tran) {
        synchronized (entries) {
            // Only ids from 1 to timeout are tracked, and a repeated id is ignored. The list and
            // the id table change together under one lock.
            if (tran.id > timeout ||
                    tran.id <= 0 ||
                    index.get(tran.id) != null)
                return;
            entries.add(tran);
            index.put(tran.id, tran);
        }
    }

}
