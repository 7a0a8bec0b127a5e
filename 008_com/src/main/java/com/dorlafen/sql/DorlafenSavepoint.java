package com.dorlafen.sql;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint's number and name.
 */
public class DorlafenSavepoint implements Savepoint {
    private final int id;
    private final String name;

    public DorlafenSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getSavepointId() throws SQLException {
        return id;
    }

    @Override
    public String getSavepointName() throws SQLException {
        return name;
    }
}
