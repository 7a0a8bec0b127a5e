package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An object shared through an ObjectCache: opened by each user, releasable when no one uses it.
 */
public interface CacheItem {
    /** One more user, in the given access mode. */
    void open(int mode) throws SQLException;

    /** True when no one uses it, so the cache may close it. */
    boolean isReleasable();

    /** True once it can't be used any more (closed or failed to load). */
    boolean isFailed();

    void close() throws SQLException;

    /** Closes it for good, as the cache drops it. */
    void dispose() throws SQLException;
}
