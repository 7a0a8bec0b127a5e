/*
 * Folds, converts and compares the values held in SQL expression trees, and writes values back out
 * as SQL text. Values for which hasUnresolved is true (Predicate, ListExpr, UnaryExpr,
 * FunctionCall and other Expression nodes) still need evaluation, and every other value is a
 * constant. evaluateTree flattens chains of one operator and merges OR-ed equality tests on one
 * operand into a single list predicate. The list form of applyOperator then folds adjacent
 * constants through applyTypedOperator, which picks a per-type helper from each side's HashUtil
 * SQL type and returns a new Predicate when it cannot compute a value. Per-type conversion,
 * default values, byte sizes, type promotion and operator symbols and precedence are static tables
 * over the same integer codes. The only shared state is the volatile copy-on-write array of
 * extended functions, filled by registerFunction and searched by resolveFunction and callFunction.
 */
package com.valsalia.expression;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.CallArgs;
import com.valsalia.global.DateFormats;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.BufferAppendable;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.PacketStatement;
import com.valsalia.sql.common.HashUtil;
import com.valsalia.text.TextUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * All members are static, and flags and encoding are passed as arguments on every call, so the
 * settings of one evaluation travel with the call and not in fields; extendedFunctions is the only
 * mutable static state.
 */
public class Evaluator {
   public static final int NO_LENGTH = -1;
   /**
    * Copy-on-write registry. Readers scan whatever array the field holds without locking, and
    * registerFunction only replaces the whole reference under the class lock, so a reader sees
    * either the old array or the complete new one. It starts as an empty array, so the loops in
    * registerFunction can run before anything is registered.
    */
   private static volatile ExtendedFunctionInterface[] extendedFunctions = new ExtendedFunctionInterface[0];

   /**
    * Returns a new array of the same length with each element resolved by convertValue, leaving
    * values untouched, e.g. [expr, 5] becomes [value of expr, 5].
    */
   public static final Object[] convertArray(Object[] values, int flags, String encoding) throws SQLException {
      Object[] result = new Object[values.length];
      convertInto(values, result, flags, encoding);
      return result;
   }

   /**
    * target must be at least values.length long. It may be values itself to resolve expressions in
    * place, because each slot is read before it is written.
    */
   public static final void convertInto(Object[] values, Object[] target, int flags, String encoding) throws SQLException {
      for(int i = 0; i < values.length; ++i) {
         target[i] = convertValue(values[i], flags, encoding);
      }

   }

   /**
    * An Expression is evaluated with the caller's flags and encoding. An Object[] is copied into a
    * fresh array element by element, recursively, so nested lists are resolved at any depth. Any
    * other value, null included, comes back as the same reference.
    */
   public static final Object convertValue(Object value, int flags, String encoding) throws SQLException {
      if (value instanceof Expression) {
         return ((Expression)value).evaluate(flags, encoding);
      } else {
         if (value instanceof Object[]) {
            Object[] values = (Object[])value;
            Object[] result = new Object[values.length];

            for(int i = 0; i < values.length; ++i) {
               result[i] = convertValue(values[i], flags, encoding);
            }

            return result;
         }

         return value;
      }
   }

   /**
    * Null counts as false, so an unknown condition fails instead of throwing. A one-element array
    * is unwrapped recursively, e.g. [[TRUE]] gives true. An array of any other length, or a
    * non-Boolean scalar, raises transferValueException naming the original unconverted value.
    */
   public static final boolean toBoolean(Object value, int flags, String encoding) throws SQLException {
      Object converted = convertValue(value, flags, encoding);
      if (converted instanceof Boolean) {
         return (Boolean)converted;
      } else if (converted == null) {
         return false;
      } else if (!(converted instanceof Object[]) || ((Object[])converted).length != 1) {
         throw SQLState.transferValueException(value, "a boolean value");
      }

      return toBoolean(((Object[])converted)[0], flags, encoding);
   }

   /**
    * Gives the zero or empty value for a SQL type code. Codes 12 and 1115 and any unlisted code
    * give null. The binary and character-array codes return the ProtocolConstants fields, the same
    * instance on every call. The numeric codes return a zero built by a constructor or
    * ValueConverter.box.
    */
   public static final Object defaultValue(int sqlType) throws SQLException {
      switch(sqlType) {
      case -7:
         return Boolean.FALSE;
      case -6:
         return new Byte((byte)0);
      case -5:
         return ValueConverter.box(0L);
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
         return ProtocolConstants.EMPTY_BYTES;
      case -1:
         return ProtocolConstants.EMPTY_CHARS;
      case 1:
         return "";
      case 2:
      case 3:
         return new BigDecimal("0");
      case 4:
         return ValueConverter.box(0);
      case 5:
      case 1116:
         return new Short((short)0);
      case 6:
      case 8:
      case 1112:
         return ValueConverter.box(0.0D);
      case 7:
         return new Float(0.0F);
      case 12:
      case 1115:
         return null;
      case 91:
      case 311:
         // The deprecated Date constructor counts years from 1900, so -1900 yields January 1 of
         // year 0; the Timestamp case below gives the same day at midnight.
         return new Date(-1900, 0, 1);
      case 92:
         return new Time(0, 0, 0);
      case 93:
         return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
      default:
         return null;
      }
   }

   /**
    * Coerces a value to the Java class used for sqlType. An Expression is evaluated first, and
    * null passes through as null. Cases that return do so with the converted value. Cases that
    * break fall to the final return, which hands back value as it stands at that point, so an
    * input that cannot be converted to a binary or single-character type comes back instead of
    * raising an error.
    */
   public static final Object convert(int sqlType, Object value, int flags, String encoding) throws SQLException {
      if (value instanceof Expression) {
         value = ((Expression)value).evaluate(flags, encoding);
      }

      if (value == null) {
         return value;
      } else {
         switch(sqlType) {
         case -7:
            // An instance that already has the target wrapper class is returned as is, so no
            // conversion or allocation happens for it; only other values go through
            // ValueConverter.
            return value instanceof Boolean ? value : ValueConverter.toBoolean(value);
         case -6:
            return value instanceof Byte ? value : new Byte(ValueConverter.toByte(value, encoding));
         case -5:
            return ValueConverter.toLong(value, encoding);
         case -4:
         case -3:
         case -2:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
            // For binary types, byte[] is kept. Text, char[], Boolean, Number and Date values are
            // encoded by ValueConverter.toBytes with the given encoding. Any other Serializable
            // object is serialized. An object that is none of these leaves the switch and is
            // returned unchanged.
            if (value instanceof byte[]) {
               return value;
            } else {
               if (!(value instanceof String) && !(value instanceof StringBuffer) && !(value instanceof char[]) && !(value instanceof Boolean) && !(value instanceof Number) && !(value instanceof java.util.Date)) {
                  if (value instanceof Serializable) {
                     return ValueConverter.serialize((Serializable)value, 32);
                  }
                  break;
               }

               return ValueConverter.toBytes(value, encoding);
            }
         case -1:
            return ValueConverter.toChars(value, encoding);
         case 1:
         case 12:
            return ValueConverter.toText(value, encoding);
         case 2:
         case 3:
            return ValueConverter.toBigDecimal(value, encoding);
         case 4:
            return ValueConverter.toInt(value, encoding);
         case 5:
         case 1116:
            return value instanceof Short ? value : new Short(ValueConverter.toShort(value, encoding));
         case 6:
         case 8:
         case 1112:
            return value instanceof Double ? value : ValueConverter.toDouble(value, encoding, null);
         case 7:
            return value instanceof Float ? value : ValueConverter.toFloat(value, encoding);
         case 91:
            // Temporal targets first pass through coerceTemporal, and only a result that is not
            // already the exact target class is converted further. Code 311 stops after
            // coerceTemporal and returns whatever that call produced.
            value = ValueConverter.coerceTemporal(value, encoding);
            if (!(value instanceof Date)) {
               value = ValueConverter.toDate(value, encoding, null);
            }
            break;
         case 92:
            value = ValueConverter.coerceTemporal(value, encoding);
            if (!(value instanceof Time)) {
               value = ValueConverter.toTime(value, encoding, null);
            }
            break;
         case 93:
            value = ValueConverter.coerceTemporal(value, encoding);
            if (!(value instanceof Timestamp)) {
               value = ValueConverter.toTimestamp(value, encoding, null);
            }
            break;
         case 311:
            value = ValueConverter.coerceTemporal(value, encoding);
            break;
         case 1115:
            // For the single-character type, a Character passes through, and a one-element char[]
            // or a one-character String or StringBuffer becomes a Character, e.g. "x" gives 'x'.
            // Longer input breaks out: text comes back as a String because value was already
            // replaced by its toString, and a longer char[] comes back as the array.
            if (value instanceof Character) {
               return value;
            }

            if (value instanceof char[]) {
               if (((char[])value).length != 1) {
                  break;
               }

               return new Character(((char[])value)[0]);
            }

            if (!(value instanceof String) && !(value instanceof StringBuffer)) {
               break;
            }

            value = value.toString();
            if (((String)value).length() != 1) {
               break;
            }

            return new Character(((String)value).charAt(0));
         }

         return value;
      }
   }

   /**
    * Fixed-width types report their width whatever the value; variable types measure the value
    * itself, e.g. type 4 always gives 4, while a three-letter ASCII String gives 3 under any
    * ASCII-compatible default charset.
    */
   public static final int getLength(int sqlType, Object value, int flags) throws SQLException {
      int size = getFixedSize(sqlType);
      return size > 0 ? size : getValueSize(value, flags);
   }

   /**
    * Measures a multi-valued column. A fixed-width type gives its single width however many values
    * there are. Char and binary types sum the size of every value, and other variable types
    * measure only the first value. Example: type 12 with "ab" and "cde" gives 2 + 3 = 5. A null or
    * empty array raises an error naming the column only when the type has no fixed width.
    */
   public static final int getTotalLength(int sqlType, Object[] values, int flags, Object name) throws SQLException {
      int size = getFixedSize(sqlType);
      if (size <= 0) {
         if (values != null && values.length > 0) {
            size = getValueSize(values[0], flags);
            if (isCharOrBinary(sqlType)) {
               for(int i = 1; i < values.length; ++i) {
                  size += getValueSize(values[i], flags);
               }
            }
         } else {
            throw SQLState.SQLException(new StringBuffer().append("Failed to calculate ").append(name).append("'s length.").toString(), 139264);
         }
      }

      return size;
   }

   /**
    * Byte widths of fixed-size types: -7 takes 1, the four small integer codes take 4, and every
    * other listed code takes 8. The result -1 marks a size that depends on the value, and callers
    * treat any result not above zero that way.
    */
   public static final int getFixedSize(int sqlType) throws SQLException {
      switch(sqlType) {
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
      default:
         return -1;
      }
   }

