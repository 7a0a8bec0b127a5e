package com.valsalia.global;

/**
 * A piece of SQL handed on for the SQL parser to read: a statement, or an expression such as a
 * column default or an index key. This release's parser tables are empty, so it stays unread.
 */
public class ParsedStatement {
  private final String sql;

  public ParsedStatement(String sql) {
    this.sql = sql;
  }

  @Override
  public String toString() {
    return sql;
  }
}
