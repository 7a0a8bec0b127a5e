/*
 * Static helpers for an SQL expression engine. They resolve Evaluable nodes to values, cast and
 * size values by java.sql.Types code, fold constant subexpressions, and render expressions back to
 * SQL text. binaryOp is the central entry: it reads each operand's type through TypeUtil, then
 * binaryOpTyped sends the pair to numericOp, stringOp, byteArrayOp, charArrayOp, dateOp or
 * booleanOp, and returns a new Expression node when no constant result can be formed.
 * simplifyExpression flattens chains of one operator, merges OR-ed equalities into IN lists, and
 * lets reduceOperands fold the column-free operands through binaryOp. The only shared mutable
 * state is the extendedFunctions registry, grown by registerFunction and read by createFunction
 * and createFunctionCall.
 */
package com.valsalia.expr;

import com.valsalia.global.SQLState;
import com.valsalia.global.Converter;
import com.valsalia.global.Constants;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.DateTimeUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ObjectList;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.BinarySearch;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.ParamQuery;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.util.TextUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ExpressionUtil
{
  /**
   * Sentinel for a failed lookup; indexOfValue returns the literal -1, which has the same value.
   */
  public static final int NO_MATCH = -1;

  /**
   * Allocates a result array of the same length and fills it through convertArrayInto, so the
   * sources array itself is not written to.
   */
  public static final Object[] convertArray(Object[] sources, int languageId, String threadId)
    throws SQLException
  {
    Object[] _temp = new Object[sources.length];
    convertArrayInto(sources, _temp, languageId, threadId);
    return _temp;
  }

  /**
   * targets must be at least as long as sources; slot i is overwritten with the resolved value of
   * sources[i] and any extra target slots are left as they were. A null sources array throws
   * NullPointerException on its length.
   */
  public static final void convertArrayInto(Object[] sources, Object[] targets, int languageId, String threadId)
    throws SQLException
  {
    for (int i = 0; i < sources.length; i++)
      targets[i] = resolveValue(sources[i], languageId, threadId);
  }

  /** Whether the list is missing or holds nothing (ExpressionBinder2's ORDER, GROUP and DISTINCT lists). */
  public static final boolean isEmpty(Object[] values)
  {
    return values == null || values.length == 0;
  }

  /**
   * Evaluates an Evaluable with the given language flags and thread id, recurses into an Object[]
   * to build a new array of resolved elements (nested arrays stay nested), and passes any other
   * value, null included, through unchanged.
   */
  public static final Object resolveValue(Object source, int languageId, String threadId)
    throws SQLException
  {
    if ((source instanceof Evaluable))
      return ((Evaluable)source).evaluate(languageId, threadId);
    if ((source instanceof Object[])) {
      Object[] arr = (Object[])source;
      Object[] r = new Object[arr.length];
      for (int i = 0; i < arr.length; i++)
        r[i] = resolveValue(arr[i], languageId, threadId);
      return r;
    }
    return source;
  }

  /**
   * Null counts as false, and a one-element array is unwrapped, so a row value holding only TRUE
   * yields true. Any other non-Boolean result, including an array of two or more items, raises a
   * transfer exception that names the unresolved input value.
   */
  public static final boolean evaluateBoolean(Object value, int languageId, String threadId)
    throws SQLException
  {
    Object resolved = resolveValue(value, languageId, threadId);
    if ((resolved instanceof Boolean))
      return ((Boolean)resolved).booleanValue();
    if (resolved == null)
      return false;
    if (((resolved instanceof Object[])) && (((Object[])resolved).length == 1)) {
      return evaluateBoolean(((Object[])resolved)[0], languageId, threadId);
    }
    throw SQLState.transferValueException(value, "a " + "boolean value");
  }

  /**
   * Maps a java.sql.Types code to the zero value for that type: false for BIT (-7), numeric zeros
   * boxed in the matching wrapper, shared empty constants for the binary and LONGVARCHAR codes,
   * the empty string for CHAR (1), and fixed date, time and timestamp values. VARCHAR (12), 1115
   * and every unlisted code give null.
   */
  public static final Object defaultValue(int jdbcType)
    throws SQLException
  {
    switch (jdbcType) {
    case -7:
      return Boolean.FALSE;
    case -6:
      return new Byte((byte)0);
    case -5:
      return Converter.longOf(0L);
    case -4:
    case -3:
    case -2:
    case 1113:
    case 1114:
    case 1117:
    case 1118:
      return Constants.EMPTY_BYTES;
    case -1:
      return Constants.EMPTY_CHARS;
    case 1:
      return "";
    case 2:
    case 3:
      return new BigDecimal("0");
    case 4:
      return Converter.integerOf(0);
    case 5:
    case 1112:
    case 1116:
      return new Short((short)0);
    case 6:
    case 8:
      return Converter.doubleOf(0.0D);
    case 7:
      return new Float(0.0F);
    case 12:
      return null;
    case 91:
    case 311:
      // The deprecated constructor takes the year minus 1900, so -1900 builds January 1 of year 0;
      // code 311 shares this default with DATE (91).
      return new Date(-1900, 0, 1);
    case 92:
      // TIME defaults to midnight, and the TIMESTAMP below uses the same year-0 date at midnight
      // with zero nanoseconds.
      return new Time(0, 0, 0);
    case 93:
      return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
    case 1115:
      return null;
    }

    return null;
  }

  /**
   * Evaluates an Evaluable first, then converts a non-null value to the Java class for targetType,
   * returning the input as is when it already has that class. Null values and unlisted codes come
   * back unchanged through the final return.
   */
  public static final Object castValue(int targetType, Object value, int languageId, String threadId) throws SQLException
  {
    if ((value instanceof Evaluable)) {
      value = ((Evaluable)value).evaluate(languageId, threadId);
    }
    if (value != null)
      switch (targetType)
      {
      case -7:
        if ((value instanceof Boolean)) return value;
        return Converter.toBoolean(value);
      case -6:
        if ((value instanceof Byte)) return value;
        return new Byte(Converter.toByte(value, threadId));
      case -5:
        return Converter.toLong(value, threadId);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
        // Binary targets: byte[] passes through, scalar and text values go through
        // Converter.toBytes, other Serializable objects are serialized with 32 as the second
        // argument, and anything else leaves unconverted through the break.
        if ((value instanceof byte[]))
          return value;
        if (((value instanceof String)) || ((value instanceof StringBuffer)) || ((value instanceof char[])) || ((value instanceof Boolean)) || ((value instanceof Number)) || ((value instanceof java.util.Date))) {
          return Converter.toBytes(value, threadId);
        }
        if ((value instanceof Serializable))
          return Converter.serialize((Serializable)value, 32);
        break;
      case -1:
        return Converter.toChars(value, threadId);
      case 1:
      case 12:
        return Converter.toStringValue(value, threadId);
      case 2:
      case 3:
        return Converter.toBigDecimal(value, threadId);
      case 4:
        return Converter.toInteger(value, threadId);
      case 5:
      case 1116:
        if ((value instanceof Short)) return value;
        return new Short(Converter.toShort(value, threadId));
      case 6:
      case 8:
      case 1112:
        if ((value instanceof Double)) return value;
        return Converter.toDouble(value, threadId, null);
      case 7:
        if ((value instanceof Float)) return value;
        return Converter.toFloat(value, threadId);
      case 91:
        // Temporal targets are first normalized by toTemporal, and the narrower converter runs
        // only when that result is not already the wanted java.sql class; the value then leaves
        // through the final return.
        value = Converter.toTemporal(value, threadId);
        if (!(value instanceof Date))
          value = Converter.toDate(value, threadId, null);
        break;
      case 92:
        value = Converter.toTemporal(value, threadId);
        if (!(value instanceof Time))
          value = Converter.toTime(value, threadId, null);
        break;
      case 93:
        value = Converter.toTemporal(value, threadId);
        if (!(value instanceof Timestamp))
          value = Converter.toTimestamp(value, threadId, null);
        break;
      // Code 311 keeps whatever toTemporal produces without narrowing it to one java.sql class.
      case 311:
        value = Converter.toTemporal(value, threadId);
        break;
      case 1115:
        // Code 1115 yields a Character only from a Character, a one-element char[], or a
        // one-character String or StringBuffer; "ab" stays the String "ab", and a longer
        // StringBuffer is returned in its String form.
        if ((value instanceof Character)) return value;
        if ((value instanceof char[])) {
          if (((char[])value).length == 1)
            return new Character(((char[])value)[0]);
        }
        else if (((value instanceof String)) || ((value instanceof StringBuffer))) {
          value = value.toString();
          if (((String)value).length() == 1) {
            return new Character(((String)value).charAt(0));
          }
        }
        break;
      }
    return value;
  }

  /**
   * Fixed-width types report their size from fixedLength; for a type that gives -1 the length is
   * measured from the value itself through valueLength.
   */
  public static final int lengthOf(int targetType, Object value, int languageId)
    throws SQLException
  {
    int l = fixedLength(targetType);
    return l > 0 ? l : valueLength(value, languageId);
  }

  /**
   * For variable types the first value's length is taken, and for char or binary types the lengths
   * of the remaining values are added, so VARCHAR with "ab" and "cde" gives 2 + 3 = 5; any other
   * variable type uses values[0] alone. A null or empty array for a variable type raises an error
   * naming fieldName.
   */
  public static final int totalLength(int targetType, Object[] values, int languageId, Object fieldName) throws SQLException
  {
    int l = fixedLength(targetType);
    if (l <= 0)
    {
      if ((values == null) || (values.length <= 0))
        throw SQLState.SQLException(new StringBuffer("Failed to calculate ").append(fieldName).append("'s length.").toString(), 139264);
      l = valueLength(values[0], languageId);
      if (isStringOrBinaryType(targetType))
        for (int i = 1; i < values.length; i++)
          l += valueLength(values[i], languageId);
    }
    return l;
  }

  /**
   * Byte widths per type code: 1 for BIT, 4 for TINYINT, INTEGER, SMALLINT and 1116, and 8 for
   * BIGINT, 1112, NUMERIC, DECIMAL, FLOAT, REAL, DOUBLE and the three temporal codes. Every other
   * code returns -1, meaning the width depends on the value.
   */
  public static final int fixedLength(int jdbcType)
    throws SQLException
  {
    switch (jdbcType) {
    case -7:
      return 1;
    case -6:
    case 4:
    case 5:
    case 1116:
      return 4;
    case -5:
    case 1112:
      return 8;
    case 2:
    case 3:
    case 7:
    case 8:
      return 8;
    case 6:
      return 8;
    case 91:
    case 92:
    case 93:
      return 8;
    }

    return -1;
  }

  /**
   * Null is 0 bytes, an Evaluable reports its own size through collate(languageId), byte[] counts
   * its length and char[] two bytes per char; the boxed scalars use the same widths as
   * fixedLength, and any Number not listed falls to 8.
   */
  public static final int valueLength(Object value, int languageId)
    throws SQLException
  {
    int l;
    if (value == null)
      l = 0;
    else if ((value instanceof Evaluable))
      l = ((Evaluable)value).collate(languageId);
    else if (((value instanceof String)) || ((value instanceof StringBuffer)))
      l = value.toString().getBytes().length;
    else if ((value instanceof Boolean))
      l = 1;
    else if ((value instanceof Date))
      l = 8;
    else if ((value instanceof Time))
      l = 8;
    else if ((value instanceof java.util.Date))
      l = 8;
    else if ((value instanceof Float))
      l = 8;
    else if (((value instanceof Long)) || ((value instanceof BigInteger)))
      l = 8;
    else if (((value instanceof Integer)) || ((value instanceof Byte)) || ((value instanceof Short)))
      l = 4;
    else if ((value instanceof byte[]))
      l = ((byte[])value).length;
    else if ((value instanceof char[]))
      l = ((char[])value).length * 2;
    else if ((value instanceof Number)) {
      l = 8;
    }
    else
    {
      // Any value outside these families, such as a Character, fails here with its toString in the
      // message.
      throw SQLState.SQLException(new StringBuffer("Failed to calculate ").append(value.toString()).append("'s length.").toString(), 139264);
    }
    return l;
  }

  /**
   * Returns the type an operator produces whatever its operands are: DOUBLE (8) for '/', BIT (-7)
   * for comparisons, '$', AND, OR, NOT, ALL, ANY, IS NULL, IS NOT NULL and the other listed
   * predicate codes, and BIGINT (-5) for the bitwise codes 65 to 70.
   */
  protected static final int resultTypeOf(int operator)
  {
    switch (operator) {
    case 22:
      return 8;
    case 25:
    case 28:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 61:
    case 62:
      return -7;
    case 36:
    case 37:
    case 38:
    case 39:
    case 41:
    case 63:
    case 135:
    case 136:
    case 149:
    case 150:
      return -7;
    case 65:
    case 66:
    case 67:
    case 68:
    case 69:
    case 70:
      return -5;
    }

    // the result type can't be told before evaluation
    return -80298029;
  }

  /**
   * Picks the type an operation on two operand types yields. Equal types keep their type, except
   * that '-' (21) between two dates, two times or two timestamps yields BIGINT, matching the
   * whole-day count dateOp returns; mixed numeric pairs widen through the tables below.
   */
  protected static final int commonType(int operator, int operand1Type, int operand2Type)
  {
    if (operand1Type == operand2Type) {
      switch (operand1Type) {
      case 91:
      case 92:
      case 93:
        switch (operator) {
        case 21:
          return -5;
        default:
          return operand1Type;
        }
      }
      return operand1Type;
    }

    // Widening tables keyed on the first operand's family; e.g. INTEGER (4) with REAL (7) returns
    // 7, BIGINT (-5) with REAL returns DOUBLE (8), and SMALLINT (5) with TINYINT (-6) keeps
    // SMALLINT. A second type missing from a table breaks out to the precedence chain below.
    switch (operand1Type) {
    case -6:
    case 5:
    case 1116:
      switch (operand2Type) {
      case -6:
        return operand1Type;
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return operand2Type;
      }
      break;
    case -5:
      switch (operand2Type) {
      case -6:
      case -5:
      case 4:
      case 5:
      case 1116:
        return -5;
      case 2:
      case 3:
      case 1112:
        return operand2Type;
      case 6:
      case 7:
      case 8:
        return 8;
      }
      break;
    case -1:
      switch (operand2Type)
      { case 1:
      case 12:
      case 1115:
        return operand1Type;
      }
      break;
    case 1:
    case 12:
    case 1115:
      switch (operand2Type) {
      case -1:
      case 1:
      case 12:
        return operand2Type;
      case 1115:
        return operand1Type;
      }
      break;
    case 4:
      switch (operand2Type)
      { case -6:
      case 4:
      case 5:
      case 1116:
        return 4;
      case -5:
      case 2:
      case 3:
      case 6:
      case 7:
      case 8:
      case 1112:
        return operand2Type;
      }
      break;
    case 6:
    case 8:
    case 1112:
      switch (operand2Type)
      { case -6:
      case -5:
      case 4:
      case 5:
      case 6:
      case 7:
      case 1116:
        return operand1Type;
      case 2:
      case 3:
      case 8:
      case 1112:
        return operand2Type;
      }
      break;
    case 7:
      switch (operand2Type) {
      case -6:
      case 4:
      case 5:
      case 7:
      case 1116:
        return operand1Type;
      case -5:
      case 6:
      case 8:
        return 8;
      case 2:
      case 3:
      case 1112:
        return operand2Type;
      }
      break;
    }

    // Fallback precedence when the tables give no answer: VARCHAR wins over CHAR, then
    // LONGVARCHAR, NUMERIC, DECIMAL, then DOUBLE (also chosen when either side is 1112), FLOAT,
    // REAL and BIGINT; e.g. BIT with VARCHAR yields 12.
    if ((operand1Type != 12) && (operand2Type != 12)) {
      if ((operand1Type != 1) && (operand2Type != 1)) {
        if ((operand1Type != -1) && (operand2Type != -1))
        {
          if ((operand1Type != 2) && (operand2Type != 2)) {
            if ((operand1Type != 3) && (operand2Type != 3)) {
              if ((operand1Type == 8) || (operand2Type == 8)) return 8;
              if ((operand1Type != 1112) && (operand2Type != 1112)) {
                if ((operand1Type != 6) && (operand2Type != 6)) {
                  if ((operand1Type != 7) && (operand2Type != 7)) {
                    if ((operand1Type != -5) && (operand2Type != -5)) {
                      // DATE combined with TIME, in either order, gives TIMESTAMP (93).
                      if (((operand1Type == 91) && (operand2Type == 92)) || ((operand1Type == 92) && (operand2Type == 91))) {
                        return 93;
                      }
                      // A side with the undetermined marker type from resultTypeOf, or a NULL (0)
                      // side, yields the other side's type; otherwise the first operand's type
                      // wins.
                      if (operand1Type == -80298029) return operand2Type;
                      if (operand2Type == -80298029) return operand1Type;
                      if (operand1Type == 0) return operand2Type;
                      return operand1Type;
                    }return -5;
                  }return 7;
                }return 6;
              }return 8;
            }return 3;
          }return 2;
        }return -1;
      }return 1;
    }return 12;
  }

  /**
   * Renders a value for messages: expression nodes and ParamQuery use their own toString, null
   * becomes the marker "_?_!_null", a one-element array shows just its element, a longer array
   * becomes a parenthesised comma list such as (1,a), and an empty array becomes ().
   */
  public static final String toDisplayString(Object value)
    throws SQLException
  {
    if ((value instanceof Evaluable))
      return value.toString();
    if ((value instanceof ParamQuery))
      return value.toString();
    if (value == null)
      return "_?_!_null";
    if ((value instanceof Object[])) {
      Object[] arr = (Object[])value;
      if (arr.length > 0) {
        if (arr.length > 1) {
          String s = new StringBuffer("(").append(toDisplayString(arr[0])).toString();
          for (int i = 1; i < arr.length; i++)
            s = new StringBuffer(s).append(",").append(toDisplayString(arr[i])).toString();
          return new StringBuffer(s).append(")").toString();
        }
        return toDisplayString(arr[0]);
      }
      return "()";
    }
    return Converter.toStringValue(value, null);
  }

  /**
   * Writes SQL text for an expression into miniSql and returns that same buffer. String and Number
   * go in raw without quotes, Evaluable nodes write themselves through appendTo, null becomes the
   * "_?_!_null" marker, arrays follow the same parenthesis rules as toDisplayString, and other
   * values go to appendValue unquoted.
   */
  public static final StringBuffer appendSql(StringBuffer miniSql, Object expression)
  {
    if (((expression instanceof String)) || ((expression instanceof Number)))
      return miniSql.append(expression.toString());
    if ((expression instanceof Evaluable))
      return ((Evaluable)expression).appendTo(miniSql);
    if (expression == null)
      return miniSql.append("_?_!_null");
    if ((expression instanceof Object[])) {
      Object[] arr = (Object[])expression;
      if (arr.length > 0) {
        if (arr.length > 1) {
          miniSql.append('(');

          appendSql(miniSql, arr[0]);
          for (int i = 1; i < arr.length; i++)
          {
            miniSql.append(',');

            appendSql(miniSql, arr[i]);
          }
          miniSql.append(')');
        }
        else {
          appendSql(miniSql, arr[0]); } 
      }
      else
      {
        miniSql.append('(');
        miniSql.append(')');
      }return miniSql;
    }
    return appendValue(miniSql, expression, false);
  }

  /**
   * Runs appendValue with quoting enabled, so abc comes out as 'abc' while it's, which holds an
   * apostrophe, comes out as [it's].
   */
  public static final String toQuotedString(Object value)
  {
    StringBuffer sb = new StringBuffer();
    appendValue(sb, value, true);

    return sb.toString();
  }

  /**
   * Formats a literal: arrays recurse with parentheses, byte[] and char[] become quoted text,
   * strings go in single quotes, null is the word null, java.sql.Date and Time use the escape
   * forms {d '...'} and {t '...'}, other dates {ts '...'}, and anything else its toString.
   */
  protected static final StringBuffer appendValue(StringBuffer miniSql, Object value, boolean addQuotedIfNecessary)
  {
    if ((value instanceof Object[])) {
      Object[] arr = (Object[])value;
      if (arr.length > 0) {
        if (arr.length > 1) {
          miniSql.append('(');

          appendValue(miniSql, arr[0], addQuotedIfNecessary);
          for (int i = 1; i < arr.length; i++)
          {
            miniSql.append(',');

            appendValue(miniSql, arr[i], addQuotedIfNecessary);
          }
          miniSql.append(')');
        }
        else {
          appendValue(miniSql, arr[0], addQuotedIfNecessary); } 
      }
      else
      {
        miniSql.append('(');
        miniSql.append(')');
      }return miniSql;
    }
    // Without quoting, binary and char arrays are wrapped in single quotes and returned here; with
    // quoting they are turned into a String first so the apostrophe check below applies to them
    // too.
    if ((value instanceof byte[])) {
      if (!addQuotedIfNecessary) {
        miniSql.append('\'');
        miniSql.append(Converter.toStringValue((byte[])value, null));
        miniSql.append('\'');
        return miniSql;
      }
      value = Converter.toStringValue((byte[])value, null);
    }
    else if ((value instanceof char[])) {
      if (!addQuotedIfNecessary) {
        miniSql.append('\'');
        miniSql.append((char[])value);
        miniSql.append('\'');
        return miniSql;
      }
      value = Converter.fromChars((char[])value);
    }
    if (((value instanceof String)) || ((value instanceof StringBuffer))) {
      if (addQuotedIfNecessary) {
        int bracketIndex;
        if ((value instanceof String))
          bracketIndex = ((String)value).indexOf('\'');
        else
          bracketIndex = ((StringBuffer)value).indexOf("'");
        // When quoting is requested and the text holds an apostrophe, square brackets replace the
        // single quotes; with addQuotedIfNecessary false the text is wrapped in single quotes
        // whatever it contains.
        if (bracketIndex >= 0) {
          miniSql.append('[');

          if ((value instanceof String))
            miniSql.append((String)value);
          else {
            miniSql.append(((StringBuffer)value).toString());
          }

          miniSql.append(']');
          return miniSql;
        }
      }
      miniSql.append('\'');

      if ((value instanceof String))
        miniSql.append((String)value);
      else {
        miniSql.append(((StringBuffer)value).toString());
      }

      miniSql.append('\'');
      return miniSql;
    }

    if (value == null)
    {
      miniSql.append("null");
      return miniSql;
    }
    // java.sql.Date and Time get their own escape prefixes; Timestamp and any other java.util.Date
    // are written with the ts prefix and their toString.
    if ((value instanceof java.util.Date)) {
      if ((value instanceof Date)) {
        miniSql.append('{');
        miniSql.append('d');
        miniSql.append(' ');
        miniSql.append('\'');
        miniSql.append(value.toString());
        miniSql.append('\'');
        miniSql.append('}');
      } else if ((value instanceof Time)) {
        miniSql.append('{');
        miniSql.append('t');
        miniSql.append(' ');
        miniSql.append('\'');
        miniSql.append(value.toString());
        miniSql.append('\'');
        miniSql.append('}');
      } else {
        miniSql.append('{');
        miniSql.append('t');
        miniSql.append('s');
        miniSql.append(' ');
        miniSql.append('\'');
        miniSql.append(value.toString());
        miniSql.append('\'');
        miniSql.append('}');
      }

    }
    else
    {
      miniSql.append(value.toString());
    }
    return miniSql;
  }

  /**
   * Appends length arguments starting at offset as a comma-separated list of appendSql renderings;
   * nothing is written when args is null or offset is past its end. Only offset is bounds-checked,
   * so offset + length must not exceed args.length, and a length of 0 still writes args[offset].
   */
  protected static final StringBuffer appendArgs(StringBuffer miniSql, Object[] args, int offset, int length)
  {
    if ((args != null) && (args.length > offset)) {
      appendSql(miniSql, args[offset]);
      for (int i = 1; i < length; i++)
      {
        miniSql.append(',');

        appendSql(miniSql, args[(offset + i)]);
      }
    }
    return miniSql;
  }

  /**
   * Same layout and preconditions as appendArgs, but each argument goes through appendValue with
   * quoting enabled, so strings come out quoted or bracketed.
   */
  protected static final StringBuffer appendQuotedArgs(StringBuffer miniSql, Object[] args, int offset, int length)
  {
    if ((args != null) && (args.length > offset)) {
      appendValue(miniSql, args[offset], true);
      for (int i = 1; i < length; i++)
      {
        miniSql.append(',');

        appendValue(miniSql, args[(offset + i)], true);
      }
    }
    return miniSql;
  }

  /**
   * Registry of loaded extended-function handlers, replaced by a one-longer array on each
   * registration; lookups read the current array reference without taking the lock.
   */
  private static ExtendedFunctionInterface[] extendedFunctions = new ExtendedFunctionInterface[0];

  /**
   * Returns at once when an object of exactly the class className is already registered; otherwise
   * instantiates the class by reflection and appends it while holding the class lock.
   */
  public static final void registerFunction(String className)
    throws SQLException
  {
    for (int i = 0; i < extendedFunctions.length; i++) {
      if (extendedFunctions[i].getClass().getName().equals(className))
      {
        return;
      }
    }
    ExtendedFunctionInterface func = loadExtendedFunction(className);
    if (func != null) {
      synchronized (ExpressionUtil.class) {
        // copyRange is called with a target length one greater than the current length, and the
        // last slot of the new array then receives func.
        extendedFunctions = (ExtendedFunctionInterface[])BinarySearch.copyRange(extendedFunctions, 0, extendedFunctions.length, extendedFunctions.length + 1);

        extendedFunctions[(extendedFunctions.length - 1)] = func;
      }
    }
  }

  /**
   * Resolves a function called with no arguments. A built-in id (0 or more from
   * Operand.functionId) becomes an Operand; registered extended functions are tried next, and an
   * unknown name raises an SQLException with code 213251.
   */
  public static final Object createFunction(String name)
    throws SQLException
  {
    int opCode = Operand.functionId(name, null);
    if (opCode >= 0) {
      Operand nodeR = new Operand(opCode, Operand.bindArguments(opCode, null));

      if ((!Operand.isVolatile(nodeR)) && (!Operand.isContextDependent(nodeR)))
      {
        // Neither volatile nor context dependent, so the call is evaluated once here with
        // languageId 32 and no thread id, and the constant result replaces the node.
        return nodeR.evaluate(32, null);
      }
      return nodeR;
    }
    ExtendedFunction func = findExtendedFunction(extendedFunctions, name, null);
    if (func == null) {
      throw SQLState.SQLException(new StringBuffer("Acme driver doesn't support function ").append(name).append("() now.").toString(), 213251);
    }
    return func;
  }

  /**
   * Tries, in order, an aggregate function, a built-in id, and a registered extended function. A
   * name none of them accepts is kept as a PassThroughFunction holding the call text from
   * ExtendedFunction.appendCall, so no error is raised here.
   */
  public static final Object createFunctionCall(String name, Object[] operands)
    throws SQLException
  {
    AggregateFunction aggregateNode = AggregateFunction.create(name, false, operands);
    if (aggregateNode != null)
      return aggregateNode;
    int opCode = Operand.functionId(name, operands);
    // Here ids of -2 and -1 also count as built-ins, unlike the test of 0 or more in
    // createFunction.
    if (opCode >= -2) {
      return new Operand(opCode, Operand.bindArguments(opCode, operands));
    }
    ExtendedFunction func = findExtendedFunction(extendedFunctions, name, operands);
    if (func == null)
    {
      return new PassThroughFunction(ExtendedFunction.appendCall(new StringBuffer(), name, operands, false).toString());
    }
    return func;
  }

  /**
   * Walks a chain of Expression nodes sharing one operator and adds the leaves left to right, so
   * (a+b)+c gives a, b, c; null leaves are dropped, and a node with any other operator is kept
   * whole as one leaf.
   */
  private static final void collectOperands(ResultQueue list, Object operand, int operator)
  {
    if (((operand instanceof Expression)) && (((Expression)operand).operator == operator)) {
      collectOperands(list, ((Expression)operand).left, operator);
      collectOperands(list, ((Expression)operand).right, operator);
    }
    else if (operand != null) {
      list.add(operand);
    }
  }

  /**
   * Goes only one level deep, unlike collectOperands: a matching Expression yields left and right,
   * a matching NaryExpression all its operands, a matching UnaryExpression its operand, anything
   * else a one-item list. A null input returns null rather than an empty list.
   */
  public static final ObjectList flattenOperands(Object operand, int operator)
  {
    if (operand == null)
      return null;
    ObjectList list = new ObjectList(5);
    if (((operand instanceof Expression)) && (((Expression)operand).operator == operator)) {
      Expression node = (Expression)operand;
      list.add(node.left);
      list.add(node.right);
    } else if (((operand instanceof NaryExpression)) && (((NaryExpression)operand).operator == operator)) {
      list.addAll(((NaryExpression)operand).operands, 0);
    } else if (((operand instanceof UnaryExpression)) && (((UnaryExpression)operand).operator == operator)) {
      list.add(((UnaryExpression)operand).operand);
    } else {
      list.add(operand);
    }return list;
  }

  /**
   * Simplifies an Expression tree bottom-up. Chains of AND, OR, &, |, *, +, || and operator 67 are
   * flattened into one operand list, other operators keep just their two sides, each operand is
   * simplified recursively, and reduceOperands folds the result; values that aren't Expression
   * instances are returned unchanged.
   */
  public static final Object simplifyExpression(Object nested, int languageId, String threadId)
    throws SQLException
  {
    if ((nested instanceof Expression))
    {
      ObjectList list = new ObjectList(5);
      Expression node = (Expression)nested;
      switch (node.operator)
      {
      case 61:
      case 62:
      case 65:
      case 66:
      case 18:
      case 20:
      case 24:
      case 67:
        collectOperands(list, node, node.operator);
        break;
      default:
        list.add(node.left);
        list.add(node.right);
        break;
      }
      if ((node.operator == 62) && (list.size() > 1))
      {
        // OR-ed comparisons of one operand are merged into a single IN list
        IndexResolver map = new IndexResolver();
        // Walking from the end lets list.remove(i) run without shifting items still to visit. An
        // '==' (35) item qualifies when its two sides don't both contain columns, keyed by the
        // column side or by the left when neither has one; an operator-38 item qualifies when its
        // right array starts with null, keyed by its left.
        for (int i = list.size() - 1; i >= 0; i--)
        {
          if ((list.get(i) instanceof Expression))
          {
            Expression item = (Expression)list.get(i);
            Object key = null; Object value = null;
            if (item.operator == 35) {
              if ((!containsColumn(item.right)) || (!containsColumn(item.left)))
              {
                if (containsColumn(item.right)) {
                  key = item.right;
                  value = item.left;
                }
                else {
                  key = item.left;
                  value = item.right;
                }
              }
            }
            else if ((item.operator == 38) && (((Object[])item.right)[0] == null))
            {
              key = item.left;
              value = item.right;
            }
            if (key != null) {
              list.remove(i);

              // Each map entry is a queue laid out as [first matching item, key, value, value,
              // ...], so its size is 3 when only one comparison used that key.
              ResultQueue keyItem = (ResultQueue)map.get(key);
              if (keyItem == null) {
                keyItem = new ObjectList(5);
                keyItem.add(item);
                keyItem.add(key);
                map.put(key, keyItem);
              }
              keyItem.add(value);
            }
          }
        }
        Object[] keys = map.values();
        for (int i = keys.length - 1; i >= 0; i--)
        {
          ResultQueue keyItem = (ResultQueue)keys[i];
          // A key seen once restores its original comparison. For a=1 OR b=2 OR a=3, the walk from
          // the end stores [a=3, a, 3, 1] for a, and the loop below emits one IN node on a with
          // values 1 and 3 next to the restored b=2.
          if (keyItem.size() == 3) {
            list.add(keyItem.get(0));
          }
          else
          {
            ObjectList arr = new ObjectList(5);
            for (int j = keyItem.size() - 1; j >= 2; j--) {
              Object obj = keyItem.get(j);
              // An array value, such as the right side of an operator-38 item, is added through
              // addAll with 1 as its second argument; any other value is added singly.
              if ((obj instanceof Object[]))
                arr.addAll((Object[])obj, 1);
              else {
                arr.add(obj);
              }
            }
            list.add(Expression.newIn(keyItem.get(1), null, arr.toArray()));
          }
        }
      }
      // Operands are simplified only after flattening and merging, so chains nested inside the new
      // IN nodes and inside unmatched items are handled by the recursive calls.
      Object[] operands = new Object[list.size()];
      for (int i = 0; i < operands.length; i++) {
        operands[i] = simplifyExpression(list.get(i), languageId, threadId);
      }
      return reduceOperands(node.operator, operands, languageId, threadId);
    }
    return nested;
  }

  /**
   * Folds an operand list for one operator: column-free operands are combined through binaryOp,
   * equal column operands may collapse through identityOp, and the survivors are packed into a
   * bare value, a binary Expression or an NaryExpression. The operands array is reordered and
   * overwritten in place.
   */
  private static final Object reduceOperands(int operator, Object[] operands, int languageId, String threadId) throws SQLException
  {
    boolean[] hasColumnArray = new boolean[operands.length];
    for (int i = 0; i < operands.length; i++)
      hasColumnArray[i] = containsColumn(operands[i]);
    // Reordering is allowed only for AND, OR, &, |, * and 67, and for '+' when every operand's
    // type code is NULL or one of the listed numeric codes, since '+' on strings concatenates in
    // stringOp and its order matters there.
    boolean isSymmetric = false;
    switch (operator)
    {
    case 61:
    case 62:
    case 65:
    case 66:
    case 18:
    case 67:
      isSymmetric = true;
      break;
    case 20:
      {
        int allTypeIsIntegralNullable = 1;
        int valueType;
        for (int i = 0; i < operands.length; i++) {
          valueType = TypeUtil.typeCode(operands[i]);
          if ((valueType != 0) && (valueType != 4) && (valueType != 8) && (valueType != 6) && (valueType != 7) && (valueType != -5) && (valueType != 2) && (valueType != 3) && (valueType != 1112))
          {
            allTypeIsIntegralNullable = 0;
            break;
          }
        }
        if (allTypeIsIntegralNullable == 1) {
          isSymmetric = true;
        }
      }
    }

    if (isSymmetric)
    {
      // move the operands that depend on columns to the front
      for (int i = 0; i < operands.length - 1; i++) {
        // A column-free slot swaps with the next column operand after it, and the scan stops when
        // none is left, so columns move to the front in their original order while constants may
        // be reversed: [1, a, 2, b] becomes [a, b, 2, 1].
        if (!hasColumnArray[i])
        {
          int j = i + 1;
          for (; j < operands.length; j++) {
            if (hasColumnArray[j]) {
              Object tmpo = operands[i];
              operands[i] = operands[j];
              operands[j] = tmpo;

              boolean tmpb = hasColumnArray[i];
              hasColumnArray[i] = hasColumnArray[j];
              hasColumnArray[j] = tmpb;
              break;
            }
          }
          if (j == operands.length) {
            break;
          }
        }
      }
    }

    // last indexes the most recent kept operand. A new operand is folded into it when both are
    // column-free, replaced by identityOp's result when both are equal column operands and that
    // result isn't an Expression, and kept in the next slot otherwise; e.g. [a, 1, 2] under '+'
    // becomes a and 3.
    int last = 0;
    for (int i = 1; i < operands.length; i++) {
      if ((!hasColumnArray[last]) && (!hasColumnArray[i]))
      {
        operands[last] = binaryOp(operator, operands[last], operands[i], languageId, threadId);
      }
      else
      {
        Object result;
        if ((!hasColumnArray[i]) || (!Converter.isEqual(operands[i], operands[last])) || ((result = identityOp(operator, operands[last])) instanceof Expression))
        {
          last++; if (last != i) {
            operands[last] = operands[i];
            hasColumnArray[last] = hasColumnArray[i];
          }
        }
        else
        {
          operands[last] = result;
        }
      }
    }
    // For AND and OR a trailing Boolean after another operand settles the list: FALSE in an AND or
    // TRUE in an OR replaces everything, while TRUE in an AND or FALSE in an OR is dropped. The
    // earlier reordering is what puts such constants at the end.
    if ((last > 0) && ((operator == 61) || (operator == 62)) && ((operands[last] instanceof Boolean)))
    {
      boolean rightBool = ((Boolean)operands[last]).booleanValue();
      if (((operator != 61) || (!rightBool)) && ((operator != 62) || (rightBool)))
      {
        operands[0] = operands[last];
        last = 0;
      } else {
        last--;
      }
    }
    // last + 1 operands remain: one is returned bare, two form an Expression, and more are cut to
    // that length and wrapped in an NaryExpression.
    switch (last)
    {
    case 0:
      return operands[0];
    case 1:
      return new Expression(operator, operands[0], operands[1]);
    default:
      if (last + 1 < operands.length)
        operands = BinarySearch.truncate(operands, last + 1);
      return new NaryExpression(operator, operands);
    }
  }

  /**
   * An Operator answers through isPredicate, an array contains a column when any element does, and
   * any other Evaluable counts as one; plain constants and null do not.
   */
  public static final boolean containsColumn(Object o)
  {
    if ((o instanceof Operator)) {
      return ((Operator)o).isPredicate();
    }
    if ((o instanceof Object[])) {
      Object[] os = (Object[])o;
      for (int i = 0; i < os.length; i++) {
        if (containsColumn(os[i])) {
          return true;
        }
      }
      return false;
    }
    return o instanceof Evaluable;
  }

  /**
   * True when an AggregateFunction occurs anywhere below source, searching pass-through content,
   * Operand and extended-function arguments, both sides of binary nodes, unary and n-ary operands,
   * arrays and ResultQueues. Other Evaluables and plain values give false.
   */
  public static boolean containsUnresolved(Object source) throws SQLException
  {
    boolean r = false;
    if ((source instanceof Evaluable)) {
      if ((source instanceof AggregateFunction)) {
        r = true;
      } else if ((source instanceof PassThroughFunction)) {
        r = containsUnresolved(((PassThroughFunction)source).getContent());
      } else if ((source instanceof Operand)) {
        r = containsUnresolved(((Operand)source).getArguments());
      } else if ((source instanceof Expression)) {
        Expression t = (Expression)source;
        r = (containsUnresolved(t.left)) || (containsUnresolved(t.right));
      } else if ((source instanceof UnaryExpression)) {
        r = containsUnresolved(((UnaryExpression)source).operand);
      } else if ((source instanceof NaryExpression)) {
        r = containsUnresolved(((NaryExpression)source).operands);
      } else if ((source instanceof ExtendedFunction)) {
        r = containsUnresolved(((ExtendedFunction)source).getArguments());
      }
    }
    else if ((source instanceof Object[])) {
      Object[] arr = (Object[])source;
      for (int i = 0; i < arr.length; i++) {
        if (containsUnresolved(arr[i])) {
          r = true;
          break;
        }
      }
    }
    else if ((source instanceof ResultQueue)) {
      ResultQueue seq = (ResultQueue)source;
      for (int i = 0; i < seq.size(); i++) {
        if (containsUnresolved(seq.get(i))) {
          r = true;
          break;
        }
      }
    }
    return r;
  }

  /**
   * A Float is widened through its decimal text, so 0.1f becomes 0.1 rather than the
   * 0.10000000149011612 that doubleValue gives; doubleValue is used when that parse fails. Null
   * counts as 0.0.
   */
  public static final double toDouble(Number n) {
    if ((n instanceof Float))
      try {
        return Double.parseDouble(n.toString());
      } catch (NumberFormatException e) {
        return n.doubleValue();
      }
    if (n == null) {
      return 0.0D;
    }
    return n.doubleValue();
  }

  /**
   * Applies operator to two numbers in one of four modes: null rules first, then long arithmetic
   * when both are integral, BigDecimal arithmetic when either side is BigDecimal or BigInteger
   * (except for '%'), and double arithmetic otherwise. Results are Long, Double or BigDecimal, or
   * Boolean for comparisons.
   */
  protected static final Object numericOp(int operator, Number n1, Number n2)
    throws SQLException
  {
    if ((n1 == null) || (n2 == null))
    {
      // Both sides null: =, ==, >= and <= are TRUE, != , > and < are FALSE, and any other operator
      // gives null.
      if (n1 == n2) {
        switch (operator) {
        case 35:
        case 32:
        case 33:
        case 28:
          return Boolean.TRUE;
        case 34:
        case 30:
        case 31: return Boolean.FALSE;
        }
        return null;
      }

      // With exactly one null side, arithmetic and bitwise operators give null. Comparisons treat
      // null as zero through isZero, so null = 0 is TRUE and null < 5 is TRUE; other operators
      // reach the exception.
      switch (operator) {
      case 18:
      case 20:
      case 21:
      case 22:
      case 23:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
        return null; }
      boolean bothIdentity = ((isZero(n1)) && (isZero(n2))) ? true : false;
      switch (operator) {
      case 35:
      case 28:
        return bothIdentity ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return (n2 == null) && (!bothIdentity) ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return (n1 == null) && (!bothIdentity) ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return (n2 == null) || (bothIdentity) ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return (n1 == null) || (bothIdentity) ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return bothIdentity ? Boolean.FALSE : Boolean.TRUE;
      }
      throw SQLState.SQLException(new StringBuffer("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }
    // Both integral: the values are read as longs, so sums, differences and products wrap around
    // on long overflow.
    if ((isIntegral(n1)) && (isIntegral(n2))) {
      long i1 = n1.longValue();
      long i2 = n2.longValue();
      switch (operator) {
      case 20:
        return Converter.longOf(i1 + i2);
      case 21:
        return Converter.longOf(i1 - i2);
      case 18:
        return Converter.longOf(i1 * i2);
      case 22:
        // Division by zero takes the double quotient, giving Infinity, -Infinity or NaN instead of
        // an exception; an exact division stays a Long, so 6/3 is 2 while 7/2 is the Double 3.5.
        if (i2 == 0L) return Converter.doubleOf((double)i1 / i2);
        if (i1 % i2 == 0L)
          return Converter.longOf(i1 / i2);
        return Converter.doubleOf((double)i1 / i2);
      case 23:
        // '%' by zero goes through double arithmetic and yields NaN instead of throwing
        // ArithmeticException.
        if (i2 == 0L) return Converter.doubleOf((double)i1 % i2);
        return Converter.longOf(i1 % i2);
      case 68:
      case 69:
      case 65:
      case 66:
      case 67:
        return bitwiseOp(operator, i1, i2);
      case 28:
      case 35:
        return i1 == i2 ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return i1 > i2 ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return i1 < i2 ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return i1 >= i2 ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return i1 <= i2 ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return i1 != i2 ? Boolean.TRUE : Boolean.FALSE;
      }
      throw SQLState.SQLException(new StringBuffer("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }if ((operator != 23) && (((n1 instanceof BigDecimal)) || ((n1 instanceof BigInteger)) || ((n2 instanceof BigDecimal)) || ((n2 instanceof BigInteger))))
    {
      BigDecimal j1 = (n1 instanceof BigDecimal) ? (BigDecimal)n1 : (n1 instanceof BigInteger) ? new BigDecimal((BigInteger)n1) : new BigDecimal(n1.toString());
      BigDecimal j2 = (n2 instanceof BigDecimal) ? (BigDecimal)n2 : (n2 instanceof BigInteger) ? new BigDecimal((BigInteger)n2) : new BigDecimal(n2.toString());
      int scale;
      switch (operator) {
      case 20:
        return j1.add(j2);
      case 21:
        return j1.subtract(j2);
      case 18:
        return j1.multiply(j2);
      case 22:
        if (j2.signum() == 0) return null;
        // The quotient keeps the larger operand scale, or 10 digits when that is zero or negative,
        // rounded half up (mode 4); 1/3 with both scales 0 gives 0.3333333333, and a zero divisor
        // gives null.
        scale = j1.scale() > j2.scale() ? j1.scale() : j2.scale();
        if (scale <= 0) scale = 10;
        return j1.divide(j2, scale, 4);
      case 68:
      case 69:
      case 65:
      case 66:
      case 67:
        return bitwiseOp(operator, j1.longValue(), j2.longValue());
      case 28:
      case 35:
        return j1.compareTo(j2) == 0 ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return j1.compareTo(j2) > 0 ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return j1.compareTo(j2) < 0 ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return j1.compareTo(j2) >= 0 ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return j1.compareTo(j2) <= 0 ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return j1.compareTo(j2) != 0 ? Boolean.TRUE : Boolean.FALSE;
      }
      throw SQLState.SQLException(new StringBuffer("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264); }
    // Remaining pairs hold at least one Float, Double or other non-integral Number and are
    // computed as doubles.
    switch (operator) {
    case 20:
      return Converter.doubleOf(toDouble(n1) + toDouble(n2));
    case 18:
      return Converter.doubleOf(toDouble(n1) * toDouble(n2));
    case 22:
      return Converter.doubleOf(toDouble(n1) / toDouble(n2));
    case 23:
      return Converter.doubleOf(toDouble(n1) % toDouble(n2));
    case 68:
    case 69:
    case 65:
    case 66:
    case 67:
      // The (long) cast truncates toward zero, so 3.9 & 1 works on 3 and gives 1.
      return bitwiseOp(operator, (long)toDouble(n1), (long)toDouble(n2));
    }

    // Comparisons use diff = d1 - d2, so 1.000001 and 1.000005 count as equal while 1.0 and 1.0001
    // do not; '-' reuses the same difference.
    double d1 = toDouble(n1);
    double d2 = toDouble(n2);
    double diff = d1 - d2;
    // floating point values are compared with a tolerance of 1.0E-05
    switch (operator) {
    case 21:
      return Converter.doubleOf(diff);
    case 28:
    case 35:
      return (diff >= -1.0E-05D) && (diff <= 1.0E-05D) ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return diff > 1.0E-05D ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return diff < -1.0E-05D ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return diff >= -1.0E-05D ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return diff <= 1.0E-05D ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return ((diff < -1.0E-05D) || (diff > 1.0E-05D)) ? Boolean.TRUE : Boolean.FALSE;
    }
    throw SQLState.SQLException(new StringBuffer("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * Shift counts are cast to int, and Java uses only the low six bits of a long shift count, so
   * shifting by 64 leaves the value unchanged. Code 67 computes XOR here and 69 is the
   * zero-filling right shift.
   */
  private static final Long bitwiseOp(int operator, long i1, long i2)
    throws SQLException
  {
    switch (operator) {
    case 65:
      return Converter.longOf(i1 & i2);
    case 66:
      return Converter.longOf(i1 | i2);
    case 67:
      return Converter.longOf(i1 ^ i2);
    case 68:
      return Converter.longOf(i1 << (int)i2);
    case 69:
      return Converter.longOf(i1 >>> (int)i2);
    }
    throw SQLState.SQLException(new StringBuffer("Two number type can't do ").append(operatorSymbol(operator)).append(" bitwise operation").toString(), 139264);
  }

  /**
   * flag carries the languageId bits: 0x4 stops a null from matching an empty string, 0x2 ignores
   * trailing spaces, and 0x8 compares case-insensitively through toLowerCase.
   */
  private static final Object stringOp(int operator, String s1, String s2, int flag, String threadId)
    throws SQLException
  {
    if ((s1 == null) || (s2 == null))
    {
      // With one null side and bit 0x4 clear, null behaves like an empty string, so null = '' is
      // TRUE and null < 'a' is TRUE; two nulls always count as equal.
      boolean bothEmpty;
      if (s1 == s2)
        bothEmpty = true;
      else if ((flag & 0x4) == 0)
        bothEmpty = (s1 == null ? s2.length() : s1.length()) == 0;
      else {
        bothEmpty = false;
      }
      switch (operator) {
      case 20:
      case 21:
      case 24:
        // '+', '-' and '||' with a null side return the other string, so 'a' || null gives 'a'.
        return s2 == null ? s1 : s2;
      case 25:
        return (s1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 35:
      case 28:
        return bothEmpty ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return (s2 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return (s1 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return (s2 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return (s1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return bothEmpty ? Boolean.FALSE : Boolean.TRUE;
      }
      throw SQLState.SQLException(new StringBuffer("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }
    switch (operator) {
    case 20:
    case 24:
      return s1.concat(s2);
    case 21:
      // '-' joins the byte forms through TextUtil.trimConcat and turns the result back into a
      // String with the thread's conversion.
      return Converter.toStringValue(TextUtil.trimConcat(Converter.toBytes(s1, threadId), Converter.toBytes(s2, threadId)), threadId);
    }

    // Trimming and lowercasing run only after the concatenation cases have returned, so they
    // affect comparisons and '$' alone.
    if ((flag & 0x2) != 0) {
      s1 = TextUtil.trimTrailing(s1, ' ');
      s2 = TextUtil.trimTrailing(s2, ' ');
    }
    if ((flag & 0x8) != 0) {
      s1 = s1.toLowerCase();
      s2 = s2.toLowerCase();
    }
    switch (operator) {
    case 25:
      // '$' tests whether s1 occurs inside s2, so 'b' $ 'abc' is TRUE.
      return s2.indexOf(s1) >= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 28:
    case 35:
      return s1.equals(s2) ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return s1.compareTo(s2) > 0 ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return s1.compareTo(s2) < 0 ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return s1.compareTo(s2) >= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return s1.compareTo(s2) <= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return s1.equals(s2) ? Boolean.FALSE : Boolean.TRUE;
    }
    throw SQLState.SQLException(new StringBuffer("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * Byte-array twin of stringOp, with the flag bits read from languageId: with 0x4 clear a null
   * side equals an empty array, and concatenation with a null side returns the other array.
   */
  private static final Object byteArrayOp(int operator, byte[] bytes1, byte[] bytes2, int languageId, String threadId)
    throws SQLException
  {
    if ((bytes1 == null) || (bytes2 == null))
    {
      boolean bothEmpty;
      if ((languageId & 0x4) == 0)
        bothEmpty = (bytes1 == null ? bytes2.length : bytes1.length) == 0;
      else {
        bothEmpty = false;
      }
      switch (operator) {
      case 20:
      case 21:
      case 24:
        return bytes2 == null ? bytes1 : bytes2;
      case 25:
        return (bytes1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 35:
      case 28:
        return bothEmpty ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return (bytes2 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return (bytes1 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return (bytes2 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return (bytes1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return bothEmpty ? Boolean.FALSE : Boolean.TRUE;
      }
      throw SQLState.SQLException(new StringBuffer("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }
    switch (operator) {
    case 20:
    case 24:
    case 21:
      {
        int len = bytes1.length;
        // subtraction drops the trailing spaces of the left operand
        if (operator == 21) {
          // Only '-' drops the left side's trailing spaces, so 'ab  ' - 'c' gives 'abc' while '+'
          // and '||' keep every byte.
          for (; (len > 0) && (bytes1[(len - 1)] == 32); len--) {}
        }
        byte[] ret = new byte[len + bytes2.length];
        for (int i = 0; i < len; i++) ret[i] = bytes1[i];
        for (int i = 0; i < bytes2.length; i++) ret[(len + i)] = bytes2[i];
        return ret;
      }
    }

    if ((languageId & 0x2) != 0) {
      bytes1 = BinarySearch.trimTrailingBytes(bytes1, (byte)32);
      bytes2 = BinarySearch.trimTrailingBytes(bytes2, (byte)32);
    }
    // After optional trimming, unequal lengths settle '=' and '==' as FALSE without comparing
    // contents; with 0x2 set 'a ' = 'a' is TRUE, without it FALSE.
    if ((bytes1.length != bytes2.length) && 
      ((operator == 35) || (operator == 28))) {
      return Boolean.FALSE;
    }
    // Case folding decodes the bytes with the thread's conversion, lowercases the text and encodes
    // it again before the compare.
    if ((languageId & 0x8) != 0) {
      String str1 = Converter.toStringValue(bytes1, threadId);
      String str2 = Converter.toStringValue(bytes2, threadId);

      str1 = str1.toLowerCase();
      str2 = str2.toLowerCase();

      bytes1 = Converter.toBytes(str1, threadId);
      bytes2 = Converter.toBytes(str2, threadId);
    }

    switch (operator) {
    case 25:
      return BinarySearch.indexOfBytes(bytes2, 0, bytes2.length, bytes1) >= 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    // '=' also accepts the compareBytes results Integer.MAX_VALUE and Integer.MIN_VALUE as a
    // match, while '==' requires exactly 0.
    int cmp = BinarySearch.compareBytes(bytes1, bytes2);
    switch (operator) {
    case 35:
      return cmp == 0 ? Boolean.TRUE : Boolean.FALSE;
    case 28:
      return (cmp == 0) || (cmp == 2147483647) || (cmp == -2147483648) ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return cmp > 0 ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return cmp < 0 ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return cmp >= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return cmp <= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return cmp != 0 ? Boolean.TRUE : Boolean.FALSE;
    }
    throw SQLState.SQLException(new StringBuffer("Two byte[] type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * Char-array twin of byteArrayOp: the same null rules, trailing-space removal on '-', length
   * shortcut for '=' and '==', and acceptance of the extreme compareChars results for '='; case
   * folding uses String.toLowerCase with no charset step.
   */
  private static final Object charArrayOp(int operator, char[] chars1, char[] chars2, int languageId) throws SQLException
  {
    if ((chars1 == null) || (chars2 == null))
    {
      boolean bothEmpty;
      if ((languageId & 0x4) == 0)
        bothEmpty = (chars1 == null ? chars2.length : chars1.length) == 0;
      else {
        bothEmpty = false;
      }
      switch (operator) {
      case 20:
      case 21:
      case 24:
        return chars2 == null ? chars1 : chars2;
      case 25:
        return (chars1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 35:
      case 28:
        return bothEmpty ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return (chars2 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return (chars1 == null) && (!bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return (chars2 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return (chars1 == null) || (bothEmpty) ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return bothEmpty ? Boolean.FALSE : Boolean.TRUE;
      }
      throw SQLState.SQLException(new StringBuffer("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }
    switch (operator) {
    case 20:
    case 24:
    case 21:
      {
        int len = chars1.length;
        // subtraction drops the trailing spaces of the left operand
        if (operator == 21) {
          for (; (len > 0) && (chars1[(len - 1)] == ' '); len--) {}
        }
        char[] ret = new char[len + chars2.length];
        for (int i = 0; i < len; i++) ret[i] = chars1[i];
        for (int i = 0; i < chars2.length; i++) ret[(len + i)] = chars2[i];
        return ret;
      }
    }

    if ((languageId & 0x2) != 0) {
      chars1 = BinarySearch.trimTrailingChars(chars1, ' ');
      chars2 = BinarySearch.trimTrailingChars(chars2, ' ');
    }
    if ((chars1.length != chars2.length) && 
      ((operator == 35) || (operator == 28))) {
      return Boolean.FALSE;
    }
    if ((languageId & 0x8) != 0) {
      String str1 = new String(chars1);
      String str2 = new String(chars2);

      str1 = str1.toLowerCase();
      str2 = str2.toLowerCase();

      chars1 = str1.toCharArray();
      chars2 = str2.toCharArray();
    }

    switch (operator) {
    case 25:
      return TextUtil.indexOf(chars2, 0, chars1) >= 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    int cmp = BinarySearch.compareChars(chars1, chars2);
    switch (operator) {
    case 35:
      return cmp == 0 ? Boolean.TRUE : Boolean.FALSE;
    case 28:
      return (cmp == 0) || (cmp == 2147483647) || (cmp == -2147483648) ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return cmp > 0 ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return cmp < 0 ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return cmp >= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return cmp <= 0 ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return cmp != 0 ? Boolean.TRUE : Boolean.FALSE;
    }
    throw SQLState.SQLException(new StringBuffer("Two char[] type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * Compares or combines two dates as millisecond counts after choosing a common base by class.
   */
  private static final Object dateOp(int operator, java.util.Date d1, java.util.Date d2)
    throws SQLException
  {
    // With a null side, '+' returns the other date, '=' and '==' are FALSE even for two nulls,
    // '!=' TRUE, '>' and '>=' TRUE only when the right is null, '<' and '<=' only when the left is
    // null, and '-' gives the left date or a date at minus the right's time.
    if ((d1 == null) || (d2 == null)) {
      switch (operator) {
      case 20:
        return d2 == null ? d1 : d2;
      case 35:
      case 28:
        return Boolean.FALSE;
      case 30:
      case 32:
        return d2 == null ? Boolean.TRUE : Boolean.FALSE;
      case 31:
      case 33:
        return d1 == null ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return Boolean.TRUE;
      case 21:
        return d2 == null ? d1 : Converter.dateOf(-d2.getTime());
      }

      throw SQLState.SQLException(new StringBuffer("Two date type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }

    // Two Timestamps use getTime, two java.sql.Dates use DateTimeUtil.dateMillis, a Time on either
    // side is reduced to milliseconds since midnight through secondsOfDay while a non-Time side
    // keeps getTime, and any other mix uses getTime.
    long l1;
    long l2;
    if (((d1 instanceof Timestamp)) && ((d2 instanceof Timestamp))) {
      l1 = d1.getTime();
      l2 = d2.getTime();
    } else if (((d1 instanceof Date)) && ((d2 instanceof Date))) {
      l1 = DateTimeUtil.dateMillis(d1);
      l2 = DateTimeUtil.dateMillis(d2);
    } else if (((d1 instanceof Time)) || ((d2 instanceof Time))) {
      if ((d1 instanceof Time))
        l1 = DateTimeUtil.secondsOfDay(d1) * 1000;
      else
        l1 = d1.getTime();
      if ((d2 instanceof Time))
        l2 = DateTimeUtil.secondsOfDay(d2) * 1000;
      else
        l2 = d2.getTime();
    } else {
      l1 = d1.getTime();
      l2 = d2.getTime();
    }
    switch (operator) {
    case 20:
      // '+' adds the two raw millisecond values into a new date.
      return Converter.dateOf(l1 + l2);
    case 21:
      // '-' gives whole days truncated toward zero, so timestamps 36 hours apart yield 1.
      return Converter.longOf((l1 - l2) / 86400000L);
    case 28:
    case 35:
      return l1 == l2 ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return l1 > l2 ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return l1 < l2 ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return l1 >= l2 ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return l1 <= l2 ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return l1 != l2 ? Boolean.TRUE : Boolean.FALSE;
    }
    throw SQLState.SQLException(new StringBuffer("Two date type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  private static final Object dateNumberOp(int operator, java.util.Date date, Number number) throws SQLException
  {
    // longValue drops any fraction of number; a Date plus 2 moves 2 * 86400000 ms forward, while a
    // Timestamp plus 90 moves 90 seconds.
    long time = date.getTime();
    long linterval = number.longValue() * 1000L;
    // plain dates count the number in days, times and timestamps in seconds
    if (!(date instanceof Time) && !(date instanceof Timestamp)) {
      linterval *= 86400L;
    }
    switch (operator) {
    case 20:
      time += linterval;
      break;
    case 21:
      time -= linterval;
      break;
    case 28:
    case 35:
      return time == linterval ? Boolean.TRUE : Boolean.FALSE;
    case 30:
      return time > linterval ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return time < linterval ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return time >= linterval ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return time <= linterval ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return time != linterval ? Boolean.TRUE : Boolean.FALSE;
    default:
      throw SQLState.SQLException(new StringBuffer("date type can't do ").append(operatorSymbol(operator)).append(" operation with number type").toString(), 139264);
    }

    // '+' and '-' return the same class as the input date; a plain java.util.Date or java.sql.Date
    // comes back through Converter.dateOf.
    if ((date instanceof Time))
      return new Time(time);
    if ((date instanceof Timestamp))
      return Converter.timestampOf(time);
    return Converter.dateOf(time);
  }

  /**
   * Turns the date into a number and hands both to numericOp: a java.sql.Date becomes
   * DateTimeUtil.dayNumber and a Time its epoch seconds divided by 86400, both as Integer, while
   * any other date (a Timestamp) becomes its epoch seconds as a Long.
   */
  private static final Object numberDateOp(int operator, Number number, java.util.Date date)
    throws SQLException
  {
    long seconds = date.getTime() / 1000L;
    if ((date instanceof Date)) {
      seconds = DateTimeUtil.dayNumber(date);
    }
    else if ((date instanceof Time)) {
      seconds /= 86400L;
    } else {
      return numericOp(operator, number, new Long(seconds));
    }
    return numericOp(operator, number, new Integer((int)seconds));
  }

  /**
   * Null counts as zero, which lets numericOp's comparisons put null level with 0. Integral and
   * BigDecimal values are tested exactly, infinities and NaN are never zero, and other numbers are
   * tested through an exact BigDecimal of their double value, so -0.0 counts as zero.
   */
  private static final boolean isZero(Number n)
  {
    if (n == null) {
      return true;
    }
    if (((n instanceof Integer)) || ((n instanceof Short)) || ((n instanceof Byte)))
      return n.intValue() == 0;
    if (((n instanceof Long)) || ((n instanceof BigInteger)))
      return n.longValue() == 0L;
    if ((n instanceof BigDecimal))
      return ((BigDecimal)n).signum() == 0;
    double dblVal = toDouble(n);
    if ((Double.isInfinite(dblVal)) || (Double.isNaN(dblVal))) {
      return false;
    }

    return new BigDecimal(dblVal).signum() == 0;
  }

  /**
   * BigInteger counts as integral, so numericOp handles it on the long path through longValue.
   */
  protected static final boolean isIntegral(Object o)
  {
    return ((o instanceof Integer)) || ((o instanceof Long)) || ((o instanceof Byte)) || ((o instanceof Short)) || ((o instanceof BigInteger));
  }

  /**
   * Text for an operator code in this file's error messages; unary plus and minus (26, 27) share
   * the binary signs, and an unknown code returns a bracketed phrase holding the number.
   */
  protected static final String operatorSymbol(int operator)
  {
    switch (operator) {
    case 20:
    case 26:
      return "+";
    case 21:
    case 27:
      return "-";
    case 18:
      return "*";
    case 22:
      return "/";
    case 23:
      return "%";
    case 28:
      return "=";
    case 34:
      return "!=";
    case 32:
      return ">=";
    case 33:
      return "<=";
    case 30:
      return ">";
    case 31:
      return "<";
    case 35:
      return "==";
    case 24:
      return "||";
    case 25:
      return "$";
    case 135:
      return "ALL";
    case 136:
      return "ANY";
    case 65:
      return "&";
    case 66:
      return "|";
    case 67:
      return "~";
    case 68:
      return "<<";
    case 69:
      return ">>";
    case 70:
      return "^";
    case 61:
      return "AND";
    case 62:
      return "OR";
    case 63:
      return "NOT";
    case 149:
      return "IS NULL";
    case 150:
      return "IS NOT NULL";
    }
    return new StringBuffer(" (Unkown operation token ").append(operator).append(") ").toString();
  }

  /**
   * Higher numbers bind tighter: * / % at 90, unary signs at 80, + - || $ at 70, codes 36 to 38 at
   * 60, comparisons and bitwise codes at 50, NOT and IS [NOT] NULL at 40, code 39 at 30, AND at 20
   * and OR at 10; unlisted codes get 0.
   */
  protected static final int operatorPrecedence(int operator)
  {
    switch (operator) {
    case 18:
    case 22:
    case 23:
      return 90;
    case 26:
    case 27:
      return 80;
    case 20:
    case 21:
    case 24:
    case 25:
      return 70;
    case 28:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 65:
    case 66:
    case 67:
    case 68:
    case 69:
    case 70:
      return 50;
    case 36:
    case 37:
    case 38:
      return 60;
    case 39:
      return 30;
    case 63:
    case 149:
    case 150:
      return 40;
    case 61:
      return 20;
    case 62:
      return 10;
    }
    return 0;
  }

  /**
   * Looks up both operand types through TypeUtil.typeOf and delegates; callers that already hold
   * the types can call binaryOpTyped directly.
   */
  public static final Object binaryOp(int operator, Object o1, Object o2, int languageId, String threadId) throws SQLException
  {
    int o1Type = TypeUtil.typeOf(o1);
    int o2Type = TypeUtil.typeOf(o2);
    return binaryOpTyped(operator, o1Type, o1, o2Type, o2, languageId, threadId);
  }

  /**
   * Dispatches on the pair of type codes. Equal types go straight to the matching helper; mixed
   * pairs are converted first, and when no pair applies or a date parse fails, the fallback after
   * the switch tries rewrite and identity rules before returning a new unevaluated Expression.
   */
  public static final Object binaryOpTyped(int operator, int o1Type, Object o1, int o2Type, Object o2, int languageId, String threadId)
    throws SQLException
  {
    if (o1Type == o2Type) {
      switch (o1Type)
      {
      case -7:
        return booleanOp(operator, (Boolean)o1, (Boolean)o2);
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return numericOp(operator, (Number)o1, (Number)o2);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 2004:
        return byteArrayOp(operator, Converter.toBytes(o1, threadId), Converter.toBytes(o2, threadId), languageId, threadId);
      case -1:
      case 2005:
        return charArrayOp(operator, Converter.toChars(o1, threadId), Converter.toChars(o2, threadId), languageId);
      // Two NULL-typed values: '$' and the equality-like tests are TRUE, '>', '<' and '!=' FALSE,
      // and every other operator gives null.
      case 0:
        switch (operator) {
        case 25:
        case 28:
        case 32:
        case 33:
        case 35:
          return Boolean.TRUE;
        case 30:
        case 31:
        case 34:
          return Boolean.FALSE;
        default:
          return null;
        }
      case 1:
      case 12:
      case 1115:
        return stringOp(operator, Converter.toStringValue(o1, threadId), Converter.toStringValue(o2, threadId), languageId, threadId);
      case 91:
      case 92:
      case 93:
        return dateOp(operator, (java.util.Date)o1, (java.util.Date)o2);
      }
    }

    switch (o1Type) {
    case -7:
      switch (o2Type)
      {
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        // BIT with a number converts the number through Converter.toBoolean and compares booleans.
        return booleanOp(operator, (Boolean)o1, Converter.toBoolean(o2));
      case -1:
      case 1:
      case 12:
        {
          String str = Converter.toStringValue(o2, threadId);
          if ("true".equalsIgnoreCase(str))
            return booleanOp(operator, (Boolean)o1, Boolean.TRUE);
          if ("false".equalsIgnoreCase(str))
            return booleanOp(operator, (Boolean)o1, Boolean.FALSE);
          if ("null".equalsIgnoreCase(str))
            return booleanOp(operator, (Boolean)o1, null);
          // Text other than true, false or null (any case) breaks to the generic fallback instead
          // of throwing.
          break;
        }
      case 0:
        return booleanOp(operator, (Boolean)o1, (Boolean)o2);
      }
      break;
    case -6:
    case -5:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 1112:
    case 1116:
      switch (o2Type)
      {
      case -7:
        return booleanOp(operator, Converter.toBoolean(o1), (Boolean)o2);
      case -6:
      case -5:
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return numericOp(operator, (Number)o1, (Number)o2);
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
      case 1113:
      case 1114:
      case 1115:
      case 1117:
      case 1118:
      case 2004:
      case 2005:
        // A number with text or binary compares as strings, so 10 < '9' is TRUE by character
        // order.
        return stringOp(operator, o1.toString(), Converter.toStringValue(o2, threadId), languageId, threadId);
      case 91:
      case 92:
      case 93:
        return numberDateOp(operator, (Number)o1, (java.util.Date)o2);
      }
      break;
    case -4:
    case -3:
    case -2:
    case 1113:
    case 1114:
    case 1117:
    case 1118:
    case 2004:
      switch (o2Type)
      {
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return stringOp(operator, Converter.toStringValue(o1, threadId), o2.toString(), languageId, threadId);
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
      case 1113:
      case 1114:
      case 1115:
      case 1117:
      case 1118:
      case 2004:
      case 2005:
        return byteArrayOp(operator, Converter.toBytes(o1, threadId), Converter.toBytes(o2, threadId), languageId, threadId);
      case 0:
        return byteArrayOp(operator, Converter.toBytes(o1, threadId), (byte[])o2, languageId, threadId);
      case 91:
      case 92:
      case 93:
        // Text with a date: '+' concatenates the two string forms, any other operator parses the
        // text as a date, and a parse failure breaks to the generic fallback instead of
        // propagating.
        try {
          if (operator == 20) {
            return stringOp(operator, Converter.toStringValue(o1, threadId), Converter.toStringValue(o2, threadId), languageId, threadId);
          }
          return dateOp(operator, DateTimeUtil.parseDate(Converter.toStringValue(o1, threadId)), (java.util.Date)o2);
        } catch (SQLException ex) {
          break;
        }
      }
      break;
    case -1:
    case 2005:
      switch (o2Type)
      {
      case -7:
        {
          String str = Converter.toStringValue(o1, threadId);
          if ("true".equalsIgnoreCase(str))
            return booleanOp(operator, Boolean.TRUE, (Boolean)o2);
          if ("false".equalsIgnoreCase(str))
            return booleanOp(operator, Boolean.FALSE, (Boolean)o2);
          if ("null".equalsIgnoreCase(str))
            return booleanOp(operator, null, (Boolean)o2);
          break;
        }
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return stringOp(operator, Converter.toStringValue(o1, threadId), o2.toString(), languageId, threadId);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 2004:
        return byteArrayOp(operator, Converter.toBytes(o1, threadId), Converter.toBytes(o2, threadId), languageId, threadId);
      case -1:
      case 1:
      case 12:
      case 1115:
      case 2005:
        return charArrayOp(operator, Converter.toChars(o1, threadId), Converter.toChars(o2, threadId), languageId);
      case 0:
        return charArrayOp(operator, Converter.toChars(o1, threadId), (char[])o2, languageId);
      case 91:
      case 92:
      case 93:
        try {
          if (operator == 20) {
            return stringOp(operator, Converter.toStringValue(o1, threadId), Converter.toStringValue(o2, threadId), languageId, threadId);
          }
          return dateOp(operator, DateTimeUtil.parseDate(Converter.toStringValue(o1, threadId)), (java.util.Date)o2);
        } catch (SQLException ex) {
          break;
        }
      }
      break;
    case 0:
      switch (o2Type)
      {
      case -7:
        return booleanOp(operator, (Boolean)o1, (Boolean)o2);
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return numericOp(operator, (Number)o1, (Number)o2);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 2004:
        return byteArrayOp(operator, (byte[])o1, Converter.toBytes(o2, threadId), languageId, threadId);
      case -1:
      case 2005:
        return charArrayOp(operator, (char[])o1, Converter.toChars(o2, threadId), languageId);
      case 1:
      case 12:
      case 1115:
        return stringOp(operator, (String)o1, Converter.toStringValue(o2, threadId), languageId, threadId);
      case 91:
      case 92:
      case 93:
        return dateOp(operator, (java.util.Date)o1, (java.util.Date)o2);
      // A NULL left side with an unlisted right type makes '-' yield null; other operators go on
      // to the fallback.
      default:
        if (operator == 21) {
          return null;
        }
        break;
      }
      break;
    case 1:
    case 12:
    case 1115:
      switch (o2Type)
      {
      case -7:
        {
          String str = Converter.toStringValue(o1, threadId);
          if ("true".equalsIgnoreCase(str))
            return booleanOp(operator, Boolean.TRUE, (Boolean)o2);
          if ("false".equalsIgnoreCase(str))
            return booleanOp(operator, Boolean.FALSE, (Boolean)o2);
          if ("null".equalsIgnoreCase(str))
            return booleanOp(operator, null, (Boolean)o2);
          break;
        }
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return stringOp(operator, Converter.toStringValue(o1, threadId), o2.toString(), languageId, threadId);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 2004:
        return byteArrayOp(operator, Converter.toBytes(o1, threadId), Converter.toBytes(o2, threadId), languageId, threadId);
      case -1:
      case 2005:
        return charArrayOp(operator, Converter.toChars(o1, threadId), Converter.toChars(o2, threadId), languageId);
      case 0:
        return stringOp(operator, Converter.toStringValue(o1, threadId), (String)o2, languageId, threadId);
      case 1:
      case 12:
      case 1115:
        return stringOp(operator, Converter.toStringValue(o1, threadId), Converter.toStringValue(o2, threadId), languageId, threadId);
      case 91:
      case 92:
      case 93:
        try {
          if (operator == 20) {
            return stringOp(operator, Converter.toStringValue(o1, threadId), Converter.toStringValue(o2, threadId), languageId, threadId);
          }
          return dateOp(operator, DateTimeUtil.parseDate(Converter.toStringValue(o1, threadId)), (java.util.Date)o2);
        } catch (SQLException ex) {
          break;
        }
      }
      break;
    case 91:
    case 92:
    case 93:
      switch (o2Type)
      {
      case -6:
      case -5:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 1112:
      case 1116:
        return dateNumberOp(operator, (java.util.Date)o1, (Number)o2);
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
      case 1113:
      case 1114:
      case 1115:
      case 1117:
      case 1118:
      case 2004:
      case 2005:
        try {
          // A date with text parses the text; on failure the break skips the NULL and date cases
          // and reaches the fallback.
          return dateOp(operator, (java.util.Date)o1, DateTimeUtil.parseDate(Converter.toStringValue(o2, threadId)));
        } catch (SQLException ex) {
          break;
        }
      case 0:
      case 91:
      case 92:
      case 93:
        return dateOp(operator, (java.util.Date)o1, (java.util.Date)o2);
      }
      break;
    }

    // A '-' whose right side is a number is rewritten as '+' of its negation, so x - 5 becomes x +
    // (-5); INTEGER-family values are negated through intValue and other numbers through
    // unaryNumberOp.
    if (operator == 21) {
      if (isIntType(o2Type))
        return new Expression(20, o1, Converter.integerOf(-((Number)o2).intValue()));
      if ((o2 instanceof Number))
        return new Expression(20, o1, unaryNumberOp(27, (Number)o2));
    }
    // Equal operands with known types settle comparisons and '$' here; otherwise identityOp
    // rewrites x op x, so x / x becomes 1 and, for numeric types, x - x becomes 0.
    if (Converter.isEqual(o1, o2))
    {
      if ((o1Type != -80298029) && (o2Type != -80298029)) {
        switch (operator) {
        case 25:
        case 35:
        case 28:
        case 32:
        case 33:
          return Boolean.TRUE;
        case 30:
        case 31:
        case 34: return Boolean.FALSE;
        }
      }

      return identityOp(operator, o1);
    }

    // Operands that Converter.isEqual rejects, both of known type, make '=' and '==' FALSE and
    // '!=' TRUE; ordering comparisons still become an Expression.
    if ((o1Type != -80298029) && (o2Type != -80298029)) {
      switch (operator) {
      case 28:
      case 35:
        return Boolean.FALSE;
      case 34:
        return Boolean.TRUE;
      }
    }

    if ((operator == 20) && ((languageId & 0x1) != 0)) {
      // a date added to a string is written as MM/dd/ (right side) or MM/dd/yy (left side)
      if ((o2 instanceof Date)) {
        // Bytes 48 and 47 are the ASCII digit zero and slash; month 3 and day 5 write 03/05/, and
        // getMonth is zero-based, hence the + 1.
        ByteWriter dateStr = new ByteWriter(10);
        int temp = ((Date)o2).getMonth() + 1;
        if (temp < 10) dateStr.append((byte)48);
        dateStr.write((temp + "").getBytes());

        dateStr.append((byte)47);

        temp = ((Date)o2).getDate();
        if (temp < 10) dateStr.append((byte)48);
        dateStr.write((temp + "").getBytes());

        dateStr.append((byte)47);

        // The text goes back in as BINARY (-2) so the recursive call takes the byte or string
        // concatenation path instead of this date branch.
        return binaryOpTyped(operator, o1Type, o1, -2, dateStr.toByteArray(), languageId, threadId);
      } else if ((o1 instanceof Date)) {
        ByteWriter dateStr = new ByteWriter(8);
        int temp = ((Date)o1).getMonth() + 1;
        if (temp < 10) dateStr.append((byte)48);
        dateStr.write((temp + "").getBytes());
        dateStr.append((byte)47);

        temp = ((Date)o1).getDate();
        if (temp < 10) dateStr.append((byte)48);
        dateStr.write((temp + "").getBytes());
        dateStr.append((byte)47);

        // getYear is the year minus 1900, and % 100 keeps two digits, so a getYear of 105 is
        // written as 05.
        temp = ((Date)o1).getYear() % 100;
        if (temp < 10) dateStr.append((byte)48);
        dateStr.write((temp + "").getBytes());

        return binaryOpTyped(operator, -2, dateStr.toByteArray(), o2Type, o2, languageId, threadId);
      }
    }
    return new Expression(operator, o1, o2);
  }

  /**
   * Result of applying operator to one operand with itself: x+x becomes x*2 and x-x becomes 0 for
   * the listed numeric codes, other types keep x op x; x/x is 1, x%x is 0, reflexive comparisons
   * and '$' are TRUE, strict ones FALSE, AND, OR, & and | return x, and 67 gives Constants.ZERO.
   */
  private static final Object identityOp(int operator, Object o1)
    throws SQLException
  {
    switch (operator) {
    case 20:
      {
        int o1Type = TypeUtil.typeCode(o1);
        if ((o1Type != 8) && (o1Type != 6) && (o1Type != 7) && (o1Type != 4) && (o1Type != -5) && (o1Type != 2) && (o1Type != 3) && (o1Type != 1112))
        {
          return new Expression(operator, o1, o1);
        }return new Expression(18, o1, Converter.integerOf(2));
      }
    case 21:
      {
        int o1Type = TypeUtil.typeCode(o1);
        if ((o1Type != 8) && (o1Type != 6) && (o1Type != 7) && (o1Type != 4) && (o1Type != -5) && (o1Type != 2) && (o1Type != 3) && (o1Type != 1112))
        {
          return new Expression(operator, o1, o1);
        }return Converter.integerOf(0);
      }
    case 22:
      return Converter.integerOf(1);
    case 23:
      return Converter.integerOf(0);
    case 25:
    case 28:
    case 32:
    case 33:
    case 35:
      return Boolean.TRUE;
    case 34:
    case 30:
    case 31: return Boolean.FALSE;
    case 61:
    case 62:
    case 65:
    case 66:
      return o1;
    case 67:
      return Constants.ZERO;
    }
    return new Expression(operator, o1, o1);
  }

  /**
   * Null rules: the non-null side decides, and bothFalse is true when that side is FALSE, so null
   * = FALSE is TRUE and null acts like false in comparisons; OR returns the non-null value and AND
   * returns FALSE.
   */
  private static final Boolean booleanOp(int operator, Boolean b1, Boolean b2)
    throws SQLException
  {
    if ((b1 == null) || (b2 == null)) {
      boolean bothFalse = (b1 == null ? !b2.booleanValue() : !b1.booleanValue()) ? true : false;
      switch (operator) {
      case 35:
      case 28:
        return bothFalse ? Boolean.TRUE : Boolean.FALSE;
      case 30:
        return (b2 == null) && (!bothFalse) ? Boolean.TRUE : Boolean.FALSE;
      case 31:
        return (b1 == null) && (!bothFalse) ? Boolean.TRUE : Boolean.FALSE;
      case 32:
        return (b2 == null) || (bothFalse) ? Boolean.TRUE : Boolean.FALSE;
      case 33:
        return (b1 == null) || (bothFalse) ? Boolean.TRUE : Boolean.FALSE;
      case 34:
        return bothFalse ? Boolean.FALSE : Boolean.TRUE;
      case 62:
        return b2 == null ? b1 : b2;
      case 61:
        return Boolean.FALSE;
      }

      throw SQLState.SQLException(new StringBuffer("Two boolean type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
    }

    boolean bool1 = b1.booleanValue();
    boolean bool2 = b2.booleanValue();
    switch (operator) {
    case 35:
    case 28:
      return bool1 == bool2 ? Boolean.TRUE : Boolean.FALSE;
    // Ordering treats TRUE as greater than FALSE, so TRUE > FALSE is TRUE and FALSE >= TRUE is
    // FALSE.
    case 30:
      return ((bool1) && (!bool2)) ? Boolean.TRUE : Boolean.FALSE;
    case 31:
      return ((bool2) && (!bool1)) ? Boolean.TRUE : Boolean.FALSE;
    case 32:
      return (bool1 == bool2) || (!bool2) ? Boolean.TRUE : Boolean.FALSE;
    case 33:
      return (bool1 == bool2) || (!bool1) ? Boolean.TRUE : Boolean.FALSE;
    case 34:
      return bool1 != bool2 ? Boolean.TRUE : Boolean.FALSE;
    case 62:
      return (bool1 == true) || (bool2 == true) ? Boolean.TRUE : Boolean.FALSE;
    case 61:
      return (bool1 == true) && (bool2 == true) ? Boolean.TRUE : Boolean.FALSE;
    }

    throw SQLState.SQLException(new StringBuffer("Two boolean type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * ANDs a list of conditions with short-circuit: a null or empty list passes, each item is
   * resolved in order, and the first null or FALSE result stops with false. A non-Boolean result
   * raises an error naming the unresolved condition.
   */
  public static final boolean evaluateConditions(ResultQueue conditions, int languageId, String threadId)
    throws SQLException
  {
    if (conditions == null) return true;
    for (int i = 0; i < conditions.size(); i++) {
      Object result = resolveValue(conditions.get(i), languageId, threadId);
      if (result == null) return false;
      if (!(result instanceof Boolean))
        throw SQLState.SQLException(new StringBuffer("Can't get a boolean value from ").append(conditions.get(i).toString()).toString(), 139264);
      if (!((Boolean)result).booleanValue())
        return false;
    }
    return true;
  }

  /**
   * Linear search with Converter.isEqual starting at index from; returns -1 for a null collection
   * or no match, and a negative from throws ArrayIndexOutOfBoundsException.
   */
  public static final int indexOfValue(Object[] collection, Object is, int from)
  {
    if (collection != null)
      for (int i = from; i < collection.length; i++)
        if (Converter.isEqual(collection[i], is))
          return i;
    return -1;
  }

  /**
   * Character codes: LONGVARCHAR (-1), CHAR (1), VARCHAR (12), CLOB (2005) and 1115.
   */
  public static final boolean isCharType(int type)
  {
    switch (type)
    {
    case -1:
    case 1:
    case 12:
    case 1115:
    case 2005:
      return true;
    }
    return false;
  }

  /**
   * Binary codes: LONGVARBINARY (-4), VARBINARY (-3), BINARY (-2), BLOB (2004) and 1113, 1114,
   * 1117, 1118.
   */
  public static final boolean isBinaryType(int type)
  {
    switch (type)
    {
    case -4:
    case -3:
    case -2:
    case 1113:
    case 1114:
    case 1117:
    case 1118:
    case 2004:
      return true;
    }
    return false;
  }

  /**
   * TINYINT (-6), INTEGER (4), SMALLINT (5) and 1116; BIGINT is not included.
   */
  public static final boolean isIntType(int type)
  {
    switch (type)
    {
    case -6:
    case 4:
    case 5:
    case 1116:
      return true;
    }
    return false;
  }

  public static final boolean isStringOrBinaryType(int type)
  {
    return (isCharType(type)) || (isBinaryType(type));
  }

  /**
   * An array counts as null when every element does, recursively, so an empty array and an array
   * holding only null and an array of nulls both qualify.
   */
  public static final boolean isNullValue(Object n)
  {
    if ((n instanceof Object[])) {
      Object[] arr = (Object[])n;
      for (int i = 0; i < arr.length; i++) {
        if (!isNullValue(arr[i])) {
          return false;
        }
      }
      return true;
    }
    return n == null;
  }

  /**
   * Folds a unary operator on a constant where it can. IS NULL and IS NOT NULL answer from the
   * type code and stay unevaluated only for the undetermined marker type; signs and 70 fold
   * numbers, NOT folds null, BIT and numbers, dates, strings and binaries raise an error, and
   * anything else becomes a UnaryExpression.
   */
  public static final Object unaryOp(int operator, Object n)
    throws SQLException
  {
    int jdbcType = TypeUtil.typeOf(n);
    switch (operator) {
    case 149:
    case 150:
      if (jdbcType == 0) {
        return operator == 149 ? Boolean.TRUE : Boolean.FALSE;
      }
      if (jdbcType == -80298029) {
        return new UnaryExpression(operator, n);
      }

      return operator == 150 ? Boolean.TRUE : Boolean.FALSE;
    case 27:
    case 26:
      // Unary plus or minus of null stays null.
      if (jdbcType == 0) return null;
      if ((n instanceof Number)) {
        return unaryNumberOp(operator, (Number)n);
      }
      if (((n instanceof java.util.Date)) || (isStringOrBinaryType(jdbcType)))
      {
        throw SQLState.SQLException(new StringBuffer(String.valueOf(TypeUtil.typeNameOf(n))).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264); }
      break;
    case 63:
      if (jdbcType == 0) return Boolean.TRUE;
      if (jdbcType == -7) {
        return !((Boolean)n).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      if ((n instanceof Number)) {
        // intValue truncates, so NOT 0.5 is TRUE and NOT 2 is FALSE.
        return ((Number)n).intValue() == 0 ? Boolean.TRUE : Boolean.FALSE;
      }
      if (((n instanceof java.util.Date)) || (isStringOrBinaryType(jdbcType)))
      {
        throw SQLState.SQLException(new StringBuffer(String.valueOf(TypeUtil.typeNameOf(n))).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264); }
      break;
    case 70:
      // Operator 70 on null gives -1, the bitwise complement of 0.
      if (jdbcType == 0) return Converter.longOf(-1L);
      if ((n instanceof Number)) {
        return unaryNumberOp(operator, (Number)n);
      }
      if (((n instanceof java.util.Date)) || (isStringOrBinaryType(jdbcType)))
      {
        throw SQLState.SQLException(new StringBuffer(String.valueOf(TypeUtil.typeNameOf(n))).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
      }
    }

    return new UnaryExpression(operator, n);
  }

  /**
   * Negation keeps the input's class except at the minimum value, where the result widens so it
   * fits: Integer.MIN_VALUE becomes a Long, Long.MIN_VALUE a BigInteger, Short -32768 an Integer
   * and Byte -128 a Short. A Double or Float equal to its MIN_VALUE constant returns a BigDecimal
   * or a Double instead.
   */
  private static final Object unaryNumberOp(int operator, Number n)
    throws SQLException
  {
    switch (operator) {
    case 26:
      return n;
    case 27:
      if (n == null) return null;
      if ((n instanceof Integer)) {
        int m = n.intValue();
        if (m == Integer.MIN_VALUE)
          return Converter.longOf(-(long)m);
        return Converter.integerOf(-m);
      }
      if ((n instanceof Double)) {
        double m = n.doubleValue();
        if (m == Double.MIN_VALUE)
          return new BigDecimal("-" + m);
        return Converter.doubleOf(-m);
      }
      if ((n instanceof BigDecimal))
        return ((BigDecimal)n).negate();
      if ((n instanceof BigInteger))
        return ((BigInteger)n).negate();
      if ((n instanceof Long)) {
        long m = n.longValue();
        if (m == Long.MIN_VALUE)
          return BigInteger.valueOf(m).negate();
        return Converter.longOf(-m);
      }
      if ((n instanceof Float)) {
        float m = n.floatValue();
        if (m == Float.MIN_VALUE)
          return Converter.doubleOf(-m);
        return new Float(-m);
      }
      if ((n instanceof Short)) {
        short m = n.shortValue();
        if (m == -32768)
          return Converter.integerOf(-m);
        return new Short((short)-m);
      }
      if ((n instanceof Byte)) {
        byte m = n.byteValue();
        if (m == -128)
          return new Short((short)-m);
        return new Byte((byte)-m);
      }

      // Any other Number is negated as a double.
      return Converter.doubleOf(-n.doubleValue());
    case 70:
      // Operator 70 is the bitwise complement of the long value, so 5 gives -6.
      return Converter.longOf(~n.longValue());
    }
    throw SQLState.SQLException(new StringBuffer("Number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
  }

  /**
   * Returns a new ExtendedFunction around the first registered handler, in registration order,
   * whose isExtendedFunction accepts the name and operands; null when none does.
   */
  private static final ExtendedFunction findExtendedFunction(ExtendedFunctionInterface[] extendedFunctions, String name, Object[] operands)
    throws SQLException
  {
    if (extendedFunctions != null) {
      for (int i = 0; i < extendedFunctions.length; i++) {
        if (extendedFunctions[i].isExtendedFunction(name, operands)) {
          return new ExtendedFunction(extendedFunctions[i], name, operands);
        }
      }
    }
    return null;
  }

  /**
   * Loads className with Class.forName and its no-argument constructor. A class that doesn't
   * implement ExtendedFunctionInterface, can't be found, or can't be instantiated becomes an
   * SQLException with code 393216.
   */
  private static final ExtendedFunctionInterface loadExtendedFunction(String className)
    throws SQLException
  {
    try
    {
      Object o = Class.forName(className).newInstance();
      if (!(o instanceof ExtendedFunctionInterface)) {
        throw SQLState.SQLException(new StringBuffer(String.valueOf(className)).append(" class doesn't provide extended function interface.").toString(), 393216);
      }
      return (ExtendedFunctionInterface)o;
    }
    catch (ClassNotFoundException e) {
      throw SQLState.SQLException(new StringBuffer(String.valueOf(className)).append(" class can't be found.").toString(), 393216);
    }
    catch (InstantiationException e) {
      throw SQLState.SQLException(null, e, 393216);
    }
    catch (IllegalAccessException e) {
      throw SQLState.SQLException(null, e, 393216);
    }
  }
}
