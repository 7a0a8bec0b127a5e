/*
 * Records a locked range of a ChunkBuffer, given by offset and length, and gives it back once
 * through release. The constructor rejects negative values and a sum that overflows; e.g. offset
 * Long.MAX_VALUE with length 1 wraps below zero and is refused.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RangeLock extends ResourceHandle {

    private ChunkBuffer owner;

    private final long offset;

    private final long length;

    private final boolean exclusive;

    private boolean active;

    protected RangeLock(Object resource, ChunkBuffer owner, long offset, long length, boolean exclusive) {
        super(resource);
        if (offset < 0) {
            throw new IllegalArgumentException("Negative position");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Negative size");
        }
        if (offset + length < 0) {
            throw new IllegalArgumentException("Negative position + size");
        }
        this.owner = owner;
        this.offset = offset;
        this.length = length;
        this.exclusive = exclusive;
        this.active = true;
    }

    public final long getOffset() {
        return offset;
    }

    public final long getLength() {
        return length;
    }

    /**
     * The active flag makes a second call do nothing: the first call unlocks the range on the
     * owner and drops the owner reference, and later calls skip both steps.
     */
    protected synchronized void release() throws SQLException {
        if (active) {
            owner.unlockRegion(offset, getLength());
            active = false;
            owner = null;
        }
    }

    /**
     * Prints the range as offset:length, e.g. 100:50.
     */
    public final String toString() {
        return new StringBuffer().append(offset).append(":").append(length).toString();
    }
}
