/*
 * Base for objects whose use is tracked by a LockCounter and that are kept in a subclass-supplied
 * ObjectCache under their key. Construction already acquires the given mode, so every instance
 * starts held. acquire and changeLockLevel refuse to work once the counter reports closed, and
 * they turn thread interruption into an SQLException. release hands the mode back to the counter
 * and may then call onLastRelease, whose default puts the object back into the cache.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * Base implementation of <code>Lockable</code> backed by a <code>LockCounter</code>.
 */
public abstract class LockableObject implements Lockable {
    private String description = null;
    protected String key = null;
    protected LockCounter lockCounter = null;

    protected abstract ObjectCache getCache();

    public String getDescription() {
        return description;
    }

    public StringBuffer appendKey(StringBuffer kBuf) {
        return kBuf.append(key);
    }

    protected String getTypeName() {
        return "object";
    }

    public LockableObject(String key, String description, int lockMode, int lockBase)
        throws SQLException {
        super();
        this.key = key;
        this.description = description;
        lockCounter = new LockCounter(lockBase);
        // lockCounter must be assigned before this call because acquire runs checkOpen, which
        // reads it. A subclass override of acquire runs here, before that subclass's own fields
        // are set.
        acquire(lockMode);
    }

    /**
     * If the object is still open, remove it from the cache.
     */
    protected void finalize() throws SQLException {
        // An instance reclaimed while still open is taken out of the cache so that its entry does
        // not outlive it.
        if (!isClosed()) {
            getCache().remove(this, false);
        }
    }

    /**
     * Check the state of <code>isClosed()</code>. If it's closed, an exception is raised.
     */
    public void checkOpen() throws SQLException {
        if (lockCounter.isClosed()) {
            throw ErrorFactory.create("Failed to access " + getTypeName() + " " + description + " for it has been closed.",
                393216);
        }
    }

    /**
     * Acquire this lock object with specified mode.
     *
     * @param lockMode
     * @throws SQLException if failed to acquired this object's lock.
     */
    public void acquire(int lockMode) throws SQLException {
        checkOpen();
        try {
            lockCounter.acquire(lockMode);
        }
        catch (InterruptedException ex) {
            // Interruption while waiting on the counter is reported with the same code that
            // CompressFile uses for a timed-out open.
            throw ErrorFactory.create("Failed to acquire " + getTypeName()
                + " " + description, ex, 721152);
        }
    }

    public synchronized void release(int lockMode, int timeout) throws SQLException {
        if (lockCounter != null) {
            lockCounter.release(lockMode);
            if (lockCounter.isLocked()) {
                onLastRelease(timeout);
            }
        }
    }

    protected void onLastRelease(int timeout)
        throws SQLException {
        // The timeout is not used by this default. Subclasses can override the method to do more
        // at this point.
        registerInCache();
    }

    protected void registerInCache()
        throws SQLException {
        // Stores the object under the key given to the constructor.
        getCache().put(key, this);
    }

    public boolean isClosed() {
        return lockCounter.isClosed();
    }

    public void reset() {
        lockCounter.reset();
    }

    public boolean isLocked() {
        return lockCounter.isLocked();
    }

    public void changeLockLevel(int fromMode, int toMode) throws SQLException {
        checkOpen();
        try {
            lockCounter.changeLevel(fromMode, toMode);
        }
        catch (InterruptedException error) {
            throw ErrorFactory.create("Failed to change lock level", error, 721152);
        }
    }

    public Object getLockOwner() {
        return null;
    }
}
