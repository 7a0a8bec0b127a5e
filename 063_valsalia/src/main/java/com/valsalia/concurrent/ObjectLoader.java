package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the object a KeyedObjectCache holds under a key, given the value the key held before
 * (null, or a stale one); null means "not now", and the cache retries.
 */
public interface ObjectLoader {
    Object load(String key, int type, Object binding, int openMode, OpenOptions options, Object previous) throws SQLException;
}
