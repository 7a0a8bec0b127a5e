package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A locked region of a ByteStream; release unlocks it once.
 */
class RegionHandle extends LockHandle {
    private ByteStream stream;
    private final long start;
    private final long length;
    private final boolean shared;

    RegionHandle(Object owner, ByteStream stream, long start, long length, boolean shared) {
        super(owner);
        this.stream = stream;
        this.start = start;
        this.length = length;
        this.shared = shared;
    }

    protected synchronized void release() throws SQLException {
        if (stream != null) {
            try {
                stream.unlockRegion(start, length);
            } finally {
                stream = null;
            }
        }
    }

    public String toString() {
        return start + ":" + length + (shared ? " shared" : "");
    }
}
