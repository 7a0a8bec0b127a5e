/*
 * Ties a LockableObject to a parent. The constructor calls parent.acquire with the initial block
 * size, and release calls parent.acquireRange(mode, 0) once, then drops the parent so a repeated
 * release does nothing. getPool returns the LockingCache given at construction.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public class NestedFile extends LockableObject {
    private LockingCache primary = null;
    private LockableObject parent = null;
    private int mode;

    public LockableObject getParent() {
        return parent;
    }

    public NestedFile(
        LockingCache primary,
        LockableObject parent,
        String name,
        String tableName,
        int initialBlockSize,
        int tabcount)
        throws SQLException {
        super(name, tableName, initialBlockSize, tabcount);
        this.primary = primary;
        this.parent = parent;
        mode = initialBlockSize;
        parent.acquire(initialBlockSize);
    }

    @Override
    protected LockingCache getPool() {
        return primary;
    }

    @Override
    public void release() throws SQLException {
        if (parent != null) {
            parent.acquireRange(mode, 0);
        }
        parent = null;
    }
}
