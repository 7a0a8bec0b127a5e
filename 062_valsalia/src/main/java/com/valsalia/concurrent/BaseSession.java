package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A session shared through an ObjectCache, such as a database opened on a file: a LockableObject
 * under its key, described by its source's name, whose lock waits last up to the connection's
 * timeout (ms). valid tells whether the session's loaded state may still be used.
 */
public abstract class BaseSession extends LockableObject {
    protected boolean valid = true;

    /**
     * flags are the connection's open flags; the lock levels don't depend on them.
     */
    protected BaseSession(String key, String description, int lockMode, int timeout, int flags)
        throws SQLException {
        super(key, description, lockMode, timeout);
    }

    /**
     * Makes the session's loaded state current again, as a subclass that caches it overrides it
     * (AbstractTable2 drops a pending reload of a stream source first); the session itself holds
     * none.
     */
    protected void refreshState(int mode) throws SQLException {
    }
}
