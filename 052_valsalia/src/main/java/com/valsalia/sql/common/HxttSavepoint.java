package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * The Savepoint a connection hands out (ValueCodec.createSavepoint, by name): the id and name of
 * its transaction's savepoint. An unnamed one carries the name its transaction made for it, which
 * the connection's rollback and releaseSavepoint look it up by.
 */
public class HxttSavepoint implements Savepoint {
    private final int id;

    private final String name;

    public HxttSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getSavepointId() {
        return id;
    }

    public String getSavepointName() {
        return name;
    }
}
