/*
 * Keeps KeyEntry blocks in arrival order in `active`, with an int index keyed by typeCode so each
 * code is stored once, and tracks pending FilteredQuery actions. The size limit comes from the
 * owning LockingTable when the cache is built. `pending` and `active` each use their own lock.
 * When the last pending action is removed, the cache deregisters itself from its owner through
 * removeWatcher.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ActiveBlockCache
{

    private com.dorlafen.global.Queue pending = new com.dorlafen.global.Queue();
    protected com.dorlafen.global.ObjectArrayList active = new com.dorlafen.global.ObjectArrayList();
    protected com.dorlafen.global.IntObjectMap index = new com.dorlafen.global.IntObjectMap();
    protected int maxSize;
    private LockingTable owner;


    public ActiveBlockCache(LockingTable fileholder)
        throws SQLException

    {
        super();

        owner = fileholder;
        // The owner's computeRowCount result is the upper bound that addEntry accepts for a
        // typeCode.
        this.maxSize = fileholder.computeRowCount(true, 3000);
    }

    protected int getMaxSize() {
        return maxSize;
    }

    protected void addPending(FilteredQuery action) {
        synchronized (pending) {
            pending.add(action);
        }
    }

    // Notifies the owner once the last pending action has been removed
    protected void removePending(FilteredQuery action) {
        synchronized (pending) {
            pending.removeFirstOccurrence(action);

            if (pending.size() == 0) {
                owner.removeWatcher(this);
            }
        }
    }

    protected boolean isEmpty() {
        synchronized (active) {
            return (active.size() == 0);
        }
    }

    protected void addEntry(KeyEntry block) {
        synchronized (active) {
            // Codes outside 1..maxSize are dropped without error. For example, with maxSize 3000 a
            // block with typeCode 0 or 3001 is neither listed nor indexed.
            if ((block.typeCode > maxSize) || (block.typeCode <= 0)) {
                return;
            }
            // One entry per code: a later block with an already indexed typeCode is ignored, so
            // the first block stays in both `active` and `index`.
            if (index.get(block.typeCode) == null) {
                //not already indexed, add to end of active blocks      
                active.add(block);
                index.put(block.typeCode, block);
            }
        }
    }
}
