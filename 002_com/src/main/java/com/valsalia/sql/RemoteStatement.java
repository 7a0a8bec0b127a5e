package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement a server keeps for a client of the message protocol. Its results are numbered as
 * they are produced, so the client can address each.
 */
public abstract class RemoteStatement implements Statement {
    private final Object lock = new Object();
    private Object[] results = new Object[4];
    private int resultCount;

    /**
     * Runs the SQL: kind 74 as a query, 76 as an update, -80298029 as either; arg is what the
     * JDBC call added (generated keys or their columns). Gives the results in order: result sets and
     * update counts.
     */
    public abstract Object[] execute(int kind, String sql, Object arg) throws SQLException;

    /** Numbers a result; the number is how the client addresses it. */
    public int addResult(Object result) {
        synchronized (lock) {
            if (resultCount == results.length) {
                Object[] grown = new Object[results.length * 2];
                System.arraycopy(results, 0, grown, 0, resultCount);
                results = grown;
            }
            results[resultCount] = result;
            return ++resultCount;
        }
    }

    /** The result of the number, or null. */
    public Object findResult(int id) {
        synchronized (lock) {
            return id > 0 && id <= resultCount ? results[id - 1] : null;
        }
    }
}
