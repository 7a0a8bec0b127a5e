package com.valsalia.sql;

/**
 * A transaction that holds record locks until it ends.
 */
public class LockingTransaction extends Transaction {
  public LockingTransaction(int mode) {
    super(mode);
  }

  /**
   * A committed insert keeps the lock on its new record for the rest of the transaction, in place
   * of the one it held as oldRecord.
   */
  public void handOverLock(int oldRecord, Change change) {
    addLockedChange(change);
  }
}
