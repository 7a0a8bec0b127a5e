package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the object an ObjectCache keeps under a path (a table, an archive, a remote file).
 */
public interface Loader {
    Object create(String path, int maxOpen, Object source, int mode, CacheConfig config, Object context)
            throws SQLException;
}
