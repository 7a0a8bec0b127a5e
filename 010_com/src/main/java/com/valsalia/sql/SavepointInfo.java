package com.valsalia.sql;

/**
 * A savepoint of a transaction: its id and name, and how many row changes and open tables the
 * transaction had when it was set.
 */
public class SavepointInfo {
    private final int id;
    private final String name;
    final int opCount;
    final int cursorCount;

    SavepointInfo(int id, String name, int opCount, int cursorCount) {
        this.id = id;
        this.name = name;
        this.opCount = opCount;
        this.cursorCount = cursorCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
