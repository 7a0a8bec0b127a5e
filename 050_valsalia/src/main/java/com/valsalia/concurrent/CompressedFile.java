/*
 * Wraps a database file in a pooled handle whose compression task opens lazily under a small state
 * machine (NEW, INITIALIZING, READY, CLOSING). Instances come from one static FilePool through
 * open, which hands the pool the storage file and its context. The constructor stores that storage
 * and calls init, which opens the task once and moves the state to READY. releaseResources closes
 * the task and returns the state to NEW, so a later init can open it again. sync forwards to the
 * open task.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class CompressedFile extends PooledFile {

    protected static final int STATE_NEW = 1;
    protected static final int STATE_INITIALIZING = 2;
    protected static final int STATE_READY = 3;
    protected static final int STATE_CLOSING = 4;
    private int level;
    /**
     * One pool is shared by every CompressedFile in the JVM and is what getPool returns.
     */
    private static transient FilePool pool = new FilePool(
            new PoolEntryFactory());
    /**
     * Used as the wait argument to pool.acquire and to close.
     */
    private static int retryCount = 6;
    protected DatabaseFile storage = null;
    protected CompressTask task = null;
    private int state = STATE_NEW;

    @Override
    protected String getDescription() {
        return "compress file";
    }

    protected CompressedFile(String path, DatabaseFile temp, int openMode, int level, ExecutionContext e) throws SQLException {
        super(path, temp.getPath(), openMode, e.timeout, e.owner);
        this.level = level;
        // storage must be assigned before init runs, because openTask reads it to open the task.
        storage = temp;
        init(e);
    }

    @Override
    protected FilePool getPool() {
        return pool;
    }

    protected static final void clearPool() {
        pool.clear();
    }

    public static final CompressedFile open(DatabaseFile temp) throws SQLException {
        int capacity = 4096;
        int retryMs = retryCount;
        // The pool key joins the storage key with one char whose code is the capacity, 4096, so
        // the same storage always maps to the same key.
        String key = temp.getKey() + (char) capacity;
        Object cached = pool.acquire(key, capacity, temp, retryMs, temp.getContext()
        );

        // A null from the pool is reported as a timeout that names the context timeout and the
        // storage path.
        if (cached == null) {
            throw SQLState.SQLException(
                    "Timeout Interrupted Exception: beyond " +
                    temp.getContext().timeout +
                    " msecs to open a database of " + temp.getPath() +
                    ".", 721152);
        } else {
            return (CompressedFile) cached;
        }
    }

    protected static final void closeQuietly(CompressedFile f, ExecutionContext e) throws SQLException {
        if (f != null) {
            f.close(retryCount, e.owner);
        }
    }

    @Override
    public void releaseResources() throws SQLException {
        try {
            closeTask();
        } finally {
            task = null;
        }
    }

    private synchronized void closeTask() throws SQLException {
        try {
            // CLOSING holds only while the task closes; the outer finally resets the state to NEW
            // whether or not close throws.
            state = STATE_CLOSING;
            if (task != null) {
                try {
                    task.close();
                } finally {
                    // Clearing in finally drops the reference even when close fails, so the same
                    // task is not closed twice.
                    task = null;
                }
            }
        } finally {
            state = STATE_NEW;
        }
    }

    // opens the task once; other callers wait until it is ready or the timeout passes
    protected synchronized void init(ExecutionContext e) throws SQLException {
        ensureOpen();
        int retryMs = 0;
        while (state != STATE_READY) {
            if (state == STATE_NEW) {
                state = STATE_INITIALIZING;
                openTask(e);
                state = STATE_READY;
                break;
            } else {
                // The timeout has a floor of 5000 ms. Polling every 20 ms, a 5000 ms timeout
                // throws once retryMs reaches 5020. An interrupted sleep ends the wait with an exception.
                int timeoutMs = e.timeout;
                if (timeoutMs < 5000) {
                    // wait at least 5 seconds
                    timeoutMs = 5000;
                }
                try {
                    Thread.sleep(20);
                    retryMs += 20;
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw SQLState.SQLException(
                            "Timeout Interrupted Exception: interrupted while waiting to initialize a database of " +
                            getPath() + ".", 721152);
                }
                if (retryMs > timeoutMs) {
                    throw
                            SQLState.SQLException(
                            "Timeout Interrupted Exception: beyond " +
                            timeoutMs +
                            " msecs to initialize a database of " + getPath() +
                            ".", 721152);
                }
            }
        }
    }

    @Override
    public synchronized boolean sync(int iCnt) throws SQLException {
        ensureOpen();
        // Relies on the task that init opened.
        return task.sync(iCnt);
    }

    protected void openTask(ExecutionContext e) throws SQLException {
        task = CompressTask.open(storage);
    }

}
