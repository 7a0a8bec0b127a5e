/*
 * Declares the lock operations of a managed resource: taking and releasing locks by mode, with a
 * release timeout, closed and in-use checks, deregistration, invalidation, clearing locks, and an
 * attachment.
 */
package com.valsalia.storage;

import com.valsalia.global.ManagedResource;

import java.sql.SQLException;

public interface Lockable extends ManagedResource {
    void acquireLock(
            int mode
    ) throws SQLException;

    void release(
            int mode,
            int timeout
    ) throws SQLException;

    boolean isClosed();

    void deregister() throws SQLException;

    void invalidate() throws SQLException;

    void clearLocks();

    boolean isInUse();

    Object getAttachment();

}
