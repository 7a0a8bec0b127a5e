package com.valsalia.e;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Evaluates an operator on two values. Written from its callers: TableIndex matches a row's
 * column with EXACT_EQUAL (SymbolID 37). The result is a Boolean; SQL NULL on either side gives
 * null, which is no match.
 */
public final class ValueConverter {

  /** SymbolID.EXACT_EQUAL. */
  private static final int EXACT_EQUAL = 37;

  private ValueConverter() {
  }

  /**
   * Applies operator to left and right; mode is the caller's evaluation mode and encoding decodes
   * text held as bytes.
   */
  public static Boolean evaluate(int operator, Object left, Object right, int mode, String encoding)
      throws SQLException {
    switch (operator) {
    case EXACT_EQUAL:
      if (left == null || right == null) return null;
      return Boolean.valueOf(ArrayUtil.compare(left, right, encoding) == 0);
    default:
      throw SQLState.SQLException("Operator " + operator + " can't be applied to two values", 270337);
    }
  }
}
