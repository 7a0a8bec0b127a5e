/*
 * Evaluates and simplifies expression values for a SQL engine: it resolves lazily computed
 * TableSource values, picks result types, measures and renders values, and applies unary and
 * binary operators to pairs of values. The binary applyOperator routes by operator code, then
 * applyOperatorTyped dispatches on the two operands' type codes to numeric, string, byte, char,
 * date, boolean or JSON-node helpers. It returns a constant when a rule fits and an unevaluated
 * ExprNode when none does. optimize walks an ExprNode tree, flattens chains of one operator,
 * merges OR-ed equality tests on one key into IN nodes, and hands each level to buildNode, which
 * folds resolved operands together. The only shared state is the extensions array, which
 * loadExtendedFunction extends under the class lock and the function lookups search.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringAppendable;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueHolder;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.JsonCodec;
import com.dorlafen.json.JsonHelper;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.DbValue;
import com.dorlafen.sql.SqlValues;
import com.valsalia.paradox.TextUtil;
import com.valsalia.sql.AbstractDataOperation;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.xml.XmlElement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ExpressionOps {

    /**
     * Same value that indexOf returns when no element matches.
     */
    public static final int NOT_FOUND = -1;
    /**
     * Registered extension function providers, searched in registration order by
     * findExtendedFunction. It starts empty and is only ever reassigned, under the class lock,
     * with the result of ArrayUtil.append.
     */
    private static ExtendedFunctionInterface[] extensions = new ExtendedFunctionInterface[0];

    /**
     * Returns a new array of the same length filled with convertValue results; the input array is
     * only read.
     */
    public static final Object[] convertAll(Object[] values, int driverFlags, String encoding) throws SQLException {
        Object[] o = new Object[values.length];
        convertInto(values, o, driverFlags, encoding);
        return o;
    }

    /**
     * to must be at least as long as values. Each slot is read before the same slot is written, so
     * passing one array as both arguments converts it in place.
     */
    public static final void convertInto(Object[] values, Object[] to, int driverFlags, String encoding) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            to[i] = convertValue(values[i], driverFlags, encoding);
        }
    }

    /**
     * A TableSource is asked once for its value with the given flags and encoding, and that result
     * is returned without being converted again. An Object[] gives a new array whose elements are
     * converted recursively, so nested arrays of TableSources are resolved at every depth.
     * Anything else, null included, comes back unchanged.
     */
    public static final Object convertValue(Object value, int driverFlags, String encoding) throws SQLException {
        if (value instanceof TableSource) {
            return ((TableSource) value).getValue(driverFlags, encoding);
        }
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            Object[] converted = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                converted[i] = convertValue(values[i], driverFlags, encoding);
            }
            return converted;
        }
        return value;
    }

    /**
     * Accepts a Boolean, null (read as false), or a one-element array whose element is read the
     * same way, so {{TRUE}} gives true. Any other value fails, including an array of two Booleans.
     */
    public static final boolean asBoolean(Object foo, int driverFlags, String encoding) throws SQLException {
        Object value = convertValue(foo, driverFlags, encoding);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value == null) {
            return false;
        }
        if (value instanceof Object[] && ((Object[]) value).length == 1) {
            return asBoolean(((Object[]) value)[0], driverFlags, encoding);
        }
        // The failure names the original argument foo, not the resolved value.
        throw com.dorlafen.global.PlatformInfo.buildFailure(foo, "a boolean value");
    }

    /**
     * Zero-like starting value for a type code: FALSE for -7 and 16, a zero of the matching
     * wrapper class for the numeric codes, empty byte arrays for the binary codes, empty chars for
     * -1, the empty string for 1, and null for 12, 1115 and every unlisted code.
     */
    public static final Object defaultValue(int sqlType) throws SQLException {
        switch (sqlType) {
            case -7:
            case 16:
                return Boolean.FALSE;
            case -6:
                return new Byte((byte) 0);
            case -5:
                return ValueConverter.longObject(0L);
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
                return com.dorlafen.global.SqlTypes.EMPTY_BYTES;
            case -1:
                return com.dorlafen.global.SqlTypes.EMPTY_CHARS;
            case 1:
                return "";
            case 2:
            case 3:
                return new BigDecimal("0");
            case 4:
                return ValueConverter.integerObject(0);
            case 5:
            case 1112:
            case 1116:
                return new Short((short) 0);
            case 6:
            case 8:
                return ValueConverter.doubleObject(0.0);
            case 7:
                return new Float(0.0F);
            case 12:
                return null;
            case 91:
            case 1422:
                // The deprecated constructor adds 1900 to its year argument, so -1900 gives year
                // 0, January 1.
                return new Date(-1900, 0, 1);
            case 92:
                // Midnight, 00:00:00.
                return new Time(0, 0, 0);
            case 93:
                // Year 0, January 1 at midnight with zero nanoseconds, matching the Date default
                // above.
                return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
            case 1115:
                return null;
            default:
                return null;
        }
    }

    /**
     * Creates an empty array whose component class fits the values of the type code, so storing a
     * value of another class later fails with ArrayStoreException. Codes -6, 5 and 1116 share
     * Number[], so Byte and Short elements both fit; the date codes share java.util.Date[];
     * unlisted codes get Object[]. A negative elementSize raises NegativeArraySizeException.
     */
    public static final Object[] newArrayOfType(int elementType, int elementSize) throws SQLException {
        switch (elementType) {
            case -7:
            case 16:
                return new Boolean[elementSize];
            case -6:
            case 5:
            case 1116:
                return new Number[elementSize];
            case -5:
                return new Long[elementSize];
            case -1:
            case 1:
            case 12:
                return new String[elementSize];
            case 2:
            case 3:
                return new BigDecimal[elementSize];
            case 4:
                return new Integer[elementSize];
            case 6:
            case 8:
            case 1112:
                return new Double[elementSize];
            case 7:
                return new Float[elementSize];
            case 91:
            case 92:
            case 93:
            case 1422:
                return new java.util.Date[elementSize];
            case 1115:
                return new Character[elementSize];
            case 1132:
            case 1133:
            case 1134:
                return new JsonValue[elementSize];
            case 2003:
                return new Object[elementSize];
            case 2009:
                return new XmlElement[elementSize];
            default:
                return new Object[elementSize];
        }
    }

    /**
     * Maps an array back to a type code by its runtime component class, not by its elements, so a
     * plain Object[] holding Integers still gives 2000. Narrow classes are tested inside broader
     * ones: an Integer[] gives 4, while a Number[] of no listed subclass falls back to 8. A
     * java.util.Date[] that is none of the three java.sql classes gives 1422.
     */
    public static final int typeOfArray(Object[] values) throws SQLException {
        if (values instanceof Number[]) {
            if (values instanceof Integer[]) {
                return 4;
            }
            if (values instanceof Long[]) {
                return -5;
            }
            if (values instanceof Double[]) {
                return 8;
            }
            if (values instanceof Float[]) {
                return 7;
            }
            if (values instanceof BigDecimal[]) {
                return 3;
            }
            if (values instanceof BigDecimal[]) {
                return 3;
            }
            if (values instanceof Short[]) {
                return 5;
            }
            if (values instanceof Byte[]) {
                return -6;
            }
            return 8;
        }
        if (values instanceof String[]) {
            return 12;
        }
        if (values instanceof java.util.Date[]) {
            if (values instanceof Date[]) {
                return 91;
            }
            if (values instanceof Time[]) {
                return 92;
            }
            if (values instanceof Timestamp[]) {
                return 93;
            }
            return 1422;
        }
        if (values instanceof Boolean[]) {
            return 16;
        }
        if (values instanceof JsonValue[]) {
            return 1132;
        }
        if (values instanceof Character[]) {
            return 1115;
        }
        return 2000;
    }

    /**
     * Uses the fixed width of the type when it has one, e.g. 8 for type 93 whatever the value;
     * otherwise the value itself is measured by valueLength.
     */
    public static final int computeLength(int type, Object origin, int driverFlags) throws SQLException {
        int fixed = fixedLength(type);
        return fixed > 0 ? fixed : valueLength(origin, type, driverFlags);
    }

    /**
     * For fixed-width types one element's width is returned, not multiplied by the element count.
     * Otherwise the first element is measured, and for char and binary types the lengths of all
     * elements are added, e.g. strings of 3 and 5 bytes under type 12 give 8. Other variable types
     * keep only the first element's length. A null or empty array with no fixed width is an error
     * naming columnObject.
     */
    public static final int computeArrayLength(int type, Object[] origins, int driverFlags, Object columnObject) throws SQLException {
        int u = fixedLength(type);
        if (u <= 0) {
            if (origins == null || origins.length <= 0) {
                throw SqlErrors.createSqlException("Failed to calculate " + columnObject + "'s length.", 139264);
            }
            u = valueLength(origins[0], type, driverFlags);
            if (isVariableLength(type)) {
                for (int i = 1; i < origins.length; i++) {
                    u += valueLength(origins[i], type, driverFlags);
                }
            }
        }
        return u;
    }

    /**
     * Width in bytes of fixed-size type codes; -1 for all others, which computeLength and
     * computeArrayLength take as the signal to measure the value. Codes 2 and 3 share 8 with the
     * floating types, and -6 and 5 share 4 with 4.
     */
    public static final int fixedLength(int type) throws SQLException {
        switch (type) {
            case -7:
            case 16:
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
     * Width of a contentType value written as text into a column of sqlType 12. For any other
     * column type, or when both types match, the result is just fixedLength(contentType). Example:
     * displaySize(12, 4) gives 11, room for a sign and the ten digits of any int, while
     * displaySize(4, 4) gives 4. A content type with no fixed width skips the switch and gives -1.
     */
    public static int displaySize(int sqlType, int contentType) throws SQLException {
        int ds = fixedLength(contentType);
        if (ds > 0 && sqlType != contentType && sqlType == 12) {
            switch (contentType) {
                case -7:
                case 16:
                    ds = 1;
                    break;
                case -6:
                case 4:
                case 5:
                case 1116:
                    return 11;
                case -5:
                case 1112:
                    return 18;
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    return 18;
                case 91:
                    // Ten characters hold yyyy-MM-dd.
                    ds = 10;
                    break;
                case 92:
                    // Eight characters hold hh:mm:ss.
                    ds = 8;
                    break;
                case 93:
                case 1422:
                    ds = 19;    //yyyy-MM-dd hh:mm:ss
                    break;
                default:
                    break;
            }
        }
        return ds;
    }

    /**
     * Measures a single value. A TableSource reports its own length, and an Object[] is the sum of
     * its elements, with a null element adding 0. Strings count the bytes of the platform default
     * charset rather than chars, so a non-ASCII character may count more than once; char[] counts
     * 2 bytes per char. Typed scalars use displaySize with headerType as the column type. Date and
     * Time are tested before java.util.Date so they get their own widths, e.g. 10 and 8 under type
     * 12 instead of 19.
     */
    public static final int valueLength(Object foo, int headerType, int driverFlags) throws SQLException {
        int ds;
        if (foo == null) {
            ds = 0;
        } else if (foo instanceof TableSource) {
            ds = ((TableSource) foo).resolve(headerType, driverFlags);
        } else if (foo instanceof String || foo instanceof StringBuffer) {
            ds = foo.toString().getBytes().length;
        } else if (foo instanceof Boolean) {
            ds = displaySize(headerType, 16);
        } else if (foo instanceof Date) {
            ds = displaySize(headerType, 91);
        } else if (foo instanceof Time) {
            ds = displaySize(headerType, 92);
        } else if (foo instanceof java.util.Date) {
            ds = displaySize(headerType, 93);
        } else if (foo instanceof Float) {
            // A Float is measured as content type 8, so under type 12 it takes 18, the same as a
            // Double.
            ds = displaySize(headerType, 8);
        } else if (foo instanceof Long) {
            ds = displaySize(headerType, -5);
        } else if (foo instanceof Integer || foo instanceof Byte || foo instanceof Short) {
            ds = displaySize(headerType, 4);
        } else if (foo instanceof byte[]) {
            ds = ((byte[]) foo).length;
        } else if (foo instanceof char[]) {
            ds = ((char[]) foo).length * 2;
        } else if (foo instanceof Number) {
            // Numbers not matched above, such as Double or BigDecimal, are measured as content
            // type 3.
            ds = displaySize(headerType, 3);
        } else if (foo instanceof Object[]) {
            Object[] values = (Object[]) foo;
            ds = 0;
            for (int i = 0; i < values.length; i++) {
                ds += valueLength(values[i], headerType, driverFlags);
            }
        } else {
            throw SqlErrors.createSqlException("Failed to calculate " + foo + "'s length.", 139264);
        }
        return ds;
    }

    /**
     * Result type code of an operator or function code: -5 for 1021–1026, which computeBitwise and
     * unaryNumeric compute on longs; -7 for the comparison, logic and test codes; 8 for 1054,
     * whose result can be fractional; 12 for 1103 and 1106, which evaluateBinary returns as text.
     * Every other code gives -80298029, which resolveType treats as deferring to the other
     * operand's type.
     */
    protected static final int functionResultType(int functionName) {
        switch (functionName) {
            case 1021:
            case 1022:
            case 1023:
            case 1024:
            case 1025:
            case 1026:
                return -5;
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1035:
            case 1036:
            case 1037:
            case 1042:
            case 1043:
            case 1062:
                return -7;
            case 1041:
            case 1071:
            case 1072:
            case 1076:
            case 1077:
            case 1078:
            case 1081:
            case 1082:
            case 1083:
            case 1084:
                return -7;
            case 1054:
                return 8;
            case 1103:
            case 1106:
                return 12;
            default:
                return -80298029;
        }
    }

    /**
     * Picks the result type of a binary operator from its operand types. Example:
     * resolveType(1051, 4, 8) returns 8 from the table below, and resolveType(1051, 16, 12) finds
     * no table entry and returns 12 from the fallback list.
     */
    protected static final int resolveType(int op, int sqlTypeLeft, int sqlTypeRight) {
        switch (op) {
            // These two codes always keep the left operand's type, whatever the right side is.
            case 1101:
            case 1105:
                return sqlTypeLeft;
            default:
                break;
        }
        // Equal types keep that type, except that 1052 between two date or time types gives -5,
        // because computeDate returns the difference as a Long count of days.
        if (sqlTypeLeft == sqlTypeRight) {
            switch (sqlTypeLeft) {
                case 91:
                case 92:
                case 93:
                    switch (op) {
                        case 1052:
                            return -5;
                        default:
                            return sqlTypeLeft;
                    }
                default:
                    break;
            }
            return sqlTypeLeft;
        }
        // Table of mixed numeric pairs and mixed text pairs, keyed on the left type. A pair it
        // doesn't list breaks out to the fallback list below, e.g. -5 with 7 gives 8 while 7 with
        // -5 also gives 8.
        switch (sqlTypeLeft) {
            case -6:
            case 5:
            case 1116:
                switch (sqlTypeRight) {
                    case -6:
                        return sqlTypeLeft;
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
                        return sqlTypeRight;
                    default:
                        break;
                }
                break;
            case -5:
                switch (sqlTypeRight) {
                    case -6:
                    case -5:
                    case 4:
                    case 5:
                    case 1116:
                        return -5;
                    case 2:
                    case 3:
                    case 1112:
                        return sqlTypeRight;
                    case 6:
                    case 7:
                    case 8:
                        return 8;
                    default:
                        break;
                }
                break;
            case -1:
                switch (sqlTypeRight) {
                    case 1:
                    case 12:
                    case 1115:
                        return sqlTypeLeft;
                    default:
                        break;
                }
                break;
            case 1:
            case 12:
            case 1115:
                switch (sqlTypeRight) {
                    case -1:
                    case 1:
                    case 12:
                        return sqlTypeRight;
                    case 1115:
                        return sqlTypeLeft;
                    default:
                        break;
                }
                break;
            case 4:
                switch (sqlTypeRight) {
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
                        return sqlTypeRight;
                    default:
                        break;
                }
                break;
            case 6:
            case 8:
            case 1112:
                switch (sqlTypeRight) {
                    case -6:
                    case -5:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 1116:
                        return sqlTypeLeft;
                    case 2:
                    case 3:
                    case 8:
                    case 1112:
                        return sqlTypeRight;
                    default:
                        break;
                }
                break;
            case 7:
                switch (sqlTypeRight) {
                    case -6:
                    case 4:
                    case 5:
                    case 7:
                    case 1116:
                        return sqlTypeLeft;
                    case -5:
                    case 6:
                    case 8:
                        return 8;
                    case 2:
                    case 3:
                    case 1112:
                        return sqlTypeRight;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Fallback order when the table had no entry: any 12 wins, then 1, then -1, so text beats
        // numbers; then 2, 3, the 8/1112 pair, 6, 7 and -5.
        if (sqlTypeLeft == 12 || sqlTypeRight == 12) {
            return 12;
        }
        if (sqlTypeLeft == 1 || sqlTypeRight == 1) {
            return 1;
        }
        if (sqlTypeLeft == -1 || sqlTypeRight == -1) {
            return -1;
        }
        if (sqlTypeLeft == 2 || sqlTypeRight == 2) {
            return 2;
        }
        if (sqlTypeLeft == 3 || sqlTypeRight == 3) {
            return 3;
        }
        if (sqlTypeLeft == 8 || sqlTypeRight == 8 || sqlTypeLeft == 1112 || sqlTypeRight == 1112) {
            return 8;
        }
        if (sqlTypeLeft == 6 || sqlTypeRight == 6) {
            return 6;
        }
        if (sqlTypeLeft == 7 || sqlTypeRight == 7) {
            return 7;
        }
        if (sqlTypeLeft == -5 || sqlTypeRight == -5) {
            return -5;
        }
        // A date type with a time type, in either order, combines to 93.
        if ((sqlTypeLeft == 91 && sqlTypeRight == 92) || (sqlTypeLeft == 92 && sqlTypeRight == 91)) {
            return 93;
        }
        // The code functionResultType returns for unlisted functions yields to the other side's
        // type; a left type of 0 also yields to the right.
        if (sqlTypeLeft == -80298029) {
            return sqlTypeRight;
        }
        if (sqlTypeRight == -80298029) {
            return sqlTypeLeft;
        }
        if (sqlTypeLeft == 0) {
            return sqlTypeRight;
        }
        return sqlTypeLeft;
    }

    /**
     * Text used when printing a value inside an expression. TableSource and AbstractDataOperation
     * use their own toString, null prints a fixed marker, a one-element array prints its only
     * element, an empty array prints (), and a longer array prints its parts, each rendered
     * recursively, inside parentheses separated by commas.
     */
    public static final String toLiteralString(Object o) throws SQLException {
        if (o instanceof TableSource) {
            return ((TableSource) o).toString();
        }
        if (o instanceof AbstractDataOperation) {
            return ((AbstractDataOperation) o).toString();
        }
        if (o == null) {
            return "_?_!_null";
        }
        if (o instanceof Object[]) {
            Object[] values = (Object[]) o;
            if (values.length > 0) {
                if (values.length > 1) {
                    String s = "(" + toLiteralString(values[0]);
                    for (int i = 1; i < values.length; i++) {
                        s = s + "," + toLiteralString(values[i]);
                    }
                    return s + ")";
                }
                return toLiteralString(values[0]);
            }
            return "()";
        }
        return ValueConverter.toString2(o, null);
    }

    /**
     * Appends a value for display. Strings and numbers go in raw and unquoted, StringAppendable
     * values append themselves and their appendTo result is returned, and null uses the same
     * marker as toLiteralString. Arrays use braces with the same one-element unwrapping.
     * Everything else goes through appendLiteral without SQL escaping, so byte[] and char[] are
     * quoted and dates get escape braces.
     */
    public static final StringBuffer appendValue(StringBuffer sb, Object value) {
        if (value instanceof String || value instanceof Number) {
            return sb.append(value.toString());
        }
        if (value instanceof StringAppendable) {
            return ((StringAppendable) value).appendTo(sb);
        }
        if (value == null) {
            return sb.append("_?_!_null");
        }
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            if (values.length > 0) {
                if (values.length > 1) {
                    sb.append('{');
                    appendValue(sb, values[0]);
                    for (int i = 1; i < values.length; i++) {
                        sb.append(',');
                        appendValue(sb, values[i]);
                    }
                    sb.append('}');
                } else {
                    appendValue(sb, values[0]);
                }
            } else {
                sb.append('{');
                sb.append('}');
            }
            return sb;
        }
        return appendLiteral(sb, value, false);
    }

    /**
     * Renders one value as a SQL literal, e.g. the string it's becomes 'it''s' because embedded
     * quotes are doubled.
     */
    public static final String toSqlLiteral(Object o) {
        StringBuffer sb = new StringBuffer();
        appendLiteral(sb, o, true);
        return sb.toString();
    }

    /**
     * With asSqlLiteral false, byte[] and char[] are quoted as they are; with true they are first
     * turned into a String so they share the quote-doubling path below. Arrays: empty gives {},
     * one element gives the element alone, more give {a,b}.
     */
    protected static final StringBuffer appendLiteral(StringBuffer sb, Object o, boolean asSqlLiteral) {
        if (o instanceof Object[]) {
            Object[] values = (Object[]) o;
            if (values.length > 0) {
                if (values.length > 1) {
                    sb.append('{');
                    appendLiteral(sb, values[0], asSqlLiteral);
                    for (int i = 1; i < values.length; i++) {
                        sb.append(',');
                        appendLiteral(sb, values[i], asSqlLiteral);
                    }
                    sb.append('}');
                } else {
                    appendLiteral(sb, values[0], asSqlLiteral);
                }
            } else {
                sb.append('{');
                sb.append('}');
            }
            return sb;
        }
        if (o instanceof byte[]) {
            if (!asSqlLiteral) {
                sb.append('\'');
                sb.append(StringUtil.newString((byte[]) o, null));
                return sb.append('\'');
            }
            o = StringUtil.newString((byte[]) o, null);
        } else if (o instanceof char[]) {
            if (!asSqlLiteral) {
                sb.append('\'');
                sb.append((char[]) o);
                return sb.append('\'');
            }
            o = ValueConverter.stringFromChars((char[]) o);
        }
        // Non-text values are not quoted: null gives the bare word null, dates use the JDBC escape
        // forms {d '…'}, {t '…'} and {ts '…'} around their toString, and anything else gives its
        // toString.
        if (!(o instanceof String) && !(o instanceof StringBuffer)) {
            if (o == null) {
                return sb.append("null");
            }
            if (o instanceof java.util.Date) {
                if (o instanceof Date) {
                    sb.append('{');
                    sb.append('d');
                    sb.append(' ');
                    sb.append('\'');
                    sb.append(o.toString());
                    sb.append('\'');
                    return sb.append('}');
                }
                if (o instanceof Time) {
                    sb.append('{');
                    sb.append('t');
                    sb.append(' ');
                    sb.append('\'');
                    sb.append(o.toString());
                    sb.append('\'');
                    return sb.append('}');
                }
                // Any java.util.Date that is neither a java.sql.Date nor a Time, Timestamp
                // included, takes the timestamp form.
                sb.append('{');
                sb.append('t');
                sb.append('s');
                sb.append(' ');
                sb.append('\'');
                sb.append(o.toString());
                sb.append('\'');
                return sb.append('}');
            }
            return sb.append(o.toString());
        }
        // Only the SQL form doubles quotes; the display form from appendValue quotes the text
        // without escaping.
        if (asSqlLiteral) {
            o = StringUtil.replace(o.toString(), "'", "''");
        }
        sb.append('\'');
        if (o instanceof String) {
            sb.append((String) o);
        } else {
            sb.append(((StringBuffer) o).toString());
        }
        return sb.append('\'');
    }

    /**
     * Appends os[iStart] and then, comma separated, os[iStart+1] through os[iStart+iEnd-1]: the
     * loop runs from 1 to iEnd, so iEnd is the number of items, e.g. iStart 2 and iEnd 3 append
     * os[2], os[3], os[4]. iStart+iEnd must not exceed os.length, and an iEnd of 0 still appends
     * os[iStart]. Nothing is appended when os is null or has no slot at iStart.
     */
    protected static final StringBuffer appendList(StringBuffer sb, Object[] os, int iStart, int iEnd) {
        if (os != null && os.length > iStart) {
            appendValue(sb, os[iStart]);
            for (int i = 1; i < iEnd; i++) {
                sb.append(',');
                appendValue(sb, os[iStart + i]);
            }
        }
        return sb;
    }

    /**
     * Same walk as appendList, but each item is written as a SQL literal with quotes doubled.
     */
    protected static final StringBuffer appendQuotedList(StringBuffer sb, Object[] os, int iStart, int iEnd) {
        if (os != null && os.length > iStart) {
            appendLiteral(sb, os[iStart], true);
            for (int i = 1; i < iEnd; i++) {
                sb.append(',');
                appendLiteral(sb, os[iStart + i], true);
            }
        }
        return sb;
    }

    /**
     * The lock on the class object makes the duplicate check and the append one step, so two
     * threads loading the same class name register it once. Matching is by exact class name. If
     * instantiateExtension throws, the list is left as it was.
     */
    public static final void loadExtendedFunction(String className) throws SQLException {
        synchronized (ExpressionOps.class) {
            for (int i = 0; i < extensions.length; i++) {
                if (extensions[i].getClass().getName().equals(className)) {
                    return;
                }
            }
            ExtendedFunctionInterface efi = instantiateExtension(className);
            if (efi != null) {
                extensions = (ExtendedFunctionInterface[]) ArrayUtil.append(extensions, efi);
            }
        }
    }

    /**
     * Resolves a function named without arguments. A built-in code of 0 or more becomes a
     * FunctionCall, which is evaluated at once when FunctionCall reports it neither dynamic nor
     * needing context, and is returned unevaluated otherwise. Failing that, the first extension
     * that accepts the name is returned, and an unknown name is an error.
     */
    public static final Object getFunction(String name) throws SQLException {
        int code = FunctionCall.functionCode(name, (Object[]) null);
        if (code >= 0) {
            FunctionCall fc = new FunctionCall(code, FunctionCall.prepareArgs(code, null));
            if (!FunctionCall.isDynamic(fc) && !FunctionCall.needsContext(fc)) {
                return fc.evaluate(96, null);
            }
            return fc;
        }
        ExtendedCall eCall = findExtendedFunction(extensions, name, null);
        if (eCall == null) {
            throw SqlErrors.createSqlException("Acme driver doesn't support function " + name + "() now.", 213251);
        }
        return eCall;
    }

    /**
     * Resolves a call with arguments in a fixed order: aggregates first, then built-in codes (any
     * code of -2 or more here, unlike getFunction's 0 or more), then extensions. Only when no
     * extension accepts the name are the STDEVP, SUMIF and SUBTOTAL forms and the all-integer
     * reference form tried, and anything else is an error.
     */
    public static final Object callFunction(String name, Object[] args) throws SQLException {
        Aggregate aggregate = Aggregate.create(name, false, args);
        if (aggregate != null) {
            return aggregate;
        }
        int code = FunctionCall.functionCode(name, args);
        if (code >= -2) {
            return new FunctionCall(code, FunctionCall.prepareArgs(code, args));
        }
        ExtendedCall eCall = findExtendedFunction(extensions, name, args);
        if (eCall == null) {
            // A two-argument STDEVP becomes aggregate kind 6 over the first argument; the second
            // argument is dropped.
            if (name.equalsIgnoreCase("STDEVP") && args != null && args.length == 2) {
                return new Aggregate(6, false, args[0]);
            }
            // The two-argument form sums the tested values themselves by repeating args[0] as the
            // third argument. In the three-argument form the caller's array is changed in place,
            // since args[1] is replaced below.
            if (name.equalsIgnoreCase("SUMIF") && args != null && (args.length == 3 || args.length == 2)) {
                if (args.length == 2) {
                    args = new Object[]{args[0], args[1], args[0]};
                }
                // A criterion without a leading operator, or one that isn't text, is matched by
                // equality, code 1036, unchanged.
                int ef = 1036;
                Object arg1 = args[1];
                if (arg1 instanceof String) {
                    String arg1s = (String) arg1;
                    // Two-character operators come before their one-character prefixes, so >=5
                    // matches >= and not >, and <> is tested before <.
                    String[] chars = new String[]{">=", ">", "<=", "<>", "<", "="};
                    int[] efs = new int[]{1033, 1031, 1034, 1035, 1032, 1036};
                    for (int j = 0; j < chars.length; j++) {
                        if (arg1s.startsWith(chars[j])) {
                            ef = efs[j];
                            String rest = arg1s.substring(chars[j].length());
                            // The remainder becomes a BigDecimal when toBigDecimal gives one, e.g.
                            // >=10 yields code 1033 with 10, while <>x yields 1035 with the text
                            // x.
                            BigDecimal bd = ValueConverter.toBigDecimal(rest, null);
                            if (bd != null) {
                                arg1 = bd;
                                break;
                            }
                            arg1 = rest;
                            break;
                        }
                    }
                }
                // The criterion is wrapped as an ExprNode with an empty left side, and the three
                // arguments go to aggregate kind -3.
                args[1] = new ExprNode(ef, null, arg1);
                return new Aggregate(-3, false, args);
            }
            // SUBTOTAL(n, values) with a positive integer-typed n: 101–111 are reduced by 100 to
            // 1–11, which index the kind table, e.g. 9 or 109 picks kind 4 over the second
            // argument. Any other n, or a Long n, which isIntegerType rejects, falls through to
            // the next form.
            if (name.equalsIgnoreCase("SUBTOTAL") && args != null && args.length == 2
                    && isIntegerType(SqlValues.getSqlType(args[0])) && ((Number) args[0]).intValue() > 0) {
                int ad = ((Number) args[0]).intValue();
                if (ad > 100) {
                    ad -= 100;
                }
                if (ad >= 1 && ad <= 11) {
                    int[] types = {2, 3, -2, 0, 1, 14, 15, 6, 4, 16, 17};
                    return new Aggregate(types[ad - 1], false, args[1]);
                }
            }
            // A call whose arguments are all non-negative integer-typed Numbers becomes a
            // ColumnRef2 over the call's text as built by ExtendedCall.appendCall. An empty
            // argument array also qualifies, because the loop finds nothing to reject.
            if (args != null) {
                boolean allValueRef = true;
                for (int j = 0; j < args.length; j++) {
                    if (!(args[j] instanceof Number) || !isIntegerType(SqlValues.getSqlType(args[j]))
                            || ((Number) args[j]).intValue() < 0) {
                        allValueRef = false;
                        break;
                    }
                }
                if (allValueRef) {
                    return new ColumnRef2(ExtendedCall.appendCall(new StringBuffer(), name, args, false).toString());
                }
            }
            throw SqlErrors.createSqlException("Acme driver doesn't support function " + name + " now.", 213251);
        }
        return eCall;
    }

    /**
     * Collects the leaves of a left/right chain of ExprNodes that all use operator, in
     * left-to-right order, e.g. (a+b)+c with 1051 adds a, b and c. A node with another operator is
     * added whole, and null leaves are skipped.
     */
    private static final void collectOperands(ValueList vl, Object o, int operator) {
        if (o instanceof ExprNode && ((ExprNode) o).opCode == operator) {
            collectOperands(vl, ((ExprNode) o).left, operator);
            collectOperands(vl, ((ExprNode) o).right, operator);
        } else if (o != null) {
            vl.add(o);
        }
    }

    /**
     * Unlike collectOperands, this also spreads the operands of a NaryOperation or UnaryOperation
     * with the same code and keeps null leaves; only a null root gives null.
     */
    public static final ObjectList flattenOperands(Object o, int operator) {
        if (o == null) {
            return null;
        }
        ObjectList vl = new ObjectList(5);
        flattenInto(vl, o, operator);
        return vl;
    }

    private static final void flattenInto(ObjectList vl, Object o, int operator) {
        if (o instanceof ExprNode && ((ExprNode) o).opCode == operator) {
            ExprNode en = (ExprNode) o;
            flattenInto(vl, en.left, operator);
            flattenInto(vl, en.right, operator);
        } else if (o instanceof NaryOperation && ((NaryOperation) o).opCode == operator) {
            vl.addAllArray(((NaryOperation) o).operands);
        } else if (o instanceof UnaryOperation && ((UnaryOperation) o).opCode == operator) {
            vl.add(((UnaryOperation) o).operand);
        } else {
            vl.add(o);
        }
    }

    /**
     * Rewrites an ExprNode tree bottom-up; any other value is returned as it is. Chains of the
     * codes in the switch below are flattened into one operand list, while other codes keep their
     * two operands. Each operand is optimized recursively, and buildNode then folds what it can
     * and rebuilds an ExprNode, an NaryOperation or a plain value.
     */
    public static final Object optimize(Object o, int driverFlags, String encoding) throws SQLException {
        if (o instanceof ExprNode) {
            ObjectList vl = new ObjectList(5);
            ExprNode en = (ExprNode) o;
            switch (en.opCode) {
                case 1021:
                case 1022:
                case 1023:
                case 1042:
                case 1043:
                case 1051:
                case 1053:
                case 1061:
                    collectOperands(vl, en, en.opCode);
                    break;
                default:
                    vl.add(en.left);
                    vl.add(en.right);
                    break;
            }
            // Terms of an OR that compare the same key are merged into one IN node per key.
            if (en.opCode == 1043 && vl.length() > 1) {
                ObjectHashMap map = new ObjectHashMap();
                // Walks backwards so that vl.remove(i) doesn't shift entries not yet visited. An
                // equality 1036 qualifies unless both sides contain unresolved parts: the
                // unresolved side becomes the key and the other side the value, and with neither
                // unresolved the left side is the key. A 1081 node whose right array starts with
                // null also qualifies, keyed on its left side.
                for (int i = vl.length() - 1; i >= 0; i--) {
                    if (vl.get(i) instanceof ExprNode) {
                        ExprNode en2 = (ExprNode) vl.get(i);
                        Object key = null;
                        Object atom = null;
                        if (en2.opCode == 1036) {
                            if (!containsUnresolved(en2.right) || !containsUnresolved(en2.left)) {
                                if (containsUnresolved(en2.right)) {
                                    key = en2.right;
                                    atom = en2.left;
                                } else {
                                    key = en2.left;
                                    atom = en2.right;
                                }
                            }
                        } else if (en2.opCode == 1081 && ((Object[]) en2.right)[0] == null) {
                            key = en2.left;
                            atom = en2.right;
                        }
                        if (key != null) {
                            vl.remove(i);
                            // Each group list holds the first node met, then the key, then every
                            // value; slot 0 lets a group with one term be put back as that same
                            // node.
                            ValueList vl2 = (ValueList) map.get(key);
                            if (vl2 == null) {
                                vl2 = new ObjectList(5);
                                vl2.add(en2);
                                vl2.add(key);
                                map.put(key, vl2);
                            }
                            vl2.add(atom);
                        }
                    }
                }
                // Groups are appended after the terms that didn't qualify, so the order of the OR
                // terms changes.
                Object[] groups = map.values();
                for (int i = groups.length - 1; i >= 0; i--) {
                    ValueList vl2 = (ValueList) groups[i];
                    // Length 3 means only one term had this key. Otherwise the values are read
                    // from the end, which restores their original left-to-right order because they
                    // were gathered backwards, and a 1081 node's array is added through
                    // appendArray. Example: x=1 OR x=2 OR y=3 becomes y=3 with one createIn node
                    // on x over 1 and 2.
                    if (vl2.length() == 3) {
                        vl.add(vl2.get(0));
                    } else {
                        ObjectList vl3 = new ObjectList(5);
                        for (int j = vl2.length() - 1; j >= 2; j--) {
                            Object atom = vl2.get(j);
                            if (atom instanceof Object[]) {
                                vl3.appendArray((Object[]) atom, 1);
                            } else {
                                vl3.add(atom);
                            }
                        }
                        vl.add(ExprNode.createIn(vl2.get(1), null, vl3.toArray()));
                    }
                }
            }
            // Operands are optimized only after the grouping, so the new createIn nodes are
            // optimized too.
            Object[] operands = new Object[vl.length()];
            for (int i = 0; i < operands.length; i++) {
                operands[i] = optimize(vl.get(i), driverFlags, encoding);
            }
            return buildNode(en.opCode, operands, driverFlags, encoding);
        }
        return o;
    }

    /**
     * Folds the operand list into the smallest form: one folded value, an ExprNode for two
     * survivors, or an NaryOperation for more. os is reordered and overwritten in place, so it
     * must be an array the caller owns, as optimize's fresh operand array is.
     */
    private static final Object buildNode(int operator, Object[] os, int driverFlags, String encoding) throws SQLException {
        boolean[] unResolvedPresents = new boolean[os.length];
        for (int i = 0; i < os.length; i++) {
            unResolvedPresents[i] = containsUnresolved(os[i]);
        }
        // Only the codes below may be reordered. 1051 is reordered only when every operand's type
        // is 0 or numeric, because the same code also joins text in computeString, where order
        // matters.
        boolean canSort = false;
        switch (operator) {
            case 1021:
            case 1022:
            case 1023:
            case 1042:
            case 1043:
            case 1053:
                canSort = true;
                break;
            case 1051: {
                int i;
                for (i = 0; i < os.length; i++) {
                    int sqlType = SqlValues.getSqlType(os[i]);
                    if (sqlType != 0 && sqlType != 4 && sqlType != 8 && sqlType != 6 && sqlType != 7 && sqlType != -5
                            && sqlType != 2 && sqlType != 3 && sqlType != 1112) {
                        break;
                    }
                }
                if (i == os.length) {
                    canSort = true;
                }
                break;
            }
            default:
                break;
        }
        // Moves unresolved operands to the front so that resolved ones can be folded together.
        if (canSort) {
            // One pass swaps each resolved slot with the next unresolved slot after it and stops
            // once none is left, e.g. flags R,U,R,U become U,U,R,R. The relative order of the
            // resolved operands can change on the way.
            for (int i = 0; i < os.length - 1; i++) {
                if (!unResolvedPresents[i]) {
                    int iFound = i + 1;
                    while (iFound < os.length) {
                        if (!unResolvedPresents[iFound]) {
                            iFound++;
                            continue;
                        }
                        Object o = os[i];
                        os[i] = os[iFound];
                        os[iFound] = o;
                        boolean b = unResolvedPresents[i];
                        unResolvedPresents[i] = unResolvedPresents[iFound];
                        unResolvedPresents[iFound] = b;
                        break;
                    }
                    if (iFound == os.length) {
                        break;
                    }
                }
            }
        }
        // lastLength is the index of the last kept slot. Two resolved neighbours are combined into
        // that slot with applyOperator. An unresolved operand equal to the kept one is collapsed
        // when applyUnaryShortcut gives something other than an ExprNode, e.g. x AND x stays x
        // when x isn't itself an ExprNode. Otherwise the operand moves to the next kept slot.
        int lastLength = 0;
        for (int i = 1; i < os.length; i++) {
            if (!unResolvedPresents[lastLength] && !unResolvedPresents[i]) {
                os[lastLength] = applyOperator(operator, os[lastLength], os[i], driverFlags, encoding);
            } else {
                if (unResolvedPresents[i] && ValueConverter.valuesEqual(os[i], os[lastLength], false)) {
                    Object foo = applyUnaryShortcut(operator, os[lastLength]);
                    if (!(foo instanceof ExprNode)) {
                        os[lastLength] = foo;
                        continue;
                    }
                }
                if (++lastLength != i) {
                    os[lastLength] = os[i];
                    unResolvedPresents[lastLength] = unResolvedPresents[i];
                }
            }
        }
        // After sorting, the resolved operands sit at the end and fold into the last slot, so only
        // that slot is checked for a constant Boolean. For AND a TRUE there is dropped, e.g. x AND
        // TRUE gives x. For AND FALSE or OR TRUE the constant decides and becomes the whole
        // result.
        if (lastLength > 0 && (operator == 1042 || operator == 1043) && os[lastLength] instanceof Boolean) {
            boolean b = ((Boolean) os[lastLength]).booleanValue();
            if ((operator == 1042 && b) || (operator == 1043 && !b)) {
                lastLength--;    //this value can't affect the result.
            } else {
                os[0] = os[lastLength];
                lastLength = 0;
            }
        }
        switch (lastLength) {
            case 0:
                return os[0];
            case 1:
                return new ExprNode(operator, os[0], os[1]);
            default:
                // Slots left behind by folding are cut off so the NaryOperation holds only live
                // operands.
                if (lastLength + 1 < os.length) {
                    os = ArrayUtil.copyOf(os, lastLength + 1);
                }
                return new NaryOperation(operator, os);
        }
    }

    /**
     * The starting value of a variable declared with the given type: a null stays null where the
     * type allows it, and a given value is kept.
     */
    public static Object convertNullable(String typeDeclaration, Object value, boolean nullable, String encoding)
            throws SQLException {
        // A null with nullable false is rejected, naming typeDeclaration in the message; otherwise
        // value is returned unchanged.
        if (value == null && !nullable) {
            throw SqlErrors.createSqlException("A value is required for " + typeDeclaration, 139264);
        }
        return value;
    }

    /**
     * True for any TableSource, for a ValueNode that reports unresolved parts, and for an array
     * with such an element at any depth. Plain values, null and empty arrays count as resolved.
     * ValueNode is tested first, so a ValueNode is judged only by hasUnresolved.
     */
    public static final boolean containsUnresolved(Object o) {
        if (o instanceof ValueNode) {
            return ((ValueNode) o).hasUnresolved();
        }
        if (o instanceof Object[]) {
            Object[] values = (Object[]) o;
            for (int i = 0; i < values.length; i++) {
                if (containsUnresolved(values[i])) {
                    return true;
                }
            }
            return false;
        }
        return o instanceof TableSource;
    }

    /**
     * Searches a tree for an Aggregate, the only value that by itself gives true. ColumnRef2
     * values, FunctionCall and ExtendedCall arguments, ExprNode, UnaryOperation and NaryOperation
     * operands, arrays and ValueLists are searched inside. A FunctionCall with no Aggregate among
     * its arguments, and every other value, gives false.
     */
    public static boolean containsFunctionCall(Object o) throws SQLException {
        if (o instanceof TableSource) {
            if (o instanceof Aggregate) {
                return true;
            }
            if (o instanceof ColumnRef2) {
                return containsFunctionCall(((ColumnRef2) o).getValue());
            }
            if (o instanceof FunctionCall) {
                return containsFunctionCall(((FunctionCall) o).getArguments());
            }
            if (o instanceof ExprNode) {
                ExprNode en = (ExprNode) o;
                return containsFunctionCall(en.left) || containsFunctionCall(en.right);
            }
            if (o instanceof UnaryOperation) {
                return containsFunctionCall(((UnaryOperation) o).operand);
            }
            if (o instanceof NaryOperation) {
                return containsFunctionCall(((NaryOperation) o).operands);
            }
            if (o instanceof ExtendedCall) {
                return containsFunctionCall(((ExtendedCall) o).getArgs());
            }
        } else if (o instanceof Object[]) {
            Object[] values = (Object[]) o;
            for (int i = 0; i < values.length; i++) {
                if (containsFunctionCall(values[i])) {
                    return true;
                }
            }
            return false;
        } else if (o instanceof ValueList) {
            ValueList vl = (ValueList) o;
            for (int i = 0; i < vl.length(); i++) {
                if (containsFunctionCall(vl.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A Float goes through its decimal text, so 0.1f gives 0.1 rather than the widened
     * 0.10000000149011612. The Float test comes first, and instanceof is false for null, so a null
     * still reaches the check below and reads as 0.0.
     */
    public static final double toDouble(Number number) {
        if (number instanceof Float) {
            try {
                return Double.parseDouble(number.toString());
            } catch (NumberFormatException e) {
                return number.doubleValue();
            }
        }
        if (number == null) {
            return 0.0;
        }
        return number.doubleValue();
    }

    /**
     * Numeric operators in three tiers chosen by the runtime classes: both integral uses long
     * arithmetic, any BigDecimal or BigInteger uses BigDecimal, and everything else uses double.
     * The null cases follow at the end.
     */
    protected static final Object applyOperator(int operator, Number left, Number right) throws SQLException {
        if (left != null && right != null) {
            // BigInteger counts as integral, so two BigIntegers are combined through longValue.
            // Sums, differences and products follow long arithmetic.
            if (isIntegral(left) && isIntegral(right)) {
                long leftLong = left.longValue();
                long rightLong = right.longValue();
                switch (operator) {
                    case 1021:
                    case 1022:
                    case 1023:
                    case 1024:
                    case 1025:
                        return computeBitwise(operator, leftLong, rightLong);
                    case 1031:
                        return leftLong > rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1032:
                        return leftLong < rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1033:
                        return leftLong >= rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1034:
                        return leftLong <= rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1035:
                        return leftLong != rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1036:
                    case 1037:
                        return leftLong == rightLong ? Boolean.TRUE : Boolean.FALSE;
                    case 1051:
                        return ValueConverter.longObject(leftLong + rightLong);
                    case 1052:
                        return ValueConverter.longObject(leftLong - rightLong);
                    case 1053:
                        return ValueConverter.longObject(leftLong * rightLong);
                    case 1054:
                        // A zero divisor goes through double division instead, giving Infinity,
                        // -Infinity or, for 0/0, NaN.
                        if (rightLong == 0L) {
                            return ValueConverter.doubleObject((double) leftLong / rightLong);
                        }
                        // Division stays a Long only when exact: 8/2 gives 4, while 7/2 gives the
                        // Double 3.5.
                        if (leftLong % rightLong == 0L) {
                            return ValueConverter.longObject(leftLong / rightLong);
                        }
                        return ValueConverter.doubleObject((double) leftLong / rightLong);
                    case 1055:
                        // A remainder by zero is the double remainder, which is NaN.
                        if (rightLong == 0L) {
                            return ValueConverter.doubleObject((double) leftLong % rightLong);
                        }
                        return ValueConverter.longObject(leftLong % rightLong);
                    default:
                        throw SqlErrors.createSqlException("Two number type can't do " +
                                SqlConstants.operatorSymbol(operator) + " operation", 139264);
                }
            }
            // Reached when not both sides are integral. Each side becomes a BigDecimal from its
            // own class or from its decimal text, so a Double 0.1 becomes exactly 0.1. Operator
            // 1055 skips this tier and uses doubles.
            if (operator != 1055 && (left instanceof BigDecimal || left instanceof BigInteger
                    || right instanceof BigDecimal || right instanceof BigInteger)) {
                BigDecimal leftBig = left instanceof BigDecimal ? (BigDecimal) left
                        : left instanceof BigInteger ? new BigDecimal((BigInteger) left)
                        : new BigDecimal(left.toString());
                BigDecimal rightBig = right instanceof BigDecimal ? (BigDecimal) right
                        : right instanceof BigInteger ? new BigDecimal((BigInteger) right)
                        : new BigDecimal(right.toString());
                switch (operator) {
                    case 1021:
                    case 1022:
                    case 1023:
                    case 1024:
                    case 1025:
                        return computeBitwise(operator, leftBig.longValue(), rightBig.longValue());
                    case 1031:
                        return leftBig.compareTo(rightBig) > 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1032:
                        return leftBig.compareTo(rightBig) < 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1033:
                        return leftBig.compareTo(rightBig) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1034:
                        return leftBig.compareTo(rightBig) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1035:
                        return leftBig.compareTo(rightBig) != 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1036:
                    case 1037:
                        return leftBig.compareTo(rightBig) == 0 ? Boolean.TRUE : Boolean.FALSE;
                    case 1051:
                        return leftBig.add(rightBig);
                    case 1052:
                        return leftBig.subtract(rightBig);
                    case 1053:
                        return leftBig.multiply(rightBig);
                    case 1054: {
                        // A zero divisor gives null rather than an exception.
                        if (rightBig.signum() == 0) {
                            return null;
                        }
                        // Rounds half-up to the larger operand scale, or to 10 places when neither
                        // scale is positive, e.g. BigDecimal 1 divided by Integer 3 gives
                        // 0.3333333333.
                        int scale = leftBig.scale() > rightBig.scale() ? leftBig.scale() : rightBig.scale();
                        if (scale <= 0) {
                            scale = 10;
                        }
                        return leftBig.divide(rightBig, scale, BigDecimal.ROUND_HALF_UP);
                    }
                    default:
                        throw SqlErrors.createSqlException("Two number type can't do " +
                                SqlConstants.operatorSymbol(operator) + " operation", 139264);
                }
            }
            // Double arithmetic with its usual results, e.g. 1.0/0.0 is Infinity. Bit operators
            // truncate both sides to long first.
            double leftDouble = toDouble(left);
            double rightDouble = toDouble(right);
            switch (operator) {
                case 1021:
                case 1022:
                case 1023:
                case 1024:
                case 1025:
                    return computeBitwise(operator, (long) leftDouble, (long) rightDouble);
                case 1051:
                    return ValueConverter.doubleObject(leftDouble + rightDouble);
                case 1053:
                    return ValueConverter.doubleObject(leftDouble * rightDouble);
                case 1054:
                    return ValueConverter.doubleObject(leftDouble / rightDouble);
                case 1055:
                    return ValueConverter.doubleObject(leftDouble % rightDouble);
                default: {
                    // comparisons tolerate a small difference between floating values
                    double delta = leftDouble - rightDouble;
                    switch (operator) {
                        case 1031:
                            // The tolerance is absolute: 1.000001 = 1.0 is TRUE and 1.00002 > 1.0
                            // is TRUE. 1052 is not in the outer switch, so subtraction also ends
                            // here and returns the plain difference.
                            return delta > 1e-05 ? Boolean.TRUE : Boolean.FALSE;
                        case 1032:
                            return delta < -1e-05 ? Boolean.TRUE : Boolean.FALSE;
                        case 1033:
                            return delta >= -1e-05 ? Boolean.TRUE : Boolean.FALSE;
                        case 1034:
                            return delta <= 1e-05 ? Boolean.TRUE : Boolean.FALSE;
                        case 1035:
                            return !(delta < -1e-05) && !(delta > 1e-05) ? Boolean.FALSE : Boolean.TRUE;
                        case 1036:
                        case 1037:
                            return delta >= -1e-05 && delta <= 1e-05 ? Boolean.TRUE : Boolean.FALSE;
                        case 1052:
                            return ValueConverter.doubleObject(delta);
                        default:
                            throw SqlErrors.createSqlException("Two number type can't do " +
                                    SqlConstants.operatorSymbol(operator) + " operation", 139264);
                    }
                }
            }
        }
        if (left == right) {    //both null
            switch (operator) {
                case 1031:
                case 1032:
                case 1035:
                    return Boolean.FALSE;
                case 1033:
                case 1034:
                case 1036:
                case 1037:
                    return Boolean.TRUE;
                default:
                    return null;
            }
        }
        // Exactly one side is null here. Arithmetic and bit operators give null. Comparisons treat
        // null like zero, because isZero(null) is true: null = 0 is TRUE and null = 5 is FALSE.
        // Null otherwise ranks below every non-zero number, negatives included, so -5 > null and
        // null < 5 are both TRUE.
        switch (operator) {
            case 1021:
            case 1022:
            case 1023:
            case 1024:
            case 1025:
            case 1051:
            case 1052:
            case 1053:
            case 1054:
            case 1055:
                return null;
            default: {
                boolean isOneZero = isZero(left) && isZero(right);
                switch (operator) {
                    case 1031:
                        return right == null && !isOneZero ? Boolean.TRUE : Boolean.FALSE;
                    case 1032:
                        return left == null && !isOneZero ? Boolean.TRUE : Boolean.FALSE;
                    case 1033:
                        return right != null && !isOneZero ? Boolean.FALSE : Boolean.TRUE;
                    case 1034:
                        return left != null && !isOneZero ? Boolean.FALSE : Boolean.TRUE;
                    case 1035:
                        return !isOneZero ? Boolean.TRUE : Boolean.FALSE;
                    case 1036:
                    case 1037:
                        return isOneZero ? Boolean.TRUE : Boolean.FALSE;
                    default:
                        throw SqlErrors.createSqlException("Two number type can't do " +
                                SqlConstants.operatorSymbol(operator) + " operation", 139264);
                }
            }
        }
    }

    /**
     * Shifts cast the count to int, and Java keeps only its low 6 bits for a long, so 1 << 65
     * gives 2. 1025 fills with zeros from the left, so -1 >>> 60 gives 15.
     */
    private static final Long computeBitwise(int operator, long left, long right) throws SQLException {
        switch (operator) {
            case 1021:
                return ValueConverter.longObject(left & right);
            case 1022:
                return ValueConverter.longObject(left | right);
            case 1023:
                return ValueConverter.longObject(left ^ right);
            case 1024:
                return ValueConverter.longObject(left << (int) right);
            case 1025:
                return ValueConverter.longObject(left >>> (int) right);
            default:
                throw SqlErrors.createSqlException("Two number type can't do " + SqlConstants.operatorSymbol(operator)
                        + " bitwise operation", 139264);
        }
    }

    /**
     * With both sides present, 1051 and 1061 concatenate and 1052 encodes both sides, combines
     * them with TextUtil.diff and decodes the result. Comparisons first apply flag 2 (trim
     * trailing spaces) and flag 8 (lower-case both sides). Ordering uses String.compareTo, which
     * follows UTF-16 code unit order, so B < a without flag 8. 1062 is TRUE when left occurs
     * inside right.
     */
    private static final Object computeString(int operator, String left, String right, int driverFlags, String encoding) throws SQLException {
        if (left != null && right != null) {
            switch (operator) {
                case 1051:
                case 1061:
                    return left.concat(right);
                case 1052:
                    return StringUtil.newString(TextUtil.diff(StringUtil.getBytes(left, encoding),
                            StringUtil.getBytes(right, encoding)), encoding);
                default:
                    if ((driverFlags & 2) != 0) {
                        left = com.dorlafen.global.ArrayUtil.trimTrailing(left, ' ');
                        right = com.dorlafen.global.ArrayUtil.trimTrailing(right, ' ');
                    }
                    if ((driverFlags & 8) != 0) {
                        left = left.toLowerCase();
                        right = right.toLowerCase();
                    }
                    switch (operator) {
                        case 1031:
                            return left.compareTo(right) > 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1032:
                            return left.compareTo(right) < 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1033:
                            return left.compareTo(right) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1034:
                            return left.compareTo(right) <= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1035:
                            return !left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
                        case 1036:
                        case 1037:
                            return left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
                        case 1062:
                            return right.indexOf(left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        default:
                            throw SqlErrors.createSqlException("Two string type can't do " +
                                    SqlConstants.operatorSymbol(operator) + " operation", 139264);
                    }
            }
        }
        boolean isEqual;
        // Two nulls are always equal. With flag 4 set, a single null equals nothing; with it
        // clear, an empty string equals null.
        if (left == right) {
            isEqual = true;
        } else if ((driverFlags & 4) == 0) {
            isEqual = (left == null ? right.length() : left.length()) == 0;    //"" = null
        } else {
            isEqual = false;
        }
        // Null ranks below any non-empty string, e.g. x > null is TRUE. For 1051, 1052 and 1061
        // the non-null side is returned, or null when both are null. 1062 is TRUE when left is
        // null or the two count as equal.
        switch (operator) {
            case 1031:
                return right == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return left == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return right != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1051:
            case 1052:
            case 1061:
                return right == null ? left : right;
            case 1062:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            default:
                throw SqlErrors.createSqlException("Two string type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    /**
     * Byte-array counterpart of computeString. 1051 and 1061 join both arrays. 1052 joins them
     * after cutting the left side's trailing spaces, e.g. ab plus two spaces, then cd, gives abcd.
     */
    private static final Object computeBytes(int operator, byte[] left, byte[] right, int driverFlags, String encoding) throws SQLException {
        if (left != null && right != null) {
            switch (operator) {
                case 1051:
                case 1052:
                case 1061: {
                    int effLeft = left.length;
                    if (operator == 1052) {
                        // subtraction concatenates after dropping the left side's trailing spaces
                        while (effLeft > 0 && left[effLeft - 1] == 32) {
                            effLeft--;
                        }
                    }
                    byte[] ba = new byte[effLeft + right.length];
                    for (int i = 0; i < effLeft; i++) {
                        ba[i] = left[i];
                    }
                    for (int i = 0; i < right.length; i++) {
                        ba[effLeft + i] = right[i];
                    }
                    return ba;
                }
                default:
                    // Flag 2 trims trailing spaces from both sides before comparing.
                    if ((driverFlags & 2) != 0) {
                        left = ArrayUtil.trimTrailing(left, (byte) 32);
                        right = ArrayUtil.trimTrailing(right, (byte) 32);
                    }
                    // Only = and 1037 use a length mismatch as an early FALSE; the ordering
                    // operators still compare the full arrays. The test runs before lower-casing.
                    if (left.length != right.length) {
                        switch (operator) {
                            case 1036:
                            case 1037:
                                return Boolean.FALSE;
                            default:
                                break;
                        }
                    }
                    // Flag 8 lower-cases by decoding through encoding, lower-casing the text and
                    // encoding it again.
                    if ((driverFlags & 8) != 0) {
                        left = ValueConverter.toBytes(ValueConverter.toString2(left, encoding).toLowerCase(), encoding);
                        right = ValueConverter.toBytes(ValueConverter.toString2(right, encoding).toLowerCase(), encoding);
                    }
                    // Containment: TRUE when left's bytes occur anywhere in right.
                    if (operator == 1062) {
                        return ArrayUtil.indexOf(right, 0, right.length, left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                    }
                    int comparison = ArrayUtil.compare(left, right);
                    switch (operator) {
                        case 1031:
                            return comparison > 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1032:
                            return comparison < 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1033:
                            return comparison >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1034:
                            return comparison <= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1035:
                            return comparison != 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1036:
                            return comparison == 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1037:
                            return comparison != 0 && comparison != Integer.MAX_VALUE && comparison != Integer.MIN_VALUE
                                    ? Boolean.FALSE : Boolean.TRUE;
                        default:
                            throw SqlErrors.createSqlException("Two byte[] type can't do " +
                                    SqlConstants.operatorSymbol(operator) + " operation", 139264);
                    }
            }
        }
        boolean isEqual;
        // One side null: unless flag 4 is set, an empty array equals null; the rest follows the
        // null rules of computeString.
        if ((driverFlags & 4) == 0) {
            isEqual = (left == null ? right.length : left.length) == 0;
        } else {
            isEqual = false;
        }
        switch (operator) {
            case 1031:
                return right == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return left == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return right != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1051:
            case 1052:
            case 1061:
                return right == null ? left : right;
            case 1062:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            default:
                throw SqlErrors.createSqlException("Two string type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    /**
     * char-array counterpart of computeBytes, with the same joins and the same trailing-space cut
     * on the left for 1052. Lower-casing goes through String, and containment uses
     * TextUtil.indexOf.
     */
    private static final Object computeChars(int operator, char[] left, char[] right, int driverFlags) throws SQLException {
        if (left != null && right != null) {
            switch (operator) {
                case 1051:
                case 1052:
                case 1061: {
                    int effLeft = left.length;
                    if (operator == 1052) {
                        while (effLeft > 0 && left[effLeft - 1] == ' ') {
                            effLeft--;
                        }
                    }
                    char[] ba = new char[effLeft + right.length];
                    for (int i = 0; i < effLeft; i++) {
                        ba[i] = left[i];
                    }
                    for (int i = 0; i < right.length; i++) {
                        ba[effLeft + i] = right[i];
                    }
                    return ba;
                }
                default:
                    // Flag 2 trims trailing spaces from both sides before comparing.
                    if ((driverFlags & 2) != 0) {
                        left = ArrayUtil.trimTrailing(left, ' ');
                        right = ArrayUtil.trimTrailing(right, ' ');
                    }
                    // As in computeBytes, a length mismatch settles only = and 1037 early.
                    if (left.length != right.length) {
                        switch (operator) {
                            case 1036:
                            case 1037:
                                return Boolean.FALSE;
                            default:
                                break;
                        }
                    }
                    if ((driverFlags & 8) != 0) {
                        left = new String(left).toLowerCase().toCharArray();
                        right = new String(right).toLowerCase().toCharArray();
                    }
                    if (operator == 1062) {
                        return TextUtil.indexOf(right, 0, left) >= 0 ? Boolean.TRUE : Boolean.FALSE;
                    }
                    int comparison = ArrayUtil.compare(left, right);
                    switch (operator) {
                        case 1031:
                            return comparison > 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1032:
                            return comparison < 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1033:
                            return comparison >= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1034:
                            return comparison <= 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1035:
                            return comparison != 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1036:
                            return comparison == 0 ? Boolean.TRUE : Boolean.FALSE;
                        case 1037:
                            return comparison != 0 && comparison != Integer.MAX_VALUE && comparison != Integer.MIN_VALUE
                                    ? Boolean.FALSE : Boolean.TRUE;
                        default:
                            throw SqlErrors.createSqlException("Two char[] type can't do " +
                                    SqlConstants.operatorSymbol(operator) + " operation", 139264);
                    }
            }
        }
        boolean isEqual;
        // One side null: unless flag 4 is set, an empty array equals null.
        if ((driverFlags & 4) == 0) {
            isEqual = (left == null ? right.length : left.length) == 0;
        } else {
            isEqual = false;
        }
        switch (operator) {
            case 1031:
                return right == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return left == null && !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return right != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return !isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return isEqual ? Boolean.TRUE : Boolean.FALSE;
            case 1051:
            case 1052:
            case 1061:
                return right == null ? left : right;
            case 1062:
                return left != null && !isEqual ? Boolean.FALSE : Boolean.TRUE;
            default:
                throw SqlErrors.createSqlException("Two string type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    /**
     * With both dates present, each side becomes a millisecond count chosen by the pair of
     * classes, and the counts are compared or combined.
     */
    private static final Object computeDate(int operator, java.util.Date left, java.util.Date right) throws SQLException {
        if (left != null && right != null) {
            long leftLong;
            long rightLong;
            // Two Timestamps compare exact epoch milliseconds.
            if (left instanceof Timestamp && right instanceof Timestamp) {
                leftLong = left.getTime();
                rightLong = right.getTime();
            } else if (left instanceof Date && right instanceof Date) {
                leftLong = DateUtils.noonMillis(left);
                rightLong = DateUtils.noonMillis(right);
            } else if (!(left instanceof Time) && !(right instanceof Time)) {
                leftLong = left.getTime();
                rightLong = right.getTime();
            } else {
                leftLong = left instanceof Time ? DateUtils.secondsOfDay(left) * 1000 : left.getTime();
                rightLong = right instanceof Time ? DateUtils.secondsOfDay(right) * 1000 : right.getTime();
            }
            switch (operator) {
                case 1031:
                    return leftLong > rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return leftLong < rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return leftLong >= rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1034:
                    return leftLong <= rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1035:
                    return leftLong != rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1036:
                case 1037:
                    return leftLong == rightLong ? Boolean.TRUE : Boolean.FALSE;
                case 1051:
                    return ValueConverter.dateFromMillis(leftLong + rightLong);
                case 1052:
                    // Whole days between the two, truncated toward zero by long division, e.g. 36
                    // hours apart gives 1.
                    return ValueConverter.longObject((leftLong - rightLong) / 86400000L);
                default:
                    throw SqlErrors.createSqlException("Two date type can't do " +
                            SqlConstants.operatorSymbol(operator) + " operation", 139264);
            }
        }
        // One side null: for > and >= the result is TRUE only when the right side is null, for <
        // and <= only when the left side is null, <> is TRUE and = is FALSE. 1051 returns the
        // present side, and 1052 with only the right present gives the date at minus its epoch
        // milliseconds.
        switch (operator) {
            case 1031:
            case 1033:
                return right == null ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
            case 1034:
                return left == null ? Boolean.TRUE : Boolean.FALSE;
            case 1035:
                return Boolean.TRUE;
            case 1036:
            case 1037:
                return Boolean.FALSE;
            case 1051:
                return right == null ? left : right;
            case 1052:
                return right == null ? left : ValueConverter.dateFromMillis(-right.getTime());
            default:
                throw SqlErrors.createSqlException("Two date type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    private static final Object computeDateNumber(int operator, java.util.Date left, Number right) throws SQLException {
        // The number is read with longValue, so a fraction is dropped, e.g. 1.5 counts as 1.
        long leftLong = left.getTime();
        // The number counts seconds for a Time or Timestamp and days for other dates: 3 becomes
        // 3000 ms, or 3 × 86400000 ms for a plain date.
        long rightLong = right.longValue() * 1000L;
        if (!(left instanceof Time) && !(left instanceof Timestamp)) {
            rightLong *= 86400L;    //a number of days for a date
        }
        long total;
        // Comparisons test the date's epoch milliseconds against that span directly.
        switch (operator) {
            case 1031:
                return leftLong > rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return leftLong < rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return leftLong >= rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1034:
                return leftLong <= rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1035:
                return leftLong != rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return leftLong == rightLong ? Boolean.TRUE : Boolean.FALSE;
            case 1051:
                total = leftLong + rightLong;
                break;
            case 1052:
                total = leftLong - rightLong;
                break;
            default:
                throw SqlErrors.createSqlException("date type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation with number type", 139264);
        }
        // The result keeps the left date's class: a Time stays a Time, a Timestamp comes back
        // through timestampFromMillis, and any other date through dateFromMillis.
        if (left instanceof Time) {
            return new Time(total);
        }
        if (left instanceof Timestamp) {
            return ValueConverter.timestampFromMillis(total);
        }
        return ValueConverter.dateFromMillis(total);
    }

    /**
     * A Date on the right becomes com.valsalia.paradox.DateUtil.toJulianDay, cast to int. A Time becomes its epoch
     * seconds divided by 86400. Any other date becomes its epoch seconds as a Long. Then the plain
     * numeric rules apply.
     */
    private static final Object computeNumberDate(int operator, Number left, java.util.Date right) throws SQLException {
        // Example: a Timestamp 90 seconds after the epoch becomes the Long 90, and a Time three
        // days after the epoch becomes the Integer 3.
        long rightSeconds = right.getTime() / 1000L;
        long rightDays;
        if (right instanceof Date) {
            rightDays = com.valsalia.paradox.DateUtil.toJulianDay(right);
        } else {
            if (!(right instanceof Time)) {
                return applyOperator(operator, left, new Long(rightSeconds));
            }
            rightDays = rightSeconds / 86400L;
        }
        return applyOperator(operator, left, new Integer((int) rightDays));
    }

    /**
     * Null counts as zero here, which is what makes null = 0 TRUE in applyOperator's null branch.
     * Floating values are tested exactly through new BigDecimal(d), so -0.0 is zero and 1e-300 is
     * not; NaN and infinities are never zero.
     */
    private static final boolean isZero(Number o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return o.intValue() == 0;
        }
        if (o instanceof Long || o instanceof BigInteger) {
            return o.longValue() == 0L;
        }
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).signum() == 0;
        }
        double d = toDouble(o);
        if (!Double.isInfinite(d) && !Double.isNaN(d)) {
            return new BigDecimal(d).signum() == 0;
        }
        return false;
    }

    /**
     * Classes that go to applyOperator's long tier; any other Number class, Float and Double
     * included, does not.
     */
    protected static final boolean isIntegral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Byte || o instanceof Short
                || o instanceof BigInteger;
    }

    /**
     * Rank of an operator code, higher for tighter grouping: 1053–1055 rank 90, unary 1057 and
     * 1058 rank 80, 1051/1052/1061/1062 70, comparisons and bit codes 50, 1042 20 and 1043 10.
     * 1201 ranks highest at 100 and unlisted codes rank 0. A caller comparing ranks thus groups
     * a+b*c as a+(b*c) and puts AND above OR.
     */
    protected static final int operatorPriority(int op) {
        switch (op) {
            case 1021:
            case 1022:
            case 1023:
            case 1024:
            case 1025:
            case 1026:
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1035:
            case 1036:
            case 1037:
            case 1101:
            case 1103:
            case 1105:
            case 1106:
                return 50;
            case 1041:
            case 1076:
            case 1077:
                return 40;
            case 1042:
                return 20;
            case 1043:
                return 10;
            case 1051:
            case 1052:
            case 1061:
            case 1062:
                return 70;
            case 1053:
            case 1054:
            case 1055:
                return 90;
            case 1057:
            case 1058:
                return 80;
            case 1071:
            case 1072:
            case 1081:
                return 60;
            case 1078:
                return 30;
            case 1201:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * TRUE only when the operator gives TRUE for every pair of elements, so {1,5} > {1,2} is FALSE
     * because 1 > 1 fails; a null or non-Boolean element result counts as failure. With unequal
     * lengths, <> is TRUE and = is FALSE. > and >= need the left to be at least as long and
     * compare only the right's length, e.g. {1,2,3} > {0,1} is TRUE. < and <= need the left to be
     * no longer. Other operators fail.
     */
    public static final Boolean applyArrays(int operator, Object[] value1, Object[] value2, int driverFlags, String encoding) throws SQLException {
        int valueLength = value1.length;
        if (valueLength != value2.length) {
            switch (operator) {
                case 1031:
                case 1033:
                    if (valueLength < value2.length) {
                        return Boolean.FALSE;
                    }
                    valueLength = value2.length;
                    break;
                case 1032:
                case 1034:
                    if (valueLength > value2.length) {
                        return Boolean.FALSE;
                    }
                    break;
                case 1035:
                    return Boolean.TRUE;
                case 1036:
                case 1037:
                    return Boolean.FALSE;
                default:
                    throw SqlErrors.createSqlException("Failed to compare two arrays with different length.", 139264);
            }
        }
        for (int i = 0; i < valueLength; i++) {
            Object o = applyOperator(operator, convertValue(value1[i], driverFlags, encoding),
                    convertValue(value2[i], driverFlags, encoding), driverFlags, encoding);
            if (!(o instanceof Boolean) || !((Boolean) o).booleanValue()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Same rules as applyArrays, applied to ObjectLists.
     */
    public static final Boolean compareLists(int operator, ObjectList value1, ObjectList value2, int driverFlags, String encoding) throws SQLException {
        int valueLength = value1.length();
        if (valueLength != value2.length()) {
            switch (operator) {
                case 1031:
                case 1033:
                    if (valueLength < value2.length()) {
                        return Boolean.FALSE;
                    }
                    valueLength = value2.length();
                    break;
                case 1032:
                case 1034:
                    if (valueLength > value2.length()) {
                        return Boolean.FALSE;
                    }
                    break;
                case 1035:
                    return Boolean.TRUE;
                case 1036:
                case 1037:
                    return Boolean.FALSE;
                default:
                    throw SqlErrors.createSqlException("Failed to compare two arrays with different length.", 139264);
            }
        }
        for (int i = 0; i < valueLength; i++) {
            Object o = applyOperator(operator, convertValue(value1.get(i), driverFlags, encoding),
                    convertValue(value2.get(i), driverFlags, encoding), driverFlags, encoding);
            if (!(o instanceof Boolean) || !((Boolean) o).booleanValue()) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Entry point for a binary operator on any two values: 1011 and 1013 build lists of distinct
     * values, 1201 indexes into a value step by step, and every other code is dispatched by the
     * operands' type codes in applyOperatorTyped.
     */
    public static final Object applyOperator(int opCode, Object value1Orig, Object value2Orig, int driverFlags, String encoding) throws SQLException {
        switch (opCode) {
            // A null side gives the other side. Otherwise a left ObjectList is reused and
            // extended, so the caller's list is changed, or a new list is started from the left
            // value; the right side's values are then added through addDistinctFrom.
            case 1011: {
                if (value1Orig == null) {
                    return value2Orig;
                }
                if (value2Orig == null) {
                    return value1Orig;
                }
                ObjectList vl;
                if (value1Orig instanceof ObjectList) {
                    vl = (ObjectList) value1Orig;
                } else {
                    vl = new ObjectList();
                    if (value1Orig instanceof Indexable) {
                        vl.addDistinctFrom((Indexable) value1Orig, encoding);
                    } else {
                        vl.add(value1Orig);
                    }
                }
                if (value2Orig instanceof Indexable) {
                    vl.addDistinctFrom((Indexable) value2Orig, encoding);
                } else {
                    ObjectList vl2 = new ObjectList();
                    vl2.add(value2Orig);
                    vl.addDistinctFrom(vl2, encoding);
                }
                return vl;
            }
            // Differs from 1011 only on null: either side null gives null instead of the other
            // side.
            case 1013: {
                ObjectList vl = null;
                if (value1Orig != null && value2Orig != null) {
                    if (value1Orig instanceof ObjectList) {
                        vl = (ObjectList) value1Orig;
                    } else {
                        vl = new ObjectList();
                        if (value1Orig instanceof Indexable) {
                            vl.addDistinctFrom((Indexable) value1Orig, encoding);
                        } else {
                            vl.add(value1Orig);
                        }
                    }
                    if (value2Orig instanceof Indexable) {
                        vl.addDistinctFrom((Indexable) value2Orig, encoding);
                    } else {
                        ObjectList vl2 = new ObjectList();
                        vl2.add(value2Orig);
                        vl.addDistinctFrom((Indexable) vl2, encoding);
                    }
                }
                return vl;
            }
            // The right side must be an Object[] of indexes. A String, byte[] or char[] base is
            // first parsed as an array literal by convertToArray, then each index is applied in
            // turn, so indexes {1, 2} take element 1 and then element 2 of that. A null base gives
            // null.
            case 1201: {
                Object subValue = convertValue(value1Orig, driverFlags, encoding);
                Object[] indexes = (Object[]) value2Orig;
                if (subValue != null) {
                    if (subValue instanceof byte[] || subValue instanceof char[] || subValue instanceof String) {
                        subValue = convertToArray(null, subValue, false, encoding);
                    }
                    for (int i = 0; i < indexes.length; i++) {
                        Object index = convertValue(indexes[i], driverFlags, encoding);
                        subValue = applyOperatorTyped(opCode, SqlValues.typeOf(subValue), subValue,
                                SqlValues.typeOf(index), index, driverFlags, encoding);
                    }
                }
                return subValue;
            }
            default:
                return applyOperatorTyped(opCode, SqlValues.typeOf(value1Orig), value1Orig,
                        SqlValues.typeOf(value2Orig), value2Orig, driverFlags, encoding);
        }
    }

    /**
     * Codes 1132–1134 and 2009 on either side go to evaluateBinary. Equal codes use the matching
     * compute method, and mixed codes convert one side toward the other in the large switch. When
     * nothing applies, comparisons of equal values are settled at the end and other pairs come
     * back as a new ExprNode.
     */
    public static final Object applyOperatorTyped(int opCode, int logicType1, Object value1, int logicType2, Object value2, int driverFlags, String encoding) throws SQLException {
        switch (logicType1) {
            case 1132:
            case 1133:
            case 1134:
            case 2009:
                return evaluateBinary(opCode, logicType1, value1, logicType2, value2, driverFlags, encoding);
            default:
                break;
        }
        switch (logicType2) {
            case 1132:
            case 1133:
            case 1134:
            case 2009:
                return evaluateBinary(opCode, logicType1, value1, logicType2, value2, driverFlags, encoding);
            default:
                break;
        }
        // Same type on both sides: both values are converted to the family's form, e.g. two
        // type-12 values through toString2, and handed to its compute method.
        if (logicType1 == logicType2) {
            switch (logicType1) {
                case -7:
                case 16:
                    return applyBoolean(opCode, (Boolean) value1, (Boolean) value2);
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
                    // The Number version picks long, BigDecimal or double arithmetic from the
                    // runtime classes, not from these type codes.
                    return applyOperator(opCode, (Number) value1, (Number) value2);
                case -4:
                case -3:
                case -2:
                case 1113:
                case 1114:
                case 1117:
                case 1118:
                case 2004:
                    return computeBytes(opCode, ValueConverter.toBytes(value1, encoding),
                            ValueConverter.toBytes(value2, encoding), driverFlags, encoding);
                case -1:
                case 2005:
                    return computeChars(opCode, ValueConverter.toCharArray(value1, encoding),
                            ValueConverter.toCharArray(value2, encoding), driverFlags);
                // Both of type 0: the values count as equal, so =, >=, <=, 1037 and 1062 give
                // TRUE, >, < and <> give FALSE, and all other operators give null.
                case 0:
                    switch (opCode) {
                        case 1031:
                        case 1032:
                        case 1035:
                            return Boolean.FALSE;
                        case 1033:
                        case 1034:
                        case 1036:
                        case 1037:
                        case 1062:
                            return Boolean.TRUE;
                        default:
                            return null;
                    }
                case 1:
                case 12:
                case 1115:
                    return computeString(opCode, ValueConverter.toString2(value1, encoding),
                            ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                case 91:
                case 92:
                case 93:
                    return computeDate(opCode, (java.util.Date) value1, (java.util.Date) value2);
                // Two values of type 2003 are not evaluated here but kept as an ExprNode.
                case 2003:
                    return new ExprNode(opCode, value1, value2);
                default:
                    break;
            }
        }
        typeSwitch:
        switch (logicType1) {
            case -7:
            case 16:
                switch (logicType2) {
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
                        // A number against a boolean is turned into a Boolean by
                        // ValueConverter.toBooleanObject, and the boolean rules apply.
                        return applyBoolean(opCode, (Boolean) value1, ValueConverter.toBooleanObject(value2, encoding));
                    case -1:
                    case 1:
                    case 12: {
                        // Text against a boolean counts only as the words true, false or null, in
                        // any case; other text leaves the switch and reaches the generic rules at
                        // the end.
                        String stringValue = ValueConverter.toString2(value2, encoding);
                        if ("true".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, (Boolean) value1, Boolean.TRUE);
                        }
                        if ("false".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, (Boolean) value1, Boolean.FALSE);
                        }
                        if ("null".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, (Boolean) value1, (Boolean) null);
                        }
                        break;
                    }
                    case 0:
                        return applyBoolean(opCode, (Boolean) value1, (Boolean) value2);
                    default:
                        break;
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
                // Type 0 on the right also goes to the Number version, whose null branch handles
                // it.
                switch (logicType2) {
                    case -7:
                    case 16:
                        return applyBoolean(opCode, ValueConverter.toBooleanObject(value1, encoding), (Boolean) value2);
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
                        return applyOperator(opCode, (Number) value1, (Number) value2);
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
                    case 2005: {
                        // text such as "20100716" or "$ 20100716" is compared as a number when it parses
                        byte[][] bs = ValueConverter.splitNumberParts(ValueConverter.toString2(value2, encoding));
                        if (bs != null) {
                            try {
                                return applyOperator(opCode, (Number) value1, ValueConverter.buildNumber(bs, false));
                            } catch (Exception e) {
                            }
                        }
                        return computeString(opCode, value1.toString(), ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                    }
                    case 91:
                    case 92:
                    case 93:
                        // A number against a date goes through computeNumberDate, which turns the
                        // date into a number.
                        return computeNumberDate(opCode, (Number) value1, (java.util.Date) value2);
                    default:
                        break;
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
                switch (logicType2) {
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
                        // Binary data against a number compares as text.
                        return computeString(opCode, ValueConverter.toString2(value1, encoding), value2.toString(), driverFlags, encoding);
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
                        return computeBytes(opCode, ValueConverter.toBytes(value1, encoding),
                                ValueConverter.toBytes(value2, encoding), driverFlags, encoding);
                    case 0:
                        // Type 0 on the right is passed on as a byte[] and handled by
                        // computeBytes's one-side-null rules.
                        return computeBytes(opCode, ValueConverter.toBytes(value1, encoding), (byte[]) value2, driverFlags, encoding);
                    case 91:
                    case 92:
                    case 93:
                        try {
                            // Binary or text data against a date: 1051 joins both as text, and
                            // other operators parse the left side as a date. A parse failure
                            // leaves the switch and falls to the generic rules rather than
                            // raising.
                            if (opCode == 1051) {
                                return computeString(opCode, ValueConverter.toString2(value1, encoding),
                                        ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                            }
                            return computeDate(opCode, DateUtils.parseDate(ValueConverter.toString2(value1, encoding)), (java.util.Date) value2);
                        } catch (SQLException e) {
                            break;
                        }
                    default:
                        break;
                }
                break;
            case -1:
            case 2005:
                switch (logicType2) {
                    case -7:
                    case 16: {
                        // Character data against a boolean counts only as the words true, false or
                        // null, in any case.
                        String stringValue = ValueConverter.toString2(value1, encoding);
                        if ("true".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, Boolean.TRUE, (Boolean) value2);
                        }
                        if ("false".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, Boolean.FALSE, (Boolean) value2);
                        }
                        if ("null".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, null, (Boolean) value2);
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
                        // Character data against a number compares as text, without trying to read
                        // a number.
                        return computeString(opCode, ValueConverter.toString2(value1, encoding), value2.toString(), driverFlags, encoding);
                    case -4:
                    case -3:
                    case -2:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 1118:
                    case 2004:
                        return computeBytes(opCode, ValueConverter.toBytes(value1, encoding),
                                ValueConverter.toBytes(value2, encoding), driverFlags, encoding);
                    case -1:
                    case 1:
                    case 12:
                    case 1115:
                    case 2005:
                        // Character data against text types compares as char arrays.
                        return computeChars(opCode, ValueConverter.toCharArray(value1, encoding),
                                ValueConverter.toCharArray(value2, encoding), driverFlags);
                    case 0:
                        return computeChars(opCode, ValueConverter.toCharArray(value1, encoding), (char[]) value2, driverFlags);
                    case 91:
                    case 92:
                    case 93:
                        try {
                            if (opCode == 1051) {
                                return computeString(opCode, ValueConverter.toString2(value1, encoding),
                                        ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                            }
                            return computeDate(opCode, DateUtils.parseDate(ValueConverter.toString2(value1, encoding)), (java.util.Date) value2);
                        } catch (SQLException e) {
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 0:
                // Left type 0: the access and indexing codes give null. Otherwise the right side's
                // type picks the compute method, which applies its one-side-null rules; an
                // unmatched right type gives null for 1052 and otherwise leaves the whole switch.
                switch (opCode) {
                    case 1101:
                    case 1103:
                    case 1105:
                    case 1106:
                    case 1201:
                        return null;
                    default:
                        switch (logicType2) {
                            case -7:
                            case 16:
                                return applyBoolean(opCode, (Boolean) value1, (Boolean) value2);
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
                                return applyOperator(opCode, (Number) value1, (Number) value2);
                            case -4:
                            case -3:
                            case -2:
                            case 1113:
                            case 1114:
                            case 1117:
                            case 1118:
                            case 2004:
                                return computeBytes(opCode, (byte[]) value1, ValueConverter.toBytes(value2, encoding), driverFlags, encoding);
                            case -1:
                            case 2005:
                                return computeChars(opCode, (char[]) value1, ValueConverter.toCharArray(value2, encoding), driverFlags);
                            case 1:
                            case 12:
                            case 1115:
                                return computeString(opCode, (String) value1, ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                            case 91:
                            case 92:
                            case 93:
                                return computeDate(opCode, (java.util.Date) value1, (java.util.Date) value2);
                            default:
                                if (opCode == 1052) {
                                    return null;
                                }
                                break typeSwitch;
                        }
                }
            case 1:
            case 12:
            case 1115:
                switch (logicType2) {
                    case -7:
                    case 16: {
                        String stringValue = ValueConverter.toString2(value1, encoding);
                        if ("true".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, Boolean.TRUE, (Boolean) value2);
                        }
                        if ("false".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, Boolean.FALSE, (Boolean) value2);
                        }
                        if ("null".equalsIgnoreCase(stringValue)) {
                            return applyBoolean(opCode, null, (Boolean) value2);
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
                    case 1116: {
                        // Text against a number first tries to read the text as a number,
                        // mirroring the number-against-text case; if that fails, both compare as
                        // strings.
                        String stringValue = ValueConverter.toString2(value1, encoding);
                        byte[][] bs = ValueConverter.splitNumberParts(stringValue);
                        if (bs != null) {
                            try {
                                return applyOperator(opCode, ValueConverter.buildNumber(bs, false), (Number) value2);
                            } catch (Exception e) {
                            }
                        }
                        return computeString(opCode, stringValue, value2.toString(), driverFlags, encoding);
                    }
                    case -4:
                    case -3:
                    case -2:
                    case 1113:
                    case 1114:
                    case 1117:
                    case 1118:
                    case 2004:
                        return computeBytes(opCode, ValueConverter.toBytes(value1, encoding),
                                ValueConverter.toBytes(value2, encoding), driverFlags, encoding);
                    case -1:
                    case 2005:
                        return computeChars(opCode, ValueConverter.toCharArray(value1, encoding),
                                ValueConverter.toCharArray(value2, encoding), driverFlags);
                    case 0:
                        // Type 0 on the right is passed on as a null String.
                        return computeString(opCode, ValueConverter.toString2(value1, encoding), (String) value2, driverFlags, encoding);
                    case 1:
                    case 12:
                    case 1115:
                        return computeString(opCode, ValueConverter.toString2(value1, encoding),
                                ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                    case 91:
                    case 92:
                    case 93:
                        try {
                            // Text against a date follows the same rule as binary data: 1051 joins
                            // text, other operators parse the left side as a date, and a parse
                            // failure falls to the generic rules.
                            if (opCode == 1051) {
                                return computeString(opCode, ValueConverter.toString2(value1, encoding),
                                        ValueConverter.toString2(value2, encoding), driverFlags, encoding);
                            }
                            return computeDate(opCode, DateUtils.parseDate(ValueConverter.toString2(value1, encoding)), (java.util.Date) value2);
                        } catch (SQLException e) {
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 91:
            case 92:
            case 93:
                switch (logicType2) {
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
                        // A date against a number goes through computeDateNumber, which reads the
                        // number as days or seconds.
                        return computeDateNumber(opCode, (java.util.Date) value1, (Number) value2);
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
                            // The text on the right is parsed as a date; a parse failure falls to
                            // the generic rules.
                            return computeDate(opCode, (java.util.Date) value1, DateUtils.parseDate(ValueConverter.toString2(value2, encoding)));
                        } catch (SQLException e) {
                            break;
                        }
                    case 0:
                    case 91:
                    case 92:
                    case 93:
                        return computeDate(opCode, (java.util.Date) value1, (java.util.Date) value2);
                    default:
                        break;
                }
                break;
            case 2003:
                switch (logicType2) {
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
                        // 1201 on a 2003 value uses a 1-based index: index 1 reads element 0
                        // through JsonHelper.getElement. A SENTINEL result raises an error that
                        // quotes the range 1 to the size and the index as given.
                        if (opCode == 1201) {
                            int index = ((Number) value2).intValue() - 1;
                            Object element = JsonHelper.getElement(value1, index);
                            if (element == com.dorlafen.global.SqlTypes.SENTINEL) {
                                throw SqlErrors.createSqlException("Array index is from 1 to " +
                                        JsonHelper.size(value1) + ", but you have used " + (++index), 139299);
                            }
                            return element;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (opCode) {
            case 1031:
            case 1032:
            case 1033:
            case 1034:
            case 1035:
            case 1036:
            case 1037:
            case 1062:
                // Generic rules for comparisons. Equal values decide directly: both the inner
                // switch and applyUnaryShortcut give FALSE for >, < and <> and TRUE for the
                // others. Unequal values of types other than -80298029 settle only <> (TRUE) and =
                // (FALSE); ordering is left undecided.
                if (ValueConverter.valuesEqual(value1, value2, false)) {
                    if (logicType1 != -80298029 && logicType2 != -80298029) {
                        switch (opCode) {
                            case 1031:
                            case 1032:
                            case 1035:
                                return Boolean.FALSE;
                            case 1033:
                            case 1034:
                            case 1036:
                            case 1037:
                            case 1062:
                                return Boolean.TRUE;
                            default:
                                break;
                        }
                    }
                    return applyUnaryShortcut(opCode, value1);
                }
                if (logicType1 != -80298029 && logicType2 != -80298029) {
                    switch (opCode) {
                        case 1035:
                            return Boolean.TRUE;
                        case 1036:
                        case 1037:
                            return Boolean.FALSE;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // With flag 1, adding a date joins its text form as MM/dd/ (right) or MM/dd/yy (left).
        if (opCode == 1051 && (driverFlags & 1) != 0) {
            // A right-hand Date becomes bytes with zero-padded month and day and a trailing slash,
            // e.g. month 3, day 5 gives 03/05/, and the call repeats with those bytes typed as -2.
            if (value2 instanceof Date) {
                ByteBuilder sb = new ByteBuilder(10);
                Date value2Date = (Date) value2;
                int num = value2Date.getMonth() + 1;
                if (num < 10) {
                    sb.writeRawByte((byte) 48);
                }
                sb.write((num + "").getBytes());
                sb.writeRawByte((byte) 47);
                num = value2Date.getDate();
                if (num < 10) {
                    sb.writeRawByte((byte) 48);
                }
                sb.write((num + "").getBytes());
                sb.writeRawByte((byte) 47);
                return applyOperatorTyped(opCode, logicType1, value1, -2, sb.toByteArray(), driverFlags, encoding);
            }
            // A left-hand Date also gets a two-digit year: getYear counts from 1900, so taking it
            // mod 100 gives the last two digits for years from 1900 on. The call repeats with the
            // bytes as the left side.
            if (value1 instanceof Date) {
                ByteBuilder sb = new ByteBuilder(8);
                Date value1Date = (Date) value1;
                int num = value1Date.getMonth() + 1;
                if (num < 10) {
                    sb.writeRawByte((byte) 48);
                }
                sb.write((num + "").getBytes());
                sb.writeRawByte((byte) 47);
                num = value1Date.getDate();
                if (num < 10) {
                    sb.writeRawByte((byte) 48);
                }
                sb.write((num + "").getBytes());
                sb.writeRawByte((byte) 47);
                num = value1Date.getYear() % 100;
                if (num < 10) {
                    sb.writeRawByte((byte) 48);
                }
                sb.write((num + "").getBytes());
                return applyOperatorTyped(opCode, -2, sb.toByteArray(), logicType2, value2, driverFlags, encoding);
            }
        }
        // No rule fitted the pair, e.g. two different unlisted type codes, so it is kept as an
        // unevaluated ExprNode.
        return new ExprNode(opCode, value1, value2);
    }

    /**
     * Result of x op x for a single value x. &, |, AND and OR give x. ^ gives integer 0. >, < and
     * <> give FALSE; >=, <=, =, 1037 and 1062 give TRUE. x/x gives 1 and x%x gives 0 without
     * examining x. Other codes stay as an ExprNode of x with itself.
     */
    private static final Object applyUnaryShortcut(int operator, Object value) throws SQLException {
        switch (operator) {
            case 1021:
            case 1022:
            case 1042:
            case 1043:
                return value;
            case 1023:
                return com.dorlafen.global.SqlTypes.ZERO_INTEGER;
            case 1031:
            case 1032:
            case 1035:
                return Boolean.FALSE;
            case 1033:
            case 1034:
            case 1036:
            case 1037:
            case 1062:
                return Boolean.TRUE;
            case 1051: {
                // x+x becomes x*2 when SqlValues.getSqlType reports a numeric type; otherwise it
                // stays x+x, since the same code joins text.
                int sqlType = SqlValues.getSqlType(value);
                if (sqlType != 8 && sqlType != 6 && sqlType != 7 && sqlType != 4 && sqlType != -5 && sqlType != 2
                        && sqlType != 3 && sqlType != 1112) {
                    return new ExprNode(operator, value, value);
                }
                return new ExprNode(1053, value, ValueConverter.integerObject(2));
            }
            case 1052: {
                // x-x gives 0 for numeric types and stays x-x for others.
                int sqlType = SqlValues.getSqlType(value);
                if (sqlType != 8 && sqlType != 6 && sqlType != 7 && sqlType != 4 && sqlType != -5 && sqlType != 2
                        && sqlType != 3 && sqlType != 1112) {
                    return new ExprNode(operator, value, value);
                }
                return ValueConverter.integerObject(0);
            }
            case 1054:
                return ValueConverter.integerObject(1);
            case 1055:
                return ValueConverter.integerObject(0);
            default:
                return new ExprNode(operator, value, value);
        }
    }

    /**
     * Ordering treats TRUE as greater than FALSE: TRUE > FALSE is TRUE and FALSE >= TRUE is FALSE.
     * 1042 is AND and 1043 is OR.
     */
    private static final Boolean applyBoolean(int operator, Boolean left, Boolean right) throws SQLException {
        if (left != null && right != null) {
            boolean leftBool = left.booleanValue();
            boolean rightBool = right.booleanValue();
            switch (operator) {
                case 1031:
                    return leftBool && !rightBool ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return rightBool && !leftBool ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return leftBool != rightBool && rightBool ? Boolean.FALSE : Boolean.TRUE;
                case 1034:
                    return leftBool != rightBool && leftBool ? Boolean.FALSE : Boolean.TRUE;
                case 1035:
                    return leftBool != rightBool ? Boolean.TRUE : Boolean.FALSE;
                case 1036:
                case 1037:
                    return leftBool == rightBool ? Boolean.TRUE : Boolean.FALSE;
                case 1042:
                    return leftBool && rightBool ? Boolean.TRUE : Boolean.FALSE;
                case 1043:
                    return !leftBool && !rightBool ? Boolean.FALSE : Boolean.TRUE;
                default:
                    throw SqlErrors.createSqlException("Two boolean type can't do " +
                            SqlConstants.operatorSymbol(operator) + " operation", 139264);
            }
        }
        // a null is treated as equal to FALSE
        boolean isEqualTo = left == null ? !right.booleanValue() : !left.booleanValue();
        // So null = FALSE is TRUE, null AND x gives FALSE, and null OR x returns the present side.
        switch (operator) {
            case 1031:
                return right == null && !isEqualTo ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return left == null && !isEqualTo ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return right != null && !isEqualTo ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return left != null && !isEqualTo ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return !isEqualTo ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return isEqualTo ? Boolean.TRUE : Boolean.FALSE;
            case 1042:
                return Boolean.FALSE;
            case 1043:
                return right == null ? left : right;
            default:
                throw SqlErrors.createSqlException("Two boolean type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    /**
     * TRUE only when every element resolves to TRUE; a null or empty list counts as all true. A
     * null element gives false and a non-Boolean element raises an error. Elements after the first
     * FALSE or null are never resolved, so their errors don't surface.
     */
    public static final boolean allTrue(ValueList vl, int driverFlags, String encoding) throws SQLException {
        if (vl == null) {
            return true;
        }
        for (int i = 0; i < vl.length(); i++) {
            Object oo = convertValue(vl.get(i), driverFlags, encoding);
            if (oo == null) {
                return false;
            }
            if (!(oo instanceof Boolean)) {
                throw SqlErrors.createSqlException("Can't get a boolean value from " + vl.get(i).toString(), 139264);
            }
            if (!((Boolean) oo).booleanValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search from iStart using valuesEqual with its last argument false; a null array, no
     * match, or an iStart at or past the end gives -1.
     */
    public static final int indexOf(Object[] os, Object foo, int iStart) {
        if (os != null) {
            for (int i = iStart; i < os.length; i++) {
                if (ValueConverter.valuesEqual(os[i], foo, false)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Character type codes; together with isBinaryType they define variable-length types.
     */
    public static final boolean isCharType(int sqlType) {
        switch (sqlType) {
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
     * Codes 1132–1134 and 2009, which applyOperatorTyped hands to evaluateBinary, also count as
     * binary here and so as variable length.
     */
    public static final boolean isBinaryType(int sqlType) {
        switch (sqlType) {
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 1132:
            case 1133:
            case 1134:
            case 2004:
            case 2009:
                return true;
            default:
                return false;
        }
    }

    /**
     * -5 is not included, so Long-typed values fail the integer checks in callFunction's SUBTOTAL
     * and reference forms.
     */
    public static final boolean isIntegerType(int sqlType) {
        switch (sqlType) {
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
     * computeArrayLength uses this to decide whether element lengths are added up.
     */
    public static final boolean isVariableLength(int sqlType) {
        return isCharType(sqlType) || isBinaryType(sqlType);
    }

    /**
     * True for null and for arrays at any depth whose leaves are all null; an empty array counts
     * too. So {} and {null, {null}} give true, while {null, 0} gives false.
     */
    public static final boolean isAllNull(Object o) {
        if (o instanceof Object[]) {
            Object[] oa = (Object[]) o;
            for (int i = 0; i < oa.length; i++) {
                if (!isAllNull(oa[i])) {
                    return false;
                }
            }
            return true;
        }
        return o == null;
    }

    /**
     * Evaluates a one-operand operator when the value allows it, and otherwise wraps it in a
     * UnaryOperation for later. Dates and char or binary types raise errors for 1026, 1041, 1057
     * and 1058, while other non-numbers, such as a Boolean of type 16 under 1026, are wrapped.
     */
    public static final Object unaryOperation(int operator, Object toUnit) throws SQLException {
        int sqlType = SqlValues.typeOf(toUnit);
        switch (operator) {
            case 1026:
                // Type 0 acts like zero here: its complement is -1.
                if (sqlType == 0) {
                    return ValueConverter.longObject(-1L);
                }
                if (toUnit instanceof Number) {
                    return unaryNumeric(operator, (Number) toUnit);
                }
                if (!(toUnit instanceof java.util.Date) && !isVariableLength(sqlType)) {
                    break;
                }
                throw SqlErrors.createSqlException(SqlValues.getColumnClassName(toUnit) +
                        " type can't do " + SqlConstants.operatorSymbol(operator) + " operation", 139264);
            case 1041:
                if (sqlType == 0) {
                    return Boolean.TRUE;
                }
                if (sqlType == -7) {
                    return !((Boolean) toUnit).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
                }
                // A number counts as false when its int value is 0, so 0.5 gives TRUE, like 0.
                if (toUnit instanceof Number) {
                    return ((Number) toUnit).intValue() == 0 ? Boolean.TRUE : Boolean.FALSE;
                }
                if (!(toUnit instanceof java.util.Date) && !isVariableLength(sqlType)) {
                    break;
                }
                throw SqlErrors.createSqlException(SqlValues.getColumnClassName(toUnit) +
                        " type can't do " + SqlConstants.operatorSymbol(operator) + " operation", 139264);
            case 1057:
            case 1058:
                // Sign operators on type 0 give null.
                if (sqlType == 0) {
                    return null;
                }
                if (toUnit instanceof Number) {
                    return unaryNumeric(operator, (Number) toUnit);
                }
                if (!(toUnit instanceof java.util.Date) && !isVariableLength(sqlType)) {
                    break;
                }
                throw SqlErrors.createSqlException(SqlValues.getColumnClassName(toUnit) +
                        " type can't do " + SqlConstants.operatorSymbol(operator) + " operation", 139264);
            case 1076:
            case 1077:
                // Type 0 makes 1077 TRUE and 1076 FALSE, any other type the reverse; only values
                // of type -80298029 stay wrapped.
                if (sqlType == 0) {
                    return operator == 1077 ? Boolean.TRUE : Boolean.FALSE;
                }
                if (sqlType != -80298029) {
                    return operator == 1076 ? Boolean.TRUE : Boolean.FALSE;
                }
                return new UnaryOperation(operator, toUnit);
            default:
                break;
        }
        return new UnaryOperation(operator, toUnit);
    }

    /**
     * 1026 takes the long complement whatever the class, so ~5 is -6. 1057 returns the value
     * unchanged. 1058 negates and keeps the class, widening where the negated minimum wouldn't
     * fit: Integer.MIN_VALUE becomes a Long, Long.MIN_VALUE a BigInteger, Short -32768 an Integer
     * and Byte -128 a Short. Number classes not listed come back as a negated Double.
     */
    private static final Object unaryNumeric(int operator, Number toUnit) throws SQLException {
        switch (operator) {
            case 1026:
                return ValueConverter.longObject(~toUnit.longValue());
            case 1057:
                return toUnit;
            case 1058:
                if (toUnit == null) {
                    return null;
                }
                if (toUnit instanceof Integer) {
                    int x = toUnit.intValue();
                    if (x == Integer.MIN_VALUE) {
                        return ValueConverter.longObject(-(long) x);
                    }
                    return ValueConverter.integerObject(-x);
                }
                if (toUnit instanceof Double) {
                    return ValueConverter.doubleObject(-toUnit.doubleValue());
                }
                if (toUnit instanceof BigDecimal) {
                    return ((BigDecimal) toUnit).negate();
                }
                if (toUnit instanceof BigInteger) {
                    return ((BigInteger) toUnit).negate();
                }
                if (toUnit instanceof Long) {
                    long x = toUnit.longValue();
                    if (x == Long.MIN_VALUE) {
                        return BigInteger.valueOf(x).negate();
                    }
                    return ValueConverter.longObject(-x);
                }
                if (toUnit instanceof Float) {
                    float x = toUnit.floatValue();
                    return new Float(-x);
                }
                if (toUnit instanceof Short) {
                    short x = toUnit.shortValue();
                    if (x == -32768) {
                        return ValueConverter.integerObject(-x);
                    }
                    return new Short((short) -x);
                }
                if (toUnit instanceof Byte) {
                    byte x = toUnit.byteValue();
                    if (x == -128) {
                        return new Short((short) -x);
                    }
                    return new Byte((byte) -x);
                }
                return ValueConverter.doubleObject(-toUnit.doubleValue());
            default:
                throw SqlErrors.createSqlException("Number type can't do " +
                        SqlConstants.operatorSymbol(operator) + " operation", 139264);
        }
    }

    /**
     * Binds the call to the first provider, in registration order, whose isExtendedFunction
     * accepts the name and arguments; null when none does or when efis is null.
     */
    private static final ExtendedCall findExtendedFunction(ExtendedFunctionInterface[] efis, String functionName, Object[] params) throws SQLException {
        if (efis != null) {
            for (int i = 0; i < efis.length; i++) {
                if (efis[i].isExtendedFunction(functionName, params)) {
                    return new ExtendedCall(efis[i], functionName, params);
                }
            }
        }
        return null;
    }

    /**
     * Loads the class with Class.forName and creates it through its no-argument constructor. A
     * missing class, a failed construction, refused access, or an object that doesn't implement
     * ExtendedFunctionInterface each become an SQLException with code 393216.
     */
    private static final ExtendedFunctionInterface instantiateExtension(String className) throws SQLException {
        try {
            Object efo = Class.forName(className).newInstance();
            if (!(efo instanceof ExtendedFunctionInterface)) {
                throw SqlErrors.createSqlException(className + " class doesn't provide extended function interface.", 393216);
            }
            return (ExtendedFunctionInterface) efo;
        } catch (ClassNotFoundException e) {
            throw SqlErrors.createSqlException(className + " class can't be found.", 393216);
        } catch (InstantiationException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        } catch (IllegalAccessException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    /**
     * A non-array value is turned into text and parsed by com.valsalia.value.ValueConverter.parse,
     * the class in this package rather than the imported one of the same simple name. A parse
     * failure becomes a failure that names the value. With dims given, the result is checked and
     * converted level by level from dims[3].
     */
    public static Object convertToArray(int[] dims, Object o, boolean padding, String encoding) throws SQLException {
        if (o != null && !(o instanceof Object[])) {
            try {
                o = com.valsalia.value.ValueConverter.parse(ValueConverter.toString2(o, encoding));
            } catch (SQLException e) {
                throw com.dorlafen.global.PlatformInfo.buildFailure(o, "an array object");
            }
        }
        if (dims != null) {
            o = convertArrayElements(dims, (Object[]) o, 3, padding, encoding);
        }
        return o;
    }

    // dims[0] is the element type, dims[1] the size of a char type, dims[2] the scale of a decimal type,
    // and dims[3] onwards the dimensions
    private static Object[] convertArrayElements(int[] dims, Object[] o, int iDim, boolean padding, String encoding) throws SQLException {
        // A missing level is built only with padding and a positive size: inner levels are filled
        // with padded sub-arrays and the last level with an empty typed array from newArrayOfType.
        // Example: dims {4, 0, 0, 2, 3} with a null value and padding gives two Integer[3] arrays
        // of nulls. Otherwise null stays null.
        if (o == null) {
            if (padding && dims[iDim] > 0) {
                if (iDim + 1 < dims.length) {
                    o = new Object[dims[iDim]];
                    iDim++;
                    for (int i = 0; i < o.length; i++) {
                        o[i] = convertArrayElements(dims, null, iDim, padding, encoding);
                    }
                } else {
                    o = newArrayOfType(dims[0], dims[iDim]);
                }
            }
        } else {
            // A present level must match a positive declared size exactly; a size of 0 or less
            // accepts any length.
            if (dims[iDim] > 0 && o.length != dims[iDim]) {
                throw SqlErrors.createSqlException("Want " + DbValue.getTypeName(dims[0]) +
                        "[" + dims[iDim] + "] but met " + ValueConverter.toString2(o, encoding), 139264);
            }
            // Inner levels need each element to be null or an array and are converted in place, so
            // the given array is changed.
            if (iDim + 1 < dims.length) {
                iDim++;
                for (int i = 0; i < o.length; i++) {
                    if (o[i] != null && !(o[i] instanceof Object[])) {
                        throw SqlErrors.createSqlException("Want " + DbValue.getTypeName(dims[0]) +
                                "[" + dims[iDim] + "] but met one element " + o[i], 139264);
                    }
                    o[i] = convertArrayElements(dims, (Object[]) o[i], iDim, padding, encoding);
                }
            } else {
                // At the last level each element is replaced by its converted form.
                for (int i = 0; i < o.length; i++) {
                    o[i] = convertElement(dims, o[i], encoding);
                }
            }
        }
        return o;
    }

    /**
     * Converts one leaf to the element type in dims[0]. Types 1 and 12 become strings cut to at
     * most dims[1] characters, e.g. abcdef with dims[1] of 3 becomes abc. Types 2 and 3 become
     * BigDecimals scaled to dims[2] unless already BigDecimal. Types 6 and 8 keep any Number
     * unchanged. Unlisted types keep the value.
     */
    private static Object convertElement(int[] dims, Object value, String encoding) throws SQLException {
        switch (dims[0]) {
            case -7:
            case 16:
                return ValueConverter.toBooleanObject(value, encoding);
            case -6:
                return new Byte(ValueConverter.toByte(value, encoding));
            case -5:
                return ValueConverter.toLongObject(value, encoding);
            case 1:
            case 12:
                if (!(value instanceof String)) {
                    value = ValueConverter.toString2(value, encoding);
                }
                if (value instanceof String && ((String) value).length() > dims[1]) {
                    value = ((String) value).substring(0, dims[1]);
                }
                break;
            case 2:
            case 3:
                if (!(value instanceof BigDecimal)) {
                    value = ValueConverter.toScaledBigDecimal(value, dims[2], encoding);
                }
                break;
            case 4:
                return ValueConverter.toIntegerObject(value, encoding);
            case 5:
            case 1116:
                return new Short(ValueConverter.toShort(value, encoding));
            case 6:
            case 8:
                if (value instanceof Number) {
                    return value;
                }
                return ValueConverter.toDoubleObject(value, encoding, null);
            case 7:
                return ValueConverter.toFloatObject(value, encoding);
            default:
                break;
        }
        return value;
    }

    /**
     * Operators on Indexable nodes, chosen by the left node's kind from get2(). Kind 33 is the
     * byte toJson passes to JsonCodec.create for lists, 31 and 32 the bytes it passes for objects,
     * and 34 the byte for single values. When no kind-specific rule returns, the code falls back
     * to comparing or combining the nodes' contents.
     */
    public static final Object evaluateBinary(int operator, int leftType, Object left, int rightType, Object right, int driverFlags, String encoding) throws SQLException {
        if (left instanceof Indexable) {
            Indexable indexable = (Indexable) left;
            switch (indexable.get2()) {
                case -94:
                case -92:
                case 33:
                    switch (operator) {
                        case 1101:
                        case 1103:
                        case 1201: {
                            // A numeric index reads an element: 1201 counts from 1, while 1101 and
                            // 1103 count from 0. A SENTINEL from getAt becomes null, and 1103
                            // turns a found element into text.
                            Object index = convertValue(right, driverFlags, encoding);
                            if (index instanceof Number) {
                                int intIndex = ((Number) index).intValue();
                                if (operator == 1201) {
                                    intIndex--;
                                }
                                Object result = indexable.getAt(intIndex);
                                if (result == com.dorlafen.global.SqlTypes.SENTINEL) {
                                    result = null;
                                } else if (operator == 1103 && result != null) {
                                    result = result.toString();
                                }
                                return result;
                            }
                            // A non-numeric index is converted to type 12 and matched as a member
                            // name through JsonHelper.getMatchedNode, ignoring case under flag 8;
                            // a missing member gives null. 1201 skips this and reaches the content
                            // fallback.
                            if (operator != 1201) {
                                Object key = com.valsalia.value.ValueConverter.convert(12, index, driverFlags, encoding);
                                if (key instanceof String) {
                                    Object member = JsonHelper.getMatchedNode(indexable.getValue2(), (String) key, (driverFlags & 8) != 0);
                                    if (member != null) {
                                        Object result = ((Indexable) member).getValue2();
                                        if (operator == 1103 && result != null) {
                                            result = result.toString();
                                        }
                                        return result;
                                    }
                                    return null;
                                }
                            }
                            break;
                        }
                        case 1105:
                        case 1106: {
                            // Follows a path parsed from the right side, applying 1101 at each
                            // step. It gives null if a step lands on something that isn't
                            // Indexable before the end, or if the path is empty; the last step's
                            // result is returned, as text for 1106.
                            Object[] path = JsonParser.parseToArray(ValueConverter.toString2(right, encoding));
                            Object current = left;
                            for (int i = 0; i < path.length && current instanceof Indexable; i++) {
                                current = applyOperator(1101, (Indexable) current, path[i], driverFlags, encoding);
                                if (i == path.length - 1) {
                                    if (operator != 1105 && current != null) {
                                        return current.toString();
                                    }
                                    return current;
                                }
                            }
                            return null;
                        }
                        default:
                            break;
                    }
                    break;
                case 31:
                case 32:
                    // A right side that is itself a node skips member lookup and goes to the
                    // content fallback.
                    if (right instanceof Indexable) {
                        break;
                    }
                    switch (operator) {
                        case 1101:
                        case 1103: {
                            // Looks up a member value by its text name, ignoring case under flag
                            // 8; 1103 returns it as text.
                            Object key = com.valsalia.value.ValueConverter.convert(12, right, driverFlags, encoding);
                            if (key instanceof String) {
                                Object result = JsonHelper.getMatchedValue(indexable.getValue2(), (String) key, (driverFlags & 8) != 0);
                                if (operator != 1101 && result != null) {
                                    return result.toString();
                                }
                                return result;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 34:
                    switch (operator) {
                        case 1101:
                        case 1105:
                        case 1106:
                            return null;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Only <>, = and 1037 run these checks. A TextSource2 pair whose nodes don't match, or a
        // ValueHolder pair whose texts differ, decides at once: TRUE for <> and FALSE for the
        // others. Pairs that match continue below.
        equalityCheck:
        {
            switch (operator) {
                case 1035:
                    break;
                case 1036:
                case 1037:
                    if (left instanceof Indexable && !(right instanceof Indexable)) {
                    }
                    break;
                default:
                    break equalityCheck;
            }
            if (left instanceof TextSource2 && right instanceof TextSource2
                    && !JsonHelper.matchesNodes((TextSource2) left, (TextSource2) right, (driverFlags & 8) != 0)) {
                return operator == 1035 ? Boolean.TRUE : Boolean.FALSE;
            }
            if (left instanceof ValueHolder && right instanceof ValueHolder
                    && !ValueConverter.valuesEqual(((ValueHolder) left).getText(), ((ValueHolder) right).getText(), (driverFlags & 8) != 0)) {
                return operator == 1035 ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        // Only one side is unwrapped, the left if it is a node and otherwise the right, and
        // applyOperator runs again on the result. With neither side a node, the operation fails
        // with a message showing left, the operator and right, with 1201 shown as left[right].
        boolean isContentResolved = false;
        if (left instanceof Indexable) {
            left = ((Indexable) left).getValue2();
            isContentResolved = true;
        }
        if (!isContentResolved && right instanceof Indexable) {
            right = ((Indexable) right).getValue2();
            isContentResolved = true;
        }
        if (isContentResolved) {
            return applyOperator(operator, left, right, driverFlags, encoding);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Can't do ");
        sb.append(left);
        switch (operator) {
            case 1201:
                sb.append('[');
                sb.append(right);
                sb.append(']');
                break;
            default:
                sb.append(SqlConstants.operatorSymbol(operator));
                sb.append(right);
                break;
        }
        sb.append(" operation");
        throw SqlErrors.createSqlException(sb.toString(), 139264);
    }

    /**
     * Turns a value into a JSON node or keeps it as a primitive. Null gives null, and a node is
     * returned as it is. Booleans, numbers and StringBuffers become single-value nodes of kind 34
     * directly.
     */
    public static final Object toJson(Object value, int driverFlags, String encoding, boolean validate) throws SQLException {
        Object converted = convertValue(value, driverFlags, encoding);
        if (converted == null) {
            return null;
        }
        if (converted instanceof Indexable) {
            return (Indexable) converted;
        }
        if (converted instanceof String) {
            String text = (String) converted;
            // only text not starting with a letter is tried as JSON
            if (text.length() > 0 && (text.charAt(0) < 'a' || text.charAt(0) > 'z')
                    && (text.charAt(0) < 'A' || text.charAt(0) > 'Z') && text.charAt(0) < '\u0080') {
                try {
                    // Text that fails to parse is kept, like text starting with a letter, as a
                    // single-value node, e.g. [1,2] is parsed while true stays text.
                    return JsonParser.parse(text, validate, (driverFlags & 8) != 0);
                } catch (SQLException e) {
                }
            }
            return JsonCodec.create((byte) 34, converted);
        }
        if (converted instanceof StringBuffer || converted instanceof Boolean || converted instanceof Number) {
            return JsonCodec.create((byte) 34, converted);
        }
        // Arrays and ValueLists become list nodes of kind 33. Strings, numbers, Booleans and nulls
        // are stored as they are, and other elements are converted recursively.
        if (converted instanceof Object[]) {
            ObjectList vl = new ObjectList();
            Object[] oa = (Object[]) converted;
            for (int i = 0; i < oa.length; i++) {
                Object o = oa[i];
                if (!isPrimitiveValue(o)) {
                    o = toJson(o, driverFlags, encoding, validate);
                }
                vl.add(o);
            }
            return JsonCodec.create((byte) 33, vl);
        }
        if (converted instanceof ValueList) {
            ObjectList vl = new ObjectList();
            ValueList vl2 = (ValueList) converted;
            for (int i = 0; i < vl2.length(); i++) {
                Object o = vl2.get(i);
                if (!isPrimitiveValue(o)) {
                    o = toJson(o, driverFlags, encoding, validate);
                }
                vl.add(o);
            }
            return JsonCodec.create((byte) 33, vl);
        }
        // An ObjectHashMap becomes an object node: kind 32 created over a new ObjectHashMap when
        // validate is set, or kind 31 created over a new ObjectList otherwise. Member names are
        // converted to type 12 text, and values follow the same recursion as list elements.
        if (converted instanceof ObjectHashMap) {
            Object[][] oa = ((ObjectHashMap) converted).entries();
            Object[] names = oa[0];
            Object[] values = oa[1];
            JsonNode node;
            if (validate) {
                node = (JsonNode) JsonCodec.create((byte) 32, new ObjectHashMap(names.length, (driverFlags & 8) != 0));
            } else {
                node = (JsonNode) JsonCodec.create((byte) 31, new ObjectList(names.length));
            }
            for (int i = 0; i < names.length; i++) {
                Object o = values[i];
                if (!isPrimitiveValue(o)) {
                    o = toJson(o, driverFlags, encoding, validate);
                }
                node.putValue((String) com.valsalia.value.ValueConverter.convert(12, names[i], driverFlags, encoding), o);
            }
            return node;
        }
        // byte[], char[], Clob and Blob are read as text and parsed as JSON, so a parse error is
        // raised here instead of being caught as for strings; any other type fails.
        if (!(converted instanceof byte[]) && !(converted instanceof char[]) && !(converted instanceof Clob)
                && !(converted instanceof Blob)) {
            throw com.dorlafen.global.PlatformInfo.buildFailure(converted, "a json value");
        }
        return JsonParser.parse(ValueConverter.toString2(converted, encoding), validate, (driverFlags & 8) != 0);
    }

    /**
     * Values that toJson and toXmlValue store without converting.
     */
    private static boolean isPrimitiveValue(Object value) {
        return value == null || value instanceof String || value instanceof Boolean || value instanceof Number;
    }

    /**
     * Values of type 2009, null, strings, Booleans and numbers pass through. An array is copied
     * before its first element that needs converting, so the caller's array is never written, and
     * each such element is converted recursively. Any other value becomes its text, and a failure
     * there names the value.
     */
    public static final Object toXmlValue(Object value, int driverFlags, String encoding) throws SQLException {
        Object converted = convertValue(value, driverFlags, encoding);
        if (SqlValues.typeOf(converted) == 2009) {
            return converted;
        }
        if (converted != null && !(converted instanceof String) && !(converted instanceof Boolean)
                && !(converted instanceof Number)) {
            if (converted instanceof Object[]) {
                Object[] oa = (Object[]) converted;
                boolean clone = true;
                for (int i = 0; i < oa.length; i++) {
                    if (!isPrimitiveValue(oa[i])) {
                        if (clone) {
                            clone = false;
                            oa = ArrayUtil.copyOf(oa);
                        }
                        oa[i] = toXmlValue(oa[i], driverFlags, encoding);
                    }
                }
                return oa;
            }
            try {
                return ValueConverter.toString2(converted, encoding);
            } catch (SQLException e) {
                throw com.dorlafen.global.PlatformInfo.buildFailure(converted, "an xml value");
            }
        }
        return converted;
    }

    /**
     * Builds an aggregate or function call from its parsed parts; only the null-ness of
     * flagDualKeyword matters. Code 9 receives the parameters, the ORDER BY items and the
     * separator as one nested argument. A separator with any other code, or ORDER BY outside codes
     * 9 and 11, is a syntax error. Everything else goes to callFunction.
     */
    public static Object buildAggregate(String functionNameRaw, Boolean flagDualKeyword, ObjectList parameterTuple, ObjectList orderByTuple, String separatorFunctionName) throws SQLException {
        int functionCode = Aggregate.functionCode(functionNameRaw);
        if (functionCode == 9) {
            return Aggregate.create(functionCode, flagDualKeyword != null, new Object[]{new Object[]{
                    parameterTuple.toArray(), orderByTuple == null ? null : orderByTuple.toArray(), separatorFunctionName}});
        }
        if (flagDualKeyword != null) {    //DISTINCT keyword
            // DISTINCT is allowed only for codes 2, 3, 4, 12 and 13. Other aggregate codes are
            // rejected by name, and a negative code, meaning no aggregate, gets the general
            // DISTINCT error.
            switch (functionCode) {
                case 2:
                case 3:
                case 4:
                case 12:
                case 13:
                    return Aggregate.create(functionNameRaw, true, parameterTuple.toArray());
                default:
                    if (functionCode >= 0) {
                        throw SqlErrors.createSqlException("function " + functionNameRaw
                                + " doesn't allow DISTINCT parameter.", 270336);
                    }
                    throw SqlErrors.createSqlException("Syntax Error: DISTINCT is only for aggregate function.", 270336);
            }
        }
        if (separatorFunctionName != null) {
            throw SqlErrors.createSqlException("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336);
        }
        // Code 11 receives the parameters and the ORDER BY items together as one nested argument.
        if (functionCode == 11) {
            return Aggregate.create(functionNameRaw, flagDualKeyword != null, new Object[]{new Object[]{
                    parameterTuple.toArray(), orderByTuple == null ? null : orderByTuple.toArray()}});
        }
        if (orderByTuple != null) {
            throw SqlErrors.createSqlException("function " + functionNameRaw + " doesn't allow order_by_clause.", 270336);
        }
        return callFunction(functionNameRaw, parameterTuple.toArray());
    }
}
