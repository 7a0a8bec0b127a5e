/*
 * Evaluates, converts and simplifies the values and operator trees of SQL expressions. Values
 * arrive as plain constants or as Expression objects; convertValue and convertToType evaluate an
 * Expression against a record number and charset, and convertToType then coerces the result to a
 * JDBC type. evaluate flattens chains of one operator, merges OR-ed equality tests into IN
 * conditions, and hands the operands to reduceOperands, which folds constant operands through
 * applyOperator and keeps the rest as Condition or OperatorExpr nodes. applyOperator chooses a
 * numeric, string, byte, char, date, date-number or boolean handler from the operands' normalized
 * SQL types, and returns a Condition when it cannot produce a value. The only shared state is the
 * static array of extended function implementations: registerFunctionClass grows it, and
 * createFunction consults it after the built-in AggregateExpr and FunctionCall lookups.
 */
package com.valsalia.expr;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteBuffer;
import com.valsalia.global.Charsets;
import com.valsalia.global.ColumnDescriptor;
import com.valsalia.global.DateSupport;
import com.valsalia.global.IndexedCursorList;
import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.SqlFragment;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.util.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * All members are static. Operators are int tokens, and operatorSymbol gives the printable symbol
 * for each one, for example 25 is "=", 58 is "AND" and 59 is "OR". Most apply methods return a
 * Boolean for comparisons, a computed value for arithmetic, or a Condition when an operand is not
 * yet known.
 */
public class ValueOps {
  /**
   * Returned by indexOfValue when no element matches.
   */
  public static final int NOT_FOUND = -1;

  /**
   * Starts empty. It is only replaced as a whole by registerFunctionClass, never changed in place,
   * so a reader that has fetched the reference sees a complete array.
   */
  private static ExtendedFunctionInterface[] extendedFunctions = new ExtendedFunctionInterface[0];

  /**
   * Allocates a result array of the same length and fills it through the two-array overload, so
   * the input array is left unchanged.
   */
  public final static Object[] convertArray(Object[] values, int rcdno,
      String charset) throws SQLException {
    Object[] o = new Object[values.length];
    convertArray(values, o, rcdno, charset);
    return o;
  }

  /**
   * The precondition is that o is at least as long as values. Each slot is converted on its own by
   * convertValue, so nested arrays are converted recursively.
   */
  public final static void convertArray(Object[] values, Object[] o, int rcdno,
      String charset) throws SQLException {
    for (int i = 0; i < values.length; i++)
      o[i] = convertValue(values[i], rcdno, charset);
  }

  /**
   * Only an Expression is evaluated against record rcdno. An Object[] is copied element by
   * element, recursively, so nested expressions inside arrays are evaluated too. Every other value
   * is returned as is.
   */
  public final static Object convertValue(Object value, int rcdno,
      String charset) throws SQLException {
    if (value instanceof Expression)
      return (((Expression) value).evaluate(rcdno, charset));
    else if (value instanceof Object[]) {
      Object[] oa = (Object[]) value;
      Object[] o = new Object[oa.length];
      for (int i = 0; i < oa.length; i++)
        o[i] = convertValue(oa[i], rcdno, charset);
      return (o);
    } else
      return (value);
  }

  /**
   * Null converts to false instead of failing. A one-element array is unwrapped and tested again,
   * so a single-column row result can be used as a condition. Any other non-Boolean value throws,
   * and the error names the original unconverted value.
   */
  public final static boolean toBoolean(Object value, int rcdno, String charset)
      throws SQLException {
    Object o = convertValue(value, rcdno, charset);
    if (o == null)
      return (false);
    else if (o instanceof Boolean)
      return (((Boolean) o).booleanValue());
    else if (o instanceof Object[]
        && ((Object[]) o).length == 1)
      return (toBoolean(((Object[]) o)[0], rcdno, charset));
    else
      throw SQLState.transferValueException(value, "a boolean value");
  }

  /**
   * Gives the zero or empty value used for a column of the given type. VARCHAR, 1115 and any
   * unlisted code yield null, while CHAR yields an empty string. The DATE and TIMESTAMP defaults
   * use the deprecated year-offset constructors, where a year argument of -1900 means year 0.
   */
  public final static Object defaultValue(int type) throws SQLException {
    switch (type) {
    case Types.BIT:
      return (Boolean.FALSE);
    case Types.TINYINT:
      return (new Byte((byte) 0));
    case Types.BIGINT:
      return (Charsets.valueOf(0L));
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
    case 1113:
    case 1114:
    case 1117:
      return (NullValues.NULL_BYTES);
    case Types.LONGVARCHAR:
      return (NullValues.NULL_TEXT);
    case Types.CHAR:
      return ("");
    case Types.NUMERIC:
    case Types.DECIMAL:
      return (new BigDecimal("0"));
    case Types.INTEGER:
      return (Charsets.valueOf(0));
    case Types.SMALLINT:
    case 1112:
    case 1116:
      return (new Short((short) 0));
    case Types.FLOAT:
    case Types.DOUBLE:
      return (Charsets.valueOf(0.0));
    case Types.REAL:
      return (new Float(0.0F));
    case Types.VARCHAR:
      return (null);
    case Types.DATE:
    case 311:
      return (new Date(-1900, 0, 1));
    case Types.TIME:
      return (new Time(0, 0, 0));
    case Types.TIMESTAMP:
      return (new Timestamp(-1900, 0, 1, 0, 0, 0, 0));
    case 1115:
      return (null);
    default:
      return (null);
    }
  }

