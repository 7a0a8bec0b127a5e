package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A table that the statements of a database hold at once (missing from the first commit, written
 * from its subclasses TableBackend, AbstractTable, TableHandle and TextTableHandle and from the
 * statements and indexes that hold it): name is the key the table is pooled under, path the file
 * it stands for, mode the access mode it was opened with (a subclass changes it when it upgrades
 * from read to read/write), openMode the flags its files are opened with (0x400: through a
 * buffer). lockMode is the lock level the table is held at (the levels getLockStatus names);
 * lockTable switches it from one level to another and back. The one who opens the table holds it;
 * release lets a holder go, and when none is left and the subclass allows it (isClosable) the
 * table closes (closeCache). A closed table refuses every further use (ensureLoaded).
 */
public abstract class LockableResource {
    protected final String key;
    protected final String path;
    protected int mode;
    protected int openMode;
    protected int lockMode;
    private int holders;
    private boolean closed;

    protected LockableResource(String key, String path, int mode, int openMode) {
        this.key = key;
        this.path = path;
        this.mode = mode;
        this.openMode = openMode;
        this.lockMode = mode;
        this.holders = 1;
    }

    public String getName() {
        return key;
    }

    public String getTableName() {
        return path;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized boolean isIdle() {
        return holders <= 0;
    }

    public synchronized void ensureLoaded() throws SQLException {
        if (closed)
            throw SQLState.SQLException("Failed to access table " + path + " for it has been closed.", 393216);
    }

    /** Switches the table's lock level from one level to another. */
    public synchronized void lockTable(int from, int to) throws SQLException {
        ensureLoaded();
        if (lockMode == from)
            lockMode = to;
    }

    /** A holder of the table at the given lock level lets it go; wait is the caller's lock wait. */
    public void release(int level, int wait) throws SQLException {
        boolean close;
        synchronized (this) {
            if (closed)
                return;
            holders--;
            close = holders <= 0 && isClosable();
        }
        if (close)
            closeCache();
    }

    /** True when nobody holds the table; a subclass adds its own conditions (held record locks). */
    public boolean isClosable() {
        return isIdle();
    }

    /** Closes the table; a subclass first calls this, then frees what it holds. */
    public void closeCache() throws SQLException {
        synchronized (this) {
            closed = true;
            holders = 0;
        }
    }
}
