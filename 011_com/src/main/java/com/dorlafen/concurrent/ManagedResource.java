package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A shared object that its pool can close.
 */
public interface ManagedResource {
    void close() throws SQLException;
}
