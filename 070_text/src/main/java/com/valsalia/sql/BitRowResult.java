package com.valsalia.sql;

import com.valsalia.global.BitRowSet;

/**
 * Found records as a bitmap over the table.
 */
public class BitRowResult extends IndexResult {
  protected final BitRowSet rows;

  public BitRowResult(String condition, BitRowSet rows) {
    super(condition);
    this.rows = rows;
  }
}