   /**
    * Measures a value by its Java class: Boolean 1; any Date, Float, Long or BigInteger 8;
    * Integer, Byte and Short 4; any other Number 8; byte[] its length; char[] 2 bytes per char, so
    * a length of 5 gives 10. An Expression gives its own compare(flags) result and null gives 0.
    * Any other class raises an error naming the value.
    */
   public static final int getValueSize(Object value, int flags) throws SQLException {
      int size = 0;
      if (value == null) {
         size = 0;
      } else if (value instanceof Expression) {
         size = ((Expression)value).compare(flags);
      } else if (!(value instanceof String) && !(value instanceof StringBuffer)) {
         if (value instanceof Boolean) {
            size = 1;
         } else if (value instanceof Date) {
            size = 8;
         } else if (value instanceof Time) {
            size = 8;
         } else if (value instanceof java.util.Date) {
            size = 8;
         } else if (value instanceof Float) {
            size = 8;
         } else if (!(value instanceof Long) && !(value instanceof BigInteger)) {
            if (!(value instanceof Integer) && !(value instanceof Byte) && !(value instanceof Short)) {
               if (value instanceof byte[]) {
                  size = ((byte[])value).length;
               } else if (value instanceof char[]) {
                  size = ((char[])value).length * 2;
               } else {
                  if (!(value instanceof Number)) {
                     throw SQLState.SQLException(new StringBuffer().append("Failed to calculate ").append(value.toString()).append("'s length.").toString(), 139264);
                  }

                  size = 8;
               }
            } else {
               size = 4;
            }
         } else {
            size = 8;
         }
      } else {
         // The count comes from the platform default charset, so non-ASCII text can measure
         // differently per machine, e.g. "é" is 2 bytes in UTF-8 but 1 in ISO-8859-1.
         size = value.toString().getBytes().length;
      }

      return size;
   }

   /**
    * Result type of an operator token. Token 20 (/ in operatorSymbol) gives 8. Comparison and
    * logical tokens give -7, the type applyTypedOperator evaluates through applyBoolean. Tokens 63
    * to 68 give -5. Any other token gives -80298029, which commonType replaces with the type of
    * the other operand.
    */
   protected static final int toSqlType(int token) {
      switch(token) {
      case 20:
         return 8;
      case 23:
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 59:
      case 60:
         return -7;
      case 34:
      case 35:
      case 36:
      case 37:
      case 39:
      case 61:
      case 136:
      case 137:
      case 150:
      case 151:
         return -7;
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
         return -5;
      default:
         return -80298029;
      }
   }

   /**
    * Promotes two SQL type codes to the type that an operation on them yields. Equal codes return
    * themselves. Numeric pairs follow the switch: (4, -5) gives -5, (-5, 7) gives 8 and (7, 4)
    * gives 7. Pairs the switch does not settle fall to the ladder below, where the first code
    * found on either side, in the order 12, 1, -1, 2, 3, 8 or 1112 (both giving 8), 6, -5, wins.
    */
   protected static final int commonType(int type1, int type2) {
      if (type1 == type2) {
         return type1;
      } else {
         switch(type1) {
         case -6:
         case 5:
         case 1116:
            switch(type2) {
            case -6:
               return type1;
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
               return type2;
            }
            break;
         case -5:
            switch(type2) {
            case -6:
            case -5:
            case 4:
            case 5:
            case 1116:
               return -5;
            case 2:
            case 3:
            case 1112:
               return type2;
            case 6:
            case 7:
            case 8:
               return 8;
            }
            break;
         case -1:
            switch(type2) {
            case 1:
            case 12:
            case 1115:
               return type1;
            }
            break;
         case 1:
         case 12:
         case 1115:
            switch(type2) {
            case -1:
            case 1:
            case 12:
               return type2;
            case 1115:
               return type1;
            }
            break;
         case 4:
            switch(type2) {
            case -6:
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
               return type2;
            }
            break;
         case 6:
         case 8:
         case 1112:
            switch(type2) {
            case -6:
            case -5:
            case 4:
            case 5:
            case 6:
            case 7:
            case 1116:
               return type1;
            case 2:
            case 3:
            case 8:
            case 1112:
               return type2;
            }
            break;
         case 7:
            switch(type2) {
            case -6:
            case 4:
            case 5:
            case 7:
            case 1116:
               return type1;
            case -5:
            case 6:
            case 8:
               return 8;
            case 2:
            case 3:
            case 1112:
               return type2;
            }
         }

         if (type1 != 12 && type2 != 12) {
            if (type1 != 1 && type2 != 1) {
               if (type1 != -1 && type2 != -1) {
                  if (type1 != 2 && type2 != 2) {
                     if (type1 != 3 && type2 != 3) {
                        if (type1 != 8 && type2 != 8 && type1 != 1112 && type2 != 1112) {
                           if (type1 != 6 && type2 != 6) {
                              if (type1 == -5 || type2 == -5) {
                                 return -5;
                              } else {
                                 // With none of the ladder's codes on either side, a 91 paired
                                 // with a 92 in either order gives 93. Otherwise type1 is kept
                                 // unless it is the unknown -80298029, so (-80298029, 91) gives
                                 // 91.
                                 return type1 == 91 && type2 == 92 || type1 == 92 && type2 == 91 ? 93 : (type1 == -80298029 ? type2 : type1);
                              }
                           } else {
                              return 6;
                           }
                        } else {
                           return 8;
                        }
                     } else {
                        return 3;
                     }
                  } else {
                     return 2;
                  }
               } else {
                  return -1;
               }
            } else {
               return 1;
            }
         } else {
            return 12;
         }
      }
   }

   /**
    * Renders a value as SQL text. Expressions and PacketStatements use their own toString, and
    * null becomes the marker "_?_!_null". An empty array becomes "()" and a one-element array
    * becomes its element without parentheses. Longer arrays become a parenthesized comma list,
    * recursively, so nested arrays render as (a,(b,c)). Other values go through
    * ValueConverter.toText with no encoding.
    */
   public static final String toSqlString(Object value) throws SQLException {
      if (value instanceof Expression) {
         return ((Expression)value).toString();
      } else if (value instanceof PacketStatement) {
         return ((PacketStatement)value).toString();
      } else if (value == null) {
         return "_?_!_null";
      } else if (value instanceof Object[]) {
         Object[] values = (Object[])value;
         if (values.length > 0) {
            if (values.length > 1) {
               String text = new StringBuffer().append("(").append(toSqlString(values[0])).toString();

               for(int i = 1; i < values.length; ++i) {
                  text = new StringBuffer().append(text).append(",").append(toSqlString(values[i])).toString();
               }

               return new StringBuffer().append(text).append(")").toString();
            } else {
               return toSqlString(values[0]);
            }
         } else {
            return "()";
         }
      } else {
         return ValueConverter.toText(value, (String)null);
      }
   }

   /**
    * Strings and numbers are written raw without quotes. A BufferAppendable value is checked before null
    * and writes itself. Other scalars go to appendLiteral in quote form.
    */
   public static final StringBuffer appendValue(StringBuffer buffer, Object value) {
      if (!(value instanceof String) && !(value instanceof Number)) {
         if (value instanceof BufferAppendable) {
            return ((BufferAppendable)value).appendTo(buffer);
         } else if (value == null) {
            return buffer.append("_?_!_null");
         } else if (value instanceof Object[]) {
            Object[] values = (Object[])value;
            if (values.length > 0) {
               if (values.length > 1) {
                  buffer.append('(');
                  appendValue(buffer, values[0]);

                  for(int i = 1; i < values.length; ++i) {
                     buffer.append(',');
                     appendValue(buffer, values[i]);
                  }

                  buffer.append(')');
               } else {
                  appendValue(buffer, values[0]);
               }
            } else {
               buffer.append('(');
               buffer.append(')');
            }

            return buffer;
         } else {
            return appendLiteral(buffer, value, false);
         }
      } else {
         return buffer.append(value.toString());
      }
   }

   /**
    * Writes the literal form of a value. byte[] text uses decodeBytes with a null encoding.
    * java.sql.Date and Time are checked before the {ts '...'} form, which every other
    * java.util.Date, Timestamp included, gets. Null prints as null here, not as the appendValue
    * marker, and other non-text values are written unquoted.
    */
   protected static final StringBuffer appendLiteral(StringBuffer buffer, Object value, boolean bracketQuoted) {
      // Arrays are shaped like appendValue's, but each element goes through appendLiteral with the
      // same bracketQuoted setting, so text elements come out quoted.
      if (value instanceof Object[]) {
         Object[] values = (Object[])value;
         if (values.length > 0) {
            if (values.length > 1) {
               buffer.append('(');
               appendLiteral(buffer, values[0], bracketQuoted);

               for(int i = 1; i < values.length; ++i) {
                  buffer.append(',');
                  appendLiteral(buffer, values[i], bracketQuoted);
               }

               buffer.append(')');
            } else {
               appendLiteral(buffer, values[0], bracketQuoted);
            }
         } else {
            buffer.append('(');
            buffer.append(')');
         }

         return buffer;
      } else {
         // With bracketQuoted set, byte[] and char[] are first turned into a String so they reach
         // the quote-or-bracket choice below; without it they are written at once between single
         // quotes.
         if (value instanceof byte[]) {
            if (!bracketQuoted) {
               buffer.append('\'');
               buffer.append(ByteConverter.decode((byte[])value, (String)null));
               return buffer.append('\'');
            }

            value = ByteConverter.decode((byte[])value, (String)null);
         } else if (value instanceof char[]) {
            if (!bracketQuoted) {
               buffer.append('\'');
               buffer.append((char[])value);
               return buffer.append('\'');
            }

            value = ValueConverter.fromChars((char[])value);
         }

         if (!(value instanceof String) && !(value instanceof StringBuffer)) {
            if (value == null) {
               return buffer.append("null");
            } else {
               if (value instanceof java.util.Date) {
                  if (value instanceof Date) {
                     buffer.append('{');
                     buffer.append('d');
                     buffer.append(' ');
                     buffer.append('\'');
                     buffer.append(value.toString());
                     buffer.append('\'');
                     return buffer.append('}');
                  }

                  if (value instanceof Time) {
                     buffer.append('{');
                     buffer.append('t');
                     buffer.append(' ');
                     buffer.append('\'');
                     buffer.append(value.toString());
                     buffer.append('\'');
                     return buffer.append('}');
                  }

                  buffer.append('{');
                  buffer.append('t');
                  buffer.append('s');
                  buffer.append(' ');
                  buffer.append('\'');
                  buffer.append(value.toString());
                  buffer.append('\'');
                  return buffer.append('}');
               }

               return buffer.append(value.toString());
            }
         } else {
            // Example of both modes: with bracketQuoted, "it's" is written as [it's]; without it,
            // the same text goes between single quotes unchanged, as 'it's'. Text without a quote
            // is written as 'abc' in either mode.
            if (bracketQuoted) {
               int quoteIndex;
               if (value instanceof String) {
                  quoteIndex = ((String)value).indexOf(39);
               } else {
                  quoteIndex = ((StringBuffer)value).toString().indexOf("'");
               }

               // text holding a single quote is written in brackets instead
               if (quoteIndex >= 0) {
                  buffer.append('[');
                  if (value instanceof String) {
                     buffer.append((String)value);
                  } else {
                     buffer.append(((StringBuffer)value).toString());
                  }

                  return buffer.append(']');
               }
            }

            buffer.append('\'');
            if (value instanceof String) {
               buffer.append((String)value);
            } else {
               buffer.append(((StringBuffer)value).toString());
            }

            return buffer.append('\'');
         }
      }
   }

