/*
 * Tracks pending row sources and the blocks they point to for a RowIdTable owner, guarding each
 * collection with its own monitor. Items queued through addPending leave through releasePending,
 * and once the queue empties the cache removes itself from the owner's listeners. lockBlock admits
 * a block key at most once per blockMap entry, and isUnlocked reports whether no block has been
 * admitted.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BlockCache {
    private RowIdTable owner;
    protected int timeout;
    private com.dorlafen.global.Queue pendingQueue = new com.dorlafen.global.Queue();
    protected com.dorlafen.global.ObjectArrayList lockedBlocks = new com.dorlafen.global.ObjectArrayList();
    protected com.dorlafen.global.ObjectHashtable blockMap = new com.dorlafen.global.ObjectHashtable();
    private com.dorlafen.global.ObjectArrayList seenKeys = new com.dorlafen.global.ObjectArrayList();
    public BlockCache(RowIdTable owner0) throws SQLException {
        this.owner = owner0;
        // The timeout is the owner's computeRowCount result for true and 3000; any SQLException
        // from it escapes the constructor.
        timeout = owner0.computeRowCount(true, 3000);
    }

    protected int getTimeout() {
        return timeout;
    }

    protected void addPending(FilteredRowSource item) {
        synchronized (pendingQueue) {
            pendingQueue.add(item);
        }
    }

    protected void releasePending(FilteredRowSource item) {
        synchronized (pendingQueue) {
            pendingQueue.removeFirstOccurrence(item);
            // Deregistering only on an empty queue keeps the listener attached while any item is
            // still pending; removing an item that was not queued still runs this check.
            if (pendingQueue.size() == 0) {
                owner.removeListener(this);
            }
        }
    }

    protected boolean isUnlocked() {
        synchronized (lockedBlocks) {
            return lockedBlocks.size() == 0;
        }
    }

    protected void lockBlock(BytesValue item) {
        synchronized (lockedBlocks) {
            // All three tests must pass: the key decodes to a positive int, hasSeen reports it
            // unseen, and blockMap has no entry for it yet; hasSeen takes the seenKeys monitor
            // while lockedBlocks is held.
            if (owner.decodeInt(item.data) > 0    //有效块
                    && !hasSeen(item.data)              //第一次块指向
                    && blockMap.get(item.data) == null) { //对应块未被创建
                lockedBlocks.add(item);
                blockMap.put(item.data, item);
            }
        }
    }

    protected void markSeen(byte[] key) {
        synchronized (seenKeys) {
            seenKeys.add(key);
        }
    }

    protected boolean hasSeen(byte[] key) {
        synchronized (seenKeys) {
            return seenKeys.contains(key);
        }
    }
}
