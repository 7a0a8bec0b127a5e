package com.valsalia.e;

import com.valsalia.global.ValueChecker;

import java.sql.SQLException;

/**
 * An operator node of a condition or key expression, written from its callers: the index scans
 * read its operator (a SymbolID) and its operands, DBFIndex walks a key expression's left and
 * right sides. A LIKE node's operands are the pattern and its escape character.
 */
public class OperatorExpr {

  /** The operator's SymbolID, such as PLUS (22) or LIKE (38). */
  public int operatorType;
  public Object left;
  public Object right;
  public Object operands;

  public OperatorExpr() {
  }

  /** The operator (EXISTS 43) on its one operand; not, when true, makes this a NOT node over it. */
  public OperatorExpr(int operator, Boolean not, Object operand) {
    if (not != null && not.booleanValue()) {
      operatorType = 65;
      left = new OperatorExpr(operator, null, operand);
    } else {
      operatorType = operator;
      left = operand;
    }
  }

  /**
   * value LIKE pattern, escape its escape character (operands pattern and escape); not, when it is
   * true, puts the node under NOT.
   */
  public static OperatorExpr likeExpr(Object value, Object pattern, Character escape, Boolean not) {
    return node(38, value, new Object[] {pattern, escape}, not);
  }

  /** value ILIKE pattern, as likeExpr. */
  public static OperatorExpr ilikeExpr(Object value, Object pattern, Character escape, Boolean not) {
    return node(39, value, new Object[] {pattern, escape}, not);
  }

  /** value IN list (its operands); not, when true, puts the node under NOT. */
  public static OperatorExpr inList(Object value, Boolean not, Object list) {
    return node(40, value, list, not);
  }

  /**
   * value BETWEEN low AND high (BETWEEN 41, operands low, high and the SYMMETRIC flag, null when
   * not given); not, when true, puts the node under NOT.
   */
  public static OperatorExpr between(Object value, Boolean not, Object low, Object high, Boolean symmetric) {
    return node(41, value, new Object[] {low, high, symmetric}, not);
  }

  private static OperatorExpr node(int operator, Object value, Object operands, Boolean not) {
    OperatorExpr e = new OperatorExpr();
    e.operatorType = operator;
    e.left = value;
    e.operands = operands;
    if (not == null || !not.booleanValue()) return e;
    OperatorExpr n = new OperatorExpr();
    n.operatorType = 65;
    n.left = e;
    return n;
  }

  /**
   * Whether value (bytes decoded with encoding) is like operands[0], '%' any run of characters and
   * '_' one, each taken literally after operands[1], the escape character when there is one; null
   * when either is SQL NULL. mode is the caller's evaluation mode (32 for index keys).
   */
  public static Boolean evaluate(Object value, Object[] operands, int mode, String encoding)
      throws SQLException {
    String text = ValueChecker.toStringValue(value, encoding);
    String pattern = ValueChecker.toStringValue(operands[0], encoding);
    if (text == null || pattern == null) return null;
    Character escape = operands.length > 1 ? (Character) operands[1] : null;
    return Boolean.valueOf(like(text, 0, pattern, 0, escape));
  }

  private static boolean like(String text, int t, String pattern, int p, Character escape) {
    for (; p < pattern.length(); p++) {
      char c = pattern.charAt(p);
      if (escape != null && c == escape.charValue() && p + 1 < pattern.length()) {
        c = pattern.charAt(++p);
      } else if (c == '%') {
        for (int i = text.length(); i >= t; i--) {
          if (like(text, i, pattern, p + 1, escape)) return true;
        }
        return false;
      } else if (c == '_') {
        if (t++ >= text.length()) return false;
        continue;
      }
      if (t >= text.length() || text.charAt(t++) != c) return false;
    }
    return t == text.length();
  }
}
