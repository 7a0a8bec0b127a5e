package com.valsalia.sql;

/**
 * How an index key meets a comparison, written from the index nodes' scans and inserts. They
 * hand it the key's comparison with the searched value (negative, 0 or positive; Integer.MAX_VALUE
 * counts as equal, as the nodes read it) and the operator's SymbolID (EQUAL, EXACT_EQUAL,
 * GREATER_THAN, LESS_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, NOT_EQUAL). The answer is
 * the nodes' bit set: 1 the key matches, 2 the scan is past the last key that can match (stop),
 * 4 the key is before the first one (skip); 0 no match, the scan goes on.
 */
public class ConditionNode {

  /**
   * A table expression the parser's rules 184 and 185 reduce: its source, the two expressions
   * and the names (q1, q2) written around them, in the session it was parsed in.
   */
  Object source;
  String q1;
  Object left;
  Object right;
  String q2;
  com.valsalia.concurrent.ConnectionInfo session;

  ConditionNode(Object source, String q1, Object left, Object right, String q2,
      com.valsalia.concurrent.ConnectionInfo session) {
    this.source = source;
    this.q1 = q1;
    this.left = left;
    this.right = right;
    this.q2 = q2;
    this.session = session;
  }

  /** The bits for keys in ascending order. */
  public static int matchAscending(int compare, int operator) {
    int c = compare == Integer.MAX_VALUE ? 0 : compare;
    switch (operator) {
    case SymbolID.EQUAL:
    case SymbolID.EXACT_EQUAL:
      return c == 0 ? 1 : c > 0 ? 2 : 4;
    case SymbolID.GREATER_THAN:
      return c > 0 ? 1 : 4;
    case SymbolID.LESS_THAN:
      return c < 0 ? 1 : 2;
    case SymbolID.GREATER_THAN_OR_EQUAL:
      return c >= 0 ? 1 : 4;
    case SymbolID.LESS_THAN_OR_EQUAL:
      return c <= 0 ? 1 : 2;
    case SymbolID.NOT_EQUAL:
      return c != 0 ? 1 : 0;
    default:
      return 0;
    }
  }

  /** The bits for keys in descending order: past the end and before the start change places. */
  public static int matchDescending(int compare, int operator) {
    int r = matchAscending(compare, operator);
    return (r & 1) | ((r & 2) << 1) | ((r & 4) >> 1);
  }
}
