package com.valsalia.sql;

/**
 * A transaction that holds its record locks until it ends.
 */
public class DeferredCommit extends TransactionContext {
    public DeferredCommit(int isolation) {
        super(isolation);
    }

    /**
     * A committed insert keeps the lock on its new record for the rest of the transaction, in place
     * of the one it held as pendingNumber.
     */
    public void finishInsert(int pendingNumber, ChangeRecord change) {
        addLocked(change);
    }
}
