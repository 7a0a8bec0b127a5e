package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Savepoint;

/** A savepoint of a connection, known by its id or its name. */
public class RemoteSavepoint implements Savepoint {
    private final int id;
    private final String name;

    public RemoteSavepoint(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSavepointId() throws SQLException {
        if (name != null)
            throw new SQLException("A named savepoint has no id.");
        return id;
    }

    public String getSavepointName() throws SQLException {
        if (name == null)
            throw new SQLException("An unnamed savepoint has no name.");
        return name;
    }
}
