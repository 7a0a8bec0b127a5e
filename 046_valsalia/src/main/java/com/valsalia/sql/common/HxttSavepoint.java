package com.valsalia.sql.common;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint as a connection hands it out: an unnamed one answers its id, a named one its name.
 */
public class HxttSavepoint implements Savepoint {
    private final int id;
    private final String name;

    public HxttSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getSavepointId() throws SQLException {
        if (name != null) {
            throw new SQLException("This is a named savepoint.");
        }
        return id;
    }

    public String getSavepointName() throws SQLException {
        if (name == null) {
            throw new SQLException("This is an unnamed savepoint.");
        }
        return name;
    }
}
