package com.valsalia.sql;

/**
 * The parsed form of an SQL text: its statements, one for each command in it.
 */
public class StatementHandle {
    public final String sql;
    public final Object[] statements;

    public StatementHandle(String sql, Object[] statements) {
        this.sql = sql;
        this.statements = statements;
    }

    /** Lets the parsed statements go; a timeout below 0 means at once. */
    public void release(int timeout) {
    }
}
