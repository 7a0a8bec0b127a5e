package com.valsalia.sql;

import com.valsalia.global.NumberCodec;

/**
 * Names one row of a row set (missing from the first commit, written from its callers): a cursor
 * seeks to it by its key bytes (toBytes), a file cursor moves to it by its row number, the key
 * read as an int the way a cursor's row bytes encode it.
 */
public class RowLocator
{
  private final byte[] key;

  public RowLocator(byte[] key)
  {
    this.key = key;
  }

  public byte[] toBytes()
  {
    return key;
  }

  public int getRowNumber()
  {
    return NumberCodec.toInt(key);
  }
}
