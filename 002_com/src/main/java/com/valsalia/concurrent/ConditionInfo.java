package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * What a reader kept in a cache between uses shares with its users (AbstractReader: the mapped
 * text table MappedTextTable, CachedTable): its name (the key it is cached under) and path, the lock
 * mode and timeout it was opened with, the holds of its users, and the cache it is kept in, the
 * owner (createLock), busy while an entry of it is being opened. The reader is created held by
 * its opener; a user that is done releases its hold (releaseReference), and once none is left the
 * reader is closed, after a delay where the subclass schedules one (scheduleClose): it leaves its
 * cache and releases what it holds (release). Written from AbstractReader, MappedTextTable and
 * TextResultSet (in no file).
 */
public abstract class ConditionInfo {
    protected final String name;
    protected final String path;
    protected int mode;
    protected final int timeout;
    protected final ResourceCache owner;
    private int holds = 1;
    private boolean closed;

    protected ConditionInfo(String name, String path, int mode, int timeout) throws SQLException {
        this.name = name;
        this.path = path;
        this.mode = mode;
        this.timeout = timeout;
        this.owner = createLock();
    }

    /** The cache the reader is kept in. */
    protected abstract ResourceCache createLock();

    /** Releases what the reader holds (its file); it holds nothing here. */
    public void release() throws SQLException {
    }

    public synchronized boolean isIdle() {
        return holds == 0;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Ends a user's hold taken in mode; the last one closes the reader after delay (0 the reader's own, negative at once). */
    public void releaseReference(int mode, int delay) throws SQLException {
        boolean idle;
        synchronized (this) {
            if (holds > 0)
                holds--;
            idle = holds == 0;
        }
        if (idle)
            scheduleClose(delay);
    }

    /** Closes the reader now; AbstractReader waits for the delay first. */
    protected void scheduleClose(int delay) throws SQLException {
        closeNow();
    }

    /** Takes the reader out of its cache, unless another stands there under its name, and releases it; once only. */
    protected void closeNow() throws SQLException {
        synchronized (this) {
            if (closed)
                return;
            closed = true;
        }
        if (owner != null) {
            synchronized (owner.getCache()) {
                if (owner.peek(name) == this)
                    owner.getCache().remove(name);
            }
        }
        release();
    }
}
