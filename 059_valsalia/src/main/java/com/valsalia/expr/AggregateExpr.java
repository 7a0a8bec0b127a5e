/*
 * Computes one aggregate over an argument expression, one row at a time. Rows come in through
 * accumulate, or precomputed values through accumulateValue, and are folded into count,
 * overrideValue and sumOfSquares; evaluate then turns that state into the result. overrideValue is
 * both the running result and a value forced by setOverride, and the overridden flag decides which
 * of the two evaluate returns. reset clears this state so the instance can start a new set of
 * rows, and keeps function and argument.
 */
package com.valsalia.expr;

import com.valsalia.global.ColumnIndex;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class AggregateExpr implements Expression, Serializable
{
  /**
   * Order must match the TYPE_ constants, because functionName indexes this array by them and
   * functionIndex maps each name to its position; "AVG" sits at 2, which is TYPE_AVG.
   */
  private static final String[] FUNCTION_NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST"};

  protected static final int TYPE_MAX = 0;
  protected static final int TYPE_MIN = 1;
  protected static final int TYPE_AVG = 2;
  public static final int TYPE_COUNT = 3;
  protected static final int TYPE_SUM = 4;
  protected static final int TYPE_STD = 5;
  protected static final int TYPE_STDDEV = 6;
  protected static final int TYPE_FIRST = 7;
  protected static final int TYPE_LAST = 8;

  private static ColumnIndex functionLookup = null;

  /**
   * The lookup is built on the first call and reused afterwards; name matching is whatever
   * ColumnIndex gives for the true flag.
   */
  public static int functionIndex(String name)
  {
    if (functionLookup == null)
    {
      functionLookup = new ColumnIndex(FUNCTION_NAMES.length, true);
      for (int i = 0; i < FUNCTION_NAMES.length; i++)
        functionLookup.put(FUNCTION_NAMES[i], i);
    }
    return functionLookup.indexOf(name);
  }

  protected static String functionName(int k)
  {
    return FUNCTION_NAMES[k];
  }

  private transient int function = -1;
  public int getFunction()
  {
    return function;
  }

  private transient Object argument = null;
  public Object getArgument()
  {
    return argument;
  }
  public void setArgument(Object arg)
  {
    argument = arg;
  }

  /**
   * function and argument stay as they are; sumOfSquares goes back to null, so STD and STDDEV
   * restart their sum of squares.
   */
  public void reset()
  {
    overridden = false;
    overrideValue = null;

    count = 0;
    sumOfSquares = null;
  }

  public AggregateExpr(int k, Object arg)
  {
    function = k;
    argument = arg;
  }

  public String toString()
  {
    // COUNT with no argument counts every row, so it prints as COUNT(*) rather than with an empty
    // argument.
    if (function == TYPE_COUNT && argument == null)
      return "COUNT(*)";
    StringBuffer sb = new StringBuffer();
    sb.append(functionName(function));
    sb.append('(');
    ExpressionUtil.appendValue(sb, argument, true);
    return sb.append(')').toString();
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    if (function == TYPE_COUNT && argument == null)
      return sb.append("COUNT(*)");
    sb.append(functionName(function));
    sb.append('(');
    ExpressionUtil.appendValue(sb, argument);
    return sb.append(')');
  }

  public boolean equals(Object o)
  {
    // Any chain of AliasExpr is unwrapped first, so an alias around an equal aggregate compares as
    // equal.
    for (; o instanceof AliasExpr; o = ((AliasExpr) o).getExpression());

    if (o instanceof AggregateExpr)
    {
      AggregateExpr exp = (AggregateExpr) o;
      if (getFunction() == exp.getFunction())
        return ValueUtil.isEqual(argument, exp.argument);
    }
    return false;
  }

  /**
   * Not transient, so defaultWriteObject stores it; the running totals are dropped and come back
   * at default values after reading.
   */
  private boolean overridden;
  private transient int count = 0;
  private transient Object overrideValue = null;
  private transient Number sumOfSquares = null; // for std and stddev

  public void setOverride(Object value)
  {
    overrideValue = value;
    overridden = true;
  }

  public Object evaluate(int rowIndex, String userMsg) throws SQLException
  {
    if (overridden)
      return overrideValue;

    switch (function)
    {
      case TYPE_COUNT:
        return ValueUtil.toInteger(count);
      case TYPE_STDDEV:
      case TYPE_STD:
        // Fewer than two values give null. Otherwise the result is sqrt(sumsq/n - mean^2), clamped
        // at zero against rounding: values 2 and 4 give sum 6, sumsq 20, n 2 and mean 3, so 20/2 -
        // 9 = 1 and the result is 1.0.
        if (count <= 1)
          return null;
        double mean = ((Number) overrideValue).doubleValue() / count;
        return ValueUtil.toDouble(Math.sqrt(Math.max(0.0, sumOfSquares.doubleValue() / count - mean * mean)));
      case TYPE_AVG:
        // With no rows AVG falls out of the switch and returns overrideValue, which is null after
        // reset.
        if (count > 0)
          return ExpressionUtil.compute(19, (Number) overrideValue, ValueUtil.toInteger(count));
    }
    return overrideValue;
  }

  public void accumulate(int rowIndex, String userMsg) throws SQLException
  {
    if (function == TYPE_COUNT)
    {
      // COUNT(*) counts each row; COUNT(expr) counts only rows whose argument evaluates to
      // non-null.
      if (argument == null || ExpressionUtil.evaluate(argument, rowIndex, userMsg) != null)
        count++;
    }
    else
      updateAggregate(ExpressionUtil.evaluate(argument, rowIndex, userMsg), rowIndex, userMsg);
  }

  protected void accumulateValue(Object value, int rowIndex, String userMsg) throws SQLException
  {
    // Here the value is a count taken elsewhere and must be an Integer; passing 3 then 4 leaves
    // count at 7.
    if (function == TYPE_COUNT)
      count += ((Integer) value).intValue();
    else
      updateAggregate(value, rowIndex, userMsg);
  }

  private void updateAggregate(Object value, int rowIndex, String userMsg) throws SQLException
  {
    Object number = null;
    // Numbers pass unchanged; MIN, MAX, FIRST and LAST keep other values as they are, so
    // non-numeric values can be compared or carried, while SUM, AVG and STD convert them with
    // ValueUtil.toNumber.
    if (value == null)
      number = null;
    else if (value instanceof Number)
      number = (Number) value;
    else if (function == TYPE_MIN ||
        function == TYPE_MAX ||
        function == TYPE_FIRST ||
        function == TYPE_LAST)
      number = value; // don't convert
    else
      number = ValueUtil.toNumber(value, userMsg);

    switch (function)
    {
      case TYPE_MIN:
        // count only records that a value was seen, so the first value is taken without
        // comparison; a later value replaces it when the operate call returns true.
        count++;
        if (count == 1 ||
            ((Boolean) ExpressionUtil.operate(27, overrideValue, number, rowIndex, userMsg)).booleanValue())
          overrideValue = number;
        break;
      case TYPE_MAX:
        count++;
        if (count == 1 ||
            ((Boolean) ExpressionUtil.operate(28, overrideValue, number, rowIndex, userMsg)).booleanValue())
          overrideValue = number;
        break;
      case TYPE_FIRST:
        // The earliest value is kept, but while it is still null a later value takes its place.
        if (overrideValue == null)
          overrideValue = number;
        break;
      case TYPE_LAST:
        overrideValue = number;
        break;
      case TYPE_STDDEV:
      // The fall-through is needed: STD and STDDEV add the square here, AVG's case then counts the
      // value, and SUM's case adds it to the sum in overrideValue; evaluate uses all three.
      case TYPE_STD:
        // sumOfSqueres +=value*value
        sumOfSquares = ExpressionUtil.compute(17, sumOfSquares, ExpressionUtil.compute(15, (Number) number, (Number) number));
      case TYPE_AVG:
        count++;
      case TYPE_SUM:
        overrideValue = ExpressionUtil.compute(17, (Number) overrideValue, (Number) number);
        break;
    }
  }

  public int getColumnType(int rowIndex) throws SQLException
  {
    return ExpressionUtil.columnType(getResultType(), argument, rowIndex);
  }

  public int getResultType()
  {
    int cType;
    switch (function)
    {
      case TYPE_COUNT:
        return java.sql.Types.INTEGER;
      case TYPE_AVG:
        return java.sql.Types.DECIMAL;
      case TYPE_STD:
      case TYPE_STDDEV:
        return java.sql.Types.DOUBLE;
    }
    // COUNT, AVG and the two deviations have fixed types above; MIN, MAX, FIRST and LAST take the
    // argument's type unchanged.
    cType = ExpressionUtil.resultType(argument);
    if (function == TYPE_MAX ||
        function == TYPE_MIN ||
        function == TYPE_FIRST ||
        function == TYPE_LAST)
    {
      return cType;
    }
    // What is left is SUM: floating types stay as they are, integer types widen to BIGINT (a SUM
    // over SMALLINT is BIGINT), and every other type becomes DECIMAL.
    if (cType == java.sql.Types.DOUBLE ||
        cType == java.sql.Types.FLOAT ||
        cType == java.sql.Types.REAL)
    {
      return cType;
    }
    else if (cType == java.sql.Types.BIGINT ||
        cType == java.sql.Types.INTEGER ||
        cType == java.sql.Types.SMALLINT ||
        cType == java.sql.Types.TINYINT ||
        cType == 1116)
    {
      return java.sql.Types.BIGINT;
    }
    else
    {
      return java.sql.Types.DECIMAL;
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Writes the non-transient overridden flag first, then the transient function and argument by
    // hand; readObject must read them in the same order.
    out.defaultWriteObject();
    writeState(out);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    in.defaultReadObject();
    readState(in);
  }

  private void writeState(ObjectOutputStream out) throws IOException
  {
    out.writeInt(function);
    out.writeObject(argument);
  }

  private void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    function = in.readInt();
    argument = in.readObject();
  }

}
