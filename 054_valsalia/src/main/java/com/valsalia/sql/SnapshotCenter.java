package com.valsalia.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of a transaction: its type (1 history only; 2, 4 and 8 offline changes), its
 * state (0 while changes are still taken), the history of changes and the changes whose row locks
 * it holds.
 */
public class SnapshotCenter {

    public int type;
    public int state;
    protected final List<HistoryEntry> history = new ArrayList<>();
    protected final List<LockedChange> locked = new ArrayList<>();

    public SnapshotCenter(int type) {
        this.type = type;
    }

    public synchronized void addHistory(HistoryEntry entry) {
        history.add(entry);
    }

    public synchronized void addLocked(LockedChange change) {
        locked.add(change);
    }
}