  /**
   * Returns the shared Boolean constants, so callers never allocate a new Boolean.
   */
  public static final Boolean boxBoolean(boolean b) {
    return (b ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * The value is evaluated first when it is an Expression, and null stays null for every type.
   * Each case returns the value untouched when it already has the target class, and otherwise
   * converts it through the Charsets helpers. Unlisted type codes return the evaluated value
   * unchanged.
   */
  public final static Object convertToType(int sqlType, Object value,
      int rcdno, String charset) throws SQLException {
    Object o = value;
    if (o instanceof Expression)
      o = ((Expression) o).evaluate(rcdno, charset);
    if (o == null)
      return (null);
    switch (sqlType) {
    case Types.BIT:
      if (o instanceof Boolean)
        return (o);
      else
        return (boxBoolean(Charsets.toBoolean(o)));
    case Types.TINYINT:
      if (o instanceof Byte)
        return (o);
      else
        return (new Byte(Charsets.toByte(o, charset)));
    case Types.BIGINT:
      return (Charsets.toLong(o, charset));
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
    case 1113:
    case 1114:
    case 1117:
      // Binary targets keep byte arrays. Text, booleans, numbers and dates are turned into bytes
      // in the given charset. Other Serializable objects are serialized, and anything left over is
      // returned unchanged.
      if (o instanceof byte[])
        return (o);
      if (o instanceof String || o instanceof StringBuffer
          || o instanceof char[] || o instanceof Boolean
          || o instanceof Number || o instanceof java.util.Date)
        return (Charsets.asBytes(o, charset));
      else if (o instanceof Serializable)
        return (Charsets.serialize((Serializable) o, 32));
      return (o);
    case Types.LONGVARCHAR:
      return (Charsets.asChars(o, charset));
    case Types.CHAR:
    case Types.VARCHAR:
      return (Charsets.toStringValue(o, charset));
    case Types.NUMERIC:
    case Types.DECIMAL:
      return (Charsets.toBigDecimal(o, charset));
    case Types.INTEGER:
      return (Charsets.toInt(o, charset));
    case Types.SMALLINT:
    case 1116:
      if (o instanceof Short)
        return (o);
      else
        return (new Short(Charsets.toShort(o, charset)));
    case Types.FLOAT:
    case Types.DOUBLE:
    case 1112:
      if (o instanceof Double)
        return (o);
      else
        return (Charsets.toDouble(o, charset));
    case Types.REAL:
      if (o instanceof Float)
        return (o);
      else
        return (Charsets.toFloat(o, charset));
    // asTemporal runs first, so a string can become a date/time object before the class test.
    // toDate then handles any other temporal class it produces.
    case Types.DATE:
      o = Charsets.asTemporal(o, charset);
      if (o instanceof Date)
        return (o);
      else
        return (Charsets.toDate(o, charset));
    case Types.TIME:
      o = Charsets.asTemporal(o, charset);
      if (o instanceof Time)
        return (o);
      else
        return (Charsets.toTime(o, charset));
    case Types.TIMESTAMP:
      o = Charsets.asTemporal(o, charset);
      if (o instanceof Timestamp)
        return (o);
      else
        return (Charsets.toTimestamp(o, charset));
    case 311:
      return (Charsets.asTemporal(o, charset));
    // Only a one-character char[], String or StringBuffer becomes a Character. Longer or empty
    // text falls through and is returned unchanged, with a StringBuffer already turned into a
    // String.
    case 1115:
      if (o instanceof Character)
        return (o);
      else if (o instanceof char[]) {
        if (((char[]) o).length == 1)
          return (new Character(((char[]) o)[0]));
      } else if (o instanceof String || o instanceof StringBuffer) {
        o = o.toString();
        if (((String) o).length() == 1)
          return (new Character(((String) o).charAt(0)));
      }
      return (o);
    default:
      return (o);
    }
  }

  /**
   * Despite its name, errorCode holds a byte size. When fixedTypeSize returns a positive size the
   * value is not looked at, so an INTEGER is counted as 4 bytes whatever it holds. Otherwise the
   * size is measured from the object itself.
   */
  public final static int valueSize(int sqlType, Object value, int maxLength)
      throws SQLException {
    int errorCode = fixedTypeSize(sqlType);
    return (errorCode > 0 ? errorCode : objectSize(value, maxLength));
  }

  /**
   * Fixed-size types return their size once, whatever the number of values. For variable types,
   * char and binary types sum the sizes of all values, while other types use only the first value.
   * A null or empty values array fails with code 139264.
   */
  public final static int totalSize(int sqlType, Object[] values,
      int maxLength, Object fieldName) throws SQLException {
    int errorCode = fixedTypeSize(sqlType);
    if (errorCode <= 0) /* No fixed size for this type */
      if (values != null && values.length > 0) {
        errorCode = objectSize(values[0], maxLength);
        if (isCharOrBinaryType(sqlType))
          /* Sum up all values in the field */
          for (int i = 1; i < values.length; i++)
            errorCode += objectSize(values[i], maxLength);
      } else
        throw SQLState.SQLException(
            "Failed to calculate " + fieldName + "'s length.", 139264);
    return (errorCode);
  }

  /**
   * Returns -1 for every type not listed here, and callers treat any value of zero or less as
   * "measure the object instead".
   */
  public final static int fixedTypeSize(int sqlType) throws SQLException {
    int errorCode = -1;
    switch (sqlType) {
    case Types.BIT:
      errorCode = 1;
      break;
    case Types.TINYINT:
    case Types.INTEGER:
    case Types.SMALLINT:
    case 1116:
      errorCode = 4;
      break;
    case Types.BIGINT:
    case 1112:
      errorCode = 8;
      break;
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.REAL:
    case Types.DOUBLE:
      errorCode = 8;
      break;
    case Types.FLOAT:
      errorCode = 8;
      break;
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
      errorCode = 8;
      break;
    default:
    }
    return (errorCode);
  }

  /**
   * Null counts as 0 bytes, and an Expression estimates its own size within maxLength. Strings are
   * measured as bytes in the platform default charset. Any object of a class not listed here
   * throws.
   */
  public final static int objectSize(Object o, int maxLength)
      throws SQLException {
    int errorCode = 0;
    if (o == null)
      errorCode = 0;
    else if (o instanceof Expression)
      errorCode = ((Expression) o).estimateSize(maxLength);
    else if (o instanceof String || o instanceof StringBuffer)
      errorCode = o.toString().getBytes().length;
    else if (o instanceof Boolean)
      errorCode = 1;
    else if (o instanceof Date)
      errorCode = 8;
    else if (o instanceof Time)
      errorCode = 8;
    else if (o instanceof java.util.Date)
      errorCode = 8;
    else if (o instanceof Float)
      errorCode = 8;
    else if (o instanceof Long || o instanceof BigInteger)
      errorCode = 8;
    else if (o instanceof Integer || o instanceof Byte || o instanceof Short)
      errorCode = 4;
    else if (o instanceof byte[]) {
      errorCode = ((byte[]) o).length;
    } else if (o instanceof char[]) {
      errorCode = ((char[]) o).length;
      // Two bytes are counted per char, so a 5-char array reports 10.
      errorCode *= 2;
    } else if (o instanceof Number) {
      errorCode = 8;
    } else
      throw SQLState.SQLException("Failed to calculate " + o.toString()
          + "'s length.", 139264);
    return (errorCode);
  }

  /**
   * Maps an operator token to the JDBC type of its result. "/" gives DOUBLE, and the listed
   * comparison and logical tokens (including AND, OR, NOT, ALL, ANY, IS NULL and IS NOT NULL) give
   * BIT. Every other token gives -80298029, which commonType and applyOperator treat as a type not
   * yet determined.
   */
  protected final static int typeOfToken(int token) {
    switch (token) {
    case 19: // "/"
      return (Types.DOUBLE);
    case 22:
    case 25:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 58:
    case 59:
      return (Types.BIT);
    case 33:
    case 34:
    case 35:
    case 36:
    case 38:
    case 60:
    case 127:
    case 128:
    case 141:
    case 142:
      return (Types.BIT);
    default:
      return (-80298029);
    }
  }

  /**
   * Picks the result type for an operation on two types. Equal types return themselves. The switch
   * handles the known numeric and text pairs, for example INTEGER with DOUBLE gives DOUBLE and
   * BIGINT with REAL gives DOUBLE. Pairs the switch does not settle fall to an ordered scan:
   * VARCHAR, then CHAR, then LONGVARCHAR, then NUMERIC, DECIMAL, DOUBLE (or 1112), FLOAT and
   * BIGINT. So CHAR with INTEGER gives CHAR. DATE with TIME gives TIMESTAMP, a -80298029 first
   * type yields the second type, and anything else keeps type1.
   */
  protected final static int commonType(int type1, int type2) {
    // simple tests
    if (type1 == type2)
      return (type1);
    // common tests
    switch (type1) {
    case Types.TINYINT:
    case Types.SMALLINT:
    case 1116:
      switch (type2) {
      case Types.TINYINT:
        return (type1);
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case 1112:
      case 1116:
        return (type2);
      default:
        break;
      }
      break;
    case Types.BIGINT:
      switch (type2) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case 1116:
        return (Types.BIGINT);
      case Types.NUMERIC:
      case Types.DECIMAL:
      case 1112:
        return (type2);
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        return (Types.DOUBLE);
      default:
        break;
      }
      break;
    case Types.LONGVARCHAR:
      switch (type2) {
      case Types.CHAR:
      case Types.VARCHAR:
      case 1115:
        return (type1);
      default:
        break;
      }
      break;
    case Types.CHAR:
    case Types.VARCHAR:
    case 1115:
      switch (type2) {
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        return (type2);
      case 1115:
        return (type1);
      default:
        break;
      }
      break;
    case Types.INTEGER:
      switch (type2) {
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case 1116:
        return (Types.INTEGER);
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case 1112:
        return (type2);
      default:
        break;
      }
      break;
    case Types.FLOAT:
    case Types.DOUBLE:
    case 1112:
      switch (type2) {
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case 1116:
        return (type1);
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case 1112:
        return (type2);
      default:
        break;
      }
      break;
    case Types.REAL:
      switch (type2) {
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.REAL:
      case 1116:
        return (type1);
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        return (Types.DOUBLE);
      case Types.NUMERIC:
      case Types.DECIMAL:
      case 1112:
        return (type2);
      default:
        break;
      }
      break;
    default:
      break;
    }
    // char types
    if (type1 == Types.VARCHAR || type2 == Types.VARCHAR)
      return (Types.VARCHAR);
    else if (type1 == Types.CHAR || type2 == Types.CHAR)
      return (Types.CHAR);
    else if (type1 == Types.LONGVARCHAR || type2 == Types.LONGVARCHAR)
      return (Types.LONGVARCHAR);
    // number types
    else if (type1 == Types.NUMERIC || type2 == Types.NUMERIC)
      return (Types.NUMERIC);
    else if (type1 == Types.DECIMAL || type2 == Types.DECIMAL)
      return (Types.DECIMAL);
    else if (type1 == Types.DOUBLE || type2 == Types.DOUBLE
        || type1 == 1112 || type2 == 1112)
      return (Types.DOUBLE);
    else if (type1 == Types.FLOAT || type2 == Types.FLOAT)
      return (Types.FLOAT);
    else if (type1 == Types.BIGINT || type2 == Types.BIGINT)
      return (Types.BIGINT);
    // date types
    else if (((type1 == Types.DATE && type2 == Types.TIME) || (type1 == Types.TIME && type2 == Types.DATE)))
      return (Types.TIMESTAMP);
    else if (type1 == -80298029)
      return (type2);
    else
      return (type1);
  }

  /**
   * Expressions and SQL fragments print through their own toString, and null prints as the marker
   * "_?_!_null". A one-element array prints as its element alone, longer arrays print as
   * "(a,b,...)", and an empty array prints as "()". Other values are rendered with
   * Charsets.toStringValue using no charset.
   */
  public final static String toDisplayString(Object value) throws SQLException {
    String s = null;
    if (value instanceof Expression)
      s = ((Expression) value).toString();
    else if (value instanceof SqlFragment)
      s = ((SqlFragment) value).toString();
    else if (value == null)
      s = "_?_!_null";
    else if (value instanceof Object[]) {
      Object[] oa = (Object[]) value;
      if (oa.length > 0)
        if (oa.length > 1) {
          s = "(" + toDisplayString(oa[0]);
          for (int i = 1; i < oa.length; i++)
            s += ("," + toDisplayString(oa[i]));
          s = s + ")";
        } else
          s = toDisplayString(oa[0]);
      else
        s = "()";
    } else
      s = Charsets.toStringValue(value, null);
    return (s);
  }

  /**
   * Strings and numbers are appended bare, without quotes. Columns render themselves, and arrays
   * follow the same one-element, parenthesised and empty rules as toDisplayString. Everything else
   * goes to the three-argument overload with addQuotes false, so a StringBuffer or a date there
   * gets quoted SQL literal form.
   */
  public final static StringBuffer appendValue(StringBuffer sb, Object value) {
    if (value instanceof String || value instanceof Number)
      return (sb.append(value.toString()));
    else if (value instanceof ColumnDescriptor)
      return (((ColumnDescriptor) value).appendTo(sb));
    else if (value == null)
      return (sb.append("_?_!_null"));
    else if (value instanceof Object[]) {
      Object[] oa = (Object[]) value;
      if (oa.length > 0) {
        if (oa.length > 1) {
          sb.append('(');
          appendValue(sb, oa[0]);
          for (int i = 1; i < oa.length; i++) {
            sb.append(',');
            appendValue(sb, oa[i]);
          }
          sb.append(')');
        } else
          appendValue(sb, oa[0]);
      } else {
        sb.append('(');
        sb.append(')');
      }
      return (sb);
    } else
      return (appendValue(sb, value, false));
  }

  /**
   * Writes a value as SQL literal text. Arrays are handled element by element with the same
   * addQuotes flag. Without addQuotes, byte[] and char[] are wrapped in single quotes right away.
   * With addQuotes they are first turned into a String, so they reach the string branch below and
   * follow its quoting rule.
   */
  protected final static StringBuffer appendValue(StringBuffer sb, Object value,
      boolean addQuotes) {
    if (value instanceof Object[]) {
      Object[] oa = (Object[]) value;
      if (oa.length > 0) {
        if (oa.length > 1) {
          sb.append('(');
          appendValue(sb, oa[0], addQuotes);
          for (int i = 1; i < oa.length; i++) {
            sb.append(',');
            appendValue(sb, oa[i], addQuotes);
          }
          sb.append(')');
        } else
          appendValue(sb, oa[0], addQuotes);
      } else {
        sb.append('(');
        sb.append(')');
      }
      return (sb);
    } else if (value instanceof byte[])
      if (!addQuotes) {
        // The bytes are decoded with no charset argument before being quoted.
        sb.append('\'');
        sb.append(Charsets.toStringValue((byte[]) value, null));
        sb.append('\'');
        return (sb);
      } else
        value = Charsets.toStringValue((byte[]) value, null);
    else if (value instanceof char[])
      if (!addQuotes) {
        sb.append('\'');
        sb.append((char[]) value);
        sb.append('\'');
        return (sb);
      } else
        value = new String((char[]) value);
    // With addQuotes, text that itself contains a single quote is wrapped in square brackets
    // instead of quotes, so "it's" is written as [it's]. All other text is written between single
    // quotes, with no escaping.
    if (value instanceof String || value instanceof StringBuffer) {
      if (addQuotes) {
        int index = (value instanceof String ? ((String) value).indexOf('\'')
            : ((StringBuffer) value).toString().indexOf("'"));
        if (index >= 0) {
          sb.append('[');
          if (value instanceof String)
            sb.append((String) value);
          else
            sb.append((StringBuffer) value);
          return (sb.append(']'));
        }
      }
      sb.append('\'');
      if (value instanceof String)
        sb.append((String) value);
      else
        sb.append((StringBuffer) value);
      return (sb.append('\''));
    } else if (value == null)
      return (sb.append("null"));
    else if (value instanceof java.util.Date) {
      // Date and time values are written in JDBC escape form: {d '...'} for java.sql.Date, {t
      // '...'} for Time, and {ts '...'} for Timestamp. Any other java.util.Date subclass also
      // falls into the ts form.
      if (value instanceof Date) {
        sb.append('{');
        sb.append('d');
        sb.append(' ');
        sb.append('\'');
        sb.append(value.toString());
        sb.append('\'');
        return (sb.append('}'));
      } else if (value instanceof Time) {
        sb.append('{');
        sb.append('t');
        sb.append(' ');
        sb.append('\'');
        sb.append(value.toString());
        sb.append('\'');
        return (sb.append('}'));
      } else {
        sb.append('{');
        sb.append('t');
        sb.append('s');
        sb.append(' ');
        sb.append('\'');
        sb.append(value.toString());
        sb.append('\'');
        return (sb.append('}'));
      }
    } else
      return (sb.append(value.toString()));
  }

  /**
   * Appends numberToAdd values from index addedFrom, separated by commas. Only addedFrom is
   * checked against the array length, so the caller must ensure that addedFrom + numberToAdd does
   * not exceed values.length.
   */
  protected final static StringBuffer appendValues(StringBuffer sb,
      Object[] values, int addedFrom, int numberToAdd) {
    if (values != null && values.length > addedFrom) {
      appendValue(sb, values[addedFrom]);
      for (int i = 1; i < numberToAdd; i++) {
        sb.append(',');
        appendValue(sb, values[addedFrom + i]);
      }
    }
    return (sb);
  }

  /**
   * Same walk as appendValues, but each value goes through the quoting overload with addQuotes
   * true. createFunction uses it to print argument lists in error messages.
   */
  protected final static StringBuffer appendQuotedValues(StringBuffer sb,
      Object[] values, int addedFrom, int numberToAdd) {
    if (values != null && values.length > addedFrom) {
      appendValue(sb, values[addedFrom], true);
      for (int i = 1; i < numberToAdd; i++) {
        sb.append(',');
        appendValue(sb, values[addedFrom + i], true);
      }
    }
    return (sb);
  }

  /**
   * Registering the same class name twice is a no-op. The first scan runs without the lock, so a
   * name that is already registered returns without synchronizing.
   */
  public final static void registerFunctionClass(String className)
      throws SQLException {
    for (int i = 0; i < extendedFunctions.length; i++)
      if (extendedFunctions[i].getClass().getName().equals(className))
        return;
    // The class is loaded and instantiated outside the lock. Two threads registering the same name
    // may therefore both create an instance, but only the first to take the lock stores its own,
    // because the scan is repeated under the lock.
    ExtendedFunctionInterface efi = loadExtendedFunction(className);
    if (efi != null)
      synchronized (ValueOps.class) {
        for (int i = 0; i < extendedFunctions.length; i++)
          if (extendedFunctions[i].getClass().getName().equals(className))
            return;
        // A new array one slot longer, with the new function in its last slot, replaces the old
        // one, so no reader sees the slot empty.
        ExtendedFunctionInterface[] grown = (ExtendedFunctionInterface[]) ArrayUtils
            .copyInto(extendedFunctions, 0, extendedFunctions.length,
                extendedFunctions.length + 1);
        grown[grown.length - 1] = efi;
        extendedFunctions = grown;
      }
  }

  /**
   * Used for a function written without an argument list. A built-in name is prepared with null
   * arguments. The FunctionCall object itself is returned when FunctionCall.isConstant accepts it;
   * otherwise it is evaluated once, at record 0 with no charset, and that value is returned. Names
   * that are not built in go to the registered extended functions, and an unknown name throws with
   * code 213251.
   */
  public static final Object createFunction(String name) throws SQLException {
    int signum = FunctionCall.functionIndex(name);
    if (signum >= 0) {
      FunctionCall fc = new FunctionCall(signum, FunctionCall
          .prepareArguments(signum, (Object[]) null));
      return (FunctionCall.isConstant(fc) ? (Object) fc : fc.evaluate(
          0, (String) null));
    } else {
      FunctionCall2 efc = findExtendedFunction(extendedFunctions, name,
          (Object[]) null);
      if (efc != null)
        return (efc);
      else
        throw SQLState.SQLException("HXTT driver doesn\'t support function "
            + name + " now.", 213251);
    }
  }

  /**
   * Aggregates are checked first. Any aggregate given exactly one argument becomes an
   * AggregateExpr. A multi-argument call is allowed only for aggregate indexes 0, 1, 7 and 8, and
   * those then continue to the general function lookup below rather than becoming an
   * AggregateExpr. Other aggregates with several arguments throw with code 139299.
   */
  public static final Object createFunction(String name, Object[] args)
      throws SQLException {
    // check aggregate
    int a_signum = AggregateExpr.functionIndex(name);
    if (a_signum >= 0) {
      if (args.length == 1) {
        return (new AggregateExpr(a_signum, args[0]));
      } else {
        switch (a_signum) {
        case 0:
        case 1:
        case 7:
        case 8:
          break;

        default:
          throw SQLState.SQLException("aggregate function " + name + "("
              + ValueOps.appendQuotedValues(new StringBuffer(), args, 0, args.length)
              + ")" + " has an error parameters list", 139299);
        }
      }
    }
    // check general
    int signum = FunctionCall.functionIndex(name);
    // A built-in function wins over any extended function of the same name, because the registered
    // array is only searched when functionIndex finds nothing.
    if (signum >= 0)
      return (new FunctionCall(signum, FunctionCall.prepareArguments(signum,
          args)));
    else
    /* Try the registered extended functions */
    {
      FunctionCall2 efc = findExtendedFunction(extendedFunctions, name, args);
      if (efc != null)
        return (efc);
      else
      /* Fail to match one function */
        throw SQLState.SQLException("HXTT driver doesn\'t support function "
            + name + " now.", 213251);
    }
  }

  /**
   * Walks down nested Conditions that use the same operator and adds their leaves in left-to-right
   * order. For example, (a AND b) AND c gives a, b, c. A node with a different operator is added
   * whole, and null operands are dropped.
   */
  private final static void collectOperands(IndexedCursorList addedTo,
      Object operand, int operator) {
    if (operand instanceof Condition) {
      Condition c = (Condition) operand;
      if (c.opcode == operator) {
        collectOperands(addedTo, c.left, operator);
        collectOperands(addedTo, c.right, operator);
        return;
      }
    }
    if (operand != null)
      addedTo.add(operand);
  }

  /**
   * Unlike collectOperands, this looks only one level deep. A matching Condition gives its left
   * and right sides, even if they are the same operator again; a matching OperatorExpr gives all
   * of its operands; a matching UnaryOperation gives its single operand. Any other condition
   * becomes a one-element list, and null returns null rather than an empty list.
   */
  public final static ObjectList toOperandList(Object condition, int operator) {
    if (condition == null)
      return (null);
    ObjectList ol = new ObjectList(5);
    if (condition instanceof Condition) {
      Condition c = (Condition) condition;
      if (c.opcode == operator) {
        ol.add(c.left);
        ol.add(c.right);
        return (ol);
      }
    }
    if (condition instanceof OperatorExpr) {
      OperatorExpr oe = (OperatorExpr) condition;
      if (oe.operator == operator) {
        ol.addAllFrom(oe.operands, 0);
        return (ol);
      }
    }
    if (condition instanceof UnaryOperation) {
      UnaryOperation uo = (UnaryOperation) condition;
      if (uo.opcode == operator) {
        ol.add(uo.operand);
        return (ol);
      }
    }
    ol.add(condition);
    return (ol);
  }

  /**
   * Rebuilds a condition tree bottom-up with constants folded. Only Condition nodes are rewritten;
   * any other object is returned unchanged. The operands are collected, each one is evaluated
   * recursively, and then reduceOperands combines them.
   */
  public static final Object evaluate(Object shallowEvaluate, String charset)
      throws SQLException {
    if (shallowEvaluate instanceof Condition) {
      Condition c = (Condition) shallowEvaluate;
      ObjectList operands = new ObjectList(5);
      // flatten AND, OR, +, || and *
      if (c.opcode == 58 || c.opcode == 59
          || c.opcode == 17 || c.opcode == 21
          || c.opcode == 15)
        collectOperands(operands, c, c.opcode);
      else {
        operands.add(c.left);
        operands.add(c.right);
      }
      // merge equality tests of an OR on the same operand into one IN
      if (c.opcode == 59 && operands.size() > 1) {
        // Groups OR-ed tests by the operand they test. Each group list holds the first Condition
        // found at index 0, the shared key operand at index 1, and the compared values from index
        // 2 on.
        ObjectCache condHash = new ObjectCache();
        for (int i = operands.size() - 1; i >= 0; i--)
          if (operands.get(i) instanceof Condition) {
            Condition subc = (Condition) operands.get(i);
            Object left = null;
            Object right = null;
            // For = and ==, at least one side must fail containsParameter. The key is the side for
            // which containsParameter is true; when neither side qualifies, the left side is used.
            // The other side becomes the compared value.
            if ((subc.opcode == 25 || subc.opcode == 32)
                && (!containsParameter(subc.right) || !containsParameter(subc.left))) {
              if (containsParameter(subc.right)) {
                left = subc.right;
                right = subc.left;
              } else {
                left = subc.left;
                right = subc.right;
              }
            } else if (subc.opcode == 35
                && ((Object[]) subc.right)[0] == null) {
              // An opcode-35 condition whose right-hand array holds null in slot 0 joins the group
              // with its whole right array. The array's later elements are unpacked when the group
              // is rebuilt below.
              left = subc.left;
              right = subc.right;
            }
            // A matched test leaves the operand list. Scanning from the end keeps the indexes of
            // the operands still to be visited valid after each remove.
            if (left != null) {
              operands.remove(i);
              IndexedCursorList ic = (IndexedCursorList) condHash.get(left);
              if (ic == null) {
                ic = new ObjectList(5);
                ic.add(subc);
                ic.add(left);
                condHash.put(left, ic);
              }
              ic.add(right);
            }
          }
        Object[] value = condHash.values();
        for (int i = value.length - 1; i >= 0; i--) {
          IndexedCursorList ic = (IndexedCursorList) value[i];
          // A group with one test (count 3) gets its original Condition back unchanged. Trace for
          // a=1 OR a=2: scanning from the end first stores [a=2, a, 2], then adds 1 to make [a=2,
          // a, 2, 1]. The count of 4 then builds the value list [1, 2], and the group becomes an
          // IN on a with those values.
          if (ic.getCount() == 3)
            operands.add(ic.get(0));
          else {
            ObjectList right = new ObjectList(5);
            // The loop reads from the end, which undoes the reverse order of the first scan.
            // Arrays contribute their elements from index 1 onward, leaving out the null in slot
            // 0.
            for (int j = ic.getCount() - 1; j >= 2; j--) {
              Object o = ic.get(j);
              if (o instanceof Object[])
                right.addAllFrom((Object[]) o, 1);
              else
                right.add(o);
            }
            operands.add(Condition.createIn(ic.get(1), null, right.toArray()));
          }
        }
      }
      // evaluate operands
      Object[] operandValue = new Object[operands.size()];
      // Each operand, which may itself be a Condition, is simplified before the reduction at this
      // level.
      for (int i = 0; i < operandValue.length; i++)
        operandValue[i] = evaluate(operands.get(i), charset);
      // evaluate this
      return (reduceOperands(c.opcode, operandValue, charset));
    } else
      return (shallowEvaluate);

  }

  /* returns a value, a Condition or an OperatorExpr */
  private final static Object reduceOperands(int operator, Object[] operand,
      String charset) throws SQLException {
    // Combines the operands of one operator left to right, folding runs of operands that contain
    // no parameter through applyOperator. contains[i] caches containsParameter for each operand
    // and is swapped together with it, so the two arrays stay paired.
    boolean[] contains = new boolean[operand.length];
    for (int i = 0; i < operand.length; i++)
      contains[i] = containsParameter(operand[i]);
    // Only AND, OR, * and + are treated as reorderable. + is reordered only when every operand has
    // a numeric, NULL or -80298029 type, so that concatenation order is kept for text.
    if (operator == 58 || operator == 59
        || operator == 15 || operator == 17) {
      boolean okay = true;
      // "+" may only be reordered when all operands are numeric
      if (operator == 17)
        for (int i = 0; i < operand.length; i++) {
          int type = SqlTypes.getSqlType(operand[i]);
          if (!(type == Types.NULL || type == Types.INTEGER
              || type == Types.DOUBLE || type == Types.FLOAT
              || type == Types.BIGINT || type == Types.NUMERIC
              || type == Types.DECIMAL || type == 1112 || type == -80298029)) {
            okay = false;
            break;
          }
        }
      // move the operands that contain parameters to the front
      if (okay)
        for (int i = 0; i < operand.length - 1; i++) {
          // A stable scan that swaps the next parameter-bearing operand into the first slot that
          // has none. All such operands end up at the front, and the constants collect behind
          // them, where the fold below can merge them into a single value.
          if (contains[i])
            continue;
          int j = i + 1;
          while (j < operand.length) {
            if (!contains[j]) {
              j++;
              continue;
            }
            Object temp = operand[i];
            operand[i] = operand[j];
            operand[j] = temp;
            boolean b = contains[i];
            contains[i] = contains[j];
            contains[j] = b;
            break;
          }
          // no more operand with parameters
          if (j == operand.length)
            break;
        }
    }
    // lastEnd is the index of the last kept result. Trace for a + 1 + 2 where a contains a
    // parameter: i=1 keeps 1 at lastEnd 1 because slot 0 is a parameter; at i=2 neither slot
    // contains one, so slot 1 becomes applyOperator(+, 1, 2), which is 3, and the result is the
    // Condition a + 3.
    int lastEnd = 0;
    for (int i = 1; i < operand.length; i++) {
      if (contains[lastEnd] || contains[i]) {
        // fast judge
        if (contains[i] && java.util.Objects.equals(operand[i], operand[lastEnd])) {
          // An operand repeated with itself, such as x AND x, collapses through
          // applyWithOneOperand. The collapsed result is used only when it is a plain value, not a
          // new Condition.
          Object o = applyWithOneOperand(operator, operand[lastEnd]);
          if (!(o instanceof Condition)) {
            operand[lastEnd] = o;
            continue;
          }
        }
        // A parameter-bearing operand cannot be folded. It is compacted down to the next free
        // slot, and its contains flag moves with it.
        if (++lastEnd != i) {
          operand[lastEnd] = operand[i];
          contains[lastEnd] = contains[i];
        }
      } else
        operand[lastEnd] = applyOperator(operator, operand[lastEnd],
            operand[i], 0, charset);
    }
    // simplify single True/False operand
    if (lastEnd > 0
        && (operator == 58 || operator == 59))
      if (operand[lastEnd] instanceof Boolean) {
        // A trailing TRUE in an AND, or a trailing FALSE in an OR, cannot change the result and is
        // dropped. The opposite constant decides the whole expression, so it becomes the only
        // operand.
        boolean b = ((Boolean) operand[lastEnd]).booleanValue();
        if (operator == 58 && b
            || operator == 59 && !b)
          lastEnd--;
        else {
          operand[0] = operand[lastEnd];
          lastEnd = 0;
        }
      }
    // One surviving operand is returned on its own, two become a Condition, and more become an
    // OperatorExpr. The array is trimmed first so that no folded slots remain in it.
    switch (lastEnd) {
    case 0:
      return (operand[0]);
    case 1:
      return (new Condition(operator, operand[0], operand[1]));
    default:
      // Slots past lastEnd still hold values that were folded in, so they are cut off here.
      if (lastEnd + 1 < operand.length)
        operand = ArrayUtils.copyOfLength(operand, lastEnd + 1);
      return (new OperatorExpr(operator, operand));
    }
  }

  /**
   * An Operator reports through isParameterized. Arrays count as parameterized when any element
   * is. Any other Expression always counts as parameterized, while plain constant values never do.
   */
  public final static boolean containsParameter(Object exprOrCond) {
    if (exprOrCond instanceof Operator)
      return (((Operator) exprOrCond).isParameterized());
    else if (exprOrCond instanceof Object[]) {
      Object[] oa = (Object[]) exprOrCond;
      for (int i = 0; i < oa.length; i++)
        if (containsParameter(oa[i]))
          return (true);
      return (false);
    } else
      return (exprOrCond instanceof Expression);
  }

  /**
   * Searches an expression tree for an AggregateExpr. It descends through column expressions,
   * function arguments, both sides of Conditions, unary and n-ary operands, arrays and
   * IndexedCursorLists. Any other kind of node stops the search with false.
   */
  public static boolean containsAggregate(Object o) throws SQLException {
    if (o instanceof Expression) {
      if (o instanceof AggregateExpr)
        return (true);
      else if (o instanceof ColumnName)
        return (containsAggregate(((ColumnName) o).getExpr()));
      else if (o instanceof FunctionCall)
        return (containsAggregate(((FunctionCall) o).getArguments()));
      else if (o instanceof Condition) {
        Condition c = (Condition) o;
        return (containsAggregate(c.left) || containsAggregate(c.right));
      } else if (o instanceof UnaryOperation)
        return (containsAggregate(((UnaryOperation) o).operand));
      else if (o instanceof OperatorExpr)
        return (containsAggregate(((OperatorExpr) o).operands));
      else if (o instanceof FunctionCall2)
        return (containsAggregate(((FunctionCall2) o).getArguments()));
      else
        return (false);
    } else if (o instanceof Object[]) {
      Object[] oa = (Object[]) o;
      for (int i = 0; i < oa.length; i++)
        if (containsAggregate(oa[i]))
          return (true);
      return (false);
    } else if (o instanceof IndexedCursorList) {
      IndexedCursorList ic = (IndexedCursorList) o;
      for (int i = 0; i < ic.getCount(); i++)
        if (containsAggregate(ic.get(i)))
          return (true);
      return (false);
    } else
      return (false);
  }

  /**
   * A Float is converted through its decimal string, so 0.1f becomes exactly 0.1 rather than the
   * wider binary value that doubleValue would give. Null is treated as zero.
   */
  public final static double toDouble(Number n) {
    if (n instanceof Float)
      try {
        return (Double.parseDouble(n.toString()));
      } catch (NumberFormatException ne) {
        return (n.doubleValue());
      }
    else if (n == null)
      return (0D);
    else
      return (n.doubleValue());
  }

  /**
   * @return Object a Boolean for comparisons, otherwise the arithmetic result.
   */
  protected final static Object applyNumericOp(int operator, Number left,
      Number right) throws SQLException {
    // Three paths are used: long arithmetic when both operands are Integer, Long, Byte, Short or
    // BigInteger; BigDecimal when either operand is BigDecimal or BigInteger, except for %; and
    // double arithmetic for everything else.
    if (left != null && right != null) {
      if (isIntegralNumber(left) && isIntegralNumber(right)) {
        long i1 = left.longValue(), i2 = right.longValue();
        switch (operator) {
        case 25: // =
        case 32: // ==
          return (boxBoolean(i1 == i2 ? true : false));
        case 27: // >
          return (boxBoolean(i1 > i2 ? true : false));
        case 28: // <
          return (boxBoolean(i1 < i2 ? true : false));
        case 29: // >=
          return (boxBoolean(i1 >= i2 ? true : false));
        case 15: // *
          return (Charsets.valueOf(i1 * i2));
        case 19: { // /
          // A zero divisor produces a double result by Java's rules: Infinity for a nonzero
          // dividend, NaN for zero. An exact quotient stays integral, so 6/2 gives 3, while an
          // inexact one becomes a double, so 7/2 gives 3.5.
          if (i2 == 0) // div by zero
            return (Charsets.valueOf(((double) i1) / i2));
          else if (i1 % i2 == 0)
            return (Charsets.valueOf(i1 / i2));
          else
            return (Charsets.valueOf(((double) i1) / i2));
        }
        case 30: // <=
          return (boxBoolean(i1 <= i2 ? true : false));
        case 31: // !=
          return (boxBoolean(i1 != i2 ? true : false));
        case 18: // -
          return (Charsets.valueOf(i1 - i2));
        case 20: // %
          // Dividing by zero for modulo also goes through doubles, which gives NaN instead of an
          // ArithmeticException.
          if (i2 == 0) // modulo by zero
            return (Charsets.valueOf(((double) i1) % i2));
          return (Charsets.valueOf(i1 % i2));
        case 17: // +
          return (Charsets.valueOf(i1 + i2));
        default:
          throw SQLState.SQLException("Two number type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      } else if (operator != 20
          && (left instanceof BigDecimal || left instanceof BigInteger || right instanceof BigDecimal || right instanceof BigInteger)) {
        // Operands that are neither BigDecimal nor BigInteger are converted from their string
        // form. Comparisons use compareTo, so 2.0 and 2.00 compare as equal.
        BigDecimal b1 = left instanceof BigDecimal ? (BigDecimal) left
            : left instanceof BigInteger ? new BigDecimal((BigInteger) left)
                : new BigDecimal(left.toString());
        BigDecimal b2 = right instanceof BigDecimal ? (BigDecimal) right
            : right instanceof BigInteger ? new BigDecimal((BigInteger) right)
                : new BigDecimal(right.toString());
        switch (operator) {
        case 25:
        case 32:
          return (boxBoolean(b1.compareTo(b2) == 0 ? true : false));
        case 27:
          return (boxBoolean(b1.compareTo(b2) > 0 ? true : false));
        case 28:
          return (boxBoolean(b1.compareTo(b2) < 0 ? true : false));
        case 29:
          return (boxBoolean(b1.compareTo(b2) >= 0 ? true : false));
        case 15:
          return (b1.multiply(b2));
        case 19: {
          // Division by zero returns null. The quotient keeps the larger of the two scales and
          // rounds half-down, so 1.0/3 gives 0.3 and 10/4 gives 2 after rounding.
          if (b2.signum() == 0) // div by zero
            return (null);
          else
            return (b1
                .divide(
                    b2,
                    b1.scale() > b2.scale() ? b1.scale() : b2.scale(),
                    BigDecimal.ROUND_HALF_DOWN));
        }
        case 30:
          return (boxBoolean(b1.compareTo(b2) <= 0 ? true : false));
        case 31:
          return (boxBoolean(b1.compareTo(b2) != 0 ? true : false));
        case 18:
          return (b1.subtract(b2));
        case 17:
          return (b1.add(b2));
        default:
          throw SQLState.SQLException("Two number type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      } else {
        double d1 = toDouble(left), d2 = toDouble(right);
        switch (operator) {
        case 25:
        case 32:
          return (boxBoolean(d1 == d2 ? true : false));
        case 27:
          return (boxBoolean(d1 > d2 ? true : false));
        case 28:
          return (boxBoolean(d1 < d2 ? true : false));
        case 29:
          return (boxBoolean(d1 >= d2 ? true : false));
        case 15:
          return (Charsets.valueOf(d1 * d2));
        case 19:
          return (Charsets.valueOf(d1 / d2));
        case 30:
          return (boxBoolean(d1 <= d2 ? true : false));
        case 31:
          return (boxBoolean(d1 != d2 ? true : false));
        case 18:
          return (Charsets.valueOf(d1 - d2));
        case 20:
          return (Charsets.valueOf(d1 % d2));
        case 17:
          return (Charsets.valueOf(d1 + d2));
        default:
          throw SQLState.SQLException("Two number type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      }
    } else // special handling for null values
    if (left == right)
      switch (operator) {
      /* same are true */
      case 25: // fall
      // The branch where left == right is reached only with both operands null, because the
      // non-null case is handled above. Two nulls compare as equal, and arithmetic on two nulls
      // yields null.
      case 32: // fall
      case 29: // fall
      case 30:
        return (Boolean.TRUE);
      // not same are false
      case 31: // fall
      case 28: // fall
      case 27:
        return (Boolean.FALSE);
      default:
        return (null);
      }
    else
      switch (operator) {
      // * with one null breaks to the final return null, while + returns the operand that is
      // present.
      case 15:
        break;
      case 17:
        return (right == null ? left : right);
      // null - x becomes -x, negated through applyUnaryNumber.
      case 18:
        return (right == null ? left : applyUnaryNumber(24, right));
      case 19:
      case 20:
        // Only a null divisor is handled here: the dividend's sign chooses NaN, +Infinity or
        // -Infinity. A null dividend breaks out to return null.
        if (right == null) {
          double d = toDouble(left);
          double r;
          if (d == 0D)
            r = Double.NaN; // 0/0 = NaN
          else if (d > 0D)
            r = Double.POSITIVE_INFINITY; // n/0 = +INF
          else
            r = Double.NEGATIVE_INFINITY; // -n/0 = -INF
          return (Charsets.valueOf(r));
        }
        break;
      default:
        // a missing number counts as zero
        boolean eq = isZeroNumber(left) && isZeroNumber(right);
        switch (operator) {
        case 25:
        case 32:
          return (boxBoolean(eq));
        case 29:
          return (boxBoolean(right == null || eq));
        case 27:
          return (boxBoolean(right == null && !eq));
        case 30:
          return (boxBoolean(left == null || eq));
        case 28:
          return (boxBoolean(left == null && !eq));
        case 31:
          return (boxBoolean(!eq));
        default:
          throw SQLState.SQLException("Two number type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      }
    return (null);
  }

  /**
   * @return Object a example: for 'AA'='BB', return FALSE<br>
   */
  private final static Object applyStringOp(int operator, String left,
      String right, int byEqualLength, String charset) throws SQLException {
    // Bit 2 of byEqualLength trims trailing blanks from both sides before comparing, so 'ab  ' and
    // 'ab' are equal under that flag.
    if (left != null && right != null) {
      if ((byEqualLength & 2) != 0) {
        left = com.valsalia.util.StringUtil.trimTrailing(left);
        right = com.valsalia.util.StringUtil.trimTrailing(right);
      }
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(left.equals(right) ? true : false));
      case 27:
        return (boxBoolean(left.compareTo(right) > 0 ? true : false));
      case 28:
        return (boxBoolean(left.compareTo(right) < 0 ? true : false));
      case 29:
        return (boxBoolean(left.compareTo(right) >= 0 ? true : false));
      case 30:
        return (boxBoolean(left.compareTo(right) <= 0 ? true : false));
      case 31:
        return (boxBoolean(!left.equals(right) ? true : false));
      case 18/* "-" */:
        // String minus joins the charset bytes of both sides through appendTrimmed and decodes the
        // result in the same charset.
        return (Charsets.toStringValue(com.valsalia.util.StringUtil.appendTrimmed(StringUtil
            .getBytes(left, charset), StringUtil.getBytes(right, charset)),
            charset));
      case 17:
      case 21:
        return (left.concat(right));
      case 22/* "$" */:
        // $ is true when the right string contains the left one, so 'b' $ 'abc' gives TRUE.
        return (boxBoolean(right.indexOf(left) >= 0 ? true : false));
      default:
        throw SQLState.SQLException("Two string type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    } else { // empty string equals null.
      // With one side null, the other side counts as matching null only if it is empty. Bit 4 of
      // byEqualLength turns this off, so that no value equals null. The length read here is that
      // of the non-null side, which means at least one operand must be non-null; applyOperator
      // returns earlier when both are null.
      boolean empty = (byEqualLength & 4) != 0 ? false
          : (left == null ? right.length() : left.length()) == 0;
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(empty));
      case 27:
        return (boxBoolean(right == null && !empty));
      case 28:
        return (boxBoolean(left == null && !empty));
      case 29:
        return (boxBoolean(right == null || empty));
      case 30:
        return (boxBoolean(left == null || empty));
      case 31:
        return (boxBoolean(!empty));
      case 18/* "-" */:
      case 17:
      case 21:
        // Concatenation with a missing side returns the side that is present.
        return (right == null ? left : right);
      case 22/* "$" contains */:
        return (boxBoolean(left == null || empty));
      default:
        throw SQLState.SQLException("Two string type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    }
  }

  /**
   * Byte-array counterpart of applyStringOp. Bit 2 of byEqualLength passes both arrays through
   * ArrayUtils.padWith with the blank byte 0x20 before comparing.
   */
  private final static Object applyBytesOp(int operator, byte[] left,
      byte[] right, int byEqualLength) throws SQLException {
    if (left != null && right != null) {
      if ((byEqualLength & 2) != 0) {
        left = ArrayUtils.padWith(left, (byte) 0x20);
        right = ArrayUtils.padWith(right, (byte) 0x20);
      }
      // Unequal lengths decide = and == as FALSE without reading the contents. Other operators go
      // on to the byte comparison.
      if (left.length != right.length)
        switch (operator) {
        case 25:
        case 32:
          return (Boolean.FALSE);
        }

      // $ searches the right array for the left array as a contiguous run.
      if (operator == 22)
        return (boxBoolean(ArrayUtils.indexOfBytes(right, 0, right.length, left) >= 0));
      else if (operator != 17 && operator != 18
          && operator != 21) {
        // For = only, an order of Integer.MAX_VALUE or Integer.MIN_VALUE from compareBytes is also
        // counted as equal, while == needs an order of exactly 0.
        int order = ArrayUtils.compareBytes(left, right);
        switch (operator) {
        case 25:
          return (boxBoolean(order == 0 || order == Integer.MAX_VALUE
              || order == Integer.MIN_VALUE ? true : false));
        case 27:
          return (boxBoolean(order > 0 ? true : false));
        case 28:
          return (boxBoolean(order < 0 ? true : false));
        case 29:
          return (boxBoolean(order >= 0 ? true : false));
        case 30:
          return (boxBoolean(order <= 0 ? true : false));
        case 31:
          return (boxBoolean(order != 0 ? true : false));
        case 32:
          return (boxBoolean(order == 0 ? true : false));
        default:
          throw SQLState.SQLException("Two byte[] type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      } else {
        // +, - and || all concatenate. The - form first drops the left operand's trailing blanks,
        // so "ab  " - "cd" gives "abcd".
        int len1 = left.length;
        if (operator == 18) {
          // drop the trailing blanks of the left operand
          while (len1 > 0 && left[len1 - 1] == 0x20)
            len1--;
        }
        byte[] bytes = new byte[len1 + right.length];
        for (int i = 0; i < len1; i++)
          bytes[i] = left[i];
        for (int i = 0; i < right.length; i++)
          bytes[len1 + i] = right[i];
        return (bytes);
      }
    } else {
      // empty byte[] equals null.
      boolean empty = (byEqualLength & 4) != 0 ? false
          : (left == null ? right.length : left.length) == 0;
      // The empty-equals-null rules here match applyStringOp: with bit 4 of byEqualLength clear, a
      // zero-length array equals null.
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(empty));
      case 27:
        return (boxBoolean(right == null && !empty));
      case 28:
        return (boxBoolean(left == null && !empty));
      case 29:
        return (boxBoolean(right == null || empty));
      case 30:
        return (boxBoolean(left == null || empty));
      case 31:
        return (boxBoolean(!empty));
      case 18/* "-" */:
      case 17:
      case 21:
        return (right == null ? left : right);
      case 22/* "$" contains */:
        return (boxBoolean(left == null || empty));
      default:
        throw SQLState.SQLException("Two string type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    }
  }

  /**
   * Char-array version of applyBytesOp, chosen by applyOperator when either side is LONGVARCHAR or
   * CLOB. It has the same padding flag, the same equality rules, concatenation and null handling,
   * with ' ' used as the blank.
   */
  private final static Object applyCharsOp(int operator, char[] left,
      char[] right, int byEqualLength) throws SQLException {
    if (left != null && right != null) {
      if ((byEqualLength & 2) != 0) {
        left = ArrayUtils.padWith(left, ' ');
        right = ArrayUtils.padWith(right, ' ');
      }
      // Unequal lengths decide = or == as FALSE, without comparing contents.
      if (left.length != right.length)
        switch (operator) {
        case 25:
        case 32:
          return (Boolean.FALSE);
        }

      if (operator == 22)
        return (boxBoolean(com.valsalia.util.StringUtil.indexOfChars(right, 0, left) >= 0));
      else if (operator != 17 && operator != 18
          && operator != 21) {
        // As with bytes, an order of Integer.MAX_VALUE or Integer.MIN_VALUE counts as equal for =
        // but not for ==.
        int order = ArrayUtils.compareChars(left, right);
        switch (operator) {
        case 25:
          return (boxBoolean(order == 0 || order == Integer.MAX_VALUE
              || order == Integer.MIN_VALUE ? true : false));
        case 27:
          return (boxBoolean(order > 0 ? true : false));
        case 28:
          return (boxBoolean(order < 0 ? true : false));
        case 29:
          return (boxBoolean(order >= 0 ? true : false));
        case 30:
          return (boxBoolean(order <= 0 ? true : false));
        case 31:
          return (boxBoolean(order != 0 ? true : false));
        case 32:
          return (boxBoolean(order == 0 ? true : false));
        default:
          throw SQLState.SQLException("Two char[] type can\'t do "
              + operatorSymbol(operator) + " operation", 139264);
        }
      } else {
        int len1 = left.length;
        if (operator == 18) {
          // drop the trailing blanks of the left operand
          while (len1 > 0 && left[len1 - 1] == ' ')
            len1--;
        }
        // Copies the left chars, minus any trailing blanks trimmed for -, followed by all of the
        // right chars.
        char[] chars = new char[len1 + right.length];
        for (int i = 0; i < len1; i++)
          chars[i] = left[i];
        for (int i = 0; i < right.length; i++)
          chars[len1 + i] = right[i];
        return (chars);
      }
    } else {
      // empty char[] equals null.
      boolean empty = (byEqualLength & 4) != 0 ? false
          : (left == null ? right.length : left.length) == 0;
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(empty));
      case 27:
        return (boxBoolean(right == null && !empty));
      case 28:
        return (boxBoolean(left == null && !empty));
      case 29:
        return (boxBoolean(right == null || empty));
      case 30:
        return (boxBoolean(left == null || empty));
      case 31:
        return (boxBoolean(!empty));
      case 18/* "-" */:
      case 17:
      case 21:
        return (right == null ? left : right);
      case 22/* "$" contains */:
        return (boxBoolean(left == null || empty));
      default:
        throw SQLState.SQLException("Two string type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    }
  }

  /**
   * Both dates are reduced to comparable millisecond values before one switch applies the
   * operator. How they are reduced depends on which java.sql subclasses are present on each side.
   */
  private final static Object applyDateOp(int operator, java.util.Date date1,
      java.util.Date date2) throws SQLException {
    if (date1 != null && date2 != null) {
      long l1, l2;
      // date1 The same as date2
      if (date1 instanceof Timestamp && date2 instanceof Timestamp) {
        // Two Timestamps are compared on their full millisecond values.
        l1 = date1.getTime();
        l2 = date2.getTime();
      } else if (date1 instanceof Date && date2 instanceof Date) {
        // Two Dates are cut to whole days by removing the remainder of 86,400,000 ms, so any
        // time-of-day part is ignored.
        l1 = date1.getTime();
        l2 = date2.getTime();
        l1 = l1 - l1 % (24 * 60 * 60L * 1000L);
        l2 = l2 - l2 % (24 * 60 * 60L * 1000L);
      } else if (date1 instanceof Time || date2 instanceof Time) {
        // When either side is a Time, each Time is replaced by DateUtil.toSeconds times 1000. The
        // other side keeps its raw millisecond value.
        l1 = (date1 instanceof Time ? DateUtil.toSeconds(date1) * 1000
            : date1.getTime());
        l2 = (date2 instanceof Time ? DateUtil.toSeconds(date2) * 1000 : date2
            .getTime());
      } else if (date1 instanceof Timestamp || date2 instanceof Timestamp) {
        // A Timestamp mixed with a non-Time date subtracts DateUtil.toSeconds(...) * 1000 from
        // both values.
        l1 = date1.getTime() - DateUtil.toSeconds(date1) * 1000;
        l2 = date2.getTime() - DateUtil.toSeconds(date2) * 1000;
      } else {
        l1 = date1.getTime();
        l2 = date2.getTime();
      }
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(l1 == l2 ? true : false));
      case 27:
        return (boxBoolean(l1 > l2 ? true : false));
      case 28:
        return (boxBoolean(l1 < l2 ? true : false));
      case 29:
        return (boxBoolean(l1 >= l2 ? true : false));
      case 30:
        return (boxBoolean(l1 <= l2 ? true : false));
      case 31:
        return (boxBoolean(l1 != l2 ? true : false));
      // Arithmetic on two dates always returns a java.sql.Date built from the summed or subtracted
      // milliseconds, whatever the input classes were.
      case 18:
        return (new Date(l1 - l2));
      case 17:
        return (new Date(l1 + l2));
      default:
        throw SQLState.SQLException("Two date type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    } else // special handling for null values
    switch (operator) {
    // With one date null, = is FALSE and != is TRUE. Ordering treats null as the smallest value,
    // so x > null and x >= null are TRUE. The - and + operators fall back to the present operand,
    // with null - d giving a Date of minus d's milliseconds.
    case 25:
    case 32:
      return (Boolean.FALSE);
    case 27:
    case 29:
      return (boxBoolean(date2 == null));
    case 28:
    case 30:
      return (boxBoolean(date1 == null));
    case 31:
      return (Boolean.TRUE);
    case 18:
      return (date2 == null ? date1 : new Date(-date2.getTime()));
    case 17:
      return (date2 == null ? date1 : date2);
    default:
      throw SQLState.SQLException("Two date type can\'t do "
          + operatorSymbol(operator) + " operation", 139264);
    }
  }

  /**
   * The number is first scaled from seconds to milliseconds, and days are handled below.
   * Comparisons test the date's millisecond value against the scaled number itself, and + and -
   * shift the date.
   */
  private final static Object applyDateNumberOp(int operator,
      java.util.Date date, Number number) throws SQLException {
    long l = date.getTime();
    long n = number.longValue();
    // Example: Date + 2 adds 2 * 1000 * 86,400 = 172,800,000 ms, which is two days. Time + 2 or
    // Timestamp + 2 adds only 2,000 ms.
    n *= 1000;
    // a number added to a plain date counts days
    if (!(date instanceof Time || date instanceof Timestamp))
      n *= 24 * 60 * 60L;
    switch (operator) {
    case 25:
    case 32:
      return (boxBoolean(l == n ? true : false));
    case 27:
      return (boxBoolean(l > n ? true : false));
    case 28:
      return (boxBoolean(l < n ? true : false));
    case 29:
      return (boxBoolean(l >= n ? true : false));
    case 30:
      return (boxBoolean(l <= n ? true : false));
    case 31:
      return (boxBoolean(l != n ? true : false));
    case 18:
      l -= n;
      break;
    case 17:
      l += n;
      break;
    default:
      throw SQLState.SQLException("date type can\'t do "
          + operatorSymbol(operator) + " operation with number type",
          139264);
    }
    // The result keeps the input's subclass, so Time stays Time and Timestamp stays Timestamp.
    if (date instanceof Time)
      return (new Time(l));
    else if (date instanceof Timestamp)
      return (new Timestamp(l));
    else
      return (new Date(l));
  }

  private final static boolean isZeroNumber(Number n) {
    if (n == null)
      return (true);
    else if (n instanceof Integer || n instanceof Short || n instanceof Byte)
      return (n.intValue() == 0);
    else if (n instanceof Long || n instanceof BigInteger)
      return (n.longValue() == 0);
    else if (n instanceof BigDecimal)
      return (((BigDecimal) n).signum() == 0);
    else
      return (new BigDecimal(toDouble(n)).signum() == 0);
  }

  /**
   * Exactly the classes that applyNumericOp handles with long arithmetic.
   */
  protected final static boolean isIntegralNumber(Object o) {
    return (o instanceof Integer || o instanceof Long || o instanceof Byte
        || o instanceof Short || o instanceof BigInteger);
  }

  /**
   * Both the binary and unary forms of + and - print the same symbol. Unmapped tokens give a
   * bracketed text that includes the number, for use in error messages.
   */
  protected final static String operatorSymbol(int operator) {
    switch (operator) {
    case 15:
      return ("*");
    case 17:
    case 23:
      return ("+");
    case 18:
    case 24:
      return ("-");
    case 19:
      return ("/");
    case 20:
      return ("%");
    case 21:
      return ("||");
    case 22:
      return ("$");
    case 25:
      return ("=");
    case 27:
      return (">");
    case 28:
      return ("<");
    case 29:
      return (">=");
    case 30:
      return ("<=");
    case 31:
      return ("!=");
    case 32:
      return ("==");
    case 58:
      return ("AND");
    case 59:
      return ("OR");
    case 60:
      return ("NOT");
    case 127:
      return ("ALL");
    case 128:
      return ("ANY");
    case 141:
      return ("IS NULL");
    case 142:
      return ("IS NOT NULL");
    default:
      return (" (Unkown operation token " + operator + ") ");
    }
  }

  /**
   * A higher value binds tighter: * / % at 90, unary + and - at 80, binary + - || $ at 70, tokens
   * 33-35 at 60, comparisons at 50, NOT and IS [NOT] NULL at 40, token 36 at 30, AND at 20 and OR
   * at 10. Everything else gets 0.
   */
  protected final static int operatorPrecedence(int operator) {
    switch (operator) {
    case 15:
    case 19:
    case 20:
      return (90);
    case 17:
    case 18:
    case 21:
    case 22:
      return (70);
    case 23:
    case 24:
      return (80);
    case 25:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
      return (50);
    case 33:
    case 34:
    case 35:
      return (60);
    case 36:
      return (30);
    case 58:
      return (20);
    case 59:
      return (10);
    case 60:
    case 141:
    case 142:
      return (40);
    default:
      return 0;
    }
  }

  /* The Heart Of All Evaluation: returns a value or a Condition */
  public final static Object applyOperator(int operator, Object op1, Object op2,
      int byEqualLength, String charset) throws SQLException {
    // Normalized types decide the path, not the Java classes alone. NULL means the operand is
    // null, and BIT means Boolean.
    int type1 = SqlTypes.getNormalizedSqlType(op1);
    int type2 = SqlTypes.getNormalizedSqlType(op2);
    // Two nulls compare as equal (including $), order as equal, and give null for arithmetic. With
    // one null, - yields null; other operators carry on to the type handlers.
    if (type1 == Types.NULL && type2 == Types.NULL)
      switch (operator) {
      case 22:
      case 25:
      case 29:
      case 30:
      case 32:
        return (Boolean.TRUE);
      case 27:
      case 28:
      case 31:
        return (Boolean.FALSE);
      default:
        return (null);
      }
    else if ((type1 == Types.NULL || type2 == Types.NULL)
        && operator == 18)
      return (null);
    // The non-Boolean path. Numbers meet numbers; a number meets text by comparing its toString;
    // dates are handled next; text or binary pairs follow; and text with a number comes last.
    // Cases that none of these handle fall through to the generic rules at the end.
    if (type1 != Types.BIT && type2 != Types.BIT) {
      /* regular handling */
      if (operator != 21 && operator != 22) {
        // A null operand together with a number reaches applyNumericOp with that side null.
        if ((type1 == Types.NULL || op1 instanceof Number)
            && (type2 == Types.NULL || op2 instanceof Number))
          return (applyNumericOp(operator, (Number) op1, (Number) op2));
        else if (op1 instanceof Number && isCharOrBinaryType(type2))
          return (applyStringOp(operator, op1.toString(), Charsets
              .toStringValue(op2, charset), byEqualLength, charset));
        else if ((op1 instanceof java.util.Date || op2 instanceof java.util.Date)) {
          // special handling
          if (op1 instanceof java.util.Date && op2 instanceof Number)
            return (applyDateNumberOp(operator, (java.util.Date) op1,
                (Number) op2));
          // try to parse data/time string
          if (isCharOrBinaryType(type1) || isCharOrBinaryType(type2))
            try {
              // Text is parsed as a date/time so it can be compared with a date. When op2 is
              // already a date, + concatenates both sides as strings, and otherwise op1 is parsed.
              // A failed parse keeps the original values, and the pair then falls to the generic
              // rules below.
              if (!(op2 instanceof java.util.Date))
                op2 = DateSupport.parseDateTime(Charsets.toStringValue(op2, charset));
              else if (operator == 17)
                return (applyStringOp(operator, Charsets
                    .toStringValue(op1, charset), Charsets.toStringValue(op2, charset),
                    byEqualLength, charset));
              else
                op1 = DateSupport.parseDateTime(Charsets.toStringValue(op1, charset));
            } catch (SQLException se) {
              // not a date/time string: keep the original value
            }
          // Only a pair of dates, or a date with null, reaches applyDateOp. A date with unparsed
          // text does not.
          if ((type1 == Types.NULL || op1 instanceof java.util.Date)
              && (type2 == Types.NULL || op2 instanceof java.util.Date))
            return (applyDateOp(operator, (java.util.Date) op1, (java.util.Date) op2));
        } // date type
        else if ((type1 == Types.NULL || isCharOrBinaryType(type1))
            && (type2 == Types.NULL || isCharOrBinaryType(type2)))
          return (isBinaryType(type1) || isBinaryType(type2) ? applyBytesOp(
              operator, Charsets.asBytes(op1, charset), Charsets.asBytes(op2, charset),
              byEqualLength) : type1 == Types.LONGVARCHAR || type2 == Types.LONGVARCHAR
              || type1 == Types.CLOB || type2 == Types.CLOB ? applyCharsOp(
              operator, Charsets.asChars(op1, charset), Charsets.asChars(op2, charset),
              byEqualLength)
              : applyStringOp(operator, Charsets.toStringValue(op1, charset),
                  Charsets.toStringValue(op2, charset), byEqualLength, charset));
        else if (isCharOrBinaryType(type1) && op2 instanceof Number)
          return (applyStringOp(operator, Charsets.toStringValue(op1, charset), op2
              .toString(), byEqualLength, charset));
      } else if ((type1 == Types.NULL || isCharOrBinaryType(type1) || op1 instanceof Number)
          && (type2 == Types.NULL || isCharOrBinaryType(type2) || op2 instanceof Number))
        return (applyStringOp(operator, Charsets.toStringValue(op1, charset), Charsets
            .toStringValue(op2, charset), byEqualLength, charset));
      /* end regular handling */
    } else {
      // boolean type
      if (type1 != Types.VARCHAR && type2 != Types.VARCHAR
          && type1 != Types.CHAR && type2 != Types.CHAR) {
        // Boolean with a non-text value: a numeric side is first converted with
        // Charsets.toBoolean. A non-numeric other side is left for the check below.
        if (op1 instanceof Number || op2 instanceof Number)
          return (op1 instanceof Number ? applyBooleanOp(operator, boxBoolean(Charsets.toBoolean(op1)),
              (Boolean) op2) : applyBooleanOp(operator, (Boolean) op1, boxBoolean(Charsets
              .toBoolean(op2))));
      } else if (type1 != Types.VARCHAR && type1 != Types.CHAR) {
        // Boolean against text: the words true, false and null, in any case, become the matching
        // Boolean or null. Other text keeps its type and fails the check below.
        String s = ((String) op2).toLowerCase();
        if ("true".equals(s)) {
          op2 = Boolean.TRUE;
          type2 = Types.BIT;
        } else if ("false".equals(s)) {
          op2 = Boolean.FALSE;
          type2 = Types.BIT;
        } else if ("null".equals(s)) {
          op2 = null;
          type2 = Types.NULL;
        }
      } else {
        String s = ((String) op1).toLowerCase();
        if ("true".equals(s)) {
          op1 = Boolean.TRUE;
          type1 = Types.BIT;
        } else if ("false".equals(s)) {
          op1 = Boolean.FALSE;
          type1 = Types.BIT;
        } else if ("null".equals(s)) {
          op1 = null;
          type1 = Types.NULL;
        }
      }
      // Falls through when the other side is still not Boolean or null.
      if ((type1 == Types.NULL || type1 == Types.BIT)
          && (type2 == Types.NULL || type2 == Types.BIT))
        return (applyBooleanOp(operator, (Boolean) op1, (Boolean) op2));
    }
    // a - n is kept as a + (-n)
    if (operator == 18) {
      // a - n is kept as a + (-n) so that reduceOperands can reorder and fold it like any other +.
      // An INTEGER is negated directly as an int; other numbers go through applyUnaryNumber, which
      // handles overflow.
      if (type2 == Types.INTEGER)
        return (new Condition(17, op1, Charsets
            .valueOf(-((Number) op2).intValue())));
      else if (op2 instanceof Number)
        return (new Condition(17, op1, applyUnaryNumber(
            24, (Number) op2)));
    }
    // equal special handling
    if (op1.equals(op2)) {
      // Equal operands settle comparisons, unless either type is -80298029. The remaining
      // operators are collapsed by applyWithOneOperand, for example x - x with a numeric x gives
      // 0.
      if (type1 != -80298029 && type2 != -80298029)
        switch (operator) {
        case 22:
        case 25:
        case 29:
        case 30:
        case 32:
          return (Boolean.TRUE);
        case 27:
        case 28:
        case 31:
          return (Boolean.FALSE);
        default:
          break;
        }
      return (applyWithOneOperand(operator, op1));
    }
    // Two unequal operands of known types decide = and == as FALSE and != as TRUE without further
    // work.
    if (type1 != -80298029 && type2 != -80298029) {
      switch (operator) {
      case 25:
      case 32:
        return (Boolean.FALSE);
      case 31:
        return (Boolean.TRUE);
      default:
        break;
      }
    }
    // "+" with a date: concatenate the date as MM/dd/ or MM/dd/yy text
    if (operator == 17 && byEqualLength == 1) {
      // Only bit value 1 exactly triggers this. The date is rewritten as month and day bytes, each
      // padded to two digits, and the call is retried with those bytes in place of the date.
      if (op2 instanceof Date) {
        ByteBuffer bb = new ByteBuffer(10);
        Date d = (Date) op2;
        int mo = d.getMonth() + 1;
        if (mo < 10)
          bb.writeByte((byte) '0');
        bb.write(new String(mo + "").getBytes());
        bb.writeByte((byte) '/');
        int da = d.getDate();
        if (da < 10)
          bb.writeByte((byte) '0');
        bb.write(new String(da + "").getBytes());
        bb.writeByte((byte) '/');
        return (applyOperator(operator, op1, bb.toByteArray(), byEqualLength,
            charset));
      } else if (op1 instanceof Date) {
        // A date on the left also gets a two-digit year, taken from getYear() % 100 and
        // zero-padded to two digits.
        ByteBuffer bb = new ByteBuffer(8);
        Date d = (Date) op1;
        int mo = d.getMonth() + 1;
        if (mo < 10)
          bb.writeByte((byte) '0');
        bb.write(new String(mo + "").getBytes());
        bb.writeByte((byte) '/');
        int da = d.getDate();
        if (da < 10)
          bb.writeByte((byte) '0');
        bb.write(new String(da + "").getBytes());
        bb.writeByte((byte) '/');
        int yr = d.getYear() % 100;
        if (yr < 10)
          bb.writeByte((byte) '0');
        bb.write(new String(yr + "").getBytes());
        return (applyOperator(operator, bb.toByteArray(), op2, byEqualLength,
            charset));
      }
    }
    // The operation cannot be computed yet, so it is kept as a Condition for later evaluation.
    return (new Condition(operator, op1, op2));
  }

  /**
   * Simplifies "x op x" when both operands are the same value.
   */
  private final static Object applyWithOneOperand(int operator, Object operand)
      throws SQLException {
    switch (operator) {
    // For numeric types x + x becomes x * 2; for others it stays x + x.
    case 17: {
      int type = SqlTypes.getSqlType(operand);
      if (type == Types.DOUBLE || type == Types.FLOAT || type == Types.INTEGER
          || type == Types.BIGINT || type == Types.NUMERIC
          || type == Types.DECIMAL || type == 1112)
        return (new Condition(15, operand, Charsets.valueOf(2)));
      else
        return (new Condition(operator, operand, operand));
    }
    case 18: {
      int type = SqlTypes.getSqlType(operand);
      if (type == Types.DOUBLE || type == Types.FLOAT || type == Types.INTEGER
          || type == Types.BIGINT || type == Types.NUMERIC
          || type == Types.DECIMAL || type == 1112)
        return (Charsets.valueOf(0));
      else
        return (new Condition(operator, operand, operand));
    }
    // x / x gives 1 and x % x gives 0, with no check for a zero x.
    case 19:
      return (Charsets.valueOf(1));
    case 20:
      return (Charsets.valueOf(0));
    case 22:
    case 25:
    case 29:
    case 30:
    case 32:
      return (Boolean.TRUE);
    case 27:
    case 28:
    case 31:
      return (Boolean.FALSE);
    case 58:
    case 59:
      return (operand);
    default:
      return (new Condition(operator, operand, operand));
    }
  }

  /**
   * Ordering treats FALSE as less than TRUE, so TRUE > FALSE. The precondition is that at least
   * one argument is non-null; applyOperator already returns for two nulls.
   */
  private final static Boolean applyBooleanOp(int operator, Boolean bolean1,
      Boolean bolean2) throws SQLException {
    boolean b1, b2;
    if (bolean1 != null && bolean2 != null) {
      b1 = bolean1.booleanValue();
      b2 = bolean2.booleanValue();
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(b1 == b2 ? true : false));
      case 27:
        return (boxBoolean(b1 && !b2 ? true : false));
      case 28:
        return (boxBoolean(b2 && !b1 ? true : false));
      case 29:
        return (boxBoolean(b1 == b2 || !b2 ? true : false));
      case 30:
        return (boxBoolean(b1 == b2 || !b1 ? true : false));
      case 31:
        return (boxBoolean(b1 != b2 ? true : false));
      case 59:
        return (boxBoolean(b1 || b2 ? true : false));
      case 58:
        return (boxBoolean(b1 && b2 ? true : false));
      default:
        throw SQLState.SQLException("Two boolean type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    } else // special handling for null values
    {
      // b1 is the negation of whichever side is present, so null is treated like FALSE. For
      // example, null = FALSE gives TRUE, and null AND anything gives FALSE.
      b1 = (bolean1 == null ? !bolean2.booleanValue() : !bolean1
          .booleanValue());
      switch (operator) {
      case 25:
      case 32:
        return (boxBoolean(b1 ? true : false));
      case 27:
        return (boxBoolean(bolean2 == null && !b1));
      case 28:
        return (boxBoolean(bolean1 == null && !b1));
      case 29:
        return (boxBoolean(bolean2 == null || b1));
      case 30:
        return (boxBoolean(bolean1 == null || b1));
      case 31:
        return (boxBoolean(!b1 ? true : false));
      case 59:
        return (bolean2 == null ? bolean1 : bolean2);
      case 58:
        return (Boolean.FALSE);
      default:
        throw SQLState.SQLException("Two boolean type can\'t do "
            + operatorSymbol(operator) + " operation", 139264);
      }
    }
  }

  /**
   * A null list counts as all true. Each element is evaluated for the record: a null or FALSE
   * result stops the scan with false, and a non-Boolean result throws.
   */
  public final static boolean allTrue(IndexedCursorList list, int rcdno,
      String charset) throws SQLException {
    if (list == null)
      return (true);
    for (int i = 0; i < list.getCount(); i++) {
      Object o = convertValue(list.get(i), rcdno, charset);
      if (o == null)
        return (false);
      else if (!(o instanceof Boolean))
        throw SQLState.SQLException("Can\'t get a boolean value from "
            + list.get(i).toString(), 139264);
      else if (!((Boolean) o).booleanValue())
        return (false);
    }
    return (true);
  }

  /**
   * The search starts at from and uses Charsets.equalValues. NOT_FOUND is returned when the
   * value is absent or values is null.
   */
  public final static int indexOfValue(Object[] values, Object value, int from) {
    if (values != null)
      for (int i = from; i < values.length; i++)
        if (Charsets.equalValues(values[i], value))
          return (i);
    return (NOT_FOUND);
  }

  /**
   * CHAR, VARCHAR, LONGVARCHAR and the codes 2005 and 1115 count as text here.
   */
  public final static boolean isCharType(int type) {
    return (type == Types.CHAR || type == Types.VARCHAR
        || type == Types.LONGVARCHAR || type == 2005
        || type == 1115);
  }

  /**
   * The three JDBC binary types, BLOB, and the codes 1113, 1114 and 1117 count as binary.
   */
  public final static boolean isBinaryType(int type) {
    return (type == Types.BINARY || type == Types.VARBINARY
        || type == Types.LONGVARBINARY || type == Types.BLOB
        || type == 1113 || type == 1114 || type == 1117);
  }

  public final static boolean isCharOrBinaryType(int type) {
    return (isCharType(type) || isBinaryType(type));
  }

  /**
   * Looks through nested arrays, so an empty array and an array holding only nulls or empty arrays
   * both count as all null.
   */
  public final static boolean allNull(Object valueOrValues) {
    if (valueOrValues instanceof Object[]) {
      Object[] oa = (Object[]) valueOrValues;
      for (int i = 0; i < oa.length; i++)
        if (!allNull(oa[i]))
          return (false);
      return (true);
    } else
      return (valueOrValues == null);
  }

  /**
   * IS NULL and IS NOT NULL are decided only by type. Null is NULL, a -80298029 type stays a
   * UnaryOperation, and every other value, empty text included, counts as not null.
   */
  public static final Object applyUnaryOp(int operator, Object op,
      String charset) throws SQLException {
    int type = SqlTypes.getNormalizedSqlType(op);
    switch (operator) {
    case 142: // IS NOT NULL
    case 141: // IS NULL
      boolean empty = false;
      if (type == Types.NULL)
        empty = true;
      else if (op instanceof String || op instanceof StringBuffer)
        empty = op.toString().length() == 0;
      else if (op instanceof byte[])
        empty = ((byte[]) op).length == 0;
      else if (op instanceof char[])
        empty = ((char[]) op).length == 0;
      if (type == Types.NULL)
        return (boxBoolean(operator == 141));
      else if (type == -80298029)
        // the value isn't known yet, keep the operation
        return (new UnaryOperation(operator, op));
      else
        return (boxBoolean(operator == 142));
    }
    // NOT of null gives TRUE, and every other unary operator on null gives null.
    if (type == Types.NULL)
      if (operator == 60)
        return (Boolean.TRUE);
      else
        return (null);
    // Booleans support only NOT, numbers support unary + and -, and dates and text throw. Any
    // other operand is kept as a UnaryOperation for later evaluation.
    if (type == Types.BIT)
      return (applyBooleanUnary(operator, (Boolean) op));
    else if (op instanceof Number)
      return (applyUnaryNumber(operator, (Number) op));
    else if (op instanceof java.util.Date || isCharOrBinaryType(type))
      throw SQLState.SQLException(SqlTypes.getColumnClassName(op)
          + " type can\'t do " + operatorSymbol(operator) + " operation",
          139264);
    else
      return (new UnaryOperation(operator, op));
  }

  /**
   * Only NOT is defined, and op must be non-null because applyUnaryOp returns early for null.
   */
  private final static Boolean applyBooleanUnary(int operator, Boolean op)
      throws SQLException {
    switch (operator) {
    case 60:
      return (boxBoolean(!op.booleanValue()));
    default:
      throw SQLState.SQLException("Boolean type can\'t do "
          + operatorSymbol(operator) + " operation", 139264);
    }
  }

  /**
   * Unary minus widens a result that would overflow its type. A null operand stays null for -, and
   * unary + returns the operand unchanged.
   */
  public final static Object applyUnaryNumber(int operator, Number op)
      throws SQLException {
    switch (operator) {
    case 24: // unary -
      if (op == null)
        return (null);
      else if (op instanceof Integer) {
        // -Integer.MIN_VALUE does not fit in an int, so it is negated as a long.
        int i = ((Integer) op).intValue();
        return (i == Integer.MIN_VALUE ? Charsets.valueOf(-(long) i) : Charsets
            .valueOf(-i));
      } else if (op instanceof Double) {
        double d = ((Double) op).doubleValue();
        return (d == Double.MIN_VALUE ? new BigDecimal("-" + d) : Charsets
            .valueOf(-d));
      } else if (op instanceof BigDecimal)
        return (((BigDecimal) op).negate());
      else if (op instanceof BigInteger)
        return (((BigInteger) op).negate());
      else if (op instanceof Long) {
        // -Long.MIN_VALUE does not fit in a long, so it becomes a BigInteger.
        long l = ((Long) op).longValue();
        return (l == Long.MIN_VALUE ? BigInteger.valueOf(l).negate() : Charsets
            .valueOf(-l));
      } else if (op instanceof Float) {
        float f = ((Float) op).floatValue();
        return (f == Float.MIN_VALUE ? (Object) Charsets.valueOf(-f)
            : (Object) new Float(-f));
      } else if (op instanceof Short) {
        // -(-32768) is 32768, which does not fit in a short, so the int result goes through
        // Charsets.valueOf.
        short s = ((Short) op).shortValue();
        return (s == -32768 ? Charsets.valueOf(-s) : new Short(
            (short) -s));
      } else if (op instanceof Byte) {
        // -(-128) is 128, which does not fit in a byte, so it becomes a Short.
        byte b = ((Byte) op).byteValue();
        return (b == -128 ? new Short((short) -b) : new Byte(
            (byte) -b));
      } else
        return (Charsets.valueOf(-op.doubleValue()));
    case 23: // unary +
      return (op);
    }
    throw SQLState.SQLException("Number type can\'t do "
        + operatorSymbol(operator) + " operation", 139264);
  }

  /**
   * The first registered implementation that accepts the name and arguments wins, in registration
   * order. A null array or no match gives null.
   */
  private final static FunctionCall2 findExtendedFunction(
      ExtendedFunctionInterface[] eFunction, String name, Object[] args)
      throws SQLException {
    if (eFunction != null)
      for (int i = 0; i < eFunction.length; i++)
        if (eFunction[i].isExtendedFunction(name, args))
          return (new FunctionCall2(eFunction[i], name, args));
    return (null);
  }

  /**
   * Requires a public no-argument constructor. A class that is missing, cannot be instantiated, or
   * does not implement ExtendedFunctionInterface fails with code 393216.
   */
  private final static ExtendedFunctionInterface loadExtendedFunction(
      String className) throws SQLException {
    try {
      Object o = Class.forName(className).newInstance();
      if (o instanceof ExtendedFunctionInterface)
        return ((ExtendedFunctionInterface) o);
      else
        throw SQLState.SQLException(className
            + " class doesn\'t provide extended function interface.",
            393216);
    } catch (ClassNotFoundException ce) {
      throw SQLState.SQLException(className + " class can\'t be found.",
          393216);
    } catch (InstantiationException ie) {
      throw SQLState.SQLException(null, ie, 393216);
    } catch (IllegalAccessException ie) {
      throw SQLState.SQLException(null, ie, 393216);
    }
  }

}
