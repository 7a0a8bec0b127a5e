package com.valsalia.e;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.DataValue;

import java.sql.SQLException;

/**
 * Evaluates an operator on two values, and builds the expression nodes the parser's actions
 * (SqlActionMapper) make of a column name and an operation. Written from its callers: TableIndex
 * matches a row's column with EXACT_EQUAL (SymbolID 37). The result is a Boolean; SQL NULL on
 * either side gives null, which is no match.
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

  /** The column named name (column or qualifier.column), as an expression. */
  public static Object toColumn(String name) {
    return new IdentifierExpr(name);
  }

  /** The operator (a SymbolID: NOT, BITWISE_NOT, UMINUS, IS_NULL, IS_NOT_NULL) on one operand, its left. */
  public static Object unaryOperation(int operator, Object operand) {
    OperatorExpr e = new OperatorExpr();
    e.operatorType = operator;
    e.left = operand;
    return e;
  }

  /**
   * The operator (a SymbolID) on left and right; type and name are the parser's dialect and its
   * name.
   */
  public static Object convertOperation(int operator, Object left, Object right, int type, String name) {
    OperatorExpr e = new OperatorExpr();
    e.operatorType = operator;
    e.left = left;
    e.right = right;
    return e;
  }

  /**
   * The text of an expression, the same for the same expression however it was built, as DBFIndex
   * keys its key expressions by it: a name as written, an operation as left, operator, right
   * (+ for PLUS, else its SymbolID), a function as its name (else its id) and arguments, text quoted.
   */
  public static StringBuffer appendTo(StringBuffer sb, Object expression) {
    if (expression instanceof OperatorExpr) {
      OperatorExpr op = (OperatorExpr) expression;
      if (op.right == null) {
        sb.append(op.operatorType).append(' ');
        return appendTo(sb, op.left);
      }
      appendTo(sb, op.left);
      sb.append(op.operatorType == 22 ? "+" : " " + op.operatorType + " ");
      return appendTo(sb, op.right);
    }
    if (expression instanceof FunctionCall) {
      FunctionCall f = (FunctionCall) expression;
      sb.append(f.name != null ? f.name : String.valueOf(f.operator)).append('(');
      for (int i = 0; f.operands != null && i < f.operands.length; i++)
        appendTo(i == 0 ? sb : sb.append(','), f.operands[i]);
      return sb.append(')');
    }
    if (expression instanceof String)
      return sb.append('\'').append(expression).append('\'');
    return sb.append(expression);
  }

  /**
   * The bytes a text key of the expression takes: a column's precision, the sum over the parts
   * PLUS joins, a text's length; 0 for others. mode is the caller's evaluation mode.
   */
  public static int sizeOf(Object expression, int mode) {
    if (expression instanceof IdentifierExpr) {
      Object column = ((IdentifierExpr) expression).getDescriptor();
      return column instanceof DataValue ? ((DataValue) column).getPrecision() : 0;
    }
    if (expression instanceof OperatorExpr && ((OperatorExpr) expression).operatorType == 22)
      return sizeOf(((OperatorExpr) expression).left, mode) + sizeOf(((OperatorExpr) expression).right, mode);
    if (expression instanceof String)
      return ((String) expression).length();
    return 0;
  }

  /**
   * The value of an expression for a dialect type (or evaluation mode) and name (or encoding). The
   * parser's actions hand it constants, which are their own values (numbers, text and logicals as
   * read); a column bound to a field (DBFIndex's keys, bound by ExpressionBinder) gives the value
   * the record loaded last set on it. Other nodes are handed back as they are.
   */
  public static Object convert(Object value, int type, String name) {
    if (value instanceof IdentifierExpr && ((IdentifierExpr) value).getDescriptor() instanceof DataValue)
      return ((DataValue) ((IdentifierExpr) value).getDescriptor()).getValue();
    return value;
  }

  /**
   * Whether a filter holds for the record loaded: an operation with two sides is evaluated on their
   * values, another expression's value must be TRUE.
   */
  public static boolean matches(Object filter, int mode, String encoding) throws SQLException {
    if (filter instanceof OperatorExpr && ((OperatorExpr) filter).right != null) {
      OperatorExpr op = (OperatorExpr) filter;
      return Boolean.TRUE.equals(evaluate(op.operatorType, convert(op.left, mode, encoding),
          convert(op.right, mode, encoding), mode, encoding));
    }
    return Boolean.TRUE.equals(convert(filter, mode, encoding));
  }

  /** The call of the named function: an aggregate (COUNT, SUM, ...) where it is one, else a function. */
  public static Object toFunction(String name, Object[] args) {
    Object aggregate = AggregateExpr.create(name, false, args);
    return aggregate != null ? aggregate : FunctionCall.create(name, args);
  }

  /** The key text of an index on several columns: their names joined by +. */
  public static String toNames(IdentifierExpr[] names) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < names.length; i++)
      (i == 0 ? sb : sb.append('+')).append(names[i]);
    return sb.toString();
  }
}
