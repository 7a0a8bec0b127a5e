package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * A savepoint: its id and its name (null for an unnamed one).
 */
public class HxttSavepoint implements Savepoint, java.io.Serializable {
    private final int id;
    private final String name;

    public HxttSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSavepointId() {
        return id;
    }

    public String getSavepointName() {
        return name;
    }
}
