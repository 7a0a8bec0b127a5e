/*
 * Tracks whether a query may go on. state starts NORMAL and moves once, never back: to canceled
 * (cancel, also called by finalize), to suspended (suspend), or to timed out (setFlag with
 * NORMAL). checkState throws only for timeout or cancel; a suspended query passes.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.Handle;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

// QueryState - The State checking for Query
//
// Depends on:
//   SqlErrors, Handle
public class QueryState implements Handle {

    public static final int NORMAL = 1 << 0;

    private static final int STATE_ACTIVE = 1 << 0;

    private static final int STATE_SUSPENDED = 1 << 1;

    private static final int STATE_TIMEOUT = 1 << 2;

    private static final int STATE_CANCELED = 1 << 3;

    /**
     * Volatile because checkState reads it without the lock.
     */
    private volatile int state = NORMAL;

    private String description;

    public QueryState(String desc) {
        description = desc;
    }

    protected void finalize() {
        cancel();
    }

    /**
     * Only a NORMAL state changes, so a timeout that already happened is not overwritten.
     */
    public synchronized void cancel() {
        if (state == NORMAL) {
            state = STATE_CANCELED;
        }
    }

    public synchronized void suspend() {
        if (state == NORMAL) {
            state = STATE_SUSPENDED;
        }
    }

    public void checkState() throws SQLException {
        switch (state) {
            case STATE_TIMEOUT:
                throw SqlErrors.createSqlException("Query timeout for " + description,
                        721152);
            case STATE_CANCELED:
                throw SqlErrors.createSqlException("Operation Canceled for " + description,
                        721408);
        }
    }

    public boolean isFlagClear(int flag) {
        return false;
    }

    public synchronized boolean isFlagSet(int flag) {
        return state != NORMAL;
    }

    /**
     * Only the NORMAL flag does anything, and only on a NORMAL state, which it moves to timeout.
     */
    public synchronized void setFlag(int flag) {
        if (!isFlagSet(flag)) {
            switch (flag) {
                case NORMAL:
                    if (state == NORMAL) {
                        state = STATE_TIMEOUT;
                    }
                    break;
            }
        }
    }
}
