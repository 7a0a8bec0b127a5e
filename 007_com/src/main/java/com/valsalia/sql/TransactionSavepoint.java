package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint of a transaction: the number of operations and statements it had when it was set,
 * which a rollback to it cuts the lists back to. It equals its name, so the savepoint list finds
 * it by name.
 */
class TransactionSavepoint implements Savepoint {
    private static int lastId;

    protected final String name;
    protected final int id;
    protected final int operationIndex;
    protected final int statementIndex;

    protected TransactionSavepoint(String name, int operationIndex, int statementIndex) {
        synchronized (TransactionSavepoint.class) {
            id = ++lastId;
        }
        this.name = name;
        this.operationIndex = operationIndex;
        this.statementIndex = statementIndex;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSavepointId() throws SQLException {
        if (name != null) {
            throw new SQLException("A named savepoint has no id", "HY000");
        }
        return id;
    }

    public String getSavepointName() throws SQLException {
        if (name == null) {
            throw new SQLException("An unnamed savepoint has no name", "HY000");
        }
        return name;
    }

    public boolean equals(Object o) {
        if (o instanceof String) {
            return ((String) o).equals(name);
        }
        return o == this;
    }

    public int hashCode() {
        return name == null ? id : name.hashCode();
    }
}
