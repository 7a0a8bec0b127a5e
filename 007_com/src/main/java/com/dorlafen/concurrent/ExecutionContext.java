package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/**
 * The run of one statement: it counts the records the statement goes through and stops it once
 * it is cancelled, by the caller or by its query timeout (when the scheduler runs it).
 */
public class ExecutionContext implements Runnable {
    protected final String sql;
    private volatile boolean cancelled;
    private volatile boolean timedOut;
    private long records;
    /** The character set the statement's values use. */
    public String charset;
    public int flags;
    public int mode;

    public ExecutionContext(String sql) {
        this.sql = sql;
    }

    /** The query timeout passed. */
    public void run() {
        timedOut = true;
    }

    /** The statement ended; a later timeout doesn't stop anything. */
    public void cancel() {
        cancelled = true;
    }

    public long getRecordCount() {
        return records;
    }

    /** Throws when the statement ran into its timeout. */
    public void checkCancel() throws SQLException {
        if (timedOut && !cancelled) {
            throw ExceptionFactory.create("Query timeout: " + sql + " was stopped.", 221184);
        }
    }

    public void checkpoint() throws SQLException {
        checkCancel();
    }

    /** Counts one record and checks the timeout. */
    public void nextRecord() throws SQLException {
        records++;
        checkCancel();
    }

    public void tick() throws SQLException {
        checkCancel();
    }
}
