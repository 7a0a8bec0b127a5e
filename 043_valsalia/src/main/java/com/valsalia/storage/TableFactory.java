package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the resource that a TablePool keeps under a name; the pool hands on the arguments of its
 * acquire and itself as the cache.
 */
public interface TableFactory {
    Object create(String name, int error, Object table, int mode, ConnectionConfig config, Object cache)
            throws SQLException;
}
