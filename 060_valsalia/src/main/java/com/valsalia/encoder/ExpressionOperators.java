/*
 * Evaluates, simplifies, converts and renders the values and operator trees of SQL expressions,
 * with operators and data types identified by numeric codes. evaluateExpression flattens chains of
 * one associative operator, regroups equality tests in OR chains, and hands the simplified
 * operands to evaluateOperator, which folds resolved constants through operate. operate classifies
 * both values with TypeNames.typeOf, and operateTyped dispatches to the boolean, number, string,
 * byte, char or date evaluator; when a pair can't be computed yet, the result is a new
 * BinaryOperation. Other helpers resolve values for a row order and table alias, convert to a type
 * code or give its default, size and unify types, write values as SQL text, and sort rows by key
 * columns. The only shared state is the static array of extended functions: it is replaced by a
 * grown copy under the class lock, and createFunction and createFunctionCall search it after their
 * aggregate and built-in lookups.
 */
package com.valsalia.encoder;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.Constants;
import com.valsalia.global.JdbcDateUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlAppendable;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TableCache;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.RowWriter;
import com.valsalia.sql.common.TypeNames;
import com.valsalia.util.BinaryArray;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This class provides supporting methods of <code>Expression</code> and its
 * derivatives. Operators and data types are identified by their numeric
 * token and type codes.
 */
public class ExpressionOperators {
    /**
     * Returned by indexOfValue when no element matches. -1 is never a valid array index, so
     * callers can test for it directly.
     */
    public static final int NOT_FOUND = -1;

    // Registered extended functions; replaced as a whole when one is added.
    private static ExtendedFunctionInterface[] extendedFunctions = new ExtendedFunctionInterface[0];

    /**
     * Resolves every element of the input array into a new array.
     *
     * @param elm  Input Array.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return The resolved array.
     *
     * @throws SQLException
     */
    public static final Object[] resolveArray(Object[] elm, int order, String table) throws SQLException {
        // Allocates a result of the same length, so the input array is never written to.
        // resolveArrayInto does the per-element work, and any nested arrays come back as new
        // arrays too, because resolve copies them.
        Object[] result = new Object[elm.length];
        resolveArrayInto(elm, result, order, table);
        return result;
    }

    /**
     * Resolves every element of <code>elm</code> and stores it at the same
     * index of <code>results</code>.
     *
     * @param elm  Input Array.
     * @param results  The array to hold the resolved result. It must be big
     *     enough to hold all result elements.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @throws SQLException
     */
    public static final void resolveArrayInto(Object[] elm, Object[] results, int order, String table) throws SQLException {
        // Only elm.length slots of results are written, and any extra slots keep their old
        // contents. A shorter results array raises ArrayIndexOutOfBoundsException partway through,
        // with the earlier slots already filled.
        for (int i = 0; i < elm.length; i++) {
            results[i] = resolve(elm[i], order, table);
        }
    }

    /**
     * Replaces a non-resolved object with its resolved value. Only
     * <code>Expression</code> instances are evaluated; arrays are resolved
     * element by element, and everything else is returned unchanged.
     *
     * @param elm  Input object.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return The resolved value; or the input object; or an array with
     *     resolved values.
     *
     * @throws SQLException
     */
    public static final Object resolve(Object elm, int order, String table) throws SQLException {
        // An Expression is evaluated against the given row order and table alias, and its result
        // is returned as is, without a second resolve pass.
        if (elm instanceof Expression) {
            return ((Expression)elm).evaluate(order, table);
        } else if (elm instanceof Object[]) {
            Object[] group = (Object[])elm;
            // A new array is built instead of writing into group, so an array shared inside an
            // expression tree is left untouched. The recursive call resolves nesting of any depth.
            Object[] result = new Object[group.length];
            for (int i = 0; i < group.length; i++) {
                result[i] = resolve(group[i], order, table);
            }
            return result;
        } else {
            // Plain values, null included, pass through unchanged.
            return elm;
        }
    }

