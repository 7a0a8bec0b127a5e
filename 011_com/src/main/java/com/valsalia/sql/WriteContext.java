package com.valsalia.sql;

/**
 * A statement that writes rows: its write mode (1 immediate; 2, 4 and 8 deferred) and locks.
 */
public interface WriteContext extends ConnectionContext {
    int getType();
}
