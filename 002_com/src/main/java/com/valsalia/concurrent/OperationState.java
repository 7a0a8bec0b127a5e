/*
 * Tracks the state of one named operation as a small int and turns the timed-out and canceled
 * states into SQLExceptions through checkState. cancel, close and release each change the state
 * only while it is still initial, so whichever of them runs first decides the state and later
 * calls do nothing. STATE_NORMAL and STATE_INITIAL share the value 1, so canRelease returns true
 * exactly once the state has left 1, whatever mask is passed.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.CacheKey;
import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

public class OperationState implements CacheKey {

    
    private volatile int state = STATE_INITIAL;

    
    private String name;

    
    public static final int STATE_NORMAL = 1;

    private static final int STATE_INITIAL = 1;

    private static final int STATE_CLOSING = 2;

    private static final int STATE_TIMED_OUT = 4;

    private static final int STATE_CANCELED = 8;

    public OperationState(String name) {
        this.name = name;
    }

    
    /**
     * Cancels the operation when the object is finalized, unless another call has already moved it
     * out of the initial state.
     */
    protected void finalize() {
        cancel();
    }

    
    public synchronized void cancel() {
        if (state == STATE_INITIAL) {
            state = STATE_CANCELED;
        }
    }

    
    public synchronized void close() {
        if (state == STATE_INITIAL) {
            state = STATE_CLOSING;
        }
    }

    
    /**
     * Reads the volatile state without taking the lock; the initial and closing states return
     * normally, while timed-out and canceled throw with their fixed error codes.
     */
    public void checkState() throws SQLException {
        switch (state) {
        case STATE_TIMED_OUT:
            throw ErrorFactory.create(new StringBuffer().append("Query timeout for ").append(name).toString(), 721152);
        case STATE_CANCELED:
            throw ErrorFactory.create(new StringBuffer().append("Operation Canceled for ").append(name).toString(), 721408);
        }
    }

    
    public synchronized boolean canRelease(int stateMask) {
        return state != STATE_NORMAL;
    }

    
    /**
     * Only the mask STATE_NORMAL has any effect: e.g. release(1) while the state is 1 sets it to
     * timed out, so the next checkState throws the query-timeout error.
     */
    public synchronized void release(int stateMask) {
        if (!canRelease(stateMask)) {
            switch (stateMask) {
            case STATE_NORMAL:
                if (state == STATE_INITIAL) {
                    state = STATE_TIMED_OUT;
                }
                break;
            }
        }
    }
}