    /**
     * Resolves an expression to a boolean value. A null result is regarded as
     * false, and a one-element array is resolved by its only element.
     *
     * @param elm  The expression to check.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return The boolean value.
     *
     * @throws SQLException if the value isn't a boolean value.
     */
    public static final boolean toBooleanValue(Object elm, int order, String table) throws SQLException {
        // Resolving first means an Expression yields its evaluated value and an array yields a
        // resolved copy before the checks below.
        Object value = resolve(elm, order, table);

        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        } else if (value == null) {
            // Null is treated as false, so a condition that evaluates to null rejects a row just
            // as FALSE does.
            return false;
        } else if (value instanceof Object[] && ((Object[])value).length == 1) {
            // A single-element array is unwrapped and checked recursively, e.g. [TRUE] gives true
            // and [[null]] gives false. Arrays of any other length, empty ones included, fall
            // through to the exception.
            return toBooleanValue(((Object[])value)[0], order, table);
        } else {
            // The error names the original input elm, not the resolved value.
            throw SQLState.transferValueException(elm, "a boolean value");
        }
    }

    /**
     * Gets the default value for a data type code.
     *
     * @param type  The code for identifying data type.
     *
     * @return The default value; or null for unsupported types.
     *
     * @throws SQLException
     */
    public static final Object defaultValue(int type) throws SQLException {
        // Each code returns the zero-like value of the class that convertToType produces for it,
        // e.g. 4 gives an int 0 and 2 or 3 give BigDecimal 0. Codes 12 and 1115 return null like
        // unknown codes, while code 1 gives an empty String.
        switch (type) {
            case -7:
                return Boolean.FALSE;
            case -6:
                return new Byte((byte)0);
            case -5:
                return ValueConverter.ofLong(0L);
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
                return Constants.EMPTY_BYTES;
            case -1:
                return Constants.EMPTY_TEXT;
            case 1:
                return "";
            case 2:
            case 3:
                return new BigDecimal("0");
            case 4:
                return ValueConverter.ofInt(0);
            case 5:
            case 1116:
                return new Short((short)0);
            case 6:
            case 8:
            case 1112:
                return ValueConverter.ofDouble(0.0);
            case 7:
                return new Float(0.0F);
            case 12:
                return null;
            case 91:
            case 311:
                // The deprecated constructor adds 1900 to its year argument, so -1900 gives
                // January 1 of year 0. Code 311 shares this default with 91.
                return new Date(-1900, 0, 1);
            case 92:
                // Time(0, 0, 0) is midnight in the local time zone.
                return new Time(0, 0, 0);
            case 93:
                // Same year-0, January 1 base as the date default, at midnight with zero
                // nanoseconds.
                return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
            case 1115:
                return null;
            default:
                return null;
        }
    }

    /**
     * Converts a value, after evaluating it if it's an expression, to the
     * given data type. Values which can't be converted are returned as they
     * are.
     */
    public static final Object convertToType(int type, Object value, int order, String table) throws SQLException {
        // Only a top-level Expression is evaluated here. Unlike resolve, this method does not
        // resolve an array value element by element.
        if (value instanceof Expression) {
            value = ((Expression)value).evaluate(order, table);
        }

        // A null value skips every conversion and is returned as null, whatever the target type.
        if (value != null) {
            switch (type) {
                case -7:
                    // A value that already has the target wrapper class is returned unchanged.
                    // Byte, Short, Double and Float get the same shortcut below, but the long and
                    // int targets always go through the converter.
                    return value instanceof Boolean ? value : ValueConverter.toBoolean(value);
                case -6:
                    return value instanceof Byte ? value : new Byte(ValueConverter.toByte(value, table));
                case -5:
                    return ValueConverter.toLong(value, table);
                case -4:
                case -3:
                case -2:
                case 1113:
                case 1114:
                case 1117:
                    // For binary targets a byte[] is kept as is. Common scalar, text and date
                    // values are encoded with the table's settings, and any other Serializable
                    // object is serialized through toBinary. An object that is none of these
                    // breaks out and is returned unconverted.
                    if (value instanceof byte[]) {
                        return value;
                    }
                    else if (value instanceof String ||
                             value instanceof StringBuffer ||
                             value instanceof char[] ||
                             value instanceof Boolean ||
                             value instanceof Number ||
                             value instanceof java.util.Date) {
                        return ValueConverter.toBytes(value, table);
                    } else if (value instanceof Serializable) {
                        return ValueConverter.toBinary((Serializable)value, 32);
                    }
                    break;
                case -1:
                    return ValueConverter.toChars(value, table);
                case 1:
                // Codes 1 and 12 both produce a String here, although defaultValue gives an empty
                // String only for code 1.
                case 12:
                    return ValueConverter.toStr(value, table);
                case 2:
                case 3:
                    return ValueConverter.toBigDecimal(value, table);
                case 4:
                    return ValueConverter.toInt(value, table);
                case 5:
                case 1116:
                    return value instanceof Short ? value : new Short(ValueConverter.toShort(value, table));
                case 6:
                case 8:
                case 1112:
                    return value instanceof Double ? value : ValueConverter.toDouble(value, table);
                case 7:
                    return value instanceof Float ? value : ValueConverter.toFloat(value, table);
                case 91:
                    // A date target first normalizes the input through toDateInput and calls
                    // toDate only when that did not already produce a java.sql.Date. Codes 92 and
                    // 93 follow the same two steps with Time and Timestamp.
                    value = ValueConverter.toDateInput(value, table);
                    if (!(value instanceof Date)) {
                        value = ValueConverter.toDate(value, table);
                    }
                    break;
                case 92:
                    value = ValueConverter.toDateInput(value, table);
                    if (!(value instanceof Time)) {
                        value = ValueConverter.toTime(value, table);
                    }
                    break;
                case 93:
                    value = ValueConverter.toDateInput(value, table);
                    if (!(value instanceof Timestamp)) {
                        value = ValueConverter.toTimestamp(value, table);
                    }
                    break;
                case 311:
                    // Code 311 stops after toDateInput and keeps whatever class that call returns.
                    value = ValueConverter.toDateInput(value, table);
                    break;
                case 1115:
                    // Code 1115 yields a Character only from exactly one character, given as a
                    // Character, a char[1], a String or a StringBuffer. Longer input is not
                    // truncated and falls to the final return.
                    if (value instanceof Character) {
                        return value;
                    }
                    // A char[] whose length is not 1 is returned unchanged as the char[] itself.
                    if (value instanceof char[]) {
                        if (((char[])value).length == 1) {
                            return new Character(((char[])value)[0]);
                        }
                        break;
                    }
                    if (value instanceof String || value instanceof StringBuffer) {
                        // A StringBuffer is replaced by its String form here, so a multi-character
                        // StringBuffer comes back as a String, not as the original buffer.
                        value = value.toString();
                        if (((String)value).length() == 1) {
                            return new Character(((String)value).charAt(0));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Every break lands here and returns the value in the state its case left it: converted
        // for the date codes and unconverted for the rest.
        return value;
    }

    /**
     * Gets the length for a specific data type and value. A fixed size of the
     * type is preferred; otherwise the size of the value is used.
     *
     * @param value_type  The code for identifying data type.
     * @param value  Input data object.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     *
     * @return The length.
     *
     * @see #getTotalLength(int , Object[] , int , Object )
     *
     * @throws SQLException
     */
    public static final int getLength(int value_type, Object value, int order) throws SQLException {

        // A positive fixed size wins regardless of the value, so code -5 measures 8 even for a
        // null value. getFixedSize returns -1 when the type has no fixed size.
        int length = getFixedSize(value_type);
        if (length > 0) {
            return length;
        }

        // For variable-size types the value decides, e.g. the String abc under code 12 gives 3 and
        // null gives 0.
        length = getValueSize(value,order);
        return length;
    }

    /**
     * Calculates the total length for a specific data type and values. For
     * text and binary types the sizes of all values are summed up; otherwise
     * the size of the first value is used.
     *
     * @param type  The code for identifying data type.
     * @param resolved  An array to hold available data objects.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param key  The object whose length will be calculated.
     *
     * @return Total length.
     *
     * @see #getLength(int , Object , int )
     *
     * @throws SQLException if there is no fixed size and no value.
     */
    public static final int getTotalLength(int type,Object[] resolved,int order, Object key) throws SQLException {
        // Same fixed-size shortcut as getLength, so the value array is not consulted for
        // fixed-size types.
        int length = getFixedSize(type);
        if (length > 0) {
            return length;
        }
        // Without a fixed size, the first value gives the base length, and for text and binary
        // codes the sizes of the remaining values are added. E.g. code 12 with {"ab", "cde"} gives
        // 2 + 3 = 5, while a code that is neither text nor binary keeps only the first value's
        // size.
        if(resolved != null && resolved.length > 0){
            length = getValueSize(resolved[0],order);
            if(isTextOrBinaryType(type)){
                int i = 1;
                for(;i<resolved.length;i++){
                       length += getValueSize(resolved[i],order);
                }
            }
            return length;
        }
        // A null or empty array leaves nothing to measure, so the call fails and names key in the
        // message.
        throw SQLState.SQLException("Failed to calculate " + key + "'s length.", 139264);
    }

    /**
     * Returns the fixed byte size of a data type, or -1 if it has none.
     */
    public static final int getFixedSize(int type) throws SQLException {
        // Codes -6, 4, 5 and 1116 take 4 bytes, -7 takes 1, and every other listed code takes 8.
        // Codes missing from this switch, including all text and binary codes, get -1 and are
        // measured by value instead.
        switch (type) {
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
     * Returns the byte size of a value.
     *
     * @param o  The value.
     * @param order  The order used to evaluate an expression's precision.
     * @throws java.sql.SQLException if the size can't be calculated.
     */
    public static final int getValueSize(Object o, int order) throws SQLException {
        // Null measures 0, so it adds nothing to getTotalLength's sum.
        if (o == null) {
            return 0;
        } else if (o instanceof Expression) {
            // An unevaluated Expression reports its precision for the given order in place of a
            // byte count.
            return ((Expression)o).getPrecision(order);
        } else if (o instanceof String || o instanceof StringBuffer) {
            // Text is measured in bytes of the platform default charset via getBytes(), so a
            // non-ASCII character can count as more than one byte.
            return o.toString().getBytes().length;
        } else if (o instanceof Boolean) {
            return 1;
        } else if (o instanceof Date) {
            return 8;
        } else if (o instanceof Time) {
            return 8;
        } else if (o instanceof java.util.Date) {
            return 8;
        } else if (o instanceof Float) {
            // A Float is counted as 8 bytes, like the double codes in getFixedSize.
            return 8;
        } else if (o instanceof Long || o instanceof BigInteger) {
            return 8;
        } else if (o instanceof Integer || o instanceof Byte || o instanceof Short) {
            return 4;
        } else if (o instanceof byte[]) {
            return ((byte[])o).length;
        } else if (o instanceof char[]) {
            // Each char counts as two bytes, e.g. a char[3] gives 6.
            return ((char[])o).length * 2;
        } else if (o instanceof Number) {
            // Any other Number, such as BigDecimal or Double, counts as 8. This test comes after
            // the integral ones, so Integer, Byte and Short keep 4.
            return 8;
        } else{
           // Any other class, for example Character, can't be measured and raises the error, with
           // the value's text in the message.
           throw SQLState.SQLException("Failed to calculate "+ o.toString() +"'s length.",139264);
        }
    }


    /**
     * Gets the result data type of an operator token.
     *
     * @param type  The operator token.
     *
     * @return The result data type; or -80298029 if it isn't known.
     */
    protected static final int toBaseType(int type) {
        // Token 19 (/) maps to 8, a code that defaultValue fills with a double. Comparison,
        // logical and predicate tokens map to -7, the Boolean code, and tokens 62 to 67 map to -5,
        // the long code. Every other token, including +, -, * and %, gets the unknown marker,
        // which unifyTypes resolves to the other operand's type.
        switch (type) {
            case 19:
                return 8;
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
                return -7;
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 60:
            case 135:
            case 136:
            case 149:
            case 150:
                return -7;
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                return -5;
            default:
                return -80298029;
        }
    }

    /**
     * Gets a common data type for two data types.
     *
     * @param t1  The first code of input data type.
     * @param t2  The second code of input data type.
     *
     * @return Unified data type.
     */
    protected static final int unifyTypes(int t1, int t2) {
        // Identical codes short-circuit, so unifyTypes(12, 12) is 12 without entering the tables.
        if (t1 == t2) {
            return t1;
        }

        // This switch widens numeric and character pairs. Pairs it doesn't match fall through to
        // the ordered checks below.
        switch (t1) {
            // For the small integer codes, t1 is kept against -6, and any wider numeric t2 wins,
            // e.g. unifyTypes(5, 4) gives 4.
            case -6:
            case 5:
            case 1116:
                switch (t2) {
                    case -6:
                        return t1;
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
                        return t2;
                }
                break;
            // Long (-5) absorbs the smaller integer codes and yields to the decimal codes 2, 3 and
            // 1112. Paired with 6, 7 or 8 it becomes 8, e.g. unifyTypes(-5, 7) gives 8.
            case -5:
                switch (t2) {
                    case -6:
                    case -5:
                    case 4:
                    case 5:
                    case 1116:
                        return -5;
                    case 2:
                    case 3:
                    case 1112:
                        return t2;
                    case 6:
                    case 7:
                    case 8:
                        return 8;
                }
                break;
            // Code -1 keeps itself against 1, 12 and 1115. The reverse pairs below return t2 = -1,
            // so the result doesn't depend on argument order.
            case -1:
                switch (t2) {
                    case 1:
                    case 12:
                    case 1115:
                        return t1;
                }
                break;
            // For codes 1, 12 and 1115, t2 wins when it is -1, 1 or 12, and a 1115 t2 defers to
            // t1. So unifyTypes(1115, 12) and unifyTypes(12, 1115) both give 12.
            case 1:
            case 12:
            case 1115:
                switch (t2) {
                    case -1:
                    case 1:
                    case 12:
                        return t2;
                    case 1115:
                        return t1;
                }
                break;
            // Int (4) absorbs the small integer codes and yields to every wider numeric code.
            case 4:
                switch (t2) {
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
                        return t2;
                }
                break;
            // The double-like codes 6, 8 and 1112 keep t1 against the integer codes, 6 and 7, but
            // give way to 2, 3, 8 and 1112. E.g. unifyTypes(6, 8) gives 8, and unifyTypes(8, 4)
            // gives 8.
            case 6:
            case 8:
            case 1112:
                switch (t2) {
                    case -6:
                    case -5:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 1116:
                        return t1;
                    case 2:
                    case 3:
                    case 8:
                    case 1112:
                        return t2;
                }
                break;
            // Float (7) keeps itself against the small integer codes. Paired with -5, 6 or 8 the
            // result is 8, and the decimal codes win outright.
            case 7:
                switch (t2) {
                    case -6:
                    case 4:
                    case 5:
                    case 7:
                    case 1116:
                        return t1;
                    case -5:
                    case 6:
                    case 8:
                        return 8;
                    case 2:
                    case 3:
                    case 1112:
                        return t2;
                }
                break;
        }

        // Pairs the tables don't match are resolved in this order: 12, then 1, -1, 2 and 3, then
        // the 8/1112 pair (reported as 8), then 6 and -5. E.g. unifyTypes(-7, 12) matches no table
        // entry and returns 12 here.
        if (t1 == 12 || t2 == 12) {
            return 12;
        }

        if (t1 == 1 || t2 == 1) {
            return 1;
        }

        if (t1 == -1 || t2 == -1) {
            return -1;
        }

        if (t1 == 2 || t2 == 2) {
            return 2;
        }

        if (t1 == 3 || t2 == 3) {
            return 3;
        }

        if (t1 == 8 || t2 == 8 || t1 == 1112 || t2 == 1112) {
            return 8;
        }

        if (t1 == 6 || t2 == 6) {
            return 6;
        }

        if (t1 == -5 || t2 == -5) {
            return -5;
        }

        // A 91 and a 92 combine to 93, in either order.
        if ((t1 == 91 && t2 == 92) || (t1 == 92 && t2 == 91)) {
            return 93;
        }

        // When t1 is the unknown marker from toBaseType, the known t2 is taken; otherwise t1 wins.
        // So unifyTypes(91, 4) gives 91, and unifyTypes(-80298029, 4) gives 4.
        if (t1 == -80298029) {
            return t2;
        }

        return t1;
    }

    /**
     * Converts a value or an expression to its SQL text. Arrays are written
     * as a parenthesized, comma-separated list.
     *
     * @param value The value.
     * @throws java.sql.SQLException
     */
    public static final String toSqlString(Object value) throws SQLException {

        // Expressions and row writers render themselves through toString.
        if (value instanceof Expression) {
            return value.toString();
        }
        else if (value instanceof RowWriter) {
            return value.toString();
        }
        else if (value == null) {
            // Null becomes a fixed marker text, not the word null. appendValue writes the same
            // marker, while appendValueLiteral writes null.
            return "_?_!_null";
        }
        else if (value instanceof Object[]) {
            // Two or more elements become a parenthesized, comma-separated list rendered
            // recursively, so {a, {b, c}} gives (a,(b,c)). A single element is unwrapped with no
            // parentheses, and an empty array gives ().
            Object[] vlist = (Object[]) value;
            if (vlist.length > 0) {
                if (vlist.length > 1) {
                    String piece = "(" + toSqlString(vlist[0]);
                    int i = 1;
                    for (; i < vlist.length; i++) {
                        piece += "," + toSqlString(vlist[i]);
                    }
                    piece += ")";
                    return piece;

                }
                else {
                    return toSqlString(vlist[0]);
                }
            }
            else {
                return "()";
            }
        }
        else {
            // Any other value is converted by ValueConverter.toStr with a null table alias.
            return ValueConverter.toStr(value, null);
        }
    }

    /**
     * Adds a serialized value into a <code>StringBuffer</code>. Strings and
     * numbers are appended directly.
     *
     * @param sb  The <code>StringBuffer</code> used to save this value.
     * @param value  The value.
     *
     * @return The same <code>sb</code>.
     */
    public static final StringBuffer appendValue(StringBuffer sb, Object value) {
        // Strings and Numbers are appended with toString and no quoting, unlike
        // appendValueLiteral, which quotes strings. So a String abc is written as abc.
        if (value instanceof String || (value instanceof Number)) {
            return sb.append(value.toString());
        }
        else if (value instanceof SqlAppendable) {
            // An SqlAppendable appends itself, and the buffer it returns is passed back as the
            // result.
            return((SqlAppendable)value).appendTo(sb);
        } else if (value == null) {
            // Null is written as the same marker text that toSqlString uses.
            return sb.append("_?_!_null");
        } else if (value instanceof Object[]) {
            // Arrays follow the toSqlString layout: two or more elements in parentheses separated
            // by commas, one element unwrapped, none as ().
            Object[] vlist = (Object[])value;
            if (vlist.length > 0) {
                if (vlist.length > 1) {
                    sb.append('(');
                    appendValue(sb, vlist[0]);
                    int i = 1;
                    for (; i < vlist.length; i++) {
                        sb.append(',');
                        appendValue(sb, vlist[i]);
                    }
                    sb.append(')');
                }
                else {
                    appendValue(sb, vlist[0]);
                }
            }
            else {
                sb.append('(');
                sb.append(')');
            }
            return sb;
        }
        // Everything else, such as byte[], char[] or dates, goes through the literal writer
        // without quote awareness, so these values get quotes or JDBC escapes.
        return appendValueLiteral(sb, value, false);
    }

    /**
     * Adds a value literal into a <code>StringBuffer</code>. Strings are
     * written in single quotes and dates in JDBC escape syntax.
     *
     * @param sb  The <code>StringBuffer</code> used to save this value.
     * @param value  This physical value.
     * @param quoteAware  If true and a string value contains a quote
     *     character, then '[&lt;input_value&gt;]' (including brackets) will be
     *     appended instead of a quoted string.
     *
     * @see #appendValue(StringBuffer , Object )
     */
    protected static final StringBuffer appendValueLiteral(StringBuffer sb, Object value, boolean quoteAware) {
        // Arrays are laid out as in appendValue, but each element stays in literal mode with the
        // same quoteAware flag, so strings inside an array are quoted.
        if (value instanceof Object[]) {
            Object[] vlist = (Object[])value;
            if (vlist.length > 0) {
                if (vlist.length > 1) {
                    sb.append('(');
                    appendValueLiteral(sb, vlist[0], quoteAware);
                    int i = 1;
                    for (; i < vlist.length; i++) {
                        sb.append(',');
                        appendValueLiteral(sb, vlist[i], quoteAware);
                    }
                    sb.append(')');
                }
                else {
                    appendValueLiteral(sb, vlist[0], quoteAware);
                }
            }
            else {
                sb.append('(');
                sb.append(')');
            }
            return sb;
        }
        else if (value instanceof byte[]) {
            // Without quoteAware the bytes are decoded with no table alias and wrapped in single
            // quotes right away. With quoteAware they become a String and go through the quote
            // check below.
            if (!quoteAware) {
                sb.append('\'');
                sb.append(StringUtil.bytesToString(((byte[])value), null));
                return sb.append('\'');
            }
            else {
                value = StringUtil.bytesToString(((byte[])value), null);
            }
        }
        else if (value instanceof char[]) {
            // A char[] is handled the same way: it is quoted directly, or turned into a String for
            // the quote check.
            if (!quoteAware) {
                sb.append('\'');
                sb.append(((char[])value));
                return sb.append('\'');
            }
            else {
                value = ValueConverter.toStringFromChars(((char[])value));
            }
        }

        if (value instanceof String || value instanceof StringBuffer) {
            // In quoteAware mode a string that contains a single quote is wrapped in square
            // brackets instead. E.g. it's gives [it's], while abc gives 'abc'.
            if (quoteAware) {
                boolean hasQuote;
                if (value instanceof String) {
                    hasQuote = ((String)value).indexOf('\'') >= 0;
                }
                else {
                    hasQuote = ((StringBuffer)value).toString().indexOf("\'") >= 0;
                }
                if (hasQuote) {
                    sb.append('[');
                    if (value instanceof String) {
                        sb.append((String)value);
                    }
                    else {
                        sb.append((StringBuffer)value);
                    }
                    return sb.append(']');
                }
            }
            // The string's characters are written between single quotes without any change.
            sb.append('\'');
            if (value instanceof String) {
                sb.append((String)value);
            }
            else {
                sb.append((StringBuffer)value);
            }
            return sb.append('\'');
        }
        else if (value == null) {
            // Here null is written as the word null, not appendValue's marker.
            return sb.append("null");
        }
        else if (value instanceof java.util.Date) {
            // A java.sql.Date uses {d '...'} and a Time uses {t '...'}, each with the class's
            // toString text. Both are java.util.Date subclasses, so they must be tested before the
            // generic branch.
            if (value instanceof Date) {
                sb.append('{');
                sb.append('d');
                sb.append(' ');
                sb.append('\'');
                sb.append(value.toString());
                sb.append('\'');
                return sb.append('}');
            }
            else if (value instanceof Time) {
                sb.append('{');
                sb.append('t');
                sb.append(' ');
                sb.append('\'');
                sb.append(value.toString());
                sb.append('\'');
                return sb.append('}');
            }
            else {
                // Every other java.util.Date, Timestamp included, is written as {ts '...'} using
                // its toString text.
                sb.append('{');
                sb.append('t');
                sb.append('s');
                sb.append(' ');
                sb.append('\'');
                sb.append(value.toString());
                sb.append('\'');
                return sb.append('}');
            }
        }
        // Remaining objects, such as numbers and booleans, are written with toString and no
        // quotes.
        return sb.append(value.toString());
    }

    /**
     * Adds comma-separated values into a <code>StringBuffer</code> using
     * <code>appendValue()</code>.
     *
     * @param sb  The <code>StringBuffer</code> used to save this value.
     * @param values  The values to be appended.
     * @param offset  The index of <code>values</code> to identify the first
     *     value.
     * @param length  The number of values to be appended.
     *
     * @return The same <code>StringBuffer</code>.
     *
     * @see #appendValue(StringBuffer , Object )
     * @see #appendLiterals(StringBuffer , Object[] , int , int )
     */
    protected static final StringBuffer appendValues(StringBuffer sb, Object[] values, int offset, int length) {
        // Nothing is written when values is null or offset is past its end. Otherwise
        // values[offset] is written, then the next length - 1 values, each preceded by a comma;
        // e.g. offset 1 and length 2 over {a, b, c} give b,c. A length of 0 or 1 still writes
        // values[offset].
        if (values != null && values.length > offset) {
            int i = offset;
            appendValue(sb, values[i]);
            for (i = 1; i < length; i++) {
                sb.append(',');
                appendValue(sb, values[offset + i]);
            }
        }
        return sb;
    }

    /**
     * Adds comma-separated quote-aware literals into a <code>StringBuffer
     * </code>.
     *
     * @param sb  The <code>StringBuffer</code> used to save this value.
     * @param values  The values to be appended.
     * @param offset  The index of <code>values</code> to identify the first
     *     value.
     * @param length  The number of values to be appended.
     *
     * @return The same <code>StringBuffer</code>.
     *
     * @see #appendValues(StringBuffer , Object[] , int , int )
     * @see #appendValueLiteral(StringBuffer , Object , boolean )
     */
    protected static final StringBuffer appendLiterals(StringBuffer sb, Object[] values, int offset, int length) {
        // Same layout as appendValues, but every element goes through appendValueLiteral with
        // quoteAware set, so strings are quoted or bracketed.
        if (values != null && values.length > offset) {
            int i = offset;
            appendValueLiteral(sb, values[i], true);
            for (i = 1; i < length; i++) {
                sb.append(',');
                appendValueLiteral(sb, values[offset + i], true);
            }
        }
        return sb;
    }

    /**
     * Registers an extended function class implementing <code>
     * ExtendedFunctionInterface</code>. A class which is already registered
     * is ignored.
     *
     * @param className  The package-qualified class name.
     *
     * @see ExtendedFunctionInterface
     */
    public static final void registerExtendedFunction(String className) throws SQLException {
        // Duplicates are found by comparing the exact class name of each registered instance.
        // Registering the same name twice does nothing and keeps the first instance.
        int i = 0;
        for (; i < extendedFunctions.length; i++) {
            if (extendedFunctions[i].getClass().getName().equals(className)) {
                return;
            }
        }

        // The class is loaded and instantiated before the lock is taken, and failures surface as
        // SQLException from instantiateFunction.
        ExtendedFunctionInterface ef = instantiateFunction(className);
        if (ef != null) {
            // Under the class lock, ArrayUtil.copyArray produces an array one slot longer, which
            // replaces the field, and the new function goes into the last slot.
            // findExtendedFunction therefore tries earlier registrations first.
            synchronized (ExpressionOperators.class) {
                extendedFunctions = (ExtendedFunctionInterface[])ArrayUtil
                                    .copyArray(extendedFunctions, 0,
                        extendedFunctions.length, extendedFunctions.length + 1);
                extendedFunctions[extendedFunctions.length - 1] = ef;
            }
        }
    }

    /**
     * Creates a function without arguments.
     */
    public static final Object createFunction(String function_name) throws SQLException {

        // The name is first looked up among the built-in functions; a negative id means it is not
        // one of them.
        int function_id = Function.functionId(function_name);
        if (function_id >= 0) {
            Function result = new Function(function_id,
                    Function.prepareArgs(function_id, (Object[]) null));
            // A constant or foldable function is evaluated right away, with order 0 and no table
            // alias, and its value replaces the call. Any other function is returned for
            // evaluation per row.
            if (!(Function.isConstant(result) || Function.isFoldable(result))) {
                return result;
            }
            else {
                return result.evaluate(0, (String) null);
            }
        }

        // The registered extended functions are asked only when no built-in matches, and they get
        // null operands because this call has no arguments.
        ExtendedFunctionCall ef = findExtendedFunction(extendedFunctions,
                function_name, null);
        // An unknown name fails with an error that names the function followed by ().
        if (ef == null) {
            throw SQLState.SQLException("HXTT driver doesn't support function " +
                                  function_name + "() now.",
                                  213251);
        }

        return ef;
    }

    /**
     * Creates a function call with arguments.
     *
     * @param functionName  The name of the function.
     * @param operands  The function's argument list.
     *
     * @return An aggregate function, a built-in function or an extended
     *     function call.
     *
     * @throws SQLException if no such function is supported.
     */
    public static final Object createFunctionCall(String functionName, Object[] operands) throws SQLException {
        // Lookup order matters: an aggregate name wins over a built-in function, and both win over
        // extended functions. Registering an extended function under such a name therefore never
        // takes effect here.
        Object result = AggregateFunction.create(functionName, false, operands);
        if (result != null) {
            return result;
        }

        int iFunction = Function.functionId(functionName);
        if (iFunction >= 0) {
            // Unlike createFunction, a built-in call with arguments is returned unevaluated, even
            // when its arguments are constant.
            return new Function(iFunction, Function.prepareArgs(iFunction,
                    operands));
        }
        // Extended functions receive the operand list, so isExtendedFunction can decide on the
        // arguments as well as the name.
        ExtendedFunctionCall ef = findExtendedFunction(extendedFunctions,
                functionName, operands);
        if (ef == null) {
            throw SQLState.SQLException("HXTT driver doesn't support function " +
                                  functionName + " now.",
                                  213251);
        }

        return ef;
    }

    /**
     * Walks nested binary operations that share the given operator and appends their leaves from
     * left to right. E.g. ((a + b) + c) with token 17 gives [a, b, c]. A nested operation with a
     * different operator is kept as one leaf, and null leaves are dropped.
     */
    private static final void flattenOperands(RecordList operands, Object operand, int operator) {
        if (operand instanceof BinaryOperation && ((BinaryOperation)operand).operator == operator) {
            flattenOperands(operands, ((BinaryOperation)operand).left, operator);
            flattenOperands(operands, ((BinaryOperation)operand).right, operator);
        }
        else if (operand != null) {
            operands.add(operand);
        }
    }

    /*
     Returns the direct operands of elm if it is an operation with the given
     operator; otherwise a list holding elm itself.
     */
    public static final RecordList collectOperands(Object elm,int operator){
        // A null input returns null, not an empty list, so callers must check for it.
        if(elm == null){
          return null;
        }

        RecordList result = new RecordList(5);
        // Only one level is unpacked, unlike flattenOperands. A BinaryOperation gives its two
        // sides, an Operation gives all its operands, a matching UnaryOperation gives its single
        // operand, and any other element becomes a one-item list.
        if(elm instanceof BinaryOperation && ((BinaryOperation)elm).operator == operator){
            BinaryOperation bo = (BinaryOperation) elm;
            result.add(bo.left);
            result.add(bo.right);
        }else if(elm instanceof Operation && ((Operation)elm).operator == operator){
            result.addAll(((Operation)elm).operands,0);
        }else if(elm instanceof UnaryOperation && ((UnaryOperation)elm).operator == operator){
            result.add(((UnaryOperation)elm).operand);
        }else{
            result.add(elm);
        }
        return result;
    }

    /**
     * Simplifies a binary operation as far as possible. Chains of associative
     * operators are flattened, and in an OR chain comparisons against the same
     * unresolved operand are grouped together.
     *
     * @param elm  The operation.
     * @param table  The valid alias if there are any relevant table functions.
     * @return The simplified value or operation; or the input if it isn't a
     *     binary operation.
     * @throws SQLException
     */
    public static final Object evaluateExpression(Object elm, String table) throws SQLException {
        // Only BinaryOperation trees are simplified; any other input is returned as it is.
        if (elm instanceof BinaryOperation) {
            RecordList flattenArgs = new RecordList(5);
            BinaryOperation r = (BinaryOperation)elm;
            switch (r.operator) {
                // The flattened operators are *, +, ||, AND, OR, &, | and token 64, so a AND (b
                // AND c) becomes the single list [a, b, c]. Any other operator keeps just its two
                // sides.
                case 15:
                case 17:
                case 21:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                    flattenOperands(flattenArgs, r, r.operator);
                    break;
                default:
                    flattenArgs.add(r.left);
                    flattenArgs.add(r.right);
            }

            // In an OR chain, equality tests are regrouped by the operand they compare. The scan
            // runs from the last term to the first, so removeAt(i) never shifts an unvisited
            // index. E.g. in a = 1 OR b = 2 OR a = 3, with a unresolved and the numbers resolved,
            // all three terms are removed: key a collects the values [3, 1] and key b collects
            // [2].
            if (r.operator == 59 && flattenArgs.size() > 1) {
                TableCache placeholderGroup = new TableCache();
                int i = flattenArgs.size() - 1;
                for (; i >= 0; i--) {
                    if (flattenArgs.get(i) instanceof BinaryOperation) {
                        BinaryOperation term = (BinaryOperation)flattenArgs.get(i);
                        Object id = null;
                        Object operand = null;
                        // For = and ==, a term with both sides unresolved stays in the chain.
                        // Otherwise the right side is the key if it is unresolved, the left side
                        // is the key in every other case, and the remaining side is the value.
                        if (term.operator == 25 || term.operator == 32) {
                            if (isUnresolved(term.right) && isUnresolved(term.left)) {
                                continue;
                            }
                            else if (isUnresolved(term.right)) {
                                id = term.right;
                                operand = term.left;
                            }
                            else {
                                id = term.left;
                                operand = term.right;
                            }
                        }
                        else if (term.operator == 35 && ((Object[])term.right)[0] == null) {
                            id = term.left;
                            operand = term.right;
                        }

                        if (id != null) {
                            // The term leaves the chain, and its parts are stored under its key.
                            // The first term seen for a key stays at index 0, so it can be
                            // restored unchanged if no other term shares the key.
                            flattenArgs.removeAt(i);
                            // Holds the first term, the shared operand and then the compared values.
                            RecordList newArg = (RecordList)placeholderGroup.get(id);
                            if (newArg == null) {
                                newArg = new RecordList(5);
                                newArg.add(term);
                                newArg.add(id);
                                placeholderGroup.put(id, newArg);
                            }

                            newArg.add(operand);
                        }
                    }
                }

                // A group of size 3 holds one term, its key and one value, so the original term
                // goes back into the chain; larger groups are merged.
                Object[] groups = placeholderGroup.values();
                for (i = groups.length - 1; i >= 0; i--) {
                    RecordList newArg = (RecordList)groups[i];
                    if (newArg.size() == 3) {
                        flattenArgs.add(newArg.get(0));
                    }
                    else {
                        // Values are read from the end back to index 2, which undoes the backward
                        // scan and restores chain order, e.g. stored [3, 1] becomes [1, 3]. An
                        // array value from token 35 contributes its elements from index 1 on,
                        // skipping the leading null.
                        RecordList temp = new RecordList(5);
                        int j = newArg.size() - 1;
                        for (; j >= 2; j--) {
                            Object obj = newArg.get(j);
                            if (obj instanceof Object[]) {
                                temp.addAll((Object[])obj, 1);
                            }
                            else {
                                temp.add(obj);
                            }
                        }

                        // The merged values are passed to BinaryOperation.create together with the
                        // key and null, and the result joins the chain as one term.
                        flattenArgs.add(BinaryOperation.create(newArg.get(1),null, temp.toArray()));
                    }
                }
            }

            // Each argument is simplified recursively before the operator is applied, so nested
            // operations with a different operator are folded first.
            Object[] resolved = new Object[flattenArgs.size()];
            int j = 0;
            for (; j < resolved.length; j++) {
                resolved[j] = evaluateExpression(flattenArgs.get(j), table);
            }

            // evaluateOperator may reorder and overwrite the resolved array, which is safe because
            // the array was built for this call.
            return evaluateOperator(r.operator, resolved, table);
        }
        else {
            return elm;
        }
    }

    /**
     * Combines the operands of an operator chain: constant operands are
     * calculated together and the remaining ones are built into an operation.
     *
     * @param operator The operator token.
     * @param operands The operands.
     * @param table The table alias; may be null.
     * @return The calculated value or the remaining operation.
     */
    private static final Object evaluateOperator(int operator, Object[] operands, String table) throws
            SQLException {
        // The flags are computed once and kept in step with operands through the swaps and the
        // compaction below.
        boolean[] isUnresolved = new boolean[operands.length];
        for (int i = 0; i < operands.length; i++) {
            isUnresolved[i] = isUnresolved(operands[i]);
        }

        // For commutative operators the unresolved operands are moved to the front.
        boolean arr = false;
        switch (operator) {
            // + counts as reorderable only when every operand's type code is numeric or 0, so
            // string concatenation keeps its order. The loop breaks at the first other code, which
            // leaves i short of the length.
            case 17:
                int i = 0;
                for (; i < operands.length; i++) {
                    int t = TypeNames.typeCodeOf(operands[i]);
                    switch (t) {
                        case 0:
                        case 4:
                        case 8:
                        case 6:
                        case 7:
                        case -5:
                        case 2:
                        case 3:
                        case 1112:
                            continue;
                    }
                    break;
                }

                if (i == operands.length) {
                    arr = true;
                }
                break;
            // *, AND, OR, &, | and token 64 are always reorderable.
            case 15:
            case 58:
            case 59:
            case 62:
            case 63:
            case 64:
                arr = true;
                break;
            default:
                ;
        }

        if (arr) {

            // Moves unresolved operands to the front by swapping each resolved slot with the next
            // unresolved one after it, and stops when none are left. E.g. [1, x, 2, y] becomes [x,
            // y, 2, 1], which leaves the constants together at the end for folding.
            for (int i = 0; i < operands.length - 1; i++) {
                if (!isUnresolved[i]) {
                    int left = i + 1;
                    for (; left < operands.length; left++) {
                        if (isUnresolved[left]) {
                            Object temp = operands[i];
                            operands[i] = operands[left];
                            operands[left] = temp;

                            boolean arb = isUnresolved[i];
                            isUnresolved[i] = isUnresolved[left];
                            isUnresolved[left] = arb;
                            break;
                        }
                    }

                    if (left == operands.length) {
                        break;
                    }
                }
            }
        }

        // key indexes the last kept operand while i scans, and each pair of resolved operands is
        // folded into operands[key]. With + over [x, y, 2, 1], x and y are kept, then 2 and 1 fold
        // to 3, which leaves [x, y, 3] and key = 2.
        int key = 0;
        for (int i = 1; i < operands.length; i++) {
            if (isUnresolved[key] || isUnresolved[i]) {
                // An unresolved operand equal to the kept one is combined with it through
                // operateWithNull. If that yields a plain value, as x AND x gives x, the duplicate
                // is dropped. If the result is still a BinaryOperation, as with x + x, it is
                // discarded and both operands stay.
                if (isUnresolved[i] && ValueConverter.isEqualValue(operands[i],operands[key])) {
                    Object temp = operateWithNull(operator, operands[key]);
                    if (!(temp instanceof BinaryOperation)) {
                        operands[key] = temp;
                        continue;
                    }
                }
                // Otherwise the operand is kept. When earlier operands were folded away, it is
                // copied down together with its flag.
                if (++key != i) {
                    operands[key] = operands[i];
                    isUnresolved[key] = isUnresolved[i];
                }
            }
            else {
                operands[key] = operate(operator, operands[key], operands[i], 0, table);
            }
        }

        // A trailing boolean constant in an AND/OR chain is dropped or decides the result.
        if (key > 0 && (operator == 58 || operator == 59)) {
            // Constants end up last, so a trailing Boolean in an AND or OR chain decides the
            // outcome. TRUE in AND and FALSE in OR are neutral and dropped, while FALSE in AND or
            // TRUE in OR replaces the whole chain; e.g. [x, FALSE] under AND returns FALSE. The
            // check runs only when key > 0.
            if (operands[key] instanceof Boolean) {
                boolean constant = ((Boolean)operands[key]).booleanValue();
                if (operator == 58 && constant || operator == 59 && !constant) {
                    key--;
                }
                else {
                    operands[0] = operands[key];
                    key = 0;
                }
            }
        }

        // One remaining operand is returned on its own, and two make a BinaryOperation. More than
        // two make an Operation over the first key + 1 operands, with the tail left by the
        // compaction cut off by truncateArray.
        switch (key) {
            case 0:
                return operands[0];
            case 1:
                return new BinaryOperation(operator,operands[0],operands[1]);
            default:
                if (key + 1 < operands.length) {
                    operands = ArrayUtil.truncateArray(operands, key + 1);
                }
                return new Operation(operator,operands);
        }
    }

    /**
     * Checks whether an object can't be evaluated directly.
     *
     * @param value  The object to be checked against.
     *
     * @return True for expressions, placeholders containing a parameter, and
     *     arrays holding any of them.
     */
    public static final boolean isUnresolved(Object value) {
        // A Placeholder is unresolved only when it contains a parameter, and it is tested before
        // the generic Expression check.
        if (value instanceof Placeholder) {
            return ((Placeholder)value).containsParameter();
        } else if (value instanceof Object[]) {
            // An array is unresolved if any element at any depth is; an empty array counts as
            // resolved.
            Object[] values = (Object[])value;
            int i = 0;
            for (; i < values.length; i++) {
                if (isUnresolved(values[i])) {
                    return true;
                }
            }
            return false;
        }
        return value instanceof Expression;
    }

    /**
     * Checks whether a value contains an aggregate function.
     * @param value The value, expression, array or list.
     * @return True if an aggregate function is found.
     * @throws java.sql.SQLException
     */
    public static boolean containsUnknown(Object value) throws SQLException {
        // Walks the tree and returns true as soon as an AggregateFunction is found. It searches
        // ColumnRef targets, the arguments of functions and extended calls, and the operands of
        // operations; any other kind of Expression counts as containing none.
        if (value instanceof Expression) {
            if (value instanceof AggregateFunction) {
                return true;
            } else if (value instanceof ColumnRef) {
                return containsUnknown(((ColumnRef)value).getTarget());
            } else if (value instanceof Function) {
                return containsUnknown(((Function)value).getArgs());
            } else if (value instanceof BinaryOperation) {
                BinaryOperation r = (BinaryOperation)value;
                return containsUnknown(r.left) || containsUnknown(r.right);
            } else if (value instanceof UnaryOperation) {
                return containsUnknown(((UnaryOperation)value).operand);
            } else if (value instanceof Operation) {
                return containsUnknown(((Operation)value).operands);
            } else if (value instanceof ExtendedFunctionCall) {
                return containsUnknown(((ExtendedFunctionCall)value).getArgs());
            }
        } else if (value instanceof Object[]) {
            // Arrays and RecordLists are searched element by element, stopping at the first hit;
            // an empty one gives false.
            Object[] values = (Object[])value;
            int i = 0;
            for (; i < values.length; i++) {
                if (containsUnknown(values[i])) {
                    return true;
                }
            }
            return false;
        } else if (value instanceof RecordList) {
            RecordList vl = (RecordList)value;
            int i = 0;
            for (; i < vl.size(); i++) {
                if (containsUnknown(vl.get(i))) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Converts a <code>Number</code> to its double value. A <code>Float</code>
     * is converted through its decimal text, and null gives 0.
     *
     * @param value  Input <code>Number</code>.
     *
     * @return Double value.
     */
    public static final double toDouble(Number value) {
        // A Float is converted through its decimal text, so 0.1f becomes 0.1 and not
        // 0.10000000149011612, the exact binary value that doubleValue gives. If parsing fails,
        // the catch falls back to doubleValue.
        if (value instanceof Float) {
            try {
                return Double.parseDouble(value.toString());
            }
            catch (NumberFormatException ex) {
                return value.doubleValue();
            }
        }
        // A null Number counts as 0.
        return value == null ? 0D : value.doubleValue();
    }

    /**
     * Calculates two <code>Number</code> objects. Integral values are
     * calculated as long values, big numbers as <code>BigDecimal</code> and
     * everything else as double values. A null operand is handled like a
     * missing value.
     *
     * @param operator  Operator token.
     * @param left  One <code>Number</code> to be operated.
     * @param right  Another <code>Number</code> to be calculated.
     *
     * @return The calculated number; or a <code>Boolean</code>; or null.
     *
     * @throws SQLException if the operator isn't supported.
     */
    protected static final Object evaluateNumbers(int operator, Number left,
                                                  Number right) throws SQLException {
        if (left != null && right != null) {
            // A pair of integral values uses long arithmetic, e.g. 7 * 3 gives Long 21. Overflow
            // wraps as Java long arithmetic does.
            if (isIntegral(left) && isIntegral(right)) {
                long a = left.longValue();
                long b = right.longValue();
                switch (operator) {
                    case 15:
                        return ValueConverter.ofLong(a * b);
                    case 17:
                        return ValueConverter.ofLong(a + b);
                    case 18:
                        return ValueConverter.ofLong(a - b);
                    case 19:
                        // Division by zero falls back to double division, which gives Infinity,
                        // -Infinity or NaN and does not throw ArithmeticException; e.g. 5 / 0
                        // gives Infinity and 0 / 0 gives NaN.
                        if (b == 0) {
                            return ValueConverter.ofDouble(a / (double)b);
                        }

                        // An exact division stays integral, and any other becomes a double: 6 / 3
                        // gives Long 2, and 7 / 2 gives Double 3.5.
                        if (a % b == 0) {
                            return ValueConverter.ofLong(a / b);
                        }
                        else {
                            return ValueConverter.ofDouble(a / (double)b);
                        }
                    case 20:
                        // A modulo by zero uses double arithmetic, which yields NaN.
                        if (b == 0) {
                            return ValueConverter.ofDouble(a % (double)b);
                        }
                        return ValueConverter.ofLong(a % b);
                    case 25:
                    case 32:
                        return a == b ? Boolean.TRUE : Boolean.FALSE;
                    case 27:
                        return a > b ? Boolean.TRUE : Boolean.FALSE;
                    case 28:
                        return a < b ? Boolean.TRUE : Boolean.FALSE;
                    case 29:
                        return a >= b ? Boolean.TRUE : Boolean.FALSE;
                    case 30:
                        return a <= b ? Boolean.TRUE : Boolean.FALSE;
                    case 31:
                        return a != b ? Boolean.TRUE : Boolean.FALSE;
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                        // Bitwise tokens work on the long values through evaluateBitwise.
                        return evaluateBitwise(operator, a, b);
                }
            }
            else if ( (operator != 20) &&
                     (operator != 15) && (operator != 19) &&
                     (left instanceof BigDecimal || left instanceof BigInteger ||
                      right instanceof BigDecimal || right instanceof BigInteger)) {
                // BigDecimal arithmetic applies when either side is a BigDecimal or BigInteger and
                // the operator is not %, * or /; those three go to the double branch. A side that
                // is not a big number is converted through its text, so a Double 0.1 becomes
                // exactly 0.1.
                BigDecimal a = left instanceof BigDecimal ? (BigDecimal)left :
                               (left instanceof BigInteger ? new BigDecimal( (BigInteger) left) : new BigDecimal(left.toString()));
                BigDecimal b = right instanceof BigDecimal ? (BigDecimal)right :
                               (right instanceof BigInteger ? new BigDecimal( (BigInteger) right) : new BigDecimal(right.toString()));
                switch (operator) {
                    case 15:
                        return a.multiply(b);
                    case 17:
                        return a.add(b);
                    case 18:
                        return a.subtract(b);
                    case 19:
                        return b.signum() == 0 ? null : a.divide(b,
                                a.scale() > b.
                                scale() ? a.scale() : b.scale(),
                                BigDecimal.ROUND_HALF_DOWN);
                    case 25:
                    case 32:
                        // Equality uses compareTo, so 1.0 and 1.00 are equal despite their
                        // different scales.
                        return a.compareTo(b) == 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 27:
                        return a.compareTo(b) > 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 28:
                        return a.compareTo(b) < 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 29:
                        return a.compareTo(b) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 30:
                        return a.compareTo(b) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 31:
                        return a.compareTo(b) != 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                        return evaluateBitwise(operator, a.longValue(), b.longValue());
                }
            }
            else {
                // All remaining pairs use double arithmetic, including any Float or Double and big
                // numbers under *, / or %. Division by zero here gives Infinity or NaN, as IEEE
                // 754 defines.
                double a = toDouble(left);
                double b = toDouble(right);
                switch (operator) {
                    case 15:
                        return ValueConverter.ofDouble(a * b);
                    case 17:
                        return ValueConverter.ofDouble(a + b);
                    case 18:
                        return ValueConverter.ofDouble(a - b);
                    case 19:
                        return ValueConverter.ofDouble(a / b);
                    case 20:
                        return ValueConverter.ofDouble(a % b);
                    case 25:
                    case 32:
                        return a == b ? Boolean.TRUE : Boolean.FALSE;
                    case 27:
                        return a > b ? Boolean.TRUE : Boolean.FALSE;
                    case 28:
                        return a < b ? Boolean.TRUE : Boolean.FALSE;
                    case 29:
                        return a >= b ? Boolean.TRUE : Boolean.FALSE;
                    case 30:
                        return a <= b ? Boolean.TRUE : Boolean.FALSE;
                    case 31:
                        return a != b ? Boolean.TRUE : Boolean.FALSE;
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                        return evaluateBitwise(operator, (long)a, (long)b);
                }
            }

            // Reached when a non-null pair meets an operator that no branch supports.
            throw SQLState.SQLException("Two number type can't do " +
                                  operatorSymbol(operator) + " operation",
                                  139264);
        }
        else if (left == right) {
            // Both sides are null here and compare as equal: =, >=, <= and == give TRUE, >, < and
            // != give FALSE, and any other operator gives null.
            switch (operator) {
                case 25:
                case 29:
                case 30:
                case 32:
                    return Boolean.TRUE;
                case 27:
                case 28:
                case 31:
                    return Boolean.FALSE;
                default:
                    return null;
            }
        }
        else {
            // One side is null and is treated as a missing value in arithmetic. + returns the
            // other side, - returns left or the negated right (as 0 - right), and * and & give
            // null.
            switch (operator) {
                case 15:
                case 62:
                    return null;
                case 17:
                    return right == null ? left : right;
                case 18:
                    return right == null ? left : evaluateNumberUnary(24, right);
                case 19:
                case 20:
                    // Dividing by a null right acts like dividing by zero: the sign of left picks
                    // Infinity or -Infinity, and a zero left gives NaN, so 5 / null gives
                    // Infinity. A null left gives null.
                    if (right == null) {
                        double a = toDouble(left);
                        double b;
                        if (a == 0D) {
                            b = Double.NaN;
                        }
                        else if (a > 0D) {
                            b = Double.POSITIVE_INFINITY;
                        }
                        else {
                            b = Double.NEGATIVE_INFINITY;
                        }

                        return ValueConverter.ofDouble(b);
                    }
                    return null;
                // | returns the non-null side, and token 64 returns the bitwise complement of the
                // non-null side as a Long. Tokens 65 and 66 return left when the shift count is
                // null and null otherwise.
                case 63:
                    return right == null? left : right;
                case 64:
                    return  ValueConverter.ofLong(~(right == null? left : right).longValue());
                case 65:
                    return right == null? left : null;
                case 66:
                    return right == null? left : null;
            }

            // In comparisons null acts like zero. isZero(null) is true, so isZero here is true
            // exactly when the non-null side is zero. E.g. 0 = null is TRUE, 5 != null is TRUE,
            // and 5 > null is TRUE because only right is null and left is non-zero.
            boolean isZero = isZero(left) && isZero(right);
            switch (operator) {
                case 25:
                case 32:
                    return isZero ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return right == null && !isZero ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return left == null && !isZero ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    // >= is FALSE only when right is the non-null side and is not zero; <= mirrors
                    // this for left.
                    return right != null && !isZero ? Boolean.FALSE : Boolean.TRUE;
                case 30:
                    return left != null && !isZero ? Boolean.FALSE : Boolean.TRUE;
                case 31:
                    return isZero ? Boolean.FALSE : Boolean.TRUE;
                default:
                    throw SQLState.SQLException("Two number type can't do " +
                                          operatorSymbol(operator) +
                                          " operation",
                                          139264);
            }
        }
    }

    /**
     * Applies a bitwise token to two longs: 62 is AND, 63 is OR, 64 is exclusive or, 65 is a left
     * shift and 66 an unsigned right shift. The shift count is cast to int, and Java uses only its
     * low six bits, so 1 << 65 gives 2.
     */
    private static final Long evaluateBitwise(int operator, long left, long right) throws SQLException {
        switch (operator) {
            case 62:
                return ValueConverter.ofLong(left & right);
            case 63:
                return ValueConverter.ofLong(left | right);
            case 64:
                return ValueConverter.ofLong(left ^ right);
            case 65:
                return ValueConverter.ofLong(left << (int) right);
            case 66:
                return ValueConverter.ofLong(left >>> (int) right);
        }

        throw SQLState.SQLException("Two number type can't do " +
                              operatorSymbol(operator) + " bitwise operation",
                              139264);
    }

    /**
     * Applies an operator to two strings and returns a String or a Boolean. The table alias is
     * used only for the byte conversion in subtraction.
     */
    private static final Object evaluateStrings(int operator, String left, String right, int padMode, String table) throws
            SQLException {
        if (left != null && right != null) {
            // When bit 2 of padMode is set, both strings first go through BinaryArray.padRight
            // with a space. Bit 8 then upper-cases both, and both steps run before the operator is
            // applied.
            if ( (padMode & 2) != 0) {
                left = BinaryArray.padRight(left, ' ');
                right = BinaryArray.padRight(right, ' ');
            }

            if ( (padMode & 8) != 0) {
                left = left.toUpperCase();
                right = right.toUpperCase();
            }

            switch (operator) {
                case 17:
                case 21:
                    // + and || concatenate, so ab + cd gives abcd.
                    return left.concat(right);
                case 18:
                    // Subtraction encodes both strings to bytes with the table's settings, applies
                    // BinaryArray.difference, and decodes the result.
                    return StringUtil.bytesToString(BinaryArray.difference(
                            StringUtil.stringToBytes(left, table),
                            StringUtil.stringToBytes(right, table)), table);
                case 22:
                    // Token 22 tests whether left occurs within right, so a $ abc is TRUE.
                    return right.indexOf(left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                case 25:
                case 32:
                    return left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    // Ordering uses String.compareTo, which compares UTF-16 code units, so
                    // uppercase letters sort before lowercase ones unless bit 8 upper-cased both
                    // sides.
                    return left.compareTo(right) > 0 ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return left.compareTo(right) < 0 ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return left.compareTo(right) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                case 30:
                    return left.compareTo(right) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                case 31:
                    return left.equals(right) ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        else {
            // One side is null. isEmpty is true when bit 4 of padMode is clear and the other side
            // has length 0, so an empty string then equals null: '' = null is TRUE, but 'a' = null
            // is FALSE.
            boolean isEmpty = (padMode & 4) == 0 && (left == null ? right.length() :
                                                       left.length()) == 0;
            switch (operator) {
                case 17:
                case 18:
                case 21:
                    // Concatenation and subtraction with a null side return the non-null side.
                    return right == null ? left : right;
                case 22:
                    // $ is FALSE only when left is a non-empty string and right is null.
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 25:
                case 32:
                    return isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return right == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return left == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return right != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 30:
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 31:
                    return isEmpty ? Boolean.FALSE : Boolean.TRUE;
            }
        }

        throw SQLState.SQLException("Two string type can't do " +
                              operatorSymbol(operator) + " operation",
                              139264);
    }

    /**
     * Byte-array counterpart of evaluateStrings. Bit 2 of padMode pads both sides with byte 32,
     * the ASCII space, and bit 8 upper-cases them through a string round trip with the table's
     * settings.
     */
    private static final Object evaluateBytes(int operator, byte[] left, byte[] right, int padMode, String table) throws
            SQLException {
        if (left != null && right != null) {
            if ( (padMode & 2) != 0) {
                left = ArrayUtil.padRight(left, (byte)32);
                right = ArrayUtil.padRight(right, (byte)32);
            }

            // Arrays of different lengths are unequal under = and ==. This test runs before
            // upper-casing, so with bit 8 set only arrays of equal length are compared without
            // regard to case.
            if (left.length != right.length) {
                switch (operator) {
                    case 25:
                    case 32:
                        return Boolean.FALSE;
                }
            }

            if ( (padMode & 8) != 0) {
                left = ValueConverter.toBytes(ValueConverter.toStr(left,
                        table).toUpperCase(), table);
                right = ValueConverter.toBytes(ValueConverter.toStr(
                        right, table).toUpperCase(), table);
            }

            switch (operator) {
                case 17:
                case 18:
                case 21: {
                    int leftLength = left.length;
                    // For subtraction, trailing space bytes (32) of left are dropped before right
                    // is appended, so ab followed by two spaces, minus c, gives abc. + and ||
                    // concatenate the arrays as they are.
                    if (operator == 18) {
                        while (leftLength > 0 &&
                               left[leftLength - 1] == 32) {
                            leftLength--;
                        }
                    }

                    int i;
                    byte[] result = new byte[leftLength + right.length];
                    for (i = 0; i < leftLength; i++) {
                        result[i] = left[i];
                    }

                    for (i = 0; i < right.length; i++) {
                        result[leftLength + i] = right[i];
                    }
                    return result;
                }
                case 22:
                    // $ searches right for the bytes of left.
                    return ArrayUtil.indexOfBytes(right, 0, right.length,
                            left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                default: {
                    // The order comes from ArrayUtil.compareBytes. Besides 0, = also accepts its
                    // Integer.MAX_VALUE and Integer.MIN_VALUE results as equal, while == needs
                    // exactly 0.
                    int k = ArrayUtil.compareBytes(left, right);
                    switch (operator) {
                        case 25:
                            return (k == 0 || k == Integer.MAX_VALUE ||
                                    k == Integer.MIN_VALUE) ? Boolean.TRUE :
                                    Boolean.FALSE;
                        case 27:
                            return k > 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 28:
                            return k < 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 29:
                            return k >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 30:
                            return k <= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 31:
                            return k != 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 32:
                            return k == 0 ? Boolean.TRUE : Boolean.FALSE;
                        default:
                            // Any other operator, such as *, is rejected for byte arrays.
                            throw SQLState.SQLException("Two byte[] type can't do " +
                                                  operatorSymbol(operator) + " operation",
                                                  139264);
                    }
                }
            }
        }
        else {
            // Null handling matches evaluateStrings, with the length of the non-null array
            // deciding emptiness.
            boolean isEmpty = (padMode & 4) == 0 && (left == null ? right.length :
                                                       left.length) == 0;
            switch (operator) {
                case 17:
                case 18:
                case 21:
                    return right == null ? left : right;
                case 22:
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 25:
                case 32:
                    return isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return right == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return left == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return right != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 30:
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 31:
                    return isEmpty ? Boolean.FALSE : Boolean.TRUE;
            }
        }

        throw SQLState.SQLException("Two string type can't do " +
                              operatorSymbol(operator) + " operation",
                              139264);
    }

    /**
     * char[] counterpart of evaluateBytes. Bit 2 pads with ' ' and bit 8 upper-cases through a
     * String, and the same rules for unequal lengths and for subtraction apply.
     */
    private static final Object evaluateChars(int operator, char[] left, char[] right, int padMode) throws SQLException {
        if (left != null && right != null) {
            if ( (padMode & 2) != 0) {
                left = ArrayUtil.padRight(left, ' ');
                right = ArrayUtil.padRight(right, ' ');
            }

            if (left.length != right.length) {
                switch (operator) {
                    case 25:
                    case 32:
                        return Boolean.FALSE;
                }
            }

            if ( (padMode & 8) != 0) {
                left = (new String(left)).toUpperCase().toCharArray();
                right = (new String(right)).toUpperCase().toCharArray();
            }

            switch (operator) {
                case 17:
                case 18:
                case 21: {
                    int leftLength = left.length;
                    if (operator == 18) {
                        // Subtraction drops the trailing spaces of left before appending right, as
                        // evaluateBytes does.
                        while (leftLength > 0 &&
                               left[leftLength - 1] == ' ') {
                            leftLength--;
                        }
                    }

                    int i;

                    char[] result = new char[leftLength + right.length];
                    for (i = 0; i < leftLength; i++) {
                        result[i] = left[i];
                    }

                    for (i = 0; i < right.length; i++) {
                        result[leftLength + i] = right[i];
                    }
                    return result;
                }
                case 22:
                    // $ looks for left inside right, starting at index 0.
                    return BinaryArray.indexOfChars(right, 0,
                            left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                default: {
                    // ArrayUtil.compareChars supplies the order, and = again also treats its
                    // Integer.MAX_VALUE and Integer.MIN_VALUE results as equal.
                    int k = ArrayUtil.compareChars(left, right);
                    switch (operator) {
                        case 25:
                            return (k == 0 || k == Integer.MAX_VALUE ||
                                    k == Integer.MIN_VALUE) ? Boolean.TRUE :
                                    Boolean.FALSE;
                        case 27:
                            return k > 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 28:
                            return k < 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 29:
                            return k >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 30:
                            return k <= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 31:
                            return k != 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 32:
                            return k == 0 ? Boolean.TRUE : Boolean.FALSE;
                        default:
                            throw SQLState.SQLException("Two char[] type can't do " +
                                                  operatorSymbol(operator) + " operation",
                                                  139264);
                    }
                }
            }
        }
        else {
            // Same null rules as evaluateStrings, with the length of the non-null array deciding
            // emptiness.
            boolean isEmpty = (padMode & 4) == 0 && (left == null ? right.length :
                                                       left.length) == 0;
            switch (operator) {
                case 17:
                case 18:
                case 21:
                    return right == null ? left : right;
                case 22:
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 25:
                case 32:
                    return isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return right == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return left == null && !isEmpty ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return right != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 30:
                    return left != null && !isEmpty ? Boolean.FALSE : Boolean.TRUE;
                case 31:
                    return isEmpty ? Boolean.FALSE : Boolean.TRUE;
            }
        }

        throw SQLState.SQLException("Two string type can't do " +
                              operatorSymbol(operator) + " operation",
                              139264);
    }

    /**
     * Dates are compared and added as milliseconds. How each side is converted depends on the
     * pair: two Dates use JdbcDateUtil.getNoonMillis, a Time side uses JdbcDateUtil.secondsOfDay times
     * 1000, and everything else uses getTime().
     */
    private static final Object evaluateDates(int operator, java.util.Date left, java.util.Date right) throws
            SQLException {
        if (left != null && right != null) {
            long a;
            long b;
            // A Timestamp paired with a java.sql.Date matches neither of the first two tests, so
            // without a Time on either side it falls to plain getTime() on both.
            if (left instanceof Timestamp && right instanceof Timestamp) {
                a = left.getTime();
                b = right.getTime();
            }
            else if (left instanceof Date && right instanceof Date) {
                a = JdbcDateUtil.getNoonMillis(left);
                b = JdbcDateUtil.getNoonMillis(right);
            }
            else if (left instanceof Time || right instanceof Time) {
                a = left instanceof Time ?
                    JdbcDateUtil.secondsOfDay(left) * 1000 : left.getTime();
                b = right instanceof Time ?
                    JdbcDateUtil.secondsOfDay(right) * 1000 : right.getTime();
            }
            else {
                a = left.getTime();
                b = right.getTime();
            }

            // + and - build a new date value from the summed or subtracted millis through
            // ValueConverter.ofDate, and comparisons compare the millis directly.
            switch (operator) {
                case 17:
                    return ValueConverter.ofDate(a + b);
                case 18:
                    return ValueConverter.ofDate(a - b);
                case 25:
                case 32:
                    return a == b ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return a > b ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return a < b ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return a >= b ? Boolean.TRUE : Boolean.FALSE;
                case 30:
                    return a <= b ? Boolean.TRUE : Boolean.FALSE;
                case 31:
                    return a != b ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        else {
            // With a null side, + returns the other value, and - returns left or a date at minus
            // right's millis. = and == are FALSE and != is TRUE; > and >= are TRUE when right is
            // null, and < and <= are TRUE when left is null.
            switch (operator) {
                case 17:
                    return right == null ? left : right;
                case 18:
                    return right == null ? left : ValueConverter.ofDate(-
                            right.getTime());
                case 25:
                case 32:
                    return Boolean.FALSE;
                case 27:
                case 29:
                    return right == null ? Boolean.TRUE :
                            Boolean.FALSE;
                case 28:
                case 30:
                    return left == null ? Boolean.TRUE :
                            Boolean.FALSE;
                case 31:
                    return Boolean.TRUE;
            }
        }

        // Other operators, such as *, are rejected for dates.
        throw SQLState.SQLException("Two date type can't do " +
                              operatorSymbol(operator) + " operation",
                              139264);
    }

    private static final Object evaluateDateNumber(int operator, java.util.Date date, Number number) throws
            SQLException {
        long a = date.getTime();
        // The number counts seconds for times and timestamps, days for dates.
        long b = number.longValue() * 1000L;
        // On a non-Time, non-Timestamp date, 2 scales to 2 * 1000 * 86400 = 172800000 ms, while 90
        // added to a Time or Timestamp is 90000 ms. longValue truncates any fraction, so 1.5 acts
        // as 1.
        if (! (date instanceof Time) && !(date instanceof Timestamp)) {
            b *= 86400L;
        }

        long c;
        switch (operator) {
            case 17:
                c = a + b;
                break;
            case 18:
                c = a - b;
                break;
            // Comparisons compare the date's millis with the scaled number, not with another date.
            case 25:
            case 32:
                return a == b ? Boolean.TRUE : Boolean.FALSE;
            case 27:
                return a > b ? Boolean.TRUE : Boolean.FALSE;
            case 28:
                return a < b ? Boolean.TRUE : Boolean.FALSE;
            case 29:
                return a >= b ? Boolean.TRUE : Boolean.FALSE;
            case 30:
                return a <= b ? Boolean.TRUE : Boolean.FALSE;
            case 31:
                return a != b ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw SQLState.SQLException("date type can't do " +
                                      operatorSymbol(operator) +
                                      " operation with number type",
                                      139264);
        }

        // The result keeps the input's class: a Time stays a Time, a Timestamp goes through
        // ofTimestamp, and any other date goes through ofDate.
        return
                date instanceof Time ? new Time(c) :
                (date instanceof Timestamp ? ValueConverter.ofTimestamp(c) : ValueConverter.ofDate(c));
    }

    /**
     * Null counts as zero, which the null-aware comparisons in evaluateNumbers depend on.
     */
    private static final boolean isZero(Number value) {
        if (value == null) {
            return true;
        }

        if (value instanceof Integer || value instanceof Short ||
            value instanceof Byte) {
            return value.intValue() == 0;
        }
        else if (value instanceof Long || value instanceof BigInteger) {
            return value.longValue() == 0;
        }
        else if (value instanceof BigDecimal) {
            return ( (BigDecimal)value).signum() == 0;
        }
        else {
            // Float, Double and any other Number class are tested through their double value. A
            // NaN or infinite value makes the BigDecimal constructor throw NumberFormatException.
            return new BigDecimal(toDouble(value)).signum() == 0;
        }
    }

    /**
     * Integer, Long, Byte, Short and BigInteger count as integral. BigDecimal does not, even
     * without a fraction, so it takes the big-number branch in evaluateNumbers.
     */
    protected static final boolean isIntegral(Object value) {
        return value instanceof Integer || value instanceof Long ||
                value instanceof Byte || value instanceof Short ||
                value instanceof BigInteger;
    }

    /**
     * Returns the printable symbol of an operator token.
     */
    protected static final String operatorSymbol(int operator) {
        // Used in error messages; an unknown token gives a text that names its number, with no
        // exception.
        switch (operator) {
            case 15:
                return "*";
            case 17:
            case 23:
                return "+";
            case 18:
            case 24:
                return "-";
            case 19:
                return "/";
            case 20:
                return "%";
            case 21:
                return "||";
            case 22:
                return "$";
            case 25:
                return "=";
            case 27:
                return ">";
            case 28:
                return "<";
            case 29:
                return ">=";
            case 30:
                return "<=";
            case 31:
                return "!=";
            case 32:
                return "==";
            case 58:
                return "AND";
            case 59:
                return "OR";
            case 60:
                return "NOT";
            case 62:
                return "&";
            case 63:
                return "|";
            case 64:
                return "~";
            case 65:
                return "<<";
            case 66:
                return ">>";
            case 67:
                return "^";
            case 135:
                return "ALL";
            case 136:
                return "ANY";
            case 149:
                return "IS NULL";
            case 150:
                return "IS NOT NULL";
            default:
                return " (Unkown operation token " + operator + ") ";
        }
    }

    /**
     * Returns the precedence of an operator token; 0 if it has none.
     */
    protected static final int getPrecedence(int operator) {
        // The values rank the tokens: *, / and % 90; unary + and - 80; binary +, -, || and $ 70;
        // tokens 33 to 35 60; comparison and bitwise tokens 50; NOT, IS NULL and IS NOT NULL 40;
        // token 36 30; AND 20; OR 10.
        switch (operator) {
            case 15:
            case 19:
            case 20:
                return 90;
            case 17:
            case 18:
            case 21:
            case 22:
                return 70;
            case 23:
            case 24:
                return 80;
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                return 50;
            case 33:
            case 34:
            case 35:
                return 60;
            case 36:
                return 30;
            case 58:
                return 20;
            case 59:
                return 10;
            case 60:
            case 149:
            case 150:
                return 40;
            default:
                return 0;
        }
    }

    /**
     * Operates two values based on the specific operator. The data types of
     * both values are detected first.
     *
     * @param operator  Operator token.
     * @param left  A value in the left side.
     * @param right  Another value in the right side.
     * @param padMode  Flags for string values: 2 trims trailing padding before
     *     calculation, 4 disables the empty-string check, 8 compares upper
     *     case values.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return The calculated value; or a new operation if it can't be
     *     calculated.
     *
     * @throws SQLException
     */
    public static final Object operate(int operator, Object left, Object right, int padMode, String table) throws
            SQLException {

        // Both sides are classified once here, so operateTyped can dispatch on the two codes.
        int leftType = TypeNames.typeOf(left);
        int rightType = TypeNames.typeOf(right);

        return operateTyped(operator, leftType,left,rightType,right,padMode,table);
    }

    public static final Object operateTyped(int operator,
                                            int leftType, Object left,int rightType, Object right,
                                            int padMode, String table) throws SQLException {

        // A pair of the same type goes straight to the matching evaluator. Text codes 1, 12 and
        // 1115 are converted to String, -1 and 2005 to char[], and the binary codes to byte[] with
        // the table's settings first.
        if (leftType == rightType) {
            switch (leftType) {
                case -7:
                    return evaluateBooleans(operator, (Boolean) left, (Boolean) right);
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
                    return evaluateNumbers(operator, (Number) left, (Number) right);
                case -4:
                case -3:
                case -2:
                case 1113:
                case 1114:
                case 1117:
                case 2004:
                    return evaluateBytes(operator, ValueConverter.toBytes(left, table), ValueConverter.toBytes(right, table), padMode, table);
                case -1:
                case 2005:
                    return evaluateChars(operator, ValueConverter.toChars(left, table), ValueConverter.toChars(right, table), padMode);
                // Code 0 on both sides compares as equal: $, =, >=, <= and == are TRUE, >, < and
                // != are FALSE, and any other operator yields null.
                case 0:
                    switch (operator) {
                        case 22:
                        case 25:
                        case 29:
                        case 30:
                        case 32:
                            return Boolean.TRUE;
                        case 27:
                        case 28:
                        case 31:
                            return Boolean.FALSE;
                    }
                    return null;
                case 1:
                case 12:
                case 1115:
                    return evaluateStrings(operator, ValueConverter.toStr(left, table), ValueConverter.toStr(right, table), padMode, table);
                case 91:
                case 92:
                case 93:
                    return evaluateDates(operator, (java.util.Date) left, (java.util.Date) right);
            }
        }

        // For mixed pairs each block picks a common form for both sides. A case that breaks out
        // instead of returning continues to the fallbacks after the switch.
        switch (leftType) {
            case -7:
                switch (rightType) {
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
                        return evaluateBooleans(operator, (Boolean) left, ValueConverter.toBoolean(right));
                    case -1:
                    case 1:
                    case 12: {
                        // Boolean against text accepts only true, false or null, in any case. TRUE
                        // = 'yes' matches none of them and falls through.
                        String text = ValueConverter.toStr(right, table);
                        if ("true".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, (Boolean) left, Boolean.TRUE);
                        }
                        if ("false".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, (Boolean) left, Boolean.FALSE);
                        }
                        if ("null".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, (Boolean) left, (Boolean) null);
                        }
                        break;
                    }
                    case 0:
                        return evaluateBooleans(operator, (Boolean) left, (Boolean) right);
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
                // A number against text or binary is compared as text, so 10 < '9' is TRUE because
                // 1 sorts before 9.
                switch (rightType) {
                    case -7:
                        return evaluateBooleans(operator, ValueConverter.toBoolean(left), (Boolean) right);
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
                        return evaluateNumbers(operator, (Number) left, (Number) right);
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
                    case 2004:
                    case 2005:
                        return evaluateStrings(operator, left.toString(), ValueConverter.toStr(right, table), padMode, table);
                }
                break;

            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 2004:
                switch (rightType) {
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
                        return evaluateStrings(operator, ValueConverter.toStr(left, table), right.toString(), padMode, table);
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
                    case 2004:
                    case 2005:
                        return evaluateBytes(operator, ValueConverter.toBytes(left, table), ValueConverter.toBytes(right, table), padMode, table);
                    case 0:
                        // Against code 0, right is passed to evaluateBytes as a byte[] cast.
                        return evaluateBytes(operator, ValueConverter.toBytes(left, table), (byte[]) right, padMode, table);
                    case 91:
                    case 92:
                    case 93:
                        // For binary against a date, + joins both as strings, and any other
                        // operator parses the binary side as a date. A parse failure is swallowed,
                        // and the pair goes on to the fallbacks.
                        try {
                            if (operator == 17) {
                                return evaluateStrings(operator, ValueConverter.toStr(left, table), ValueConverter.toStr(right, table), padMode, table);
                            }
                            return evaluateDates(operator, JdbcDateUtil.parseDate(ValueConverter.toStr(left, table)), (java.util.Date) right);
                        } catch (SQLException ex) {
                            break;
                        }
                }
                break;

            case -1:
            case 2005:
                switch (rightType) {
                    case -7: {
                        String text = ValueConverter.toStr(left, table);
                        if ("true".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, Boolean.TRUE, (Boolean) right);
                        }
                        if ("false".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, Boolean.FALSE, (Boolean) right);
                        }
                        if ("null".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, null, (Boolean) right);
                        }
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
                        return evaluateStrings(operator, ValueConverter.toStr(left, table), right.toString(), padMode, table);
                    case -4:
                    case -3:
                    case -2:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 2004:
                        return evaluateBytes(operator, ValueConverter.toBytes(left, table), ValueConverter.toBytes(right, table), padMode, table);
                    case -1:
                    case 1:
                    case 12:
                    case 1115:
                    case 2005:
                        return evaluateChars(operator, ValueConverter.toChars(left, table), ValueConverter.toChars(right, table), padMode);
                    case 0:
                        // Against code 0 the call goes back through operate with left as a char[],
                        // so the pair is classified again.
                        return operate(operator, ValueConverter.toChars(left, table), (char[]) right, padMode, table);
                    case 91:
                    case 92:
                    case 93:
                        try {
                            if (operator == 17) {
                                return evaluateStrings(operator, ValueConverter.toStr(left, table), ValueConverter.toStr(right, table), padMode, table);
                            }
                            return evaluateDates(operator, JdbcDateUtil.parseDate(ValueConverter.toStr(left, table)), (java.util.Date) right);
                        } catch (SQLException ex) {
                            break;
                        }
                }
                break;

            // A code-0 left uses the evaluator for the right side's type, with left passed as a
            // cast. For right types not listed, - returns null and other operators fall through.
            case 0:
                switch (rightType) {
                    case -7:
                        return evaluateBooleans(operator, (Boolean) left, (Boolean) right);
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
                        return evaluateNumbers(operator, (Number) left, (Number) right);
                    case -4:
                    case -3:
                    case -2:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 2004:
                        return evaluateBytes(operator, (byte[]) left, ValueConverter.toBytes(right, table), padMode, table);
                    case -1:
                    case 2005:
                        return evaluateChars(operator, (char[]) left, ValueConverter.toChars(right, table), padMode);
                    case 1:
                    case 12:
                    case 1115:
                        return evaluateStrings(operator, (String) left, ValueConverter.toStr(right, table), padMode, table);
                    case 91:
                    case 92:
                    case 93:
                        return evaluateDates(operator, (java.util.Date) left, (java.util.Date) right);
                    default:
                        if (operator == 18) {
                            return null;
                        }
                        break;
                }
                break;

            case 1:
            case 12:
            case 1115:
                switch (rightType) {
                    case -7: {
                        String text = ValueConverter.toStr(left, table);
                        if ("true".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, Boolean.TRUE, (Boolean) right);
                        }
                        if ("false".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, Boolean.FALSE, (Boolean) right);
                        }
                        if ("null".equalsIgnoreCase(text)) {
                            return evaluateBooleans(operator, null, (Boolean) right);
                        }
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
                        return evaluateStrings(operator, ValueConverter.toStr(left, table), right.toString(), padMode, table);
                    case -4:
                    case -3:
                    case -2:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 2004:
                        return evaluateBytes(operator, ValueConverter.toBytes(left, table), ValueConverter.toBytes(right, table), padMode, table);
                    case -1:
                    case 2005:
                        return evaluateChars(operator, ValueConverter.toChars(left, table), ValueConverter.toChars(right, table), padMode);
                    case 0:
                        return evaluateStrings(operator, ValueConverter.toStr(left, table), (String) right, padMode, table);
                    case 1:
                    case 12:
                    case 1115:
                        return evaluateStrings(operator, ValueConverter.toStr(left, table), ValueConverter.toStr(right, table), padMode, table);
                    case 91:
                    case 92:
                    case 93:
                        // Text against a date follows the binary rule: + joins the strings, any
                        // other operator parses left as a date, and a failed parse falls through.
                        try {
                            if (operator == 17) {
                                return evaluateStrings(operator, ValueConverter.toStr(left, table), ValueConverter.toStr(right, table), padMode, table);
                            }
                            return evaluateDates(operator, JdbcDateUtil.parseDate(ValueConverter.toStr(left, table)), (java.util.Date) right);
                        } catch (SQLException ex) {
                            break;
                        }
                }
                break;

            case 91:
            case 92:
            case 93:
                switch (rightType) {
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
                        // A date with a number on the right shifts or compares by days or seconds
                        // through evaluateDateNumber. A number on the left with a date on the
                        // right is not handled this way and reaches the fallbacks.
                        return evaluateDateNumber(operator, (java.util.Date) left, (Number) right);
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
                    case 2004:
                    case 2005:
                        // Text or binary on the right is parsed as a date, and a parse failure
                        // breaks out to the fallbacks.
                        try {
                            return evaluateDates(operator, (java.util.Date) left,
                                                 JdbcDateUtil.parseDate(ValueConverter.toStr(right, table)));
                        } catch (SQLException ex) {
                            break;
                        }
                    case 0:
                    case 91:
                    case 92:
                    case 93:
                        return evaluateDates(operator, (java.util.Date) left, (java.util.Date) right);
                }
                break;
        }

        // A subtraction which can't be calculated is kept as addition of the negated value.
        if (operator == 18) {
            // An int-typed right is negated as an int, so x - 5 becomes x + (-5). Any other Number
            // is negated by evaluateNumberUnary, which widens a value at its type's minimum.
            if (isIntType(rightType)) {
                return new BinaryOperation(17,left,ValueConverter.ofInt(-((Number) right).intValue()));
            }
            else if (right instanceof Number) {
                return new BinaryOperation(17,left,evaluateNumberUnary(24, (Number) right));
            }
        }

        // Equal values whose type codes are both known decide comparisons at once: $, =, >=, <=
        // and == are TRUE, and >, < and != are FALSE. Any other operator, or an unknown type code,
        // goes to operateWithNull, which simplifies x op x.
        if (ValueConverter.isEqualValue(left,right)) {
            if (leftType != -80298029 && rightType != -80298029) {
                switch (operator) {
                    case 22:
                    case 25:
                    case 29:
                    case 30:
                    case 32:
                        return Boolean.TRUE;
                    case 27:
                    case 28:
                    case 31:
                        return Boolean.FALSE;
                }
            }
            return operateWithNull(operator, left);
        }
        // Unequal values of known types give FALSE for = and == and TRUE for !=, with no further
        // conversion.
        if (leftType != -80298029 && rightType != -80298029) {
            switch (operator) {
                case 25:
                case 32:
                    return Boolean.FALSE;
                case 31:
                    return Boolean.TRUE;
                default: ;
            }
        }

        // Adding a date to a text value joins the date as "MM/dd/" or "MM/dd/yy" text.
        if (operator == 17 && padMode == 1) {
            // With padMode 1, a java.sql.Date on the right of + becomes month/day text with a
            // trailing slash, and the sum is retried with binary code -2. E.g. getMonth() 2 and
            // day 7 give 03/07/.
            if (right instanceof Date) {
                ByteArrayBuilder ba = new ByteArrayBuilder(10);
                Date date = (Date) right;

                int num = date.getMonth() + 1;
                if (num < 10) {
                    ba.appendByte( (byte) '0');
                }
                ba.write( (num + "").getBytes());

                ba.appendByte( (byte) '/');

                num = date.getDate();
                if (num < 10) {
                    ba.appendByte( (byte) '0');
                }
                ba.write( (num + "").getBytes());

                ba.appendByte( (byte) '/');

                return operateTyped(operator, leftType, left,
                        -2,
                        ba.toBytes(), padMode, table);
            }
            else if (left instanceof Date) {
                // A date on the left also gets two year digits. getYear() counts from 1900, so 105
                // gives 105 % 100 = 5, written as 05, and the text becomes 03/07/05.
                ByteArrayBuilder ba = new ByteArrayBuilder(8);

                Date date = (Date) left;

                int num = date.getMonth() + 1;
                if (num < 10) {
                    ba.appendByte( (byte) '0');
                }
                ba.write( (num + "").getBytes());

                ba.appendByte( (byte) '/');

                num = date.getDate();
                if (num < 10) {
                    ba.appendByte( (byte) '0');
                }
                ba.write( (num + "").getBytes());

                ba.appendByte( (byte) '/');

                num = date.getYear() % 100;
                if (num < 10) {
                    ba.appendByte( (byte) '0');
                }
                ba.write( (num + "").getBytes());
                return operateTyped(operator, -2, ba.toBytes(),
                        rightType,
                        right, padMode, table);
            }
        }

        // A pair that reaches this point couldn't be computed and is kept as a new
        // BinaryOperation.
        return new BinaryOperation(operator,left,right);
    }

    /**
     * Operates a value with itself.
     */
    private static final Object operateWithNull(int operator, Object left) throws SQLException {
        // Simplifies x op x for an operand combined with itself. For numeric type codes x + x
        // becomes x * 2 and x - x becomes 0; other types keep a BinaryOperation of x with itself.
        switch (operator) {
            case 17: {
                int t = TypeNames.typeCodeOf(left);
                switch (t) {
                    case 8:
                    case 6:
                    case 7:
                    case 4:
                    case -5:
                    case 2:
                    case 3:
                    case 1112:
                        return new BinaryOperation(15,left, ValueConverter.ofInt(2));
                }

                return new BinaryOperation(operator,left,left);
            }
            case 18: {
                int t = TypeNames.typeCodeOf(left);
                switch (t) {
                    case 8:
                    case 6:
                    case 7:
                    case 4:
                    case -5:
                    case 2:
                    case 3:
                    case 1112:
                        return ValueConverter.ofInt(0);
                }

                return new BinaryOperation(operator,left,left);
            }
            case 19:
                // x / x gives 1 and x % x gives 0 for any type. Comparisons that include equality
                // give TRUE, and strict ones give FALSE.
                return ValueConverter.ofInt(1);
            case 20:
                return ValueConverter.ofInt(0);
            case 22:
            case 25:
            case 29:
            case 30:
            case 32:
                return Boolean.TRUE;
            case 27:
            case 28:
            case 31:
                return Boolean.FALSE;
            case 58:
            case 59:
            case 62:
            case 63:
                // AND, OR, & and | return x itself, since x op x equals x for them. Token 64 gives
                // Constants.NULL_CONSTANT.
                return left;
            case 64:
                return Constants.NULL_CONSTANT;
            default:
                return new BinaryOperation(operator,left,left);
        }
    }

    /**
     * With both booleans present, TRUE ranks above FALSE, so TRUE > FALSE is TRUE and >= is FALSE
     * only for FALSE >= TRUE.
     */
    private static final Boolean evaluateBooleans(int operator, Boolean left, Boolean right) throws SQLException {
        if (left != null && right != null) {
            boolean a = left.booleanValue();
            boolean b = right.booleanValue();
            switch (operator) {
                case 25:
                case 32:
                    return a == b ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return (a && !b) ? Boolean.TRUE : Boolean.FALSE;
                case 28:
                    return (b && !a) ? Boolean.TRUE : Boolean.FALSE;
                case 29:
                    return a != b && b ? Boolean.FALSE : Boolean.TRUE;
                case 30:
                    return a != b && a ? Boolean.FALSE : Boolean.TRUE;
                case 31:
                    return a != b ? Boolean.TRUE : Boolean.FALSE;
                case 58:
                    return a && b ? Boolean.TRUE : Boolean.FALSE;
                case 59:
                    return !a && !b ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        else {
            // With one side null, null reads as FALSE for comparisons, so null = FALSE is TRUE.
            // AND always gives FALSE, and OR returns the non-null side, so null OR TRUE gives TRUE
            // and null OR FALSE gives FALSE.
            boolean isFalse = (left == null ? !right.booleanValue() : !left.
                               booleanValue());
            switch (operator) {
                case 25:
                case 32:
                    return isFalse ? Boolean.TRUE : Boolean.FALSE;
                case 27:
                    return right == null && !isFalse ? Boolean.TRUE :
                            Boolean.FALSE;
                case 28:
                    return left == null && !isFalse ? Boolean.TRUE :
                            Boolean.FALSE;
                case 29:
                    return right != null && !isFalse ? Boolean.FALSE :
                            Boolean.TRUE;
                case 30:
                    return left != null && !isFalse ? Boolean.FALSE :
                            Boolean.TRUE;
                case 31:
                    return isFalse ? Boolean.FALSE : Boolean.TRUE;
                case 58:
                    return Boolean.FALSE;
                case 59:
                    return right == null ? left : right;
            }
        }

        // Arithmetic and any other tokens on booleans are rejected.
        throw SQLState.SQLException("Two boolean type can't do " +
                              operatorSymbol(operator) + " operation",
                              139264);
    }

    /**
     * Checks whether all conditions in a group are evaluated to TRUE.
     *
     * @param group  The conditions; null is regarded as TRUE.
     * @param order  The order starting from zero to identify the exact element
     *     to be resolved.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return False if any condition is null or FALSE.
     *
     * @throws SQLException if a condition isn't a boolean value.
     */
    public static final boolean checkAll(RecordList group, int order, String table) throws SQLException {
        // A null group passes, and an empty group also passes because the loop never runs.
        if (group == null) {
            return true;
        }

        int i = 0;
        for (; i < group.size(); i++) {
            // The conditions are resolved in order, and the scan stops at the first null or FALSE,
            // so later conditions are never evaluated. E.g. [TRUE, null, x] returns false without
            // touching x.
            Object testResult = resolve(group.get(i), order, table);
            if (testResult == null) {
                return false;
            }
            if (testResult instanceof Boolean) {
                if (! ( (Boolean)testResult).booleanValue()) {
                    return false;
                }
                continue;
            }
            // A non-Boolean result, such as a number, is an error and is not read as true.
            throw SQLState.SQLException("Can't get a boolean value from " +
                                  group.get(i).toString(),
                                  139264);
        }
        return true;
    }

    /**
     * Checks whether a value exists in an array.
     *
     * @param values  Input array.
     * @param value  The value to be located.
     * @param offset  The index of <code>values</code> to identify the first
     *     value.
     *
     * @return The index of value; or NOT_FOUND if it can't be located.
     */
    public static final int indexOfValue(Object[] values, Object value, int offset) {
        // Matching uses ValueConverter.isEqualValue, not equals, from offset onward. A null array,
        // or an offset at or past the end, gives NOT_FOUND.
        if (values != null) {
            for (int i = offset; i < values.length; i++) {
                if (ValueConverter.isEqualValue(values[i], value)) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    /**
     * Codes -1, 1, 12, 1115 and 2005 count as text.
     */
    public static final boolean isStringType(int type) {
        switch (type) {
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

    /**
     * Codes -4, -3, -2, 1113, 1114, 1117 and 2004 count as binary, the same group operateTyped
     * converts to byte[].
     */
    public static final boolean isBinaryType(int v) {
        switch (v) {
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 2004:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only -6, 4, 5 and 1116 count; -5 does not, so operateTyped's subtraction fallback negates a
     * long through evaluateNumberUnary.
     */
    public static final boolean isIntType(int v) {
        switch (v) {
            case -6:
            case 4:
            case 5:
            case 1116:
                return true;
            default:
                return false;
        }
    }

    public static final boolean isTextOrBinaryType(int v) {
        return isStringType(v) || isBinaryType(v);
    }

    /**
     * True for null and for arrays whose elements are null at every depth. An empty array counts
     * as all null, and any other value gives false.
     */
    public static final boolean isAllNull(Object elm){
        if(elm instanceof  Object[]){
            Object[] arr = (Object[]) elm;
            for(int i=0;i<arr.length;i++){
                if(!isAllNull(arr[i])){
                    return false;
                }
            }
            return true;
        }else{
            return elm == null;
        }
    }

    /**
     * Operates a single value based on a unary operator.
     *
     * @param operator  Operator token.
     * @param value  Input target value.
     * @param table  The valid alias if there are any relevant table functions.
     *
     * @return The calculated value; or a new unary operation if it can't be
     *     calculated.
     *
     * @throws SQLException if a date, text or binary value is used with a
     *     numeric or logical operator.
     */
    public static final Object evaluateUnary(int operator, Object value, String table) throws SQLException {
        // The operand's type code is looked up once and reused by every branch.
        int type = TypeNames.typeOf(value);

        switch (operator) {
            case 23:
            case 24:
                // Unary + and - give null on code 0, and Numbers go to evaluateNumberUnary. Dates,
                // text and binary values are errors, and anything else, such as an unresolved
                // expression, is kept as a UnaryOperation.
                if (type == 0) {
                    return null;
                }
                if (value instanceof Number) {
                    return evaluateNumberUnary(operator, (Number)value);
                }
                else if ( (value instanceof java.util.Date) || isTextOrBinaryType(type)) {
                    throw SQLState.SQLException(TypeNames.typeName(value) + " type can't do " + operatorSymbol(operator) +
                                      " operation",139264);
                }
                break;

            case 60:
                // NOT gives TRUE on code 0 and negates a Boolean. A Number counts as false only
                // when its int value is 0, so NOT 0.5 is TRUE, because intValue truncates 0.5 to
                // 0.
                if (type == 0) {
                    return Boolean.TRUE;
                }
                if (type == -7) {
                    return ! ( (Boolean)value).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
                }
                if (value instanceof Number) {
                    return ( (Number)value).intValue() == 0 ? Boolean.TRUE : Boolean.FALSE;
                }
                else if ( (value instanceof java.util.Date) || isTextOrBinaryType(type)) {
                    throw SQLState.SQLException(TypeNames.typeName(value) + " type can't do " + operatorSymbol(operator) +
                                      " operation",139264);
                }
                break;
            case 67:
                // Token 67 gives -1 on code 0, the complement of 0; a Number is complemented as a
                // long by evaluateNumberUnary.
                if (type == 0) {
                    return ValueConverter.ofLong(-1L);
                }
                if (value instanceof Number) {
                    return evaluateNumberUnary(operator, (Number)value);
                }
                else if ( (value instanceof java.util.Date) || isTextOrBinaryType(type)) {
                    throw SQLState.SQLException(TypeNames.typeName(value) + " type can't do " + operatorSymbol(operator) +
                                      " operation",139264);
                }
                break;

            case 149:
            case 150:
                // IS NULL is TRUE only for code 0. Any other known type makes IS NOT NULL TRUE,
                // and the unknown marker keeps the test as a UnaryOperation.
                if (type == 0) {
                    return operator == 149 ? Boolean.TRUE : Boolean.FALSE;
                }
                if (type != -80298029) {
                    return operator == 150 ? Boolean.TRUE : Boolean.FALSE;
                }
                return new UnaryOperation(operator,value);
        }

        // Tokens not handled above, such as 135 and 136, always stay unevaluated.
        return new UnaryOperation(operator,value);
    }

    private static final Object evaluateNumberUnary(int operator, Number value) throws SQLException {
        switch (operator) {
            case 23:
                // Unary + returns the value unchanged, null included.
                return value;
            case 24:
                if (value == null) {
                    return null;
                }
                else if (value instanceof Integer) {
                    int i = value.intValue();
                    // Negating a type's minimum overflows that type, so the result widens:
                    // Integer.MIN_VALUE gives Long 2147483648.
                    if (i == Integer.MIN_VALUE) {
                        return ValueConverter.ofLong( -(long) i);
                    }
                    else {
                        return ValueConverter.ofInt( -i);
                    }
                }
                else if (value instanceof Double) {
                    double d = value.doubleValue();
                    // Double.MIN_VALUE, the smallest positive double, is negated through its text
                    // into a BigDecimal; any other double is simply negated.
                    if (d == Double.MIN_VALUE) {
                        return new BigDecimal("-" + d);
                    }
                    else {
                        return ValueConverter.ofDouble( -d);
                    }
                }
                else if (value instanceof BigDecimal) {
                    return ( (BigDecimal)value).negate();
                }
                else if (value instanceof BigInteger) {
                    return ( (BigInteger)value).negate();
                }
                else if (value instanceof Long) {
                    long l = value.longValue();
                    if (l == Long.MIN_VALUE) {
                        // Long.MIN_VALUE widens to BigInteger 9223372036854775808, built from its
                        // text and then negated.
                        return new BigInteger(String.valueOf(l)).negate();
                    }
                    else {
                        return ValueConverter.ofLong( -l);
                    }
                }
                else if (value instanceof Float) {
                   float f = value.floatValue();
                   if(f== Float.MIN_VALUE){
                     // Float.MIN_VALUE is negated as a double, and any other float stays a Float.
                     return ValueConverter.ofDouble(-f);
                   }else{
                     return new Float(-f);
                   }
                }
                else if (value instanceof Short) {
                   short k = value.shortValue();
                   if(k == -32768){
                     // Short -32768 gives Integer 32768 and Byte -128 gives Short 128, because
                     // their negation doesn't fit the original type.
                     return ValueConverter.ofInt(-k);
                   }else{
                      return new Short((short)-k);
                   }
                }
                else if (value instanceof Byte) {
                   byte b = value.byteValue();
                   if(b == -128){
                     return new Short((short)-b);
                   }else{
                      return new Byte((byte)-b);
                   }
                }
                else {
                   // Any other Number class is negated as a double.
                   return ValueConverter.ofDouble(-value.doubleValue());
                }

            case 67:
                // Token 67 complements the long value, so 5 gives -6.
                return ValueConverter.ofLong(~value.longValue());
        }

        throw SQLState.SQLException("Number type can't do " +
                                  operatorSymbol(operator) + " operation",139264);
    }

    private static final ExtendedFunctionCall findExtendedFunction(ExtendedFunctionInterface[] efs, String functionName, Object[] operands) throws SQLException {
        if (efs != null) {
            // Registered functions are asked in registration order, and the first that accepts the
            // name and operands wins. A null array means none are registered.
            for (int i = 0; i < efs.length; i++) {
                if (efs[i].isExtendedFunction(functionName, operands)) {
                    return new ExtendedFunctionCall(efs[i], functionName, operands);
                }
            }
        }
        return null;
    }

    private static final ExtendedFunctionInterface instantiateFunction(String className) throws SQLException {
        try {
            // The class is loaded by name and built through its no-argument constructor. A class
            // that can't be found, can't be instantiated or doesn't implement
            // ExtendedFunctionInterface becomes an SQLException with the same code.
            Object efObj = Class.forName(className).newInstance();
            if (efObj instanceof ExtendedFunctionInterface) {
                return (ExtendedFunctionInterface) efObj;
            } else {
                throw SQLState.SQLException(className + " class doesn't provide extended function interface.",393216);
            }
        }
        catch (ClassNotFoundException ex) {
            throw SQLState.SQLException(className + " class can't be found.",393216);
        }
        catch (InstantiationException ex) {
            throw SQLState.SQLException(null, ex,393216);
        }
        catch (IllegalAccessException ex) {
            throw SQLState.SQLException(null, ex,393216);
        }
    }

    /**
     * The rows of src ordered by the key rows of keys (keys.get(i) holds the sort values of
     * src.get(i)), column by column, descending where descending says so; nulls first.
     */
    public static final RecordList sort(RecordList src, final boolean[] descending, final RecordList keys, final String table) throws SQLException {
        // Sorting indexes instead of rows keeps src and keys aligned, since keys.get(i) belongs to
        // src.get(i). The result is a new list built from the sorted indexes, and src itself is
        // not modified.
        Integer[] order = new Integer[src.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(i);
        }
        // Comparator can't throw SQLException, so a failed comparison is stored here, the pair
        // counts as equal, and the stored exception is rethrown after sorting. A later failure
        // overwrites an earlier one.
        final SQLException[] failure = new SQLException[1];
        java.util.Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                Object[] x = (Object[]) keys.get(((Integer) a).intValue());
                Object[] y = (Object[]) keys.get(((Integer) b).intValue());
                for (int c = 0; c < x.length; c++) {
                    int k;
                    // In an ascending column, null sorts before any value; two nulls are equal,
                    // and the next column decides.
                    if (x[c] == null || y[c] == null) {
                        k = x[c] == null ? (y[c] == null ? 0 : -1) : 1;
                    } else {
                        try {
                            // Values are ordered with operate's < and then its >. If neither gives
                            // TRUE, for example when operate returns a BinaryOperation or null,
                            // the column counts as equal.
                            k = Boolean.TRUE.equals(operate(28, x[c], y[c], 0, table)) ? -1
                                    : Boolean.TRUE.equals(operate(27, x[c], y[c], 0, table)) ? 1 : 0;
                        } catch (SQLException e) {
                            failure[0] = e;
                            k = 0;
                        }
                    }
                    if (k != 0) {
                        // Columns beyond the end of descending sort ascending. A descending column
                        // flips the sign, which also moves nulls last.
                        return c < descending.length && descending[c] ? -k : k;
                    }
                }
                return 0;
            }
        });
        // Arrays.sort on objects is stable, so rows with equal keys keep their order from src.
        if (failure[0] != null) {
            throw failure[0];
        }
        RecordList sorted = new RecordList(order.length);
        for (int i = 0; i < order.length; i++) {
            sorted.add(src.get(order[i].intValue()));
        }
        return sorted;
    }
}
