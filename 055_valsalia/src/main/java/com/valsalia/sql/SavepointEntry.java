package com.valsalia.sql;

import com.valsalia.sql.common.HxttSavepoint;

/**
 * A savepoint of a transaction: how many resources and statements the transaction held when it
 * was set. It equals its name, so the transaction finds it by name.
 */
class SavepointEntry extends HxttSavepoint {
    private static int counter;

    final int resourceCount;
    final int statementCount;

    SavepointEntry(String name, int resourceCount, int statementCount) {
        super(nextId(), name);
        this.resourceCount = resourceCount;
        this.statementCount = statementCount;
    }

    private static synchronized int nextId() {
        return ++counter;
    }

    public boolean equals(Object o) {
        if (o instanceof String || o == null)
            return o == null ? getName() == null : o.equals(getName());
        return this == o;
    }

    public int hashCode() {
        return getName() == null ? 0 : getName().hashCode();
    }
}