   /**
    * Writes values[start] and then count - 1 more values, separated by commas. Only values.length
    * > start is checked, so the caller must keep start + count within the array. A null array or a
    * start past the end writes nothing. Example: start 1 and count 2 over [a, b, c] gives b,c.
    */
   protected static final StringBuffer appendValues(StringBuffer buffer, Object[] values, int start, int count) {
      if (values != null && values.length > start) {
         appendValue(buffer, values[start]);

         for(int i = 1; i < count; ++i) {
            buffer.append(',');
            appendValue(buffer, values[start + i]);
         }
      }

      return buffer;
   }

   /**
    * Same walk as appendValues, but each value goes through appendLiteral in bracket mode, so text
    * is quoted and text holding a quote is bracketed.
    */
   protected static final StringBuffer appendLiterals(StringBuffer buffer, Object[] values, int start, int count) {
      if (values != null && values.length > start) {
         appendLiteral(buffer, values[start], true);

         for(int i = 1; i < count; ++i) {
            buffer.append(',');
            appendLiteral(buffer, values[start + i], true);
         }
      }

      return buffer;
   }

   /**
    * Registers an extended function class once per class name. The first scan runs without the
    * lock so a known name is not loaded again, and the class is instantiated outside the lock. The
    * scan is repeated under the lock because another thread may have added the same name
    * meanwhile. The grown array gets its last slot filled before it is published through the
    * volatile field, so lock-free readers never see an empty slot.
    */
   public static final void registerFunction(String className) throws SQLException {
      for(int i = 0; i < extendedFunctions.length; ++i) {
         if (extendedFunctions[i].getClass().getName().equals(className)) {
            return;
         }
      }

      ExtendedFunctionInterface function = loadExtendedFunction(className);
      if (function != null) {
         synchronized(Evaluator.class) {
            for(int i = 0; i < extendedFunctions.length; ++i) {
               if (extendedFunctions[i].getClass().getName().equals(className)) {
                  return;
               }
            }

            ExtendedFunctionInterface[] grown = (ExtendedFunctionInterface[])ArrayUtil.growArray(extendedFunctions, 0, extendedFunctions.length, extendedFunctions.length + 1);
            grown[grown.length - 1] = function;
            extendedFunctions = grown;
         }
      }

   }

   /**
    * Resolves a function named without an argument list. A built-in name builds a FunctionCall
    * with null arguments. Unless FunctionCall reports it foldable or deferred, the call is
    * evaluated at once with flags 0 and no encoding and its value is returned; otherwise the call
    * node itself is returned. Other names go to the registered extended functions in registration
    * order, and an unknown name raises an error with code 213251.
    */
   public static final Object resolveFunction(String name) throws SQLException {
      int index = FunctionCall.functionIndex(name);
      if (index >= 0) {
         FunctionCall call = new FunctionCall(index, FunctionCall.build(index, (Object[])null));
         return !FunctionCall.isFoldable(call) && !FunctionCall.isDeferred(call) ? call.evaluate(0, (String)null) : call;
      } else {
         ExtendedFunctionCall extended = findExtendedFunction(extendedFunctions, name, (Object[])null);
         if (extended == null) {
            throw SQLState.SQLException(new StringBuffer().append("HXTT driver doesn't support function ").append(name).append("() now.").toString(), 213251);
         } else {
            return extended;
         }
      }
   }

   /**
    * Builds the node for a call with arguments. Aggregates are tried first, so a name
    * AggregateFunction.create accepts never reaches the built-in or extended tables. After that
    * come the built-in index and then the registered extended functions. Nothing is evaluated
    * here: the node is returned for later evaluation, or an error is raised when no table knows
    * the name.
    */
   public static final Object callFunction(String name, Object[] arguments) throws SQLException {
      AggregateFunction aggregate = AggregateFunction.create(name, false, arguments);
      if (aggregate != null) {
         return aggregate;
      } else {
         int index = FunctionCall.functionIndex(name);
         if (index >= 0) {
            return new FunctionCall(index, FunctionCall.build(index, arguments));
         } else {
            ExtendedFunctionCall extended = findExtendedFunction(extendedFunctions, name, arguments);
            if (extended == null) {
               throw SQLState.SQLException(new StringBuffer().append("HXTT driver doesn't support function ").append(name).append(" now.").toString(), 213251);
            } else {
               return extended;
            }
         }
      }
   }

   /**
    * Flattens a tree of one repeated operator in left-to-right order, recursing into each
    * Predicate that carries the same operator and treating anything else as a leaf. Null leaves
    * are dropped, so ((a AND b) AND c) gives [a, b, c].
    */
   private static final void collectOperands(ObjectList target, Object node, int operator) {
      if (node instanceof Predicate && ((Predicate)node).operator == operator) {
         collectOperands(target, ((Predicate)node).left, operator);
         collectOperands(target, ((Predicate)node).right, operator);
      } else if (node != null) {
         target.add(node);
      }

   }

   /**
    * Splits a node one level only, unlike collectOperands: a Predicate, ListExpr or UnaryExpr with
    * the given operator contributes its direct operands, and anything else becomes a one-element
    * list. Null input gives null, not an empty list, so callers must check for it.
    */
   public static final ObjectList toOperandList(Object node, int operator) {
      if (node == null) {
         return null;
      } else {
         ObjectList list = new ObjectList(5);
         if (node instanceof Predicate && ((Predicate)node).operator == operator) {
            Predicate predicate = (Predicate)node;
            list.add(predicate.left);
            list.add(predicate.right);
         } else if (node instanceof ListExpr && ((ListExpr)node).operator == operator) {
            list.addFrom(((ListExpr)node).operands, 0);
         } else if (node instanceof UnaryExpr && ((UnaryExpr)node).operator == operator) {
            list.add(((UnaryExpr)node).operand);
         } else {
            list.add(node);
         }

         return list;
      }
   }

   /**
    * Simplifies a tree bottom-up. Only Predicate nodes are rewritten; any other object, including
    * a ListExpr, is returned as it stands. For the tokens in the switch, the whole chain of that
    * operator is flattened first, so constants scattered through the chain end up in one list and
    * can be folded together; other operators keep their two operands.
    */
   public static final Object evaluateTree(Object tree, int flags, String encoding) throws SQLException {
      if (tree instanceof Predicate) {
         ObjectList operands = new ObjectList(5);
         Predicate predicate = (Predicate)tree;
         switch(predicate.operator) {
         case 16:
         case 18:
         case 22:
         case 59:
         case 60:
         case 63:
         case 64:
         case 65:
            collectOperands(operands, predicate, predicate.operator);
            break;
         default:
            operands.add(predicate.left);
            operands.add(predicate.right);
         }

         // OR-ed comparisons against the same operand are merged into one list predicate
         if (predicate.operator == 60 && operands.size() > 1) {
            ObjectHashTable groups = new ObjectHashTable();

            // The loop walks backward so remove(i) shifts only entries already visited. Each
            // group list holds the first predicate seen at slot 0, the shared key at slot 1, and
            // the compared values from slot 2 on. Only two shapes are grouped: tokens 26 and 33
            // with at least one resolved side, and token 36 whose right array has null in slot 0.
            // A comparison between two unresolved sides stays as it is.
            for(int i = operands.size() - 1; i >= 0; --i) {
               if (operands.get(i) instanceof Predicate) {
                  Predicate test = (Predicate)operands.get(i);
                  Object key = null;
                  Object compared = null;
                  if (test.operator != 26 && test.operator != 33) {
                     if (test.operator == 36 && ((Object[])test.right)[0] == null) {
                        key = test.left;
                        compared = test.right;
                     }
                  } else if (!hasUnresolved(test.right) || !hasUnresolved(test.left)) {
                     if (hasUnresolved(test.right)) {
                        key = test.right;
                        compared = test.left;
                     } else {
                        key = test.left;
                        compared = test.right;
                     }
                  }

                  if (key != null) {
                     // The grouped predicate leaves operands now and comes back later, either as
                     // itself or inside the merged list, so each comparison appears in the OR
                     // exactly once.
                     operands.remove(i);
                     ObjectList group = (ObjectList)groups.get(key);
                     if (group == null) {
                        group = new ObjectList(5);
                        group.add(test);
                        group.add(key);
                        groups.put(key, group);
                     }

                     group.add(compared);
                  }
               }
            }

            // A group of size 3 (predicate, key, one value) keeps its original predicate. Larger
            // groups become one list predicate. The inner loop walks each group backward to undo
            // the backward scan above: x = 1 OR x = 2 OR x = 3 stores [p, x, 3, 2, 1] and yields
            // the values 1, 2, 3 in query order.
            Object[] groupList = groups.values();

            for(int i = groupList.length - 1; i >= 0; --i) {
               ObjectList group = (ObjectList)groupList[i];
               if (group.size() == 3) {
                  operands.add(group.get(0));
               } else {
                  ObjectList inValues = new ObjectList(5);

                  for(int j = group.size() - 1; j >= 2; --j) {
                     Object item = group.get(j);
                     // A list-form comparison contributes its values after slot 0, which the
                     // grouping check required to be null, so its values join the merged list
                     // flat.
                     if (item instanceof Object[]) {
                        inValues.addFrom((Object[])item, 1);
                     } else {
                        inValues.add(item);
                     }
                  }

                  operands.add(Predicate.newIn(group.get(1), (Boolean) null, inValues.toArray()));
               }
            }
         }

         // Operands are simplified before this level is folded, so constants produced deeper in
         // the tree take part: (1 + 2) * x first becomes [3, x], and applyOperator then returns x
         // * 3.
         Object[] evaluated = new Object[operands.size()];

         for(int i = 0; i < evaluated.length; ++i) {
            evaluated[i] = evaluateTree(operands.get(i), flags, encoding);
         }

         return applyOperator(predicate.operator, evaluated, flags, encoding);
      } else {
         return tree;
      }
   }

