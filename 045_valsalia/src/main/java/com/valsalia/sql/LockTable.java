package com.valsalia.sql;

import java.util.HashMap;

/**
 * The row locks an open table keeps in memory, made with the connection's lock option when the
 * table's indexes are first loaded; reset drops them when the indexes are loaded again.
 */
public class LockTable {
    private final int option;
    private final HashMap<Object, Object> locks = new HashMap<>();

    public LockTable(int option) {
        this.option = option;
    }

    public synchronized void reset() {
        locks.clear();
    }
}
