package com.valsalia.expression;

import com.valsalia.global.Converter;
import com.valsalia.global.ParsedStatement;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Values of column defaults, index keys and conditions. A plain value is its own value. An
 * expression is SQL text that only the SQL parser can turn into something to compute, and this
 * release's parser tables are empty, so evaluating one stops there with an SQLException.
 */
public final class Evaluator {
  private Evaluator() {
  }

  public static boolean isExpression(Object value) {
    return value instanceof ParsedStatement;
  }

  public static Object evaluate(Object value, Object context, String charset) throws SQLException {
    if (!isExpression(value)) {
      return value;
    }
    throw SQLState.SQLException("Can't evaluate " + value
        + ": the SQL parser of this release has empty tables, so no expression can be read.", 0x42000);
  }

  public static boolean test(Object condition, Object context, String charset) throws SQLException {
    return Converter.toBoolean(evaluate(condition, context, charset));
  }
}