   /**
    * Folds a flat operand list for one operator into the smallest result: a single value, a
    * two-operand Predicate, or a ListExpr. The unresolved flags are computed once and swapped
    * together with the operands, so the two arrays stay aligned.
    */
   private static final Object applyOperator(int operator, Object[] operands, int flags, String encoding) throws SQLException {
      boolean[] unresolved = new boolean[operands.length];

      for(int i = 0; i < operands.length; ++i) {
         unresolved[i] = hasUnresolved(operands[i]);
      }

      // Reordering is allowed for tokens 16, 59, 60, 63, 64 and 65. For token 18 it is allowed
      // only when every operand has type 0 or one of the listed numeric codes, because applyString
      // joins text for 18 and the order of the parts would then change the result.
      int reorder = 0;
      switch(operator) {
      case 16:
      case 59:
      case 60:
      case 63:
      case 64:
      case 65:
         reorder = 1;
         break;
      case 18:
         int index;
         for(index = 0; index < operands.length; ++index) {
            int type = HashUtil.sqlTypeOf(operands[index]);
            if (type != 0 && type != 4 && type != 8 && type != 6 && type != 7 && type != -5 && type != 2 && type != 3 && type != 1112) {
               break;
            }
         }

         if (index == operands.length) {
            reorder = 1;
         }
      }

      // unresolved operands are moved ahead of the constant ones
      if (reorder != 0) {
         for(int i = 0; i < operands.length - 1; ++i) {
            if (!unresolved[i]) {
               int j;
               for(j = i + 1; j < operands.length && !unresolved[j]; ++j) {
               }

               // No unresolved operand is left to the right, so every remaining slot holds a
               // constant and the scan stops. Example: [1, x, 2] becomes [x, 1, 2].
               if (j == operands.length) {
                  break;
               }

               Object swapped = operands[i];
               operands[i] = operands[j];
               operands[j] = swapped;
               boolean swappedFlag = unresolved[i];
               unresolved[i] = unresolved[j];
               unresolved[j] = swappedFlag;
            }
         }
      }

      // last is the slot of the most recently kept operand. Two adjacent constants fold into slot
      // last through the two-operand applyOperator; otherwise the operand is kept by moving it to
      // last + 1. After reordering, [x, 1, 2] under * folds 1 and 2 into 2 and ends with last 1,
      // giving Predicate(*, x, 2).
      int last = 0;

      for(int i = 1; i < operands.length; ++i) {
         if (unresolved[last] || unresolved[i]) {
            // An unresolved operand equal to the one before it merges into it when
            // simplifyOperator returns something other than a Predicate: x AND x collapses to x
            // and x = x to TRUE. When it returns a Predicate, as with x * 2 for x + x, both copies
            // are kept.
            if (unresolved[i] && ValueConverter.valuesEqual(operands[i], operands[last])) {
               Object simplified = simplifyOperator(operator, operands[last]);
               if (!(simplified instanceof Predicate)) {
                  operands[last] = simplified;
                  continue;
               }
            }

            ++last;
            if (last != i) {
               operands[last] = operands[i];
               unresolved[last] = unresolved[i];
            }
         } else {
            operands[last] = applyOperator(operator, operands[last], operands[i], flags, encoding);
         }
      }

      // Only AND (59) and OR (60) drop a trailing Boolean constant. AND TRUE and OR FALSE are
      // removed as neutral, while AND FALSE and OR TRUE replace the whole list with that constant,
      // so [x, y, FALSE] under AND returns FALSE. last must be above 0, so a lone Boolean result
      // is left as it is.
      if (last > 0 && (operator == 59 || operator == 60) && operands[last] instanceof Boolean) {
         boolean constant = (Boolean)operands[last];
         if (operator != 59 || !constant) {
            if (operator != 60 || constant) {
               operands[0] = operands[last];
               last = 0;
            } else {
               --last;
            }
         } else {
            --last;
         }
      }

      // Three or more kept operands become a ListExpr over an array trimmed to last + 1 entries,
      // so the slots freed by folding are not carried along.
      switch(last) {
      case 0:
         return operands[0];
      case 1:
         return new Predicate(operator, operands[0], operands[1]);
      default:
         if (last + 1 < operands.length) {
            operands = ArrayUtil.grow(operands, 0, last + 1, last + 1);
         }

         return new ListExpr(operator, operands);
      }
   }

   /**
    * A Precedable is unresolved as its isBooleanOperator answers. An array is unresolved if any
    * element at any depth is. Any other Expression is unresolved, and everything else, null
    * included, counts as a constant.
    */
   public static final boolean hasUnresolved(Object value) {
      if (value instanceof Precedable) {
         return ((Precedable)value).isBooleanOperator();
      } else {
         if (value instanceof Object[]) {
            Object[] values = (Object[])value;

            for(int i = 0; i < values.length; ++i) {
               if (hasUnresolved(values[i])) {
                  return true;
               }
            }

            return false;
         } else {
            return value instanceof Expression;
         }
      }
   }

   /**
    * Searches an expression tree for an AggregateFunction and stops at the first hit. The search
    * descends through wrappers, function and extended-function arguments, both sides of a
    * Predicate, unary operands, ListExpr operands, arrays and ObjectLists. Expression types not
    * listed here, and plain values, count as having none.
    */
   public static boolean hasAggregate(Object value) throws SQLException {
      boolean found = false;
      if (value instanceof Expression) {
         if (value instanceof AggregateFunction) {
            found = true;
         } else if (value instanceof ExprWrapper) {
            found = hasAggregate(((ExprWrapper)value).getTarget());
         } else if (value instanceof FunctionCall) {
            found = hasAggregate(((FunctionCall)value).args());
         } else if (value instanceof Predicate) {
            Predicate predicate = (Predicate)value;
            found = hasAggregate(predicate.left) || hasAggregate(predicate.right);
         } else if (value instanceof UnaryExpr) {
            UnaryExpr unary = (UnaryExpr)value;
            found = hasAggregate(unary.operand);
         } else if (value instanceof ListExpr) {
            found = hasAggregate(((ListExpr)value).operands);
         } else if (value instanceof ExtendedFunctionCall) {
            found = hasAggregate(((ExtendedFunctionCall)value).arguments());
         }
      } else if (value instanceof Object[]) {
         Object[] values = (Object[])value;

         for(int i = 0; i < values.length; ++i) {
            if (hasAggregate(values[i])) {
               found = true;
               break;
            }
         }
      } else if (value instanceof ObjectList) {
         ObjectList list = (ObjectList)value;

         for(int i = 0; i < list.size(); ++i) {
            if (hasAggregate(list.get(i))) {
               found = true;
               break;
            }
         }
      }

      return found;
   }

   /**
    * A Float is widened through its decimal text, so the double keeps the printed value: 0.1f
    * gives 0.1, where doubleValue would give 0.10000000149011612. Plain widening is used if
    * parsing fails, and a null Number gives 0.0.
    */
   public static final double toDouble(Number number) {
      if (number instanceof Float) {
         try {
            return Double.parseDouble(number.toString());
         } catch (NumberFormatException e) {
            return number.doubleValue();
         }
      } else {
         return number == null ? 0.0D : number.doubleValue();
      }
   }

   /**
    * Applies a binary arithmetic, comparison or bitwise token to two Numbers in one of three
    * precisions chosen by the operand classes. Two integral operands use long. Any BigDecimal or
    * BigInteger operand uses BigDecimal, except for token 21 (%), and everything else uses double.
    * Comparisons return the shared Boolean constants, and an unsupported token raises an error
    * naming its symbol.
    */
   protected static final Object applyNumeric(int operator, Number left, Number right) throws SQLException {
      if (left != null && right != null) {
         if (isIntegral(left) && isIntegral(right)) {
            long leftLong = left.longValue();
            long rightLong = right.longValue();
            switch(operator) {
            case 16:
               return ValueConverter.box(leftLong * rightLong);
            case 18:
               return ValueConverter.box(leftLong + rightLong);
            case 19:
               return ValueConverter.box(leftLong - rightLong);
            // Integer division keeps an exact long only when the remainder is 0: 6 / 2 gives 3,
            // but 7 / 2 gives 3.5 as a double. A zero divisor goes through double division and
            // gives an infinity, or NaN for 0 / 0, instead of an ArithmeticException.
            case 20:
               if (rightLong == 0L) {
                  return ValueConverter.box((double)leftLong / (double)rightLong);
               } else {
                  return leftLong % rightLong == 0L ? ValueConverter.box(leftLong / rightLong) : ValueConverter.box((double)leftLong / (double)rightLong);
               }
            // A zero divisor here throws ArithmeticException, as long % does.
            case 21:
               return ValueConverter.box(leftLong % rightLong);
            case 26:
            case 33:
               return leftLong == rightLong ? Boolean.TRUE : Boolean.FALSE;
            // Each ordering returns the negation of its opposite: token 28 answers FALSE when left
            // <= right, so it is TRUE exactly when left > right, matching the > that
            // operatorSymbol prints. Tokens 29, 30 and 31 give <, >= and <= the same way.
            case 28:
               return leftLong <= rightLong ? Boolean.FALSE : Boolean.TRUE;
            case 29:
               return leftLong >= rightLong ? Boolean.FALSE : Boolean.TRUE;
            case 30:
               return leftLong < rightLong ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return leftLong > rightLong ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return leftLong != rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
               return applyBitwise(operator, leftLong, rightLong);
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            }
         } else if (operator != 21 && (left instanceof BigDecimal || left instanceof BigInteger || right instanceof BigDecimal || right instanceof BigInteger)) {
            // A side that is not a BigDecimal or BigInteger is converted through its decimal text,
            // so a Double 0.1 becomes exactly 0.1 and not its binary expansion.
            BigDecimal leftDecimal = left instanceof BigDecimal ? (BigDecimal)left : (left instanceof BigInteger ? new BigDecimal((BigInteger)left) : new BigDecimal(left.toString()));
            BigDecimal rightDecimal = right instanceof BigDecimal ? (BigDecimal)right : (right instanceof BigInteger ? new BigDecimal((BigInteger)right) : new BigDecimal(right.toString()));
            switch(operator) {
            case 16:
               return leftDecimal.multiply(rightDecimal);
            case 18:
               return leftDecimal.add(rightDecimal);
            case 19:
               return leftDecimal.subtract(rightDecimal);
            // Decimal division by zero returns null. The quotient keeps the larger of the two
            // scales, or 10 places when that is 0 or less, and rounds half up (rounding mode 4):
            // 1.00 / 3 gives 0.33, and 10 / 4 gives 2.5000000000.
            case 20:
               if (rightDecimal.signum() == 0) {
                  return null;
               } else {
                  int scale = leftDecimal.scale() > rightDecimal.scale() ? leftDecimal.scale() : rightDecimal.scale();
                  if (scale <= 0) {
                     scale = 10;
                  }

                  return leftDecimal.divide(rightDecimal, scale, 4);
               }
            case 26:
            case 33:
               return leftDecimal.compareTo(rightDecimal) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 28:
               return leftDecimal.compareTo(rightDecimal) <= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 29:
               return leftDecimal.compareTo(rightDecimal) >= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 30:
               return leftDecimal.compareTo(rightDecimal) < 0 ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return leftDecimal.compareTo(rightDecimal) > 0 ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return leftDecimal.compareTo(rightDecimal) != 0 ? Boolean.TRUE : Boolean.FALSE;
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
               return applyBitwise(operator, leftDecimal.longValue(), rightDecimal.longValue());
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            }
         } else {
            // This path handles Float, Double and other Number classes, and % with a BigDecimal or
            // BigInteger operand. Division follows IEEE rules, so x / 0 gives an infinity or NaN,
            // and the bitwise tokens truncate both sides to long first.
            double leftDouble = toDouble(left);
            double rightDouble = toDouble(right);
            switch(operator) {
            case 16:
               return ValueConverter.box(leftDouble * rightDouble);
            case 18:
               return ValueConverter.box(leftDouble + rightDouble);
            case 19:
               return ValueConverter.box(leftDouble - rightDouble);
            case 20:
               return ValueConverter.box(leftDouble / rightDouble);
            case 21:
               return ValueConverter.box(leftDouble % rightDouble);
            case 26:
            case 33:
               return leftDouble == rightDouble ? Boolean.TRUE : Boolean.FALSE;
            case 28:
               return leftDouble <= rightDouble ? Boolean.FALSE : Boolean.TRUE;
            case 29:
               return leftDouble >= rightDouble ? Boolean.FALSE : Boolean.TRUE;
            case 30:
               return leftDouble < rightDouble ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return leftDouble > rightDouble ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return leftDouble != rightDouble ? Boolean.TRUE : Boolean.FALSE;
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
               return applyBitwise(operator, (long)leftDouble, (long)rightDouble);
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            }
         }
      } else if (left == right) {
         switch(operator) {
         case 26:
         case 30:
         case 31:
         case 33:
            return Boolean.TRUE;
         case 28:
         case 29:
         case 32:
            return Boolean.FALSE;
         default:
            return null;
         }
      } else {
         // With exactly one null side, arithmetic and bitwise tokens give null. Comparisons treat
         // null as equal to zero and below any other number, because isZero(null) is true: 0 =
         // null gives TRUE, 5 > null gives TRUE, and -5 > null also gives TRUE.
         switch(operator) {
         case 16:
         case 18:
         case 19:
         case 20:
         case 21:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
            return null;
         default:
            boolean bothZero = isZero(left) && isZero(right);
            switch(operator) {
            case 26:
            case 33:
               return bothZero ? Boolean.TRUE : Boolean.FALSE;
            case 28:
               return right == null && !bothZero ? Boolean.TRUE : Boolean.FALSE;
            case 29:
               return left == null && !bothZero ? Boolean.TRUE : Boolean.FALSE;
            case 30:
               return right != null && !bothZero ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return left != null && !bothZero ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return bothZero ? Boolean.FALSE : Boolean.TRUE;
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            }
         }
      }
   }

