package com.valsalia.expr;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Values and expressions alike: an operand is either an Expression or a plain value.
 */
public class ExpressionUtil
{
  /** The type of an operand that has none, such as null. */
  static final int NO_TYPE = -80298029;

  public static Object evaluate(Object operand, int rowIndex, String userMsg) throws SQLException
  {
    if (operand instanceof Expression)
      return ((Expression) operand).evaluate(rowIndex, userMsg);
    return operand;
  }

  public static int columnType(Object operand, int rowIndex) throws SQLException
  {
    if (operand instanceof Expression)
      return ((Expression) operand).getColumnType(rowIndex);
    return resultType(operand);
  }

  public static StringBuffer appendValue(StringBuffer sb, Object operand)
  {
    if (operand instanceof Expression)
      return ((Expression) operand).appendTo(sb);
    return sb.append(operand);
  }

  /** The java.sql.Types code of an operand's value. */
  public static int resultType(Object operand)
  {
    if (operand instanceof Expression)
      return ((Expression) operand).getResultType();
    if (operand == null)
      return NO_TYPE;
    if (operand instanceof String)
      return Types.VARCHAR;
    if (operand instanceof Integer)
      return Types.INTEGER;
    if (operand instanceof Long)
      return Types.BIGINT;
    if (operand instanceof Short)
      return Types.SMALLINT;
    if (operand instanceof Byte)
      return Types.TINYINT;
    if (operand instanceof Double)
      return Types.DOUBLE;
    if (operand instanceof Float)
      return Types.REAL;
    if (operand instanceof java.math.BigDecimal || operand instanceof java.math.BigInteger)
      return Types.DECIMAL;
    if (operand instanceof Boolean)
      return Types.BOOLEAN;
    if (operand instanceof java.sql.Timestamp)
      return Types.TIMESTAMP;
    if (operand instanceof java.sql.Time)
      return Types.TIME;
    if (operand instanceof java.util.Date)
      return Types.DATE;
    if (operand instanceof byte[])
      return Types.VARBINARY;
    return Types.JAVA_OBJECT;
  }

  public static boolean isExpression(Object operand)
  {
    return operand instanceof Expression;
  }

  public static Boolean booleanOf(boolean b)
  {
    return Boolean.valueOf(b);
  }

  /** The operand's text form (toString) when asText is set, else as appendValue gives it. */
  public static StringBuffer appendValue(StringBuffer sb, Object operand, boolean asText)
  {
    if (asText)
      return sb.append(operand);
    return appendValue(sb, operand);
  }

  /** The given result type, or the operand's type in the row when the result type is not fixed. */
  public static int columnType(int resultType, Object operand, int rowIndex) throws SQLException
  {
    if (resultType != NO_TYPE)
      return resultType;
    return columnType(operand, rowIndex);
  }

  static final int MULTIPLY = 15;
  static final int ADD = 17;
  static final int SUBTRACT = 18;
  static final int DIVIDE = 19;
  static final int GREATER = 27;
  static final int LESS = 28;

  /**
   * a op b for the arithmetic operators. Adding to null gives the other operand (a running total
   * starts as null); the other operators give null when either is null. Integers give a Long, a
   * BigDecimal (or a division of integers) a BigDecimal, and any floating operand a Double.
   */
  public static Number compute(int op, Number a, Number b) throws SQLException
  {
    if (op == ADD && (a == null || b == null))
      return a == null ? b : a;
    if (a == null || b == null)
      return null;
    boolean integral = isIntegral(a) && isIntegral(b);
    if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
    {
      double x = a.doubleValue(), y = b.doubleValue();
      switch (op)
      {
        case MULTIPLY: return Double.valueOf(x * y);
        case ADD: return Double.valueOf(x + y);
        case SUBTRACT: return Double.valueOf(x - y);
        case DIVIDE: return Double.valueOf(x / y);
      }
    }
    else if (integral && op != DIVIDE)
    {
      long x = a.longValue(), y = b.longValue();
      switch (op)
      {
        case MULTIPLY: return Long.valueOf(x * y);
        case ADD: return Long.valueOf(x + y);
        case SUBTRACT: return Long.valueOf(x - y);
      }
    }
    else
    {
      java.math.BigDecimal x = new java.math.BigDecimal(a.toString()), y = new java.math.BigDecimal(b.toString());
      switch (op)
      {
        case MULTIPLY: return x.multiply(y);
        case ADD: return x.add(y);
        case SUBTRACT: return x.subtract(y);
        case DIVIDE:
          if (y.signum() == 0)
            throw com.valsalia.global.SQLState.SQLException("Division by zero.", 139264);
          return x.divide(y, java.math.MathContext.DECIMAL64);
      }
    }
    throw com.valsalia.global.SQLState.SQLException("Unsupported operator: " + op, 139264);
  }

  private static boolean isIntegral(Number n)
  {
    return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
  }

  /**
   * a op b: the comparisons give a Boolean (false when either is null), the arithmetic operators
   * a Number.
   */
  public static Object operate(int op, Object a, Object b, int rowIndex, String userMsg) throws SQLException
  {
    switch (op)
    {
      case GREATER:
      case LESS:
        if (a == null || b == null)
          return Boolean.FALSE;
        int c = compare(a, b);
        return Boolean.valueOf(op == GREATER ? c > 0 : c < 0);
      case MULTIPLY:
      case ADD:
      case SUBTRACT:
      case DIVIDE:
        return compute(op, com.valsalia.global.ValueUtil.toNumber(a, userMsg), com.valsalia.global.ValueUtil.toNumber(b, userMsg));
    }
    throw com.valsalia.global.SQLState.SQLException("Unsupported operator: " + op, 139264);
  }

  private static int compare(Object a, Object b) throws SQLException
  {
    if (a instanceof Number && b instanceof Number)
    {
      try
      {
        return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
      }
      catch (NumberFormatException e)
      {
        // NaN and the infinities have no decimal form
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }
    }
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }
}
