package com.valsalia.concurrent;

import com.valsalia.global.NamePath;

import java.sql.SQLException;

/**
 * An object whose use is counted by lock levels that are acquired and released.
 */
public interface Lockable extends NamePath {
    /**
     * Acquire lock with the specified level.
     *
     * @throws SQLException Failed with errors.
     */
    void acquire(int level) throws SQLException;

    /**
     * Release the specified lock level.
     *
     * @throws SQLException Failed with errors.
     */
    void release(int level, int queueTimeout)
        throws SQLException;

    /**
     * Check if this lockable object is closed.
     *
     * @return Status of closing flag.
     */
    boolean isClosed();

    /**
     * Close this lockable object.
     *
     * @throws SQLException
     */
    void close() throws SQLException;

    /**
     * Reset this lockable object.
     */
    void reset();

    /**
     * LockableObject answers this from its LockCounter. After a release it calls onLastRelease
     * when this reports true.
     */
    boolean isLocked();

    /**
     * Return current owner of this lockable object, or null if not exist.
     *
     * @return owner or null if not exist.
     */
    Object getLockOwner();
}
