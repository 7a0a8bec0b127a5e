/*
 * Binary expression that has a second mode: when right is an IndexKey, left is an Object[] of
 * clauses, as ExprOptimizer.emit builds it. The expression is then true only if every clause
 * passes ExprUtil.test, and it stops at the first failure. Any other right side is left to
 * BinaryExpr. toSql renders an operator and its value as key text, and costOf scores an operator
 * code against a direction sign.
 */
package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ExprUtil;

import java.sql.SQLException;

public class OptimizedExpr extends BinaryExpr {
  public static final int FLAG_ONE = 0x01;
  public static final int FLAG_TWO = 0x02;
  public static final int FLAG_FOUR = 0x04;
  public static final int FLAG_EIGHT = 0x08;
  public String name;
  public boolean flagged = false;
  public int scope;
  public int weight = 80;
  public Object evaluate(int i, String s) throws SQLException {
    // A clause that fails returns FALSE at once, so later clauses are not tested.
    if(right instanceof IndexKey) {
      Object[] oai = (Object[])this.left;
      for(int j = 0; j < oai.length; j++) {
        if(!ExprUtil.test(oai[j], i, s))
          return Boolean.FALSE;
      }
      return Boolean.TRUE;
    }
    return super.evaluate(i, s);
  }

  public OptimizedExpr(int operator, Object left, Object right, String n) {
    super(operator, left, right);
    name = n;
  }

  /**
   * A nonzero scope is written as a "scope&" prefix; an IndexKey renders as name followed by its
   * getKeyName().
   */
  public static String toSql(OptimizedExpr op, Object value) {
    // Worked case: scope 2 with an IndexKey value gives "2&" + name + the key's name. Code 76
    // gives the operator code and the formatted name, with no value. Default codes add "&" and the
    // formatted value.
    String st = "";
    if(op.scope != 0)
      st = op.scope + "&";
    if(value instanceof IndexKey) {
      return st + op.name + ((IndexKey)value).getKeyName();
    }
    switch (op.operator) {
    case 33:
      return st + ExprUtil.format(op);
    case 76:
      return st + op.operator + ExprUtil.format(op.name);
    default:
      return st + op.operator + ExprUtil.format(op.name) + "&"
          + ExprUtil.format(value);
    }
  }

  // 按排序方向sign估算操作符oprCode的开销，边界恰好吻合时另加FLAG_EIGHT
  public static final int costOf(int sign, int oprCode) {
    // Worked costs: costOf(1, 25) is 2, costOf(0, 29) is 1 + FLAG_EIGHT = 9, and costOf(0, 31) is
    // 0. Codes not listed also score 0. Code 25 scores MAX_VALUE like a zero sign, and code 201
    // scores MIN_VALUE the same way.
    int base = 0;
    switch (oprCode) {
    case 25:
      if (sign != 0 && sign != Integer.MAX_VALUE) {
        if (sign > 0)
          base += 2;
        else
          base += 4;
      } else
        base += 1;
      break;
    case 27:
      if (sign > 0)
        base += 1;
      else
        base += 4;
      break;
    case 28:
      if (sign < 0)
        base += 1;
      else
        base += 2;
      break;
    case 29:
      if (sign > 0) {
        base += 1;
      } else if (sign == 0) {
        base += 1;
        base += FLAG_EIGHT;
      } else
        base += 4;
      break;
    case 30:
      if (sign < 0) {
        base += 1;
      } else if (sign == 0) {
        base += 1;
        base += FLAG_EIGHT;
      } else
        base += 2;
      break;
    case 201:
      if (sign != 0 && sign != Integer.MIN_VALUE) {
        if (sign > 0)
          base += 2;
        else
          base += 4;
      } else
        base += 1;
      break;
    case 31:
      if (sign != 0)
        base += 1;
      break;
    case 32:
      if (sign == 0)
        base += 1;
      else if (sign > 0)
        base += 2;
      else
        base += 4;
      break;
    }
    return base;
  }

}
