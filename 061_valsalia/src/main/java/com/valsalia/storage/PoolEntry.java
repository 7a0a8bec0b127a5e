package com.valsalia.storage;

import java.sql.SQLException;

/**
 * An entry a StorageCache pools and hands out again (in no file; written from StorageCache): it
 * is acquired for an access mode and released by its users, busy while it can't be handed out,
 * reusable once it may be closed for another, and closed for good with close.
 */
public interface PoolEntry {

    void acquire(int accessMode) throws SQLException;

    void release() throws SQLException;

    boolean isBusy();

    boolean isReusable();

    void close() throws SQLException;
}
