package com.valsalia.sql;

/**
 * The records an index search found for a condition of a statement.
 */
public abstract class IndexResult {
  protected final String condition;

  protected IndexResult(String condition) {
    this.condition = condition;
  }
}
