package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Base of the memory-mapped text tables (MappedTextTable, TextFileTable) kept in an EntryCache: a
 * LockableObject acquired in the mode it is opened with, which each cursor over it releases in
 * that mode when it closes. Written from the two tables and their cursors.
 */
public abstract class LockedResource extends LockableObject {
    protected int lockMode;

    protected LockedResource(String name, String description, int mode, int lockMode, int timeout)
            throws SQLException {
        super(name, description, mode, timeout);
        this.lockMode = lockMode;
    }
}
