package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * Found records as a list of record numbers. type is 92 when they came from a unique index, so
 * each key gave one record, and 91 otherwise.
 */
public class RecordListResult extends IndexResult {
  protected final IntList rows;
  protected final int type;

  public RecordListResult(String condition, IntList rows, int type) {
    super(condition);
    this.rows = rows;
    this.type = type;
  }
}
