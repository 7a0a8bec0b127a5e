package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A shared resource that a KeyedLockManager keeps under its key while it is open: users acquire
 * it, and once it is closed the manager keeps its value (its definition) or forgets the key.
 */
public interface Lockable {
    /** Takes one more use of the resource in the given mode; fails once it is closed. */
    void acquire(int mode) throws SQLException;

    /** The key the resource is kept under. */
    String getKey();

    /** What the manager keeps for the key after the resource is closed; null forgets the key. */
    Object getValue();

    boolean isClosed();

    void markClosed();

    /** Whether no user holds the resource. */
    boolean isFree();

    /** Releases what the resource holds (files, caches). */
    void recycle() throws SQLException;

    /** Closes the resource however many users it has. */
    void unregister() throws SQLException;
}
