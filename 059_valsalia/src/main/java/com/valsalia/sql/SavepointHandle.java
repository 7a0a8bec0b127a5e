package com.valsalia.sql;

/**
 * A savepoint of a transaction: its number and its name (null when made without one).
 */
public class SavepointHandle {
    private final int id;
    private final String name;

    public SavepointHandle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
