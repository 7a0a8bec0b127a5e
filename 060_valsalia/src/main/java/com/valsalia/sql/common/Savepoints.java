package com.valsalia.sql.common;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * Savepoints as JDBC hands them out.
 */
public final class Savepoints {
    private Savepoints() {
    }

    public static Savepoint create(final int id, final String name) {
        return new Savepoint() {
            public int getSavepointId() throws SQLException {
                return id;
            }

            public String getSavepointName() throws SQLException {
                return name;
            }

            public String toString() {
                return name;
            }
        };
    }
}
