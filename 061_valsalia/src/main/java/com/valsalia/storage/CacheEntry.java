package com.valsalia.storage;

import java.sql.SQLException;

/**
 * An entry a StorageCache hands out on a shared object, its owner (in no file; written from
 * StorageCache): it is kept under key; once it is closed and no longer busy, its slot in the
 * cache goes back to the owner.
 */
public abstract class CacheEntry {

    public String key;

    public abstract Object getOwner();

    public abstract void close() throws SQLException;

    public abstract boolean isBusy();

    public abstract void markClosed();
}
