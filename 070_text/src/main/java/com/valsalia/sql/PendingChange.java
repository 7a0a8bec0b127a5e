package com.valsalia.sql;

/**
 * A record change held back until commit: the record, and its bytes before and after.
 */
public class PendingChange {
  public final int recordNo;
  public final byte[] oldData;
  public final byte[] newData;

  public PendingChange(int recordNo, byte[] oldData, byte[] newData) {
    this.recordNo = recordNo;
    this.oldData = oldData;
    this.newData = newData;
  }
}
