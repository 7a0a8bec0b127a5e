package com.valsalia.sql;

/**
 * Base of the blob values: shared tells that the bytes are still shared with other holders, limit
 * is the largest length the value may take.
 */
public abstract class BaseBlob {
  protected boolean shared;
  protected int limit;

  protected BaseBlob(boolean shared, int limit) {
    this.shared = shared;
    this.limit = limit;
  }

  public abstract int length();

  protected abstract byte[] readBytesAt(int offset);
}
