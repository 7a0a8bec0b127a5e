package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Savepoint;

/** The JDBC savepoint a connection hands out for one of its transaction's savepoints. */
public final class SavepointFactory {
    private SavepointFactory() {
    }

    /** A savepoint with the id and the name (null for an unnamed one) of the transaction's savepoint. */
    public static Savepoint create(final int id, final String name) {
        return new Savepoint() {
            public int getSavepointId() throws SQLException {
                if (name != null)
                    throw SQLState.SQLException("savepoint " + name + " is a named savepoint", 139299);
                return id;
            }

            public String getSavepointName() throws SQLException {
                if (name == null)
                    throw SQLState.SQLException("savepoint " + id + " is an unnamed savepoint", 139299);
                return name;
            }
        };
    }
}
