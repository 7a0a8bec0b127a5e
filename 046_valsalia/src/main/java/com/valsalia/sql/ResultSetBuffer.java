/*
 * Buffers ByteKey records for a BufferOwner: addReadyRecord queues a record only when the owner's
 * recordStatus for its key is positive, the key has not been marked seen, and no record with an
 * equal key is already queued. Waiters are kept in a bag, and removing the last one hands the
 * buffer back through owner.releaseBuffer. The timeout is taken from the owner once, at
 * construction.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ResultSetBuffer {
    private BufferOwner owner;
    protected int timeout;
    private com.valsalia.global.ObjectBag waiters = new com.valsalia.global.ObjectBag();

    /**
     * Records ready to be read.
     */
    protected com.valsalia.global.ObjectList readyRecords = new com.valsalia.global.ObjectList();

    /**
     * Keys of records that have been marked as seen.
     */
    private com.valsalia.global.ObjectList seenKeys = new com.valsalia.global.ObjectList();

    /**
     * A ByteKey used as probe to look up ready records by key.
     */
    private ByteKey probeRecord = new ByteKey(null,
            com.valsalia.global.Constants.DEFAULT_BYTES, com.valsalia.global.Constants.DEFAULT_BYTES);

    public ResultSetBuffer(BufferOwner owner)
            throws SQLException {
        this.owner = owner;
        timeout = owner.resolveTimeout(true,
                3000);
    }

    protected int getTimeout() {
        return timeout;
    }

    protected void enqueueWaiter(Waiter waiter) {
        waiters.add(waiter);
    }

    protected void removeWaiter(Waiter waiter) {
        synchronized (waiters) {
            waiters.remove(waiter);
            // Runs under the waiters lock, and only when the removal leaves the bag empty.
            if (waiters.size() == 0) {
                owner.releaseBuffer(this);
            }
        }
    }

    protected boolean isReady() {
        synchronized (readyRecords) {
            // Returns true when no records are queued.
            return readyRecords.size() == 0;
        }
    }

    protected void addReadyRecord(ByteKey record) {
        synchronized (readyRecords) {
            if (owner.recordStatus(record.key) <= 0) {
                return;
            }
            if (hasSeenKey(record.key)) {
                return;
            }
            // ByteKey equality compares keys only, so a second record with the same key is
            // dropped.
            if (readyRecords.indexOf(record) < 0) {
                readyRecords.add(record);
            }
        }
    }

    protected void markKeySeen(byte[] stmx) {
        synchronized (seenKeys) {
            seenKeys.add(stmx);
        }
    }

    protected boolean hasSeenKey(byte[] stmx) {
        return seenKeys.contains(stmx);
    }

    protected ByteKey findRecordByKey(byte[] key) {
        synchronized (readyRecords) {
            // probeRecord is shared, so the search runs under the readyRecords lock.
            return KeySearch.find(readyRecords, probeRecord,
                    key);
        }
    }
}
