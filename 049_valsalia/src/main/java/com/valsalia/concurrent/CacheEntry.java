package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An EntryCache entry that holds a value (CachedTable), written from it: a LockedResource opened
 * under a name and description, acquired in its mode, whose close drops the value (releaseCache)
 * while the entry itself stays in the cache.
 */
public abstract class CacheEntry extends LockedResource {
    protected CacheEntry(String name, String description, int mode, int lockMode, int timeout) throws SQLException {
        super(name, description, mode, lockMode, timeout);
    }

    public abstract void releaseCache() throws SQLException;

    public void close() throws SQLException {
        releaseCache();
    }
}