   /**
    * Long bit operations: 63 AND, 64 OR, 65 exclusive OR, 66 left shift and 67 unsigned right
    * shift, which fills with zeros, so -8 shifted by 1 gives 9223372036854775804. Shift distances
    * are cast to int, and Java uses only their low 6 bits for a long shift, so a distance of 65
    * acts as 1.
    */
   private static final Long applyBitwise(int operator, long left, long right) throws SQLException {
      switch(operator) {
      case 63:
         return ValueConverter.box(left & right);
      case 64:
         return ValueConverter.box(left | right);
      case 65:
         return ValueConverter.box(left ^ right);
      case 66:
         return ValueConverter.box(left << (int)right);
      case 67:
         return ValueConverter.box(left >>> (int)right);
      default:
         throw SQLState.SQLException(new StringBuffer().append("Two number type can't do ").append(operatorSymbol(operator)).append(" bitwise operation").toString(), 139264);
      }
   }

   /**
    * Text operations. Flag bit 2 passes both sides through TextUtil.pad with a space. Flag bit 8
    * upper-cases both sides, so with it "abc" = "ABC" is TRUE. Orderings use String.compareTo and
    * so follow UTF-16 code units. Token 23 ($) is TRUE when right contains left as a substring.
    */
   private static final Object applyString(int operator, String left, String right, int flags, String encoding) throws SQLException {
      if (left != null && right != null) {
         if ((flags & 2) != 0) {
            left = TextUtil.pad(left, ' ');
            right = TextUtil.pad(right, ' ');
         }

         if ((flags & 8) != 0) {
            left = left.toUpperCase();
            right = right.toUpperCase();
         }

         switch(operator) {
         case 18:
         case 22:
            return left.concat(right);
         case 19:
            // Token 19 works on encoded bytes: both sides are encoded with the caller's encoding,
            // combined by TextUtil.subtractConcat, and decoded back with the same encoding.
            return ByteConverter.decode(TextUtil.subtractConcat(ByteConverter.encode(left, encoding), ByteConverter.encode(right, encoding)), encoding);
         case 23:
            return right.indexOf(left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
         case 26:
         case 33:
            return left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return left.compareTo(right) <= 0 ? Boolean.FALSE : Boolean.TRUE;
         case 29:
            return left.compareTo(right) >= 0 ? Boolean.FALSE : Boolean.TRUE;
         case 30:
            return left.compareTo(right) < 0 ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return left.compareTo(right) > 0 ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return left.equals(right) ? Boolean.FALSE : Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      } else {
         // With one null side and flag bit 4 clear, null equals an empty string on the other side,
         // so '' = null gives TRUE; with bit 4 set, no such match is made. Joining and - return
         // the non-null side, and $ gives TRUE when left is null.
         boolean otherEmpty;
         if ((flags & 4) == 0) {
            otherEmpty = left == null ? right.length() == 0 : left.length() == 0;
         } else {
            otherEmpty = false;
         }

         switch(operator) {
         case 18:
         case 19:
         case 22:
            return right == null ? left : right;
         case 23:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 26:
         case 33:
            return otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return right == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 29:
            return left == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 30:
            return right != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      }
   }

   /**
    * Byte-array counterpart of applyString. Flag bit 2 pads both sides with space bytes. After
    * padding, arrays of different length are unequal for = and == without their contents being
    * compared. That length check runs before flag bit 8 upper-cases both sides through text in the
    * given encoding.
    */
   private static final Object applyBytes(int operator, byte[] left, byte[] right, int flags, String encoding) throws SQLException {
      if (left != null && right != null) {
         if ((flags & 2) != 0) {
            left = ArrayUtil.pad(left, (byte)32);
            right = ArrayUtil.pad(right, (byte)32);
         }

         if (left.length != right.length) {
            switch(operator) {
            case 26:
            case 33:
               return Boolean.FALSE;
            }
         }

         if ((flags & 8) != 0) {
            left = ValueConverter.toBytes(ValueConverter.toText(left, encoding).toUpperCase(), encoding);
            right = ValueConverter.toBytes(ValueConverter.toText(right, encoding).toUpperCase(), encoding);
         }

         switch(operator) {
         case 18:
         case 19:
         case 22:
            int length = left.length;
            // Token 19 drops trailing space bytes from left before joining, so "ab  " - "cd" gives
            // "abcd"; tokens 18 and 22 join both arrays whole.
            if (operator == 19) {
               while(length > 0 && left[length - 1] == 32) {
                  --length;
               }
            }

            byte[] joined = new byte[length + right.length];

            for(int i = 0; i < length; ++i) {
               joined[i] = left[i];
            }

            for(int i = 0; i < right.length; ++i) {
               joined[length + i] = right[i];
            }

            return joined;
         case 23:
            return ArrayUtil.indexOf(right, 0, right.length, left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
         default:
            // Orderings come from ArrayUtil.compareBytes. For token 26, a result of 0,
            // Integer.MAX_VALUE or Integer.MIN_VALUE counts as equal, while token 33 accepts only
            // 0.
            int comparison = ArrayUtil.compareBytes(left, right);
            switch(operator) {
            case 26:
               return comparison != 0 && comparison != Integer.MAX_VALUE && comparison != Integer.MIN_VALUE ? Boolean.FALSE : Boolean.TRUE;
            case 27:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two byte[] type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            case 28:
               return comparison <= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 29:
               return comparison >= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 30:
               return comparison < 0 ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return comparison > 0 ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return comparison != 0 ? Boolean.TRUE : Boolean.FALSE;
            case 33:
               return comparison == 0 ? Boolean.TRUE : Boolean.FALSE;
            }
         }
      } else {
         // Null handling matches applyString: with flag bit 4 clear, a null side equals an empty
         // array on the other side.
         boolean otherEmpty;
         if ((flags & 4) == 0) {
            otherEmpty = left == null ? right.length == 0 : left.length == 0;
         } else {
            otherEmpty = false;
         }

         switch(operator) {
         case 18:
         case 19:
         case 22:
            return right == null ? left : right;
         case 23:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 26:
         case 33:
            return otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return right == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 29:
            return left == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 30:
            return right != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      }
   }

   /**
    * Same rules as applyBytes on char arrays. Flag bit 2 pads with spaces. Unequal lengths make =
    * and == FALSE before flag bit 8 upper-cases both sides. Token 19 trims trailing spaces from
    * left before joining, token 23 searches right for left with TextUtil.indexOf, and a null side
    * matches an empty array unless flag bit 4 is set.
    */
   private static final Object applyChars(int operator, char[] left, char[] right, int flags) throws SQLException {
      if (left != null && right != null) {
         if ((flags & 2) != 0) {
            left = ArrayUtil.pad(left, ' ');
            right = ArrayUtil.pad(right, ' ');
         }

         if (left.length != right.length) {
            switch(operator) {
            case 26:
            case 33:
               return Boolean.FALSE;
            }
         }

         if ((flags & 8) != 0) {
            left = (new String(left)).toUpperCase().toCharArray();
            right = (new String(right)).toUpperCase().toCharArray();
         }

         switch(operator) {
         case 18:
         case 19:
         case 22:
            int length = left.length;
            if (operator == 19) {
               while(length > 0 && left[length - 1] == ' ') {
                  --length;
               }
            }

            char[] joined = new char[length + right.length];

            for(int i = 0; i < length; ++i) {
               joined[i] = left[i];
            }

            for(int i = 0; i < right.length; ++i) {
               joined[length + i] = right[i];
            }

            return joined;
         case 23:
            return TextUtil.indexOf(right, 0, left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
         default:
            int comparison = ArrayUtil.compareChars(left, right);
            switch(operator) {
            case 26:
               return comparison != 0 && comparison != Integer.MAX_VALUE && comparison != Integer.MIN_VALUE ? Boolean.FALSE : Boolean.TRUE;
            case 27:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            default:
               throw SQLState.SQLException(new StringBuffer().append("Two char[] type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
            case 28:
               return comparison <= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 29:
               return comparison >= 0 ? Boolean.FALSE : Boolean.TRUE;
            case 30:
               return comparison < 0 ? Boolean.FALSE : Boolean.TRUE;
            case 31:
               return comparison > 0 ? Boolean.FALSE : Boolean.TRUE;
            case 32:
               return comparison != 0 ? Boolean.TRUE : Boolean.FALSE;
            case 33:
               return comparison == 0 ? Boolean.TRUE : Boolean.FALSE;
            }
         }
      } else {
         boolean otherEmpty;
         if ((flags & 4) == 0) {
            otherEmpty = left == null ? right.length == 0 : left.length == 0;
         } else {
            otherEmpty = false;
         }

         switch(operator) {
         case 18:
         case 19:
         case 22:
            return right == null ? left : right;
         case 23:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 26:
         case 33:
            return otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return right == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 29:
            return left == null && !otherEmpty ? Boolean.TRUE : Boolean.FALSE;
         case 30:
            return right != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return left != null && !otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return otherEmpty ? Boolean.FALSE : Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two string type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      }
   }

   /**
    * Compares or combines two dates as millisecond counts chosen by their classes. Two Timestamps
    * use getTime and two java.sql.Dates use DateFormats.dateMillis. A pair with no Time uses
    * getTime. A pair with a Time measures the Time side as DateFormats.timeSeconds times 1000 and
    * keeps getTime for the other side. Tokens + and - return ValueConverter.fromMillis of the sum
    * or difference.
    */
   private static final Object applyDates(int operator, java.util.Date left, java.util.Date right) throws SQLException {
      if (left != null && right != null) {
         long leftTime;
         long rightTime;
         if (left instanceof Timestamp && right instanceof Timestamp) {
            leftTime = left.getTime();
            rightTime = right.getTime();
         } else if (left instanceof Date && right instanceof Date) {
            leftTime = DateFormats.dateMillis(left);
            rightTime = DateFormats.dateMillis(right);
         } else if (!(left instanceof Time) && !(right instanceof Time)) {
            leftTime = left.getTime();
            rightTime = right.getTime();
         } else {
            leftTime = left instanceof Time ? DateFormats.timeSeconds(left) * 1000L : left.getTime();
            rightTime = right instanceof Time ? DateFormats.timeSeconds(right) * 1000L : right.getTime();
         }

         switch(operator) {
         case 18:
            return ValueConverter.fromMillis(leftTime + rightTime);
         case 19:
            return ValueConverter.fromMillis(leftTime - rightTime);
         case 26:
         case 33:
            return leftTime == rightTime ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return leftTime <= rightTime ? Boolean.FALSE : Boolean.TRUE;
         case 29:
            return leftTime >= rightTime ? Boolean.FALSE : Boolean.TRUE;
         case 30:
            return leftTime < rightTime ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return leftTime > rightTime ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return leftTime != rightTime ? Boolean.TRUE : Boolean.FALSE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two date type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      } else {
         // With a null side, + returns the other side. - returns left when right is null, and
         // right's milliseconds negated when left is null. Equality is FALSE and != TRUE, and null
         // sorts below any date, so date > null gives TRUE and null < date gives TRUE.
         switch(operator) {
         case 18:
            return right == null ? left : right;
         case 19:
            return right == null ? left : ValueConverter.fromMillis(-right.getTime());
         case 26:
         case 33:
            return Boolean.FALSE;
         case 28:
         case 30:
            return right == null ? Boolean.TRUE : Boolean.FALSE;
         case 29:
         case 31:
            return left == null ? Boolean.TRUE : Boolean.FALSE;
         case 32:
            return Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two date type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      }
   }

   /**
    * The number is truncated by longValue and scaled to milliseconds: for a plain date, 1 moves
    * 1000 * 86400 = 86,400,000 ms, and for a Time or Timestamp it moves 1000 ms. The result of +
    * and - keeps the date's kind: a Time, a Timestamp through timestampFromMillis, or fromMillis
    * for the rest.
    */
   private static final Object applyDateNumber(int operator, java.util.Date date, Number number) throws SQLException {
      long time = date.getTime();
      long offset = number.longValue() * 1000L;
      // plain dates count the number in days, times and timestamps in seconds
      if (!(date instanceof Time) && !(date instanceof Timestamp)) {
         offset *= 86400L;
      }

      long result;
      switch(operator) {
      case 18:
         result = time + offset;
         break;
      case 19:
         result = time - offset;
         break;
      case 26:
      case 33:
         return time == offset ? Boolean.TRUE : Boolean.FALSE;
      case 28:
         return time <= offset ? Boolean.FALSE : Boolean.TRUE;
      case 29:
         return time >= offset ? Boolean.FALSE : Boolean.TRUE;
      case 30:
         return time < offset ? Boolean.FALSE : Boolean.TRUE;
      case 31:
         return time > offset ? Boolean.FALSE : Boolean.TRUE;
      case 32:
         return time != offset ? Boolean.TRUE : Boolean.FALSE;
      default:
         throw SQLState.SQLException(new StringBuffer().append("date type can't do ").append(operatorSymbol(operator)).append(" operation with number type").toString(), 139264);
      }

      if (date instanceof Time) {
         return new Time(result);
      } else {
         return date instanceof Timestamp ? ValueConverter.timestampFromMillis(result) : ValueConverter.fromMillis(result);
      }
   }

   private static final boolean isZero(Number number) {
      if (number == null) {
         return true;
      } else if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
         return number.intValue() == 0;
      } else if (!(number instanceof Long) && !(number instanceof BigInteger)) {
         if (number instanceof BigDecimal) {
            return ((BigDecimal)number).signum() == 0;
         } else {
            double value = toDouble(number);
            return !Double.isInfinite(value) && !Double.isNaN(value) ? new BigDecimal(value).signum() == 0 : false;
         }
      } else {
         return number.longValue() == 0L;
      }
   }

   /**
    * Only Integer, Long, Byte, Short and BigInteger take the long path in applyNumeric.
    * BigDecimal, Float and Double never do, even with whole values, so 2.0 * 3 uses the double
    * path.
    */
   protected static final boolean isIntegral(Object value) {
      return value instanceof Integer || value instanceof Long || value instanceof Byte || value instanceof Short || value instanceof BigInteger;
   }

   /**
    * Display text of an operator token for error messages, e.g. 28 gives > and 59 gives AND, with
    * 18 and 24 both giving + and 19 and 25 both giving -. An unlisted token produces a message
    * fragment carrying its number instead of throwing.
    */
   protected static final String operatorSymbol(int operator) {
      switch(operator) {
      case 16:
         return "*";
      case 17:
      case 27:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 62:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      case 109:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 126:
      case 127:
      case 128:
      case 129:
      case 130:
      case 131:
      case 132:
      case 133:
      case 134:
      case 135:
      case 138:
      case 139:
      case 140:
      case 141:
      case 142:
      case 143:
      case 144:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 152:
      default:
         return new StringBuffer().append(" (Unkown operation token ").append(operator).append(") ").toString();
      case 18:
      case 24:
         return "+";
      case 19:
      case 25:
         return "-";
      case 20:
         return "/";
      case 21:
         return "%";
      case 22:
         return "||";
      case 23:
         return "$";
      case 26:
         return "=";
      case 28:
         return ">";
      case 29:
         return "<";
      case 30:
         return ">=";
      case 31:
         return "<=";
      case 32:
         return "!=";
      case 33:
         return "==";
      case 59:
         return "AND";
      case 60:
         return "OR";
      case 61:
         return "NOT";
      case 63:
         return "&";
      case 64:
         return "|";
      case 65:
         return "~";
      case 66:
         return "<<";
      case 67:
         return ">>";
      case 68:
         return "^";
      case 136:
         return "ALL";
      case 137:
         return "ANY";
      case 150:
         return "IS NULL";
      case 151:
         return "IS NOT NULL";
      }
   }

   /**
    * Relative binding strength of operator tokens, from * / % (90) and unary + and - (80) down
    * through + - || $ (70), tokens 34 to 36 (60), comparisons and bitwise tokens (50), NOT and the
    * IS NULL tokens (40), token 37 (30), AND (20) and OR (10). Any token not listed gives 0. Only
    * the order of these numbers matters.
    */
   protected static final int operatorPrecedence(int operator) {
      switch(operator) {
      case 17:
      case 27:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 62:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      case 109:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 126:
      case 127:
      case 128:
      case 129:
      case 130:
      case 131:
      case 132:
      case 133:
      case 134:
      case 135:
      case 138:
      case 139:
      case 140:
      case 141:
      case 142:
      case 143:
      case 144:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 152:
      default:
         return 0;
      case 16:
      case 20:
      case 21:
         return 90;
      case 18:
      case 19:
      case 22:
      case 23:
         return 70;
      case 24:
      case 25:
         return 80;
      case 26:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
         return 50;
      case 34:
      case 35:
      case 36:
         return 60;
      case 37:
         return 30;
      case 59:
         return 20;
      case 60:
         return 10;
      case 61:
      case 150:
      case 151:
         return 40;
      }
   }

   /**
    * Entry point for folding two values: each side's type comes from HashUtil.sqlTypeOf, and
    * applyTypedOperator returns either a value or, when none can be computed, a Predicate to
    * evaluate later.
    */
   public static final Object applyOperator(int operator, Object left, Object right, int flags, String encoding) throws SQLException {
      return applyTypedOperator(operator, HashUtil.sqlTypeOf(left), left, HashUtil.sqlTypeOf(right), right, flags, encoding);
   }

   /**
    * Chooses a helper from the two type codes. Same-type pairs go straight to the helper for their
    * family. Mixed pairs use the conversion switch below. A pair still unhandled, or a date parse
    * that fails, ends in the fallback, which rewrites subtraction, folds comparisons of equal
    * values and otherwise returns a new Predicate.
    */
   public static final Object applyTypedOperator(int operator, int leftType, Object left, int rightType, Object right, int flags, String encoding) throws SQLException {
      if (leftType == rightType) {
         switch(leftType) {
         case -7:
            return applyBoolean(operator, (Boolean)left, (Boolean)right);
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
            return applyNumeric(operator, (Number)left, (Number)right);
         case -4:
         case -3:
         case -2:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
         case 2004:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), ValueConverter.toBytes(right, encoding), flags, encoding);
         case -1:
         case 2005:
            return applyChars(operator, ValueConverter.toChars(left, encoding), ValueConverter.toChars(right, encoding), flags);
         // When both sides have type 0, equality, $ and the inclusive orderings give TRUE, the
         // strict orderings and != give FALSE, and other tokens give null.
         case 0:
            switch(operator) {
            case 23:
            case 26:
            case 30:
            case 31:
            case 33:
               return Boolean.TRUE;
            case 28:
            case 29:
            case 32:
               return Boolean.FALSE;
            default:
               return null;
            }
         case 1:
         case 12:
         case 1115:
            return applyString(operator, ValueConverter.toText(left, encoding), ValueConverter.toText(right, encoding), flags, encoding);
         case 91:
         case 92:
         case 93:
            return applyDates(operator, (java.util.Date)left, (java.util.Date)right);
         default:
         }
      }

      String text;
      switch(leftType) {
      // A Boolean against a number converts the number with ValueConverter.toBoolean. Against
      // text, only true, false and null in any letter case are understood; any other text falls
      // through to the fallback.
      case -7:
         switch(rightType) {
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
            return applyBoolean(operator, (Boolean)left, ValueConverter.toBoolean(right));
         case -1:
         case 1:
         case 12:
            text = ValueConverter.toText(right, encoding);
            if ("true".equalsIgnoreCase(text)) {
               return applyBoolean(operator, (Boolean)left, Boolean.TRUE);
            }

            if ("false".equalsIgnoreCase(text)) {
               return applyBoolean(operator, (Boolean)left, Boolean.FALSE);
            }

            if ("null".equalsIgnoreCase(text)) {
               return applyBoolean(operator, (Boolean)left, (Boolean)null);
            }
            break;
         case 0:
            return applyBoolean(operator, (Boolean)left, (Boolean)right);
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
         // A number against types 1 or 12, or any binary or character type, is compared as text,
         // so 10 < "9" is TRUE because "10" sorts before "9".
         switch(rightType) {
         case -7:
            return applyBoolean(operator, ValueConverter.toBoolean(left), (Boolean)right);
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
            return applyNumeric(operator, (Number)left, (Number)right);
         case 1:
         case 12:
            return applyString(operator, left.toString(), ValueConverter.toText(right, encoding), flags, encoding);
         case -4:
         case -3:
         case -2:
         case -1:
         case 1113:
         case 1114:
         case 1115:
         case 1117:
         case 1118:
         case 2004:
         case 2005:
            return applyString(operator, left.toString(), ValueConverter.toText(right, encoding), flags, encoding);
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
         switch(rightType) {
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
            return applyString(operator, ValueConverter.toText(left, encoding), right.toString(), flags, encoding);
         case -4:
         case -3:
         case -2:
         case -1:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
         case 2004:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), ValueConverter.toBytes(right, encoding), flags, encoding);
         case 1:
         case 12:
         case 1115:
         case 2005:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), ValueConverter.toBytes(right, encoding), flags, encoding);
         case 0:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), (byte[])right, flags, encoding);
         // For binary data against a date, + joins both sides as text, and other tokens parse the
         // binary side as text with DateFormats.parseDateTime. A parse failure breaks out to the
         // fallback instead of raising the error; the character and text cases below do the same.
         case 91:
         case 92:
         case 93:
            try {
               if (operator == 18) {
                  return applyString(operator, ValueConverter.toText(left, encoding), ValueConverter.toText(right, encoding), flags, encoding);
               }

               return applyDates(operator, DateFormats.parseDateTime(ValueConverter.toText(left, encoding)), (java.util.Date)right);
            } catch (SQLException e) {
               break;
            }
         }
         break;
      case -1:
      case 2005:
         switch(rightType) {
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
            return applyString(operator, ValueConverter.toText(left, encoding), right.toString(), flags, encoding);
         case -4:
         case -3:
         case -2:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
         case 2004:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), ValueConverter.toBytes(right, encoding), flags, encoding);
         case -1:
         case 1:
         case 12:
         case 1115:
         case 2005:
            return applyChars(operator, ValueConverter.toChars(left, encoding), ValueConverter.toChars(right, encoding), flags);
         case 0:
            return applyChars(operator, ValueConverter.toChars(left, encoding), (char[])right, flags);
         case 91:
         case 92:
         case 93:
            try {
               if (operator == 18) {
                  return applyString(operator, ValueConverter.toText(left, encoding), ValueConverter.toText(right, encoding), flags, encoding);
               }

               return applyDates(operator, DateFormats.parseDateTime(ValueConverter.toText(left, encoding)), (java.util.Date)right);
            } catch (SQLException e) {
               break;
            }
         case -7:
            text = ValueConverter.toText(left, encoding);
            if ("true".equalsIgnoreCase(text)) {
               return applyBoolean(operator, Boolean.TRUE, (Boolean)right);
            }

            if ("false".equalsIgnoreCase(text)) {
               return applyBoolean(operator, Boolean.FALSE, (Boolean)right);
            }

            if ("null".equalsIgnoreCase(text)) {
               return applyBoolean(operator, (Boolean)null, (Boolean)right);
            }
         }
         break;
      case 0:
         switch(rightType) {
         case -7:
            return applyBoolean(operator, (Boolean)left, (Boolean)right);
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
            return applyNumeric(operator, (Number)left, (Number)right);
         case -4:
         case -3:
         case -2:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
         case 2004:
            return applyBytes(operator, (byte[])left, ValueConverter.toBytes(right, encoding), flags, encoding);
         case -1:
         case 2005:
            return applyChars(operator, (char[])left, ValueConverter.toChars(right, encoding), flags);
         case 1:
         case 12:
         case 1115:
            return applyString(operator, (String)left, ValueConverter.toText(right, encoding), flags, encoding);
         case 91:
         case 92:
         case 93:
            return applyDates(operator, (java.util.Date)left, (java.util.Date)right);
         default:
            // With type 0 on the left and a right type not listed, subtraction gives null and
            // every other token goes to the fallback.
            if (operator == 19) {
               return null;
            }
         }
         break;
      case 1:
      case 12:
      case 1115:
         switch(rightType) {
         case -7:
            text = ValueConverter.toText(left, encoding);
            if ("true".equalsIgnoreCase(text)) {
               return applyBoolean(operator, Boolean.TRUE, (Boolean)right);
            }

            if ("false".equalsIgnoreCase(text)) {
               return applyBoolean(operator, Boolean.FALSE, (Boolean)right);
            }

            if ("null".equalsIgnoreCase(text)) {
               return applyBoolean(operator, (Boolean)null, (Boolean)right);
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
            return applyString(operator, ValueConverter.toText(left, encoding), right.toString(), flags, encoding);
         case -4:
         case -3:
         case -2:
         case 1113:
         case 1114:
         case 1117:
         case 1118:
         case 2004:
            return applyBytes(operator, ValueConverter.toBytes(left, encoding), ValueConverter.toBytes(right, encoding), flags, encoding);
         case -1:
         case 2005:
            return applyChars(operator, ValueConverter.toChars(left, encoding), ValueConverter.toChars(right, encoding), flags);
         case 0:
            return applyString(operator, ValueConverter.toText(left, encoding), (String)right, flags, encoding);
         case 1:
         case 12:
         case 1115:
            return applyString(operator, ValueConverter.toText(left, encoding), ValueConverter.toText(right, encoding), flags, encoding);
         case 91:
         case 92:
         case 93:
            try {
               if (operator == 18) {
                  return applyString(operator, ValueConverter.toText(left, encoding), ValueConverter.toText(right, encoding), flags, encoding);
               }

               return applyDates(operator, DateFormats.parseDateTime(ValueConverter.toText(left, encoding)), (java.util.Date)right);
            } catch (SQLException e) {
               break;
            }
         }
         break;
      case 91:
      case 92:
      case 93:
         switch(rightType) {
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
            // A date against a number shifts or compares through applyDateNumber. Against text or
            // binary data, the other side is parsed as a date, and the fallback is used if parsing
            // fails. Against another date or type 0, applyDates is used.
            return applyDateNumber(operator, (java.util.Date)left, (Number)right);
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
               return applyDates(operator, (java.util.Date)left, DateFormats.parseDateTime(ValueConverter.toText(right, encoding)));
            } catch (SQLException e) {
               break;
            }
         case 0:
         case 91:
         case 92:
         case 93:
            return applyDates(operator, (java.util.Date)left, (java.util.Date)right);
         }
      }

      // Fallback, first step: subtraction of an integer-typed right side is rewritten as addition
      // of its negated intValue, so x - 5 becomes x + -5, which the list form of applyOperator may
      // reorder, unlike subtraction. A right side of another Number class is negated by
      // applyUnaryNumber.
      switch(operator) {
      case 19:
         if (isIntegerType(rightType)) {
            return new Predicate(18, left, ValueConverter.box(-((Number)right).intValue()));
         }

         if (right instanceof Number) {
            Object negated = applyUnaryNumber(25, (Number)right);
            return new Predicate(18, left, negated);
         }
      }

      // Values equal by ValueConverter.valuesEqual fold only when neither type is the unknown
      // -80298029: = == >= <= $ give TRUE and > < != give FALSE. Every other equal case goes to
      // simplifyOperator. For unequal values of known types, = and == give FALSE and != gives
      // TRUE.
      if (ValueConverter.valuesEqual(left, right)) {
         if (leftType != -80298029 && rightType != -80298029) {
            switch(operator) {
            case 23:
            case 26:
            case 30:
            case 31:
            case 33:
               return Boolean.TRUE;
            case 28:
            case 29:
            case 32:
               return Boolean.FALSE;
            }
         }

         return simplifyOperator(operator, left);
      } else {
         if (leftType != -80298029 && rightType != -80298029) {
            switch(operator) {
            case 26:
            case 33:
               return Boolean.FALSE;
            case 32:
               return Boolean.TRUE;
            }
         }

         // with flag 1, a date joined by + is written out as MM/DD/ (right side) or MM/DD/YY (left side)
         if (operator == 18 && (flags & 1) != 0) {
            CallArgs output;
            if (right instanceof Date) {
               output = new CallArgs(10);
               Date date = (Date)right;
               // The deprecated Date accessors count months from 0, hence the + 1, and years from
               // 1900, so % 100 below leaves the last two digits of the year. Months and days
               // below 10 get a leading '0' byte, so month 3, day 5 becomes 03/05/.
               int month = date.getMonth() + 1;
               if (month < 10) {
                  output.writeByte((byte)48);
               }

               output.write(new StringBuffer().append(month).append("").toString().getBytes());
               output.writeByte((byte)47);
               int day = date.getDate();
               if (day < 10) {
                  output.writeByte((byte)48);
               }

               output.write(new StringBuffer().append(day).append("").toString().getBytes());
               output.writeByte((byte)47);
               // The formatted bytes replace the date with type code -2, so the recursive call
               // joins them with the other side as binary data.
               return applyTypedOperator(operator, leftType, left, -2, output.toByteArray(), flags, encoding);
            }

            if (left instanceof Date) {
               output = new CallArgs(8);
               Date date = (Date)left;
               int month = date.getMonth() + 1;
               if (month < 10) {
                  output.writeByte((byte)48);
               }

               output.write(new StringBuffer().append(month).append("").toString().getBytes());
               output.writeByte((byte)47);
               int day = date.getDate();
               if (day < 10) {
                  output.writeByte((byte)48);
               }

               output.write(new StringBuffer().append(day).append("").toString().getBytes());
               output.writeByte((byte)47);
               // A year below 10 after % 100 also gets a leading zero, so 7 is written as 07.
               int year = date.getYear() % 100;
               if (year < 10) {
                  output.writeByte((byte)48);
               }

               output.write(new StringBuffer().append(year).append("").toString().getBytes());
               return applyTypedOperator(operator, -2, output.toByteArray(), rightType, right, flags, encoding);
            }
         }

         // No rule applied, so the operation is kept as a Predicate node holding both operands
         // unchanged.
         return new Predicate(operator, left, right);
      }
   }

   /**
    * Gives the result of applying an operator to a value and itself. For the listed numeric types,
    * x + x becomes x * 2 and x - x becomes 0; for other types both stay as written. x / x gives 1
    * and x % x gives 0 for any operand. = == >= <= $ give TRUE, > < != give FALSE, AND, OR, & and
    * | give x, token 65 gives ProtocolConstants.ZERO, and other tokens keep a Predicate of x with
    * itself.
    */
   private static final Object simplifyOperator(int operator, Object operand) throws SQLException {
      switch(operator) {
      case 18:
         int type = HashUtil.sqlTypeOf(operand);
         if (type != 8 && type != 6 && type != 7 && type != 4 && type != -5 && type != 2 && type != 3 && type != 1112) {
            return new Predicate(operator, operand, operand);
         }

         return new Predicate(16, operand, ValueConverter.box(2));
      case 19:
         type = HashUtil.sqlTypeOf(operand);
         if (type != 8 && type != 6 && type != 7 && type != 4 && type != -5 && type != 2 && type != 3 && type != 1112) {
            return new Predicate(operator, operand, operand);
         }

         return ValueConverter.box(0);
      case 20:
         return ValueConverter.box(1);
      case 21:
         return ValueConverter.box(0);
      case 22:
      case 24:
      case 25:
      case 27:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 61:
      case 62:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      case 109:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 126:
      case 127:
      case 128:
      case 129:
      case 130:
      case 131:
      case 132:
      case 133:
      case 134:
      case 135:
      case 136:
      case 137:
      case 138:
      case 139:
      case 140:
      case 141:
      case 142:
      case 143:
      case 144:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 150:
      case 151:
      case 152:
      default:
         return new Predicate(operator, operand, operand);
      case 23:
      case 26:
      case 30:
      case 31:
      case 33:
         return Boolean.TRUE;
      case 28:
      case 29:
      case 32:
         return Boolean.FALSE;
      case 59:
      case 60:
      case 63:
      case 64:
         return operand;
      case 65:
         return ProtocolConstants.ZERO;
      }
   }

   /**
    * Boolean orderings put FALSE below TRUE, so token 28 (>) is TRUE only for TRUE > FALSE. AND
    * and OR are computed directly from the two values.
    */
   private static final Boolean applyBoolean(int operator, Boolean left, Boolean right) throws SQLException {
      if (left != null && right != null) {
         boolean leftValue = left;
         boolean rightValue = right;
         switch(operator) {
         case 26:
         case 33:
            return leftValue == rightValue ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return leftValue && !rightValue ? Boolean.TRUE : Boolean.FALSE;
         case 29:
            return leftValue || !rightValue ? Boolean.FALSE : Boolean.TRUE;
         case 30:
            return leftValue != rightValue && rightValue ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return leftValue != rightValue && leftValue ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return leftValue != rightValue ? Boolean.TRUE : Boolean.FALSE;
         case 59:
            return leftValue && rightValue ? Boolean.TRUE : Boolean.FALSE;
         case 60:
            return !leftValue && !rightValue ? Boolean.FALSE : Boolean.TRUE;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two boolean type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      } else {
         // With one null side, null counts as FALSE for comparisons, so null = FALSE gives TRUE.
         // AND with a null side gives FALSE, and OR returns the non-null side's value, so null OR
         // TRUE gives TRUE.
         boolean otherFalse;
         if (left == null) {
            otherFalse = !right;
         } else {
            otherFalse = !left;
         }

         switch(operator) {
         case 26:
         case 33:
            return otherFalse ? Boolean.TRUE : Boolean.FALSE;
         case 28:
            return right == null && !otherFalse ? Boolean.TRUE : Boolean.FALSE;
         case 29:
            return left == null && !otherFalse ? Boolean.TRUE : Boolean.FALSE;
         case 30:
            return right != null && !otherFalse ? Boolean.FALSE : Boolean.TRUE;
         case 31:
            return left != null && !otherFalse ? Boolean.FALSE : Boolean.TRUE;
         case 32:
            return otherFalse ? Boolean.FALSE : Boolean.TRUE;
         case 59:
            return Boolean.FALSE;
         case 60:
            return right == null ? left : right;
         default:
            throw SQLState.SQLException(new StringBuffer().append("Two boolean type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      }
   }

   /**
    * Evaluates a list of conditions joined by AND, in order, and stops at the first one that is
    * false or null, so later conditions are not evaluated. A null list means no conditions and
    * passes. A result that is not a Boolean raises an error naming the condition.
    */
   public static final boolean evaluateConditions(ObjectList conditions, int flags, String encoding) throws SQLException {
      if (conditions == null) {
         return true;
      } else {
         for(int i = 0; i < conditions.size(); ++i) {
            Object result = convertValue(conditions.get(i), flags, encoding);
            if (result == null) {
               return false;
            }

            if (!(result instanceof Boolean)) {
               throw SQLState.SQLException(new StringBuffer().append("Can't get a boolean value from ").append(conditions.get(i).toString()).toString(), 139264);
            }

            if (!(Boolean)result) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Linear search from start using ValueConverter.valuesEqual. It returns the first matching
    * index, or -1 for a null array, no match, or a start past the end.
    */
   public static final int indexOfValue(Object[] values, Object value, int start) {
      if (values != null) {
         for(int i = start; i < values.length; ++i) {
            if (ValueConverter.valuesEqual(values[i], value)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * isCharType covers the codes applyTypedOperator sends to its text or char[] helpers, and
    * isBinaryType below covers those it sends to applyBytes.
    */
   public static final boolean isCharType(int sqlType) {
      switch(sqlType) {
      case -1:
      case 1:
      case 12:
      case 1115:
      case 2005:
         return true;
      default:
         return false;
      }
   }

   public static final boolean isBinaryType(int sqlType) {
      switch(sqlType) {
      case -4:
      case -3:
      case -2:
      case 1113:
      case 1114:
      case 1117:
      case 1118:
      case 2004:
         return true;
      default:
         return false;
      }
   }

   /**
    * Covers only the four codes that getFixedSize sizes at 4 bytes; -5 is not among them, so the
    * fallback's intValue rewrite of subtraction applies only to these.
    */
   public static final boolean isIntegerType(int sqlType) {
      switch(sqlType) {
      case -6:
      case 4:
      case 5:
      case 1116:
         return true;
      default:
         return false;
      }
   }

   /**
    * getTotalLength uses this test to decide whether to sum every value, and applyUnary uses it to
    * reject arithmetic and NOT on such values.
    */
   public static final boolean isCharOrBinary(int sqlType) {
      return isCharType(sqlType) || isBinaryType(sqlType);
   }

   /**
    * A type that takes any value as it is (NULL, OTHER, JAVA_OBJECT, or the unknown type), so
    * AggregateResultSet leaves the IN values compared with it unconverted.
    */
   public static final boolean acceptsAnyType(int sqlType) {
      switch(sqlType) {
      case 0:
      case 1111:
      case 2000:
      case -80298029:
         return true;
      default:
         return false;
      }
   }

   /**
    * True for null and for arrays whose elements are null at every depth. An empty array also
    * counts, since it holds nothing that is not null.
    */
   public static final boolean isAllNull(Object value) {
      if (value instanceof Object[]) {
         Object[] values = (Object[])value;

         for(int i = 0; i < values.length; ++i) {
            if (!isAllNull(values[i])) {
               return false;
            }
         }

         return true;
      } else {
         return value == null;
      }
   }

   /**
    * Folds a unary operator on a resolved value or keeps it as a UnaryExpr. Type 0 gives fixed
    * answers: null for + and -, TRUE for NOT, -1 (the complement of 0) for 68, and a definite IS
    * NULL result. Numbers are computed, and dates and char or binary types raise an error. Other
    * types, such as unresolved expressions, become a UnaryExpr.
    */
   public static final Object applyUnary(int operator, Object value) throws SQLException {
      int type = HashUtil.sqlTypeOf(value);
      switch(operator) {
      case 24:
      case 25:
         if (type == 0) {
            return null;
         } else if (value instanceof Number) {
            return applyUnaryNumber(operator, (Number)value);
         } else if (!(value instanceof java.util.Date) && !isCharOrBinary(type)) {
            break;
         } else {
            throw SQLState.SQLException(new StringBuffer().append(HashUtil.typeName(value)).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      case 61:
         if (type == 0) {
            return Boolean.TRUE;
         } else if (type == -7) {
            return !(Boolean)value ? Boolean.TRUE : Boolean.FALSE;
         } else if (value instanceof Number) {
            // NOT of a number tests intValue, so the fraction is dropped first: NOT 0.5 gives TRUE
            // and NOT 2 gives FALSE.
            return ((Number)value).intValue() == 0 ? Boolean.TRUE : Boolean.FALSE;
         } else if (!(value instanceof java.util.Date) && !isCharOrBinary(type)) {
            break;
         } else {
            throw SQLState.SQLException(new StringBuffer().append(HashUtil.typeName(value)).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
      case 68:
         if (type == 0) {
            return ValueConverter.box(-1L);
         }

         if (value instanceof Number) {
            return applyUnaryNumber(operator, (Number)value);
         }

         if (value instanceof java.util.Date || isCharOrBinary(type)) {
            throw SQLState.SQLException(new StringBuffer().append(HashUtil.typeName(value)).append(" type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
         }
         break;
      case 150:
      case 151:
         if (type == 0) {
            return operator == 150 ? Boolean.TRUE : Boolean.FALSE;
         }

         // Any known type other than 0 is not null, so IS NOT NULL (151) gives TRUE and IS NULL
         // gives FALSE; only the unknown type -80298029 keeps the test for later.
         if (type != -80298029) {
            return operator == 151 ? Boolean.TRUE : Boolean.FALSE;
         }
      }

      return new UnaryExpr(operator, value);
   }

   /**
    * Unary + returns the same object. Unary - keeps the operand's class where it can:
    * Integer.MIN_VALUE negates to the Long 2147483648, Long.MIN_VALUE to a BigInteger,
    * Byte.MIN_VALUE to the Short 128, and Short.MIN_VALUE to an int box. Token 68 complements the
    * long value, so 5 gives -6.
    */
   private static final Object applyUnaryNumber(int operator, Number number) throws SQLException {
      switch(operator) {
      case 24:
         return number;
      case 25:
         if (number == null) {
            return null;
         }

         // negating the smallest value of a type widens the result
         if (number instanceof Integer) {
            int intValue = number.intValue();
            return intValue == Integer.MIN_VALUE ? ValueConverter.box(-(long)intValue) : ValueConverter.box(-intValue);
         }

         // Double.MIN_VALUE is Java's smallest positive double, so that single value becomes the
         // BigDecimal parsed from "-4.9E-324"; every other Double is negated as a double.
         if (number instanceof Double) {
            double doubleValue = number.doubleValue();
            return doubleValue == Double.MIN_VALUE ? new BigDecimal(new StringBuffer().append("-").append(doubleValue).toString()) : ValueConverter.box(-doubleValue);
         }

         if (number instanceof BigDecimal) {
            return ((BigDecimal)number).negate();
         }

         if (number instanceof BigInteger) {
            return ((BigInteger)number).negate();
         }

         if (number instanceof Long) {
            long longValue = number.longValue();
            return longValue == Long.MIN_VALUE ? BigInteger.valueOf(longValue).negate() : ValueConverter.box(-longValue);
         }

         if (number instanceof Float) {
            float floatValue = number.floatValue();
            return floatValue == Float.MIN_VALUE ? ValueConverter.box(-floatValue) : new Float(-floatValue);
         }

         if (number instanceof Short) {
            short shortValue = number.shortValue();
            return shortValue == Short.MIN_VALUE ? ValueConverter.box(-shortValue) : new Short((short)(-shortValue));
         }

         if (number instanceof Byte) {
            byte byteValue = number.byteValue();
            return byteValue == Byte.MIN_VALUE ? new Short((short)(-byteValue)) : new Byte((byte)(-byteValue));
         }

         return ValueConverter.box(-number.doubleValue());
      case 68:
         return ValueConverter.box(~number.longValue());
      default:
         throw SQLState.SQLException(new StringBuffer().append("Number type can't do ").append(operatorSymbol(operator)).append(" operation").toString(), 139264);
      }
   }

   /**
    * The first registered function whose isExtendedFunction accepts the name and arguments wins,
    * so registration order decides between handlers that accept the same name. Only the array
    * passed in is scanned, so a registration made during the scan is not seen.
    */
   private static final ExtendedFunctionCall findExtendedFunction(ExtendedFunctionInterface[] functions, String name, Object[] arguments) throws SQLException {
      if (functions != null) {
         for(int i = 0; i < functions.length; ++i) {
            if (functions[i].isExtendedFunction(name, arguments)) {
               return new ExtendedFunctionCall(functions[i], name, arguments);
            }
         }
      }

      return null;
   }

   /**
    * Instantiates the class by name through Class.newInstance, which needs an accessible
    * no-argument constructor. A missing class, a class of the wrong type, or a failed
    * instantiation becomes an SQLException with code 393216.
    */
   private static final ExtendedFunctionInterface loadExtendedFunction(String className) throws SQLException {
      try {
         Object instance = Class.forName(className).newInstance();
         if (!(instance instanceof ExtendedFunctionInterface)) {
            throw SQLState.SQLException(new StringBuffer().append(className).append(" class doesn't provide extended function interface.").toString(), 393216);
         } else {
            return (ExtendedFunctionInterface)instance;
         }
      } catch (ClassNotFoundException e) {
         throw SQLState.SQLException(new StringBuffer().append(className).append(" class can't be found.").toString(), 393216);
      } catch (InstantiationException e) {
         throw SQLState.SQLException((String)null, e, 393216);
      } catch (IllegalAccessException e) {
         throw SQLState.SQLException((String)null, e, 393216);
      }
   }
}
