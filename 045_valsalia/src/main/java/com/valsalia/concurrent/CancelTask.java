package com.valsalia.concurrent;

/**
 * The timeout of one statement (its SQL): the connection's scheduler runs it once the query
 * timeout has passed, which cancels the statement unless it has finished before.
 */
public class CancelTask implements Runnable {
    private final String sql;
    private boolean finished;
    private boolean cancelled;

    public CancelTask(String sql) {
        this.sql = sql;
    }

    /** The timeout passed: the statement is cancelled unless it finished. */
    public synchronized void run() {
        if (!finished) {
            cancelled = true;
        }
    }

    /** The statement ended: a later timeout cancels nothing. */
    public synchronized void finish() {
        finished = true;
    }
}
