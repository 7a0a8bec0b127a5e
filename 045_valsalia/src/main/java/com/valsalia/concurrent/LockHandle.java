package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on part of a database (a byte range of its file, a page, a row, a table) until it
 * is released.
 */
public interface LockHandle {
    void release() throws SQLException;

    /** Releases lock where one was taken (null where none was). */
    static void release(LockHandle lock) throws SQLException {
        if (lock != null) {
            lock.release();
        }
    }
}
