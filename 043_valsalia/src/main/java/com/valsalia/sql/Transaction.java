package com.valsalia.sql;

import java.util.ArrayList;

/**
 * A connection's transaction: its status (0 while it runs), its mode (0 auto-commit, 1 keeps undo
 * records for a rollback) and the undo records of the changes made in it, in order.
 */
public class Transaction {
    public int status;
    public int mode;
    private final ArrayList<UndoEntry> undos = new ArrayList<UndoEntry>();
    private final ArrayList<com.valsalia.storage.RegionLock> locks = new ArrayList<com.valsalia.storage.RegionLock>();

    public void addUndo(UndoEntry undo) {
        undos.add(undo);
    }

    private final java.util.LinkedHashSet<AbstractTable> changed = new java.util.LinkedHashSet<AbstractTable>();

    /** A table the transaction changed. */
    public void markModified(AbstractTable table) {
        changed.add(table);
    }

    /** A row lock taken for the transaction, held until it ends. */
    public void addLock(com.valsalia.storage.RegionLock lock) {
        locks.add(lock);
    }
}
