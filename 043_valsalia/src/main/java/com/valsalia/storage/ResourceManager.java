package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Keeps the registered resources by path; LockedResource registers and deregisters itself here.
 */
public interface ResourceManager {
    void put(String path, LockedResource resource) throws SQLException;

    void remove(LockedResource resource) throws SQLException;
}
