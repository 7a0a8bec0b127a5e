package com.valsalia.sql;

/**
 * A savepoint of a transaction: its id, its name (null for an unnamed one), and how many changes
 * the transaction held when it was set.
 */
public class SavepointInfo {
    private final int id;
    private final String name;
    final int mark;

    SavepointInfo(int id, String name, int mark) {
        this.id = id;
        this.name = name;
        this.mark = mark;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
