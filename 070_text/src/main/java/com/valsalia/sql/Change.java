package com.valsalia.sql;

/**
 * A record change that a transaction keeps to commit or undo. operation is 71 insert, 74
 * update, 75 delete or -75 recall.
 */
public class Change implements TransactionItem {
  public final Updatable owner;
  public final int operation;
  public int recordNo;
  public final byte[] oldData;
  public final byte[] newData;
  /** The values expressions see, and the lock timeout and charset to apply the change with. */
  public final Object context;
  public final int timeout;
  public final String encoding;

  public Change(Updatable owner, int operation, int recordNo, byte[] oldData, byte[] newData, Object context, int timeout,
                String encoding) {
    this.owner = owner;
    this.operation = operation;
    this.recordNo = recordNo;
    this.oldData = oldData;
    this.newData = newData;
    this.context = context;
    this.timeout = timeout;
    this.encoding = encoding;
  }
}
