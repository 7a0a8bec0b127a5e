package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * The Savepoint a connection hands out: the id and name its session gave the savepoint, which
 * rollback and release name it by.
 */
public class SavepointImpl implements Savepoint {
    private final int id;
    private final String name;

    private SavepointImpl(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Savepoint create(int id, String name) {
        return new SavepointImpl(id, name);
    }

    public int getSavepointId() {
        return id;
    }

    public String getSavepointName() {
        return name;
    }
}
