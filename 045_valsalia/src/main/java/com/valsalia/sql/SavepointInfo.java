package com.valsalia.sql;

/**
 * A savepoint the connection's transaction set: its number and its name (given, or made for an
 * unnamed one).
 */
public class SavepointInfo {
    private final int id;
    private final String name;

    public SavepointInfo(int id, String name) {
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
