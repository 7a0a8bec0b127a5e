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
}
