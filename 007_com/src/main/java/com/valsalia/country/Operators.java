/*
 * Static helpers that evaluate and simplify SQL-style expression values whose types are given as
 * integer codes. Values enter through resolve, which evaluates Expression objects and array items.
 * Binary operators are applied by applyOperator, which asks TypeUtil for each operand's type code
 * and passes the pair to applyTyped. applyTyped then routes to a routine for booleans, numbers,
 * text, bytes, chars or dates, to evaluateOperation for JSON and XML codes, or else returns an
 * unevaluated SqlExpr. simplify flattens operator chains, merges OR'ed equality tests into IN
 * tests and folds constants through that same path. The other methods give defaults, array
 * classes, byte lengths and result types for codes, render values as SQL text, convert to JSON,
 * XML or typed arrays, and resolve function names against aggregates, built-ins and the shared
 * extensions list that registerFunction grows.
 */
package com.valsalia.country;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ConversionErrors;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.SqlAppendable;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TreeNode;
import com.dorlafen.global.ValueHolder;
import com.dorlafen.global.ValueMap;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.WrappedValue;
import com.dorlafen.json.JsonFactory;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonUtils;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.sql.ExtendedFunctionInterface;
import com.valsalia.sql.QueryCommand;
import com.valsalia.xml.XmlNode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * It provides some static method to be used by other objects in this org.
 */
public class Operators {

    public final static int NONE = -1;

    private static ExtendedFunctionInterface[] extensions = new ExtendedFunctionInterface[0];

    /**
     * Returns a new array of the same length; a zero-length input gives a zero-length result.
     */
    public static final Object[] resolveAll(Object[] args, int collationMode, String encoding) throws SQLException {
        Object[] results = new Object[args.length];
        resolveInto(args, results, collationMode, encoding);
        return results;
    }

    /**
     * rets must be at least as long as args. Each slot is read before it is written, so rets may
     * be the args array itself.
     */
    public static final void resolveInto(Object[] args, Object[] rets, int collationMode, String encoding) throws SQLException {
        for (int cc = 0; cc < args.length; cc++)
            rets[cc] = resolve(args[cc], collationMode, encoding);
    }

    public static final Object resolve(Object obj, int collationMode, String encoding) throws SQLException {
        if (obj instanceof Expression) {
            Expression func = (Expression) obj;
            // Expressions are evaluated with the caller's collation mode and encoding, and the
            // result is returned as it comes, so an evaluation that yields another Expression or
            // an array is not resolved further.
            return func.evaluate(collationMode, encoding);
        }
        // Arrays, nested ones included, get a new array of resolved items: {e1, {e2, 5}} becomes
        // {v1, {v2, 5}} and the argument array is not written.
        if (obj instanceof Object[]) {
            Object[] args = (Object[]) obj;
            Object[] results = new Object[args.length];
            for (int cc = 0; cc < args.length; cc++) {
                results[cc] = resolve(args[cc], collationMode, encoding);
            }
            return results;
        }
        // Null and all other values pass through untouched.
        return obj;
    }

    /**
     * Resolves the value first. Null counts as false and a one-element array is unwrapped
     * recursively, so {TRUE} gives true, while {TRUE, FALSE} or a number such as 1 throws.
     */
    public static final boolean asBoolean(Object obj, int collationMode, String encoding) throws SQLException {
        Object value = Operators.resolve(obj, collationMode, encoding);
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        else if (value == null)
            return false;
        else if (value instanceof Object[] && ((Object[]) value).length == 1)
            return asBoolean(((Object[]) value)[0], collationMode, encoding);
        // The error names the original argument, not its resolved value.
        throw ConversionErrors.of(obj, "a boolean value");
    }

    /**
     * Zero or empty value for a type code: false for -7 and 16, a zero of the matching boxed class
     * for the numeric codes, Sentinels.EMPTY_BYTES or EMPTY_TEXT for the binary codes and -1, and
     * null for 12, 1115 and any unlisted code.
     */
    public static final Object defaultValue(int jdbcType) throws SQLException {
        switch (jdbcType) {
        case -7:
        case 16:
            return Boolean.FALSE;
        case -6:
            return new Byte((byte) 0);
        case -5:
            return ValueUtil.ofLong(0L);
        case -4:
        case -3:
        case -2:
        case 1113:
        case 1114:
        case 1117:
        case 1118:
            return Sentinels.EMPTY_BYTES;
        case -1:
            return Sentinels.EMPTY_TEXT;
        case 1:
            // Code 1 defaults to an empty string, while code 12 below defaults to null.
            return "";
        case 2:
        case 3:
            // Codes 2 and 3 give a BigDecimal zero with scale 0.
            return new BigDecimal("0");
        case 4:
            return ValueUtil.ofInt(0);
        case 5:
        case 1112:
        case 1116:
            return new Short((short) 0);
        case 6:
        case 8:
            return ValueUtil.ofDouble(0.0);
        case 7:
            return new Float(0.0F);
        case 12:
            return null;
        case 91:
        case 1422:
            // The deprecated java.sql.Date constructor takes the year as an offset from 1900 and a
            // zero-based month, so -1900, 0, 1 is the first day of the first month of year 0 in
            // the local time zone.
            return new Date(-1900, 0, 1);
        case 92:
            // Midnight, in the local time zone.
            return new Time(0, 0, 0);
        case 93:
            // The same year-0 start as code 91, with zero time of day and zero nanoseconds.
            return new Timestamp(-1900, 0, 1, 0, 0, 0, 0);
        case 1115:
            return null;
        default:
            return null;
        }
    }

    /**
     * Creates an empty array whose element class stands for the type code. typeOfArray reads the
     * class back, but not always to the same code: -6 gives Number[], which typeOfArray reports as
     * 8, and 1 gives String[], which it reports as 12.
     */
    public static final Object[] newArrayOfType(int jdbcType, int length) throws SQLException {
        switch (jdbcType) {
        case -7:
        case 16:
            return new Boolean[length];
        case -6:
        case 5:
        case 1116:
            // Codes -6, 5 and 1116 share Number[], so Byte, Short or any other Number object fits.
            return new Number[length];
        case -5:
            return new Long[length];
        case -1:
        case 1:
        case 12:
            return new String[length];
        case 2:
        case 3:
            return new BigDecimal[length];
        case 4:
            return new Integer[length];
        case 6:
        case 8:
        case 1112:
            return new Double[length];
        case 7:
            return new Float[length];
        case 91:
        case 92:
        case 93:
        case 1422:
            // All four date-like codes share java.util.Date[], so Date, Time and Timestamp values
            // can sit in one array.
            return new java.util.Date[length];
        case 1115:
            return new Character[length];
        case 1132:
        case 1133:
        case 1134:
            return new JsonValue[length];
        case 2003:
            return new Object[length];
        case 2009:
            return new XmlNode[length];
        default:
            return new Object[length];
        }
    }

    /**
     * Derives a type code from the runtime class of an array, the reverse of newArrayOfType. An
     * Object[] of any other element class, mixed content included, gives 2000.
     */
    public static final int typeOfArray(Object[] array) throws SQLException {
        // Specific Number subclasses are tested inside the Number[] branch, so Integer[] gives 4
        // and Long[] gives -5.
        if (array instanceof Number[]) {
            if (array instanceof Integer[])
                return 4;
            if (array instanceof Long[])
                return -5;
            if (array instanceof Double[])
                return 8;
            if (array instanceof Float[])
                return 7;
            if (array instanceof BigDecimal[])
                return 3;
            if (array instanceof BigDecimal[])
                return 3;
            if (array instanceof Short[])
                return 5;
            if (array instanceof Byte[])
                return -6;
            // Any other Number[] class, such as the plain Number[] from newArrayOfType(-6, n),
            // falls back to 8.
            return 8;
        }
        else if (array instanceof String[]) {
            return 12;
        }
        else if (array instanceof java.util.Date[]) {
            // The java.sql subclasses are tested before the general case, since each of them is
            // also a java.util.Date[].
            if (array instanceof Date[]) {
                return 91;
            } else if (array instanceof Time[]) {
                return 92;
            } else if (array instanceof Timestamp[]) {
                return 93;
            } else
                return 1422;
        }
        else if (array instanceof Boolean[]) {
            return 16;
        }
        else if (array instanceof JsonValue[]) {
            return 1132;
        }
        else if (array instanceof Character[]) {
            return 1115;
        }
        else
            return 2000;
    }

    /**
     * For fixed-size codes the value is ignored. Code 4 with the string "12345" gives 4, while
     * code 12 measures the same string and gives 5.
     */
    public static final int byteLength(int jdbcType, Object value, int collationMode, String encoding) throws SQLException {
        int cc = fixedLength(jdbcType);
        if (cc > 0)
            return cc;

        return valueLength(value, jdbcType, collationMode, encoding);
    }

    /**
     * Storage size of a column holding several values. A fixed-size code returns the size of one
     * value, not that size times the count.
     */
    public static final int totalLength(int jdbcType, Object[] values, int collationMode, String encoding, Object name) throws SQLException {
        int cc = fixedLength(jdbcType);
        if (cc <= 0) {
            // Variable-size codes need at least one value to measure; null or empty input throws
            // with code 139264 and the given name in the message.
            if (values == null || values.length <= 0)
                throw ExceptionFactory.create("Failed to calculate " + name + "'s length.", 139264);

            // Non-fixed codes that are neither text nor binary, such as 2003, count only the first
            // value.
            cc = valueLength(values[0], jdbcType, collationMode, encoding);
            // variable-sized types sum the lengths of all values
            if (isVariableSized(jdbcType)) {
                // Example: code 12 with {"ab", "cde"} gives 2 + 3 = 5.
                for (int ii = 1; ii < values.length; ii++)
                    cc += valueLength(values[ii], jdbcType, collationMode, encoding);
            }
        }
        return cc;
    }

    /**
     * Byte size for codes with a fixed width. -1 marks codes whose size depends on the value, and
     * callers test the result with > 0.
     */
    public static final int fixedLength(int jdbcType) throws SQLException {
        switch (jdbcType) {
        case -7:
        case 16:
            // Codes -6, 4, 5 and 1116 all count as 4 bytes.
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
            // Unlisted codes, including 1422 and every text and binary code, are variable.
            return -1;
        }
    }

    /**
     * Width of a fixed-size value of type outType when it is stored as text, meaning inType is 12
     * and differs from outType. In every other case the result is just fixedLength(outType).
     */
    public static int castLength(int inType, int outType) throws SQLException {
        int cc = fixedLength(outType);
        // Only input code 12 is treated as text here. An outType without a fixed size keeps -1,
        // and the switch is not entered.
        if (cc > 0 && inType != outType && inType == 12) {
            switch (outType) {
            case -7:
            case 16:
                cc = 1;
                break;
            case -6:
            case 4:
            case 5:
            case 1116:
                // Small integer codes get 11 characters, which fits the text -2147483648.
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
                // Dates get 10, times 8 and timestamps 19 characters, the lengths of text in the
                // forms yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd hh:mm:ss.
                cc = 10;
                break;
            case 92:
                cc = 8;
                break;
            case 93:
            case 1422:
                cc = 19;
                break;
            default:
                break;
            }
        }
        return cc;
    }

    /**
     * Byte size of a single value. jdbcType is the column type and each Java class is mapped to
     * its own code for castLength, so an Integer counts 11 in a code-12 column and 4 in a code-4
     * column.
     */
    public static final int valueLength(Object value, int jdbcType, int collationMode, String encoding) throws SQLException {
        int cc;
        if (value == null) {
            cc = 0;
        } else if (value instanceof Expression) {
            Expression ari = (Expression) value;
            cc = ari.length(jdbcType, collationMode, encoding);
        } else if (value instanceof String || value instanceof StringBuffer) {
            // Strings are measured with getBytes() and no charset, so the platform default charset
            // decides multi-byte lengths; the encoding parameter is not used for them.
            cc = value.toString().getBytes().length;
        } else if (value instanceof Boolean) {
            cc = castLength(jdbcType, 16);
        } else if (value instanceof Date) {
            cc = castLength(jdbcType, 91);
        } else if (value instanceof Time) {
            cc = castLength(jdbcType, 92);
        } else if (value instanceof java.util.Date) {
            cc = castLength(jdbcType, 93);
        } else if (value instanceof Float) {
            cc = castLength(jdbcType, 8);
        } else if (value instanceof Long) {
            cc = castLength(jdbcType, -5);
        } else if (value instanceof Integer || value instanceof Byte || value instanceof Short) {
            cc = castLength(jdbcType, 4);
        } else if (value instanceof byte[]) {
            cc = ((byte[]) value).length;
        } else if (value instanceof char[]) {
            // Two bytes per char, the size of one UTF-16 code unit.
            cc = ((char[]) value).length * 2;
        } else if (value instanceof Number) {
            cc = castLength(jdbcType, 3);
        } else if (value instanceof Object[]) {
            cc = 0;
            Object[] array = (Object[]) value;
            for (int jj = 0; jj < array.length; jj++)
                cc += valueLength(array[jj], jdbcType, collationMode, encoding);
        } else {
            // Other classes, such as Character, throw with code 139264.
            throw ExceptionFactory.create("Failed to calculate " + value + "'s length.", 139264);
        }
        return cc;
    }

    /**
     * Maps an operator code to the type code of its result. Bitwise codes 1021–1026 give -5,
     * comparison and logical codes give -7, 1054 gives 8, and 1103 and 1106 give 12; these two are
     * the member-access forms that evaluateOperation returns as text.
     */
    protected static final int normalizeType(int opcode) {
        switch (opcode) {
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
            // Unknown operators give the marker -80298029. resultType treats this marker as no
            // type and takes the other operand's code.
            return -80298029;
        }
    }

    /**
     * Result type code of a binary operator from its operand codes. 1101 and 1105 keep the left
     * type. Otherwise equal codes stay, a pairwise table promotes numeric and text pairs, and a
     * fixed ranking settles the rest.
     */
    protected static final int resultType(int opcode, int left, int right) {
        switch (opcode) {
        case 1101:
        case 1105:
            return left;
        default:
            // Equal codes keep their type. The exception is 1052 on two date-like codes, which
            // gives -5, matching the Long day count that applyDate returns for a subtraction.
            if (left == right) {
                switch (left) {
                case 91:
                case 92:
                case 93:
                    switch (opcode) {
                    case 1052:
                        return -5;
                    default:
                        return left;
                    }
                default:
                    break;
                }
                return left;
            }
            // Small integer codes keep the left code against -6 and take any wider numeric code on
            // the right; 5 with 8 gives 8.
            switch (left) {
            case -6:
            case 5:
            case 1116:
                switch (right) {
                case -6:
                    return left;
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
                    return right;
                default:
                    break;
                }
                break;
            // Code -5 absorbs the smaller integer codes, yields to 2, 3 and 1112, and becomes 8
            // next to any floating code.
            case -5:
                switch (right) {
                case -6:
                case -5:
                case 4:
                case 5:
                case 1116:
                    return -5;
                case 2:
                case 3:
                case 1112:
                    return right;
                case 6:
                case 7:
                case 8:
                    return 8;
                default:
                    break;
                }
                break;
            // Code -1 wins over 1, 12 and 1115.
            case -1:
                switch (right) {
                case 1:
                case 12:
                case 1115:
                    return left;
                default:
                    break;
                }
                break;
            // Among text codes the right side wins, except that 1115 on the right keeps the left
            // code: 12 with 1 gives 1, and 1 with 1115 gives 1.
            case 1:
            case 12:
            case 1115:
                switch (right) {
                case -1:
                case 1:
                case 12:
                    return right;
                case 1115:
                    return left;
                default:
                    break;
                }
                break;
            // Code 4 absorbs the smaller integer codes and takes any wider numeric code.
            case 4:
                switch (right) {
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
                    return right;
                default:
                    break;
                }
                break;
            // Codes 6, 8 and 1112 keep the left code against narrower numbers and 6, and take 2,
            // 3, 8 and 1112 from the right. So 6 with 8 gives 8, and 8 with 6 also gives 8.
            case 6:
            case 8:
            case 1112:
                switch (right) {
                case -6:
                case -5:
                case 4:
                case 5:
                case 6:
                case 7:
                case 1116:
                    return left;
                case 2:
                case 3:
                case 8:
                case 1112:
                    return right;
                default:
                    break;
                }
                break;
            // Code 7 stays against 4-byte and smaller codes and 7. It becomes 8 next to -5, 6 or
            // 8, and takes 2, 3 and 1112.
            case 7:
                switch (right) {
                case -6:
                case 4:
                case 5:
                case 7:
                case 1116:
                    return left;
                case -5:
                case 6:
                case 8:
                    return 8;
                case 2:
                case 3:
                case 1112:
                    return right;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            // Pairs not settled above are ranked. The first of 12, 1, -1, 2, 3, 8 (also returned
            // for 1112), 6, 7 and -5 found on either side wins, tested in that order: 91 with 12
            // gives 12, and 16 with 3 gives 3.
            if (left != 12 && right != 12) {
                if (left != 1 && right != 1) {
                    if (left != -1 && right != -1) {
                        if (left != 2 && right != 2) {
                            if (left != 3 && right != 3) {
                                if (left != 8 && right != 8 && left != 1112 && right != 1112) {
                                    if (left != 6 && right != 6) {
                                        if (left != 7 && right != 7) {
                                            if (left != -5 && right != -5) {
                                                // A date paired with a time gives 93. After that the
                                                // marker and code 0 give way to the other side, and
                                                // anything left keeps the left code, so 16 with 91
                                                // gives 16.
                                                if (left == 91 && right == 92 || left == 92 && right == 91)
                                                    return 93;
                                                if (left == -80298029)
                                                    return right;
                                                if (right == -80298029)
                                                    return left;
                                                if (left == 0)
                                                    return right;
                                                return left;
                                            } else
                                                return -5;
                                        } else
                                            return 7;
                                    } else
                                        return 6;
                                } else
                                    return 8;
                            } else
                                return 3;
                        } else
                            return 2;
                    } else
                        return -1;
                } else
                    return 1;
            } else {
                return 12;
            }
        }
    }

    /**
     * Renders a value as SQL text. Expressions and query commands go through toString and null
     * becomes the text _?_!_null. Arrays become a comma list in parentheses; other values go
     * through ValueUtil.toStringValue with no encoding.
     */
    public final static String toSqlString(Object value) throws SQLException {
        if (value instanceof Expression) {
            return ((Expression) value).toString();
        } else if (value instanceof QueryCommand) {
            return value.toString();
        } else if (value == null) {
            return "_?_!_null";
        } else if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            if (items.length > 0) {
                // {x} renders the same as x, two or more items become a comma list in parentheses,
                // and an empty array becomes ().
                if (items.length > 1) {
                    String ss = "(" + toSqlString(items[0]);
                    for (int cc = 1; cc < items.length; cc++)
                        ss += "," + toSqlString(items[cc]);
                    return ss + ")";
                } else {
                    return toSqlString(items[0]);
                }
            } else {
                return "()";
            }
        }
        return ValueUtil.toStringValue(value, null);
    }

    /**
     * Appends a value in SQL form and returns the same buffer. Unlike toSqlString, arrays use
     * braces and strings are written without quotes, so {1, "a"} appends {1,a}. Other values go to
     * appendLiteral in non-literal mode, where quotes inside text are not doubled.
     */
    public final static StringBuffer appendValue(StringBuffer slx, Object value) {
        // String and Number are tested first, so a string is never quoted here even if it holds
        // commas or quotes.
        if (value instanceof String || value instanceof Number) {
            return slx.append(value.toString());
        } else if (value instanceof SqlAppendable) {
            SqlAppendable field = (SqlAppendable) value;
            return field.appendTo(slx);
        } else if (value == null) {
            return slx.append("_?_!_null");
        } else if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            if (items.length > 0) {
                if (items.length > 1) {
                    slx.append('{');
                    appendValue(slx, items[0]);
                    for (int cc = 1; cc < items.length; cc++) {
                        slx.append(',');
                        appendValue(slx, items[cc]);
                    }
                    slx.append('}');
                } else {
                    appendValue(slx, items[0]);
                }
            } else {
                slx.append('{');
                slx.append('}');
            }
            return slx;
        }
        return appendLiteral(slx, value, false);
    }

    /**
     * Returns the literal SQL text of a value.
     */
    public final static String toLiteral(Object value) {
        // Literal mode doubles embedded single quotes, so the text it's becomes 'it''s'.
        StringBuffer buffer = new StringBuffer();
        appendLiteral(buffer, value, true);
        return buffer.toString();
    }

    /**
     * Writes a value as SQL literal text. Strings and decoded bytes or chars go between single
     * quotes and null becomes the bare word null. java.sql dates, times and other java.util.Date
     * values use the JDBC escape forms {d '...'}, {t '...'} and {ts '...'}, and arrays use braces
     * as in appendValue.
     */
    protected final static StringBuffer appendLiteral(StringBuffer slx, Object value, boolean literal) {
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            if (items.length > 0) {
                if (items.length > 1) {
                    slx.append('{');
                    appendLiteral(slx, items[0], literal);
                    for (int cc = 1; cc < items.length; cc++) {
                        slx.append(',');
                        appendLiteral(slx, items[cc], literal);
                    }
                    slx.append('}');
                } else {
                    appendLiteral(slx, items[0], literal);
                }
            } else {
                slx.append('{');
                slx.append('}');
            }
            return slx;
        } else if (value instanceof byte[]) {
            // Without literal mode a byte[] is decoded with a null encoding and written between
            // quotes as it is. With it, the decoded text continues to the string branch and has
            // its quotes doubled.
            if (literal == false) {
                slx.append('\'');
                slx.append(StringUtil.decode((byte[]) value, null));
                slx.append('\'');
                return slx;
            } else {
                value = StringUtil.decode((byte[]) value, null);
            }
        } else if (value instanceof char[]) {
            if (literal == false) {
                slx.append('\'');
                slx.append((char[]) value);
                slx.append('\'');
                return slx;
            } else {
                value = ValueUtil.charsToString((char[]) value);
            }
        }

        if (value instanceof String || value instanceof StringBuffer) {
            // Only literal mode doubles quotes; a StringBuffer is quoted as its toString text.
            if (literal) {
                value = StringUtil.replace(value.toString(), "'", "''");
            }
            slx.append('\'');
            if (value instanceof String) {
                slx.append((String) value);
            } else {
                slx.append(value.toString());
            }
            slx.append('\'');
        } else if (value == null) {
            slx.append("null");
        } else if (value instanceof java.util.Date) {
            if (value instanceof Date) {
                slx.append('{');
                slx.append('d');
                slx.append(' ');
                slx.append('\'');
                slx.append(value.toString());
                slx.append('\'');
                slx.append('}');
            } else if (value instanceof Time) {
                slx.append('{');
                slx.append('t');
                slx.append(' ');
                slx.append('\'');
                slx.append(value.toString());
                slx.append('\'');
                slx.append('}');
            } else {
                slx.append('{');
                slx.append('t');
                slx.append('s');
                slx.append(' ');
                slx.append('\'');
                slx.append(value.toString());
                slx.append('\'');
                slx.append('}');
            }
        } else {
            // Numbers, booleans and any other object are written through toString without quotes.
            slx.append(value.toString());
        }
        return slx;
    }

    /**
     * Appends count values from offset, comma-separated, through appendValue. Only offset is
     * checked against the length, so callers must keep offset + count within the array. A null
     * array or an offset past the end appends nothing.
     */
    protected final static StringBuffer appendValues(StringBuffer slx, Object[] values, int offset, int count) {
        if (values != null && values.length > offset) {
            appendValue(slx, values[offset]);
            for (int cc = 1; cc < count; cc++) {
                slx.append(',');
                appendValue(slx, values[offset + cc]);
            }
        }
        return slx;
    }

    /**
     * Literal-mode twin of appendValues: each value goes through appendLiteral with quote
     * doubling, under the same offset and count rules.
     */
    protected final static StringBuffer appendLiterals(StringBuffer slx, Object[] values, int offset, int count) {
        if (values != null && values.length > offset) {
            appendLiteral(slx, values[offset], true);
            for (int cc = 1; cc < count; cc++) {
                slx.append(',');
                appendLiteral(slx, values[offset + cc], true);
            }
        }
        return slx;
    }

    // ======================EXTENDED FUNCTIONS
    // SUPPORT===========================================

    public final static void registerFunction(String className) throws SQLException {
        // A class name already in the list is ignored. Otherwise loadExtension loads and
        // instantiates the class, and its failures propagate as SQLException.
        for (int cc = 0; cc < extensions.length; cc++)
            if (extensions[cc].getClass().getName().equals(className))
                return; // ignore
        ExtendedFunctionInterface eifc = loadExtension(className);
        if (eifc != null) {
            // The array returned by ArgumentUtil.append is assigned under the class lock, so
            // registrations that reach this point are applied one at a time.
            synchronized (Operators.class) {
                extensions = (ExtendedFunctionInterface[]) ArgumentUtil.append(extensions, eifc);
            }
        }
    }

    /**
     * Resolves a function name used without arguments. A built-in id of zero or above gives an
     * IndexPlan with no arguments. If that plan is deterministic and does not depend on the
     * current row, it is evaluated at once with collation mode 96 and no encoding, and the caller
     * gets the constant instead of the plan.
     */
    public final static Object lookupFunction(String fname) throws SQLException {
        int funId = IndexPlan.lookupId(fname, null);
        if (funId >= 0) {
            IndexPlan plan = new IndexPlan(funId, IndexPlan.prepareArguments(funId, (Object[]) null));
            if (!IndexPlan.isNonDeterministic(plan) && !IndexPlan.dependsOnRow(plan))
                return plan.evaluate(96, (String) null);
            return plan;
        }
        // Other names go to the registered extensions with null parameters; if none accepts, the
        // lookup fails with code 213251.
        FunctionCall acio = findExtension(extensions, fname, null);
        if (acio == null)
            throw ExceptionFactory.create("Acme driver doesn't support function " + fname + "() now.", 213251);
        return acio;
    }

    /**
     * Builds the callable object for a function call. The order of checks decides which
     * implementation wins: aggregates by name, then built-in ids, then registered extensions, then
     * the STDEVP, SUMIF and SUBTOTAL rewrites, then a ValueRef for all-numeric arguments. Anything
     * left throws with code 213251.
     */
    public final static Object callFunction(String fname, Object[] params) throws SQLException {
        AggregateFunction agf = AggregateFunction.createByName(fname, false, params);
        if (agf != null)
            return agf;

        int funId = IndexPlan.lookupId(fname, params);
        // Here ids down to -2 count as built-in, while lookupFunction needs zero or above.
        if (funId >= -2) {
            return new IndexPlan(funId, IndexPlan.prepareArguments(funId, params));
        }
        FunctionCall acio = findExtension(extensions, fname, params);
        if (acio == null) {
            // STDEVP with one or two arguments becomes aggregate 6 over the first argument; a
            // second argument is dropped.
            if (fname.equalsIgnoreCase("STDEVP") && params != null && (params.length == 2 || params.length == 1)) {
                // params.length=2不算错误.
                return new AggregateFunction(6, false, params[0]);
            }
            // SUMIF is rewritten as aggregate -3 over three operands. With two, the first operand
            // is reused as the third, so a new array replaces the caller's.
            if (fname.equalsIgnoreCase("SUMIF") && params != null && (params.length == 3 || params.length == 2)) {
                // params.length=2不算错误.
                if (params.length == 2)
                    params = new Object[] { params[0], params[1], params[0] };
                // The criterion defaults to equality, code 1036. A text criterion starting with an
                // operator sets the code and keeps the rest, parsed to a BigDecimal when
                // ValueUtil.parseDecimal accepts it. So ">=10" gives 1033 with 10, "<>abc" gives
                // 1035 with "abc", and "apple" stays an equality test on "apple".
                int sqlOp = 1036;
                Object compValue = params[1];
                if (compValue instanceof String) {
                    String compText = (String) compValue;
                    // Two-character prefixes come before the one-character ones they start with,
                    // so ">=5" matches ">=" and not ">" with the text "=5".
                    String[] prefixes = { ">=", ">", "<=", "<>", "<", "=" };
                    int[] ops = { 1033, 1031, 1034, 1035, 1032, 1036 };
                    for (int cc = 0; cc < prefixes.length; cc++) {
                        if (compText.startsWith(prefixes[cc])) {
                            sqlOp = ops[cc];
                            String numText = compText.substring(prefixes[cc].length());
                            BigDecimal n1 = ValueUtil.parseDecimal(numText, null);
                            if (n1 != null) {
                                compValue = n1;
                                break;
                            }
                            compValue = numText;
                            break;
                        }
                    }
                }
                // The criterion becomes a SqlExpr with a null left operand and overwrites
                // params[1]. With three arguments that array is the caller's own.
                params[1] = new SqlExpr(sqlOp, null, compValue);

                return new AggregateFunction(-3, false, params);
            }
            // SUBTOTAL needs a positive small-integer selector, and 101 to 111 act like 1 to 11.
            // For example, 109 becomes 9, which picks index 8 of the table, aggregate code 4.
            // Selectors still outside 1 to 11 go on to the checks below.
            if (fname.equalsIgnoreCase("SUBTOTAL") && params != null && params.length == 2
                && isSmallIntType(TypeUtil.exactTypeOf(params[0])) && ((Number) params[0]).intValue() > 0) {
                int ff = ((Number) params[0]).intValue();
                if (ff > 100)
                    ff -= 100;
                if (ff >= 1 && ff <= 11) {
                    int sqlOp = new int[] { 2, 3, -2, 0, 1, 14, 15, 6, 4, 16, 17 } [ff - 1];
                    return new AggregateFunction(sqlOp, false, params[1]);
                }
            }
            // When every argument is a non-negative small integer, the call is kept as text in a
            // ValueRef built by FunctionCall.appendCall. An empty argument array passes this test
            // too and gives the call with no arguments.
            if (params != null) {
                boolean numbersOnly = true;
                for (int cc = 0; cc < params.length; cc++) {
                    if (params[cc] instanceof Number == false || !isSmallIntType(TypeUtil.exactTypeOf(params[cc]))
                        || ((Number) params[cc]).intValue() < 0) {
                        numbersOnly = false;
                        break;
                    }
                }
                if (numbersOnly)
                    return new ValueRef(FunctionCall.appendCall(new StringBuffer(), fname, params, false).toString());
            }

            throw ExceptionFactory.create("Acme driver doesn't support function " + fname + " now.", 213251);
        }
        return acio;
    }

    /**
     * Flattens a nested chain of one operator into its operands, left to right: (a + b) + c with
     * code 1051 collects a, b, c. Null operands are dropped, and nodes with another operator are
     * kept whole.
     */
    private static final void collectOperands(ExprList xlist, Object node, int opcode) {
        if (node instanceof SqlExpr && ((SqlExpr) node).op == opcode) {
            collectOperands(xlist, ((SqlExpr) node).left, opcode);
            collectOperands(xlist, ((SqlExpr) node).right, opcode);
        } else if (node != null)
            xlist.add(node);
    }

    /**
     * Returns null for null input. Otherwise it returns the operands of the given operator,
     * opening SqlExpr chains, CompositeValue groups and ScalarValue wrappers that carry the same
     * code.
     */
    public final static ExprList flattenArgs(Object args, int opcode) {
        if (args == null)
            return null;

        ExprList exprs = new ExprList(5);
        flattenInto(exprs, args, opcode);
        return exprs;
    }

    /**
     * Unlike collectOperands, a null operand is kept as an item, and a CompositeValue adds all its
     * values at once.
     */
    private static final void flattenInto(ExprList exprs, Object args, int opcode) {
        if (args instanceof SqlExpr && ((SqlExpr) args).op == opcode) {
            SqlExpr ae = (SqlExpr) args;
            flattenInto(exprs, ae.left, opcode);
            flattenInto(exprs, ae.right, opcode);
        } else if (args instanceof CompositeValue && ((CompositeValue) args).typeCode == opcode) {
            exprs.addArray(((CompositeValue) args).values);
        } else if (args instanceof ScalarValue && ((ScalarValue) args).typeCode == opcode) {
            exprs.add(((ScalarValue) args).value);
        } else {
            exprs.add(args);
        }
    }

    /**
     * Rewrites an expression tree into a simpler equivalent; non-SqlExpr input is returned
     * unchanged. Operands of associative operators are gathered from the whole chain, and OR
     * chains have equality tests on a shared side merged into IN tests. Each operand is then
     * simplified recursively, and foldOperation combines the constants.
     */
    public final static Object simplify(Object obj, int collationMode, String encoding) throws SQLException {
        if (obj instanceof SqlExpr) {
            ExprList xs1 = new ExprList(5);
            SqlExpr cad = (SqlExpr) obj;
            switch (cad.op) {
            case 1021:
            case 1022:
            case 1023:
            case 1042:
            case 1043:
            case 1051:
            case 1053:
            case 1061:
                // Codes 1021, 1022, 1023, 1042, 1043, 1051, 1053 and 1061 are flattened across the
                // chain; other operators keep just their two operands.
                collectOperands(xs1, (Object) cad, cad.op);
                break;
            default:
                xs1.add(cad.left);
                xs1.add(cad.right);
                break;
            }

            // Only OR chains (1043) are regrouped. Each group list holds the original test, the
            // shared side and then the compared values, so a size of 3 means the side appeared
            // once.
            if (cad.op == 1043 && xs1.size() > 1) {
                ValueMap h1 = new ValueMap();
                // group equality tests that share one side
                for (int cc = xs1.size() - 1; cc >= 0; cc--) {
                    // Walking from the end lets xs1.remove(cc) drop a test without shifting the
                    // items still to be visited.
                    if (xs1.get(cc) instanceof SqlExpr) {
                        SqlExpr part = (SqlExpr) xs1.get(cc);
                        Object pt1 = null;
                        Object pt2 = null;
                        // In an equality test, the side holding a placeholder is the grouping key
                        // and the other side is the value. When both sides hold placeholders the
                        // test is left alone; when neither does, the left side is the key.
                        if (part.op == 1036) {
                            if (!containsPlaceholder(part.right) || !containsPlaceholder(part.left)) {
                                if (containsPlaceholder(part.right)) {
                                    pt1 = part.right;
                                    pt2 = part.left;
                                } else {
                                    pt1 = part.left;
                                    pt2 = part.right;
                                }
                            }
                        } else if (part.op == 1081 && ((Object[]) part.right)[0] == null) {
                            pt1 = part.left;
                            pt2 = part.right;
                        }
                        // A test that joins a group leaves the operand list and returns later,
                        // either unchanged or inside an IN test. Groups are keyed through
                        // ValueMap, so two tests meet only when their key objects match as
                        // ValueMap keys.
                        if (pt1 != null) {
                            xs1.remove(cc);
                            ExprList xlv = (ExprList) h1.get(pt1);
                            if (xlv == null) {
                                xlv = new ExprList(5);
                                xlv.add(part);
                                xlv.add(pt1);
                                h1.put(pt1, xlv);
                            }
                            xlv.add(pt2);
                        }
                    }
                }
                /*
                 f = 'C' or f = 'D'  =>  F IN ('C','D')
                 */
                Object[] parts = h1.values();
                // A group of one restores its original test; larger groups become SqlExpr.createIn
                // over the shared side. Values were collected in reverse and are read back from
                // the end, so they keep source order: f = 'C' or f = 'D' gives IN ('C','D').
                // Rebuilt tests are appended after the untouched operands.
                for (int cc = parts.length - 1; cc >= 0; cc--) {
                    ExprList act = (ExprList) parts[cc];
                    if (act.size() == 3) {
                        xs1.add(act.get(0)); // no change
                    } else {
                        ExprList of = new ExprList(5);
                        for (int cb = act.size() - 1; cb >= 2; cb--) {
                            Object obj2 = act.get(cb);
                            if (obj2 instanceof Object[])
                                of.addArrayFrom((Object[]) obj2, 1);
                            else
                                of.add(obj2);
                        }
                        xs1.add(SqlExpr.createIn(act.get(1), null, of.toArray()));
                    }
                }
            }
            // Every remaining operand is simplified before folding, so constants deeper in the
            // tree are folded first.
            Object[] mp = new Object[xs1.size()];
            for (int cc = 0; cc < mp.length; cc++) {
                mp[cc] = simplify(xs1.get(cc), collationMode, encoding);
            }
            return foldOperation(cad.op, mp, collationMode, encoding);
        }
        return obj;
    }

    /**
     * Combines the operands of one operator into the smallest result. onceflags marks the
     * non-constant operands; for commutative operators these are moved ahead of the constants so
     * that all constants sit together. Neighbouring constants are then evaluated through
     * applyOperator, and a repeated non-constant is merged by defaultResult. The survivors become
     * one value, a SqlExpr or a CompositeValue.
     */
    private final static Object foldOperation(int opcode, Object[] params, int collationMode, String encoding) throws SQLException {
        boolean[] onceflags = new boolean[params.length];
        for (int i = 0; i < params.length; i++) {
            onceflags[i] = containsPlaceholder(params[i]);
        }

        // Codes 1021, 1022, 1023, 1042, 1043 and 1053 are always reordered. 1051 is reordered only
        // when every operand's exact type is 0, 4, 8, 6, 7, -5, 2, 3 or 1112, since applyString
        // concatenates on 1051 and for text operand order matters.
        boolean reorder = false;
        switch (opcode) {
        case 1021:
        case 1022:
        case 1023:
        case 1042:
        case 1043:
        case 1053:
            reorder = true;
            break;
        case 1051: {
            int cc;
            for (cc = 0; cc < params.length; cc++) {
                int subType = TypeUtil.exactTypeOf(params[cc]);
                if (subType != 0 && subType != 4 && subType != 8 && subType != 6 && subType != 7 && subType != -5
                    && subType != 2 && subType != 3 && subType != 1112) {
                    break;
                }
            }
            if (cc == params.length) {
                reorder = true;
            }
            break;
        }
        default:
            break;
        }
        if (reorder) {
            // move placeholders ahead of constant values
            for (int i = 0; i < params.length - 1; i++) {
                // Each constant slot swaps with the next non-constant after it, and the pass stops
                // once none remains, leaving the constants at the end. For 1053 the operands 2, a,
                // 3 become a, 2, 3.
                if (!onceflags[i]) {
                    int j = i + 1;
                    while (j < params.length) {
                        if (!onceflags[j]) {
                            j++;
                            continue;
                        }
                        Object t1 = params[i];
                        params[i] = params[j];
                        params[j] = t1;
                        boolean bb = onceflags[i];
                        onceflags[i] = onceflags[j];
                        onceflags[j] = bb;
                        break;
                    }
                    if (j == params.length)
                        break;
                }
            }
        }

        // left is the last kept slot. Each later operand either folds into it or moves into the
        // next slot. Continuing the example, a, 2, 3 keeps a and folds the Integers 2 and 3 into
        // the Long 6, giving SqlExpr(1053, a, 6).
        int left = 0;
        for (int j = 1; j < params.length; j++) {
            if (!onceflags[left] && !onceflags[j]) {
                params[left] = applyOperator(opcode, params[left], params[j], collationMode, encoding);
            } else {
                // An operand equal to the kept one is merged by defaultResult: a AND a gives a,
                // and a - a gives 0 when TypeUtil.exactTypeOf reports a numeric code for a. When
                // defaultResult only rebuilds a SqlExpr, the operand is kept separately.
                if (onceflags[j] && ValueUtil.equalValues(params[j], params[left], false)) {
                    Object nlt = defaultResult(opcode, params[left]);
                    if (!(nlt instanceof SqlExpr)) {
                        params[left] = nlt;
                        continue;
                    }
                }

                if (++left != j) {
                    params[left] = params[j];
                    onceflags[left] = onceflags[j];
                }
            }
        }
        // remove constant
        if (left > 0 && (opcode == 1042 || opcode == 1043) && (params[left] instanceof Boolean)) {
            // For AND and OR (1042, 1043) a trailing Boolean constant is settled. AND with true or
            // OR with false drops it; AND with false or OR with true makes that constant the whole
            // result. So a AND TRUE gives a, and a OR TRUE gives TRUE.
            boolean v1 = ((Boolean) params[left]).booleanValue();
            if (opcode == 1042 && v1 || opcode == 1043 && !v1) {
                left--; // remove last constant
            } else {
                params[0] = params[left];
                left = 0;
            }
        }
        // left is the number of kept operands minus one. 0 returns the single value, 1 returns a
        // binary SqlExpr, and more returns a CompositeValue cut to left + 1 items.
        switch (left) {
        case 0:
            return params[0];
        case 1:
            return new SqlExpr(opcode, params[0], params[1]);
        default:
            if (left + 1 < params.length) {
                params = ArgumentUtil.truncate(params, left + 1);
            }
            return new CompositeValue(opcode, params);
        }
    }

    /**
     * True when a value still needs evaluation: an Expression, a ValueInfo whose isValid() is
     * true, or an array with such an item at any depth. Plain constants and null give false. The
     * ValueInfo test comes first.
     */
    public final static boolean containsPlaceholder(Object value) {
        if (value instanceof ValueInfo) {
            return ((ValueInfo) value).isValid();
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int cc = 0; cc < array.length; cc++)
                if (containsPlaceholder(array[cc]) == true)
                    return true;
            return false;
        } else return value instanceof Expression;
    }

    /**
     * Tells whether an aggregate function occurs anywhere inside a value. The walk goes through
     * value references, index plans, binary, scalar and composite expressions, function calls,
     * arrays and ExprLists. Other Expression kinds and plain values give false.
     */
    public static boolean containsUnresolved(Object value) throws SQLException {
        if (value instanceof Expression) {
            if (value instanceof AggregateFunction) {
                return true;
            } else if (value instanceof ValueRef) {
                return containsUnresolved(((ValueRef) value).getValue());
            } else if (value instanceof IndexPlan) {
                return containsUnresolved(((IndexPlan) value).getArguments());
            } else if (value instanceof SqlExpr) {
                SqlExpr ae1 = (SqlExpr) value;
                return containsUnresolved(ae1.left) || containsUnresolved(ae1.right);
            } else if (value instanceof ScalarValue) {
                return containsUnresolved(((ScalarValue) value).value);
            } else if (value instanceof CompositeValue) {
                return containsUnresolved(((CompositeValue) value).values);
            } else if (value instanceof FunctionCall) {
                return containsUnresolved(((FunctionCall) value).getParameters());
            }
        } else if (value instanceof Object[]) {
            Object[] oo = (Object[]) value;
            for (int cc = 0; cc < oo.length; cc++)
                if (containsUnresolved(oo[cc]) == true)
                    return true;
        } else if (value instanceof ExprList) {
            ExprList xl = (ExprList) value;
            for (int cc = 0; cc < xl.size(); cc++)
                if (containsUnresolved(xl.get(cc)) == true)
                    return true;
        }
        return false;
    }

    /**
     * Converts a number to double. A Float is parsed from its text so that
     * its decimal digits are kept.
     */
    public final static double toDouble(Number n1) {
        // The Float 0.1f has doubleValue 0.10000000149011612, while parsing its text 0.1 gives
        // 0.1.
        if (n1 instanceof Float) {
            try {
                return Double.parseDouble(n1.toString());
            } catch (NumberFormatException ex) {
                return n1.doubleValue();
            }
        }
        // Null gives 0.0; a null never matches the Float test above.
        if (n1 == null)
            return 0.0;
        return n1.doubleValue();
    }

    /**
     * Applies a binary operator to two numbers in one of three tiers. Both integral uses long
     * arithmetic. Either side a BigDecimal or BigInteger uses BigDecimal, except for remainder.
     * Otherwise the work is done in doubles, and comparisons allow a difference of 0.00001. Null
     * operands are handled after the tiers.
     */
    protected final static Object applyNumeric(int opcode, Number left, Number right) throws SQLException {
        if (left != null && right != null) {
            if (isIntegral(left) && isIntegral(right)) {
                // BigInteger counts as integral, so longValue cuts it to its low 64 bits. +, - and
                // * wrap on long overflow.
                long A = left.longValue(), B = right.longValue();
                switch (opcode) {
                case 1021:
                case 1022:
                case 1023:
                case 1024:
                case 1025:
                    return bitwiseLong(opcode, A, B);
                case 1031:
                    return (A > B) ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return (A < B) ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return (A >= B) ? Boolean.TRUE : Boolean.FALSE;
                case 1034:
                    return (A <= B) ? Boolean.TRUE : Boolean.FALSE;
                case 1035:
                    return (A != B) ? Boolean.TRUE : Boolean.FALSE;
                case 1036:
                case 1037:
                    return (A == B) ? Boolean.TRUE : Boolean.FALSE;
                case 1051:
                    return ValueUtil.ofLong(A + B);
                case 1052:
                    return ValueUtil.ofLong(A - B);
                case 1053:
                    return ValueUtil.ofLong(A * B);
                // Integer division gives a Long only when it is exact: 6 / 3 gives 2, while 7 / 2
                // gives 3.5. A zero divisor goes through double division and gives Infinity,
                // -Infinity, or NaN for 0 / 0.
                case 1054:
                    if (B == 0L)
                        return ValueUtil.ofDouble((double) A / B);
                    if (A % B == 0L)
                        return ValueUtil.ofLong(A / B);
                    return ValueUtil.ofDouble((double) A / B);
                // Remainder by zero throws ArithmeticException from long arithmetic.
                case 1055:
                    return ValueUtil.ofLong(A % B);
                default:
                    throw ExceptionFactory.create("Two number type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                }
            }
            // Remainder skips this tier and is done in doubles even for BigDecimal operands.
            // Operands that are neither BigDecimal nor BigInteger are converted from their
            // toString text.
            if (opcode != 1055 && (left instanceof BigDecimal || left instanceof BigInteger
                || right instanceof BigDecimal || right instanceof BigInteger)) {
                BigDecimal A = (left instanceof BigDecimal) ? (BigDecimal) left : ((left instanceof BigInteger) ? new BigDecimal((BigInteger) left) :
                    ValueUtil.newDecimal(left.toString()));
                BigDecimal B = (right instanceof BigDecimal) ? (BigDecimal) right : ((right instanceof BigInteger) ? new BigDecimal((BigInteger) right) :
                    ValueUtil.newDecimal(right.toString()));
                switch (opcode) {
                case 1021:
                case 1022:
                case 1023:
                case 1024:
                case 1025:
                    // Bitwise operators still work on long values, dropping any fraction.
                    return bitwiseLong(opcode, A.longValue(), B.longValue());
                case 1031:
                    return (A.compareTo(B) > 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return (A.compareTo(B) < 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return (A.compareTo(B) >= 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1034:
                    return (A.compareTo(B) <= 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1035:
                    return (A.compareTo(B) != 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1036:
                case 1037:
                    return (A.compareTo(B) == 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1051:
                    return A.add(B);
                case 1052:
                    return A.subtract(B);
                case 1053:
                    return A.multiply(B);
                case 1054: {
                    // Division by zero gives null here instead of throwing. The result scale is
                    // the larger operand scale, or 10 when that is zero or negative, rounded half
                    // up: 1 / 3 with scale-0 operands gives 0.3333333333.
                    if (B.signum() == 0)
                        return null;
                    int len = A.scale() > B.scale() ? A.scale() : B.scale();
                    if (len <= 0)
                        len = 10;
                    return A.divide(B, len, BigDecimal.ROUND_HALF_UP);
                }
                default:
                    throw ExceptionFactory.create("Two number type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                }
            }
            double A = toDouble(left), B = toDouble(right);
            switch (opcode) {
            case 1021:
            case 1022:
            case 1023:
            case 1024:
            case 1025:
                // Bitwise operators truncate both doubles to long first, so 5.9 & 3 computes 5 & 3
                // = 1.
                return bitwiseLong(opcode, (long) A, (long) B);
            case 1051:
                return ValueUtil.ofDouble(A + B);
            case 1053:
                return ValueUtil.ofDouble(A * B);
            case 1054:
                // Division by zero follows IEEE rules and gives Infinity or NaN.
                return ValueUtil.ofDouble(A / B);
            case 1055:
                return ValueUtil.ofDouble(A % B);
            default: {
                // Comparisons allow a tolerance of 0.00001, so 0.1 + 0.2 = 0.3 is true here and
                // 1.000001 > 1 is false.
                double diff = A - B;
                switch (opcode) {
                case 1031:
                    return (diff > 0.00001) ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return (diff < -0.00001) ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return (diff >= -0.00001) ? Boolean.TRUE : Boolean.FALSE;
                case 1034:
                    return (diff <= 0.00001) ? Boolean.TRUE : Boolean.FALSE;
                case 1035:
                    return (!(diff < -0.00001) && !(diff > 0.00001)) ? Boolean.FALSE : Boolean.TRUE;
                case 1036:
                case 1037:
                    return (diff >= -0.00001 && diff <= 0.00001) ? Boolean.TRUE : Boolean.FALSE;
                case 1052:
                    return ValueUtil.ofDouble(diff);
                default:
                    throw ExceptionFactory.create("Two number type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                }
            }
            }
        }
        // Reached only when at least one operand is null. With both null, comparisons treat them
        // as equal and arithmetic gives null.
        if (left == right) {
            switch (opcode) {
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
        // With one side null, arithmetic and bitwise operators give null.
        switch (opcode) {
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
        default:
            // For comparisons null ranks like zero: null = 0 is true, and null is below every
            // non-zero value, negatives included, so -5 > null is true.
            boolean zero_latch = (isZero(left) && isZero(right));
            switch (opcode) {
            case 1031:
                return (right == null && !zero_latch) ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return (left == null && !zero_latch) ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return (right != null && !zero_latch) ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return (left != null && !zero_latch) ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return !zero_latch ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return zero_latch ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw ExceptionFactory.create("Two number type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
            }
        }
    }

    /**
     * Bitwise operator on two longs. Shift counts are cast to int, and Java uses only their low 6
     * bits for a long shift, so 1 << 65 gives 2. 1025 is the unsigned right shift, which fills
     * with zeros.
     */
    private final static Long bitwiseLong(int opcode, long A, long B) throws SQLException {
        switch (opcode) {
        case 1021:
            return ValueUtil.ofLong(A & B);
        case 1022:
            return ValueUtil.ofLong(A | B);
        case 1023:
            return ValueUtil.ofLong(A ^ B);
        case 1024:
            return ValueUtil.ofLong(A << (int) B);
        case 1025:
            return ValueUtil.ofLong(A >>> (int) B);
        default:
            throw ExceptionFactory.create("Two number type can't do " + Sentinels.nameOf(opcode) + " bitwise operation", 139264);
        }
    }

    /**
     * Applies an operator to two strings. With both non-null, 1051 and 1061 concatenate, and
     * comparisons honour collation bit 2 (trailing spaces ignored) and bit 8 (case ignored). With
     * a null side, an empty string counts like null unless collation bit 4 is set.
     */
    private final static Object applyString(int opcode, String left, String right, int collation, String encoding) throws SQLException {
        if (left != null && right != null) {
            switch (opcode) {
            case 1051:
            case 1061:
                return left.concat(right);
            case 1052:
                // 1052 round-trips both operands through the given encoding and
                // StringUtil.joinTrimmed, so the result depends on that encoding.
                return StringUtil.decode(StringUtil.joinTrimmed(StringUtil.encode(left, encoding), StringUtil.encode(right, encoding)), encoding);
            default:
                // Trimming happens before lower-casing. Ordering then uses String.compareTo on
                // UTF-16 code units, so without bit 8 'Z' sorts before 'a'.
                if ((collation & 2) != 0) {
                    left = StringUtil.trimTrailing(left, ' ');
                    right = StringUtil.trimTrailing(right, ' ');
                }
                if ((collation & 8) != 0) {
                    left = left.toLowerCase();
                    right = right.toLowerCase();
                }
                switch (opcode) {
                case 1031:
                    return (left.compareTo(right) > 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1032:
                    return (left.compareTo(right) < 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1033:
                    return (left.compareTo(right) >= 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1034:
                    return (left.compareTo(right) <= 0) ? Boolean.TRUE : Boolean.FALSE;
                case 1035:
                    return !left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
                case 1036:
                case 1037:
                    return left.equals(right) ? Boolean.TRUE : Boolean.FALSE;
                case 1062:
                    // 1062 is true when the left text occurs in the right text, so an empty left
                    // text always matches.
                    return (right.indexOf(left) >= 0) ? Boolean.TRUE : Boolean.FALSE;
                default:
                    throw ExceptionFactory.create("Two string type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                }
            }
        }
        // At least one side is null here, and both null counts as empty. With bit 4 clear, null
        // compared with "" also counts as empty, so null = "" is true; with bit 4 set it is false.
        boolean empty_latch;
        if (left == right) {
            empty_latch = true;
        } else if ((collation & 4) == 0) {
            empty_latch = (left == null ? right.length() : left.length()) == 0;
        } else {
            empty_latch = false;
        }
        switch (opcode) {
        case 1031:
            // A null side ranks below any non-empty text: "a" > null is true and null < "a" is
            // true.
            return (right == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
            return (left == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1033:
            return (right != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1034:
            return (left != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1035:
            return !empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1036:
        case 1037:
            return empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1051:
        case 1052:
        case 1061:
            // Concatenation with a null side returns the other operand, or null when both are
            // null.
            return (right == null) ? left : right;
        case 1062:
            return (left != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        default:
            throw ExceptionFactory.create("Two string type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * Byte-array version of applyString. 1051 and 1061 join the arrays, and 1052 first drops
     * trailing 0x20 bytes from the left array. Comparisons may trim 0x20 bytes (bit 2) and
     * lower-case through the encoding (bit 8) before ArgumentUtil.compareBytes.
     */
    private final static Object applyBytes(int opcode, byte[] x2, byte[] y2, int collation, String encoding) throws SQLException {
        if (x2 != null && y2 != null) {
            switch (opcode) {
            case 1051:
            case 1052:
            case 1061: {
                int la = x2.length;
                if (opcode == 1052) { // "ABC   "+"DEF   " = "ABCDEF   "
                    for (; la > 0 && x2[la - 1] == 0x20; la--) {
                    }
                }
                byte[] rs = new byte[la + y2.length];
                for (int cc = 0; cc < la; cc++)
                    rs[cc] = x2[cc];
                for (int cc = 0; cc < y2.length; cc++)
                    rs[la + cc] = y2[cc];
                return rs;
            }
            default:
                if ((collation & 2) != 0) {
                    x2 = ArgumentUtil.trimBytes(x2, (byte) 0x20);
                    y2 = ArgumentUtil.trimBytes(y2, (byte) 0x20);
                }
                // Equality (1036, 1037) is false as soon as the lengths differ, checked after
                // trimming and before lower-casing.
                if (x2.length != y2.length) {
                    switch (opcode) {
                    case 1036:
                    case 1037:
                        return Boolean.FALSE;
                    default:
                        break;
                    }
                }
                // Case folding decodes each array to text with the encoding, lower-cases it and
                // encodes it again.
                if ((collation & 8) != 0) {
                    x2 = ValueUtil.toBytes(ValueUtil.toStringValue(x2, encoding).toLowerCase(), encoding);
                    y2 = ValueUtil.toBytes(ValueUtil.toStringValue(y2, encoding).toLowerCase(), encoding);
                }
                switch (opcode) {
                case 1062:
                    // 1062 is true when the left bytes occur inside the right bytes.
                    return (ArgumentUtil.indexOf(y2, 0, y2.length, x2) >= 0) ? Boolean.TRUE : Boolean.FALSE;
                default: {
                    int cc = ArgumentUtil.compareBytes(x2, y2);
                    switch (opcode) {
                    case 1031:
                        return (cc > 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1032:
                        return (cc < 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1033:
                        return (cc >= 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1034:
                        return (cc <= 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1035:
                        return (cc != 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1036:
                        return (cc == 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1037:
                        // For 1037, compareBytes results of Integer.MAX_VALUE and
                        // Integer.MIN_VALUE count as a match, as does 0.
                        return (cc != 0 && cc != Integer.MAX_VALUE && cc != Integer.MIN_VALUE) ? Boolean.FALSE : Boolean.TRUE;
                    default:
                        throw ExceptionFactory.create("Two byte[] type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                    }
                }
                }
            }
        }
        // With one null side, an empty array counts as null unless collation bit 4 is set, and the
        // null side ranks below a non-empty one.
        boolean empty_latch;
        if ((collation & 4) == 0) {
            empty_latch = (x2 == null ? y2.length : x2.length) == 0;
        } else {
            empty_latch = false;
        }
        switch (opcode) {
        case 1031:
            return (y2 == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
            return (x2 == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1033:
            return (y2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1034:
            return (x2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1035:
            return !empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1036:
        case 1037:
            return empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1051:
        case 1052:
        case 1061:
            return (y2 == null) ? x2 : y2;
        case 1062:
            return (x2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        default:
            throw ExceptionFactory.create("Two string type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * char[] version of applyBytes with the same rules. Trimming uses ' ', and case folding goes
     * through String.toLowerCase without an encoding.
     */
    private final static Object applyChars(int opcode, char[] x2, char[] y2, int collation) throws SQLException {
        if (x2 != null && y2 != null) {
            switch (opcode) {
            case 1051:
            case 1052:
            case 1061: {
                int la = x2.length;
                if (opcode == 1052) { // "ABC   "+"DEF   " = "ABCDEF   "
                    for (; la > 0 && x2[la - 1] == ' '; la--) {
                    }
                }
                char[] rs = new char[la + y2.length];
                for (int cc = 0; cc < la; cc++)
                    rs[cc] = x2[cc];
                for (int cc = 0; cc < y2.length; cc++)
                    rs[la + cc] = y2[cc];
                return rs;
            }
            default:
                if ((collation & 2) != 0) {
                    x2 = ArgumentUtil.trimChars(x2, ' ');
                    y2 = ArgumentUtil.trimChars(y2, ' ');
                }
                if (x2.length != y2.length) {
                    switch (opcode) {
                    case 1036:
                    case 1037:
                        return Boolean.FALSE;
                    default:
                        break;
                    }
                }
                if ((collation & 8) != 0) {
                    x2 = new String(x2).toLowerCase().toCharArray();
                    y2 = new String(y2).toLowerCase().toCharArray();
                }
                switch (opcode) {
                case 1062:
                    // 1062 looks for the left chars inside the right chars with
                    // StringUtil.indexOf.
                    return (StringUtil.indexOf(y2, 0, x2) >= 0) ? Boolean.TRUE : Boolean.FALSE;
                default: {
                    int cc = ArgumentUtil.compareChars(x2, y2);
                    switch (opcode) {
                    case 1031:
                        return (cc > 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1032:
                        return (cc < 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1033:
                        return (cc >= 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1034:
                        return (cc <= 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1035:
                        return (cc != 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1036:
                        return (cc == 0) ? Boolean.TRUE : Boolean.FALSE;
                    case 1037:
                        return (cc != 0 && cc != Integer.MAX_VALUE && cc != Integer.MIN_VALUE) ? Boolean.FALSE : Boolean.TRUE;
                    default:
                        throw ExceptionFactory.create("Two char[] type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
                    }
                }
                }
            }
        }
        // Null handling matches the byte-array version.
        boolean empty_latch;
        if ((collation & 4) == 0) {
            empty_latch = (x2 == null ? y2.length : x2.length) == 0;
        } else {
            empty_latch = false;
        }
        switch (opcode) {
        case 1031:
            return (y2 == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
            return (x2 == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1033:
            return (y2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1034:
            return (x2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1035:
            return !empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1036:
        case 1037:
            return empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1051:
        case 1052:
        case 1061:
            return (y2 == null) ? x2 : y2;
        case 1062:
            return (x2 != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        default:
            throw ExceptionFactory.create("Two string type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * Compares or combines two date values as millisecond counts. Two Timestamps, or two values
     * where neither is a Time, use getTime. Two java.sql.Dates use DateUtil.dayMillis, and a Time
     * side uses its seconds of day times 1000. An addition builds code 92 only when both sides are
     * Times, 91 for two Dates and 93 otherwise.
     */
    private final static Object applyDate(int opcode, java.util.Date A, java.util.Date B) throws SQLException {
        if (A != null && B != null) {
            long a, b;
            int jdbcType;
            if (A instanceof Timestamp && B instanceof Timestamp) {
                a = A.getTime();
                b = B.getTime();
                jdbcType = 93;
            } else if (A instanceof Date && B instanceof Date) {
                a = DateUtil.dayMillis(A);
                b = DateUtil.dayMillis(B);
                jdbcType = 91;
            } else if (!(A instanceof Time) && !(B instanceof Time)) {
                a = A.getTime();
                b = B.getTime();
                jdbcType = 93;
            } else {
                jdbcType = 92;
                if (A instanceof Time) {
                    a = DateUtil.secondsOfDay(A) * 1000;
                } else {
                    a = A.getTime();
                    jdbcType = 93;
                }
                if (B instanceof Time) {
                    b = DateUtil.secondsOfDay(B) * 1000;
                } else {
                    b = B.getTime();
                    jdbcType = 93;
                }
            }
            switch (opcode) {
            case 1031:
                return (a > b) ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return (a < b) ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return (a >= b) ? Boolean.TRUE : Boolean.FALSE;
            case 1034:
                return (a <= b) ? Boolean.TRUE : Boolean.FALSE;
            case 1035:
                return (a != b) ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return (a == b) ? Boolean.TRUE : Boolean.FALSE;
            case 1051:
                // Addition sums the two millisecond counts and builds a value of the chosen type
                // through ValueUtil.newDateTime.
                return ValueUtil.newDateTime(jdbcType, a + b);
            case 1052:
                // Subtraction gives whole days as a Long, truncated toward zero: 36 hours apart
                // gives 1, and minus 36 hours gives -1.
                return ValueUtil.ofLong((a - b) / 86400000L);
            default:
                throw ExceptionFactory.create("Two date type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
            }
        }
        // With a null side, null ranks lowest and never equals anything, so != is TRUE. + returns
        // the non-null side, and - with a null left side builds ValueUtil.withTime(B,
        // -B.getTime()).
        switch (opcode) {
        case 1031:
        case 1033:
            return (B == null) ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
        case 1034:
            return (A == null) ? Boolean.TRUE : Boolean.FALSE;
        case 1035:
            return Boolean.TRUE;
        case 1036:
        case 1037:
            return Boolean.FALSE;
        case 1051:
            return (B == null) ? A : B;
        case 1052:
            return (B == null) ? A : ValueUtil.withTime(B, -B.getTime());
        default:
            throw ExceptionFactory.create("Two date type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * Combines a date with a plain number. The number counts whole seconds for Time and Timestamp
     * values and whole days for any other date, after longValue drops its fraction. So Date + 1
     * moves by 86400000 ms and Timestamp + 60 by one minute.
     */
    private final static Object applyDateNumber(int opcode, java.util.Date date, Number number) throws SQLException {
        long a1 = date.getTime();
        long b1 = number.longValue() * 1000L;
        if (!(date instanceof Time) && !(date instanceof Timestamp))
            b1 *= 86400L; // the number counts days

        long rs;
        switch (opcode) {
        case 1031:
            // Comparisons set the date's epoch milliseconds against the number converted to
            // milliseconds.
            return a1 > b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
            return a1 < b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1033:
            return a1 >= b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1034:
            return a1 <= b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1035:
            return a1 != b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1036:
        case 1037:
            return a1 == b1 ? Boolean.TRUE : Boolean.FALSE;
        case 1051:
            rs = a1 + b1;
            break;
        case 1052:
            rs = a1 - b1;
            break;
        default:
            throw ExceptionFactory.create("date type can't do " + Sentinels.nameOf(opcode) + " operation with number type", 139264);
        }
        // The result keeps the kind of the input: a Time, a Timestamp through
        // ValueUtil.newTimestamp, or a date through ValueUtil.newDate.
        if (date instanceof Time) {
            return new Time(rs);
        } else if (date instanceof Timestamp)
            return ValueUtil.newTimestamp(rs);
        return ValueUtil.newDate(rs);
    }

    /**
     * Turns the date into a number and applies the numeric rules. A Date becomes its day number
     * (DateUtil.toSerial), a Time becomes seconds / 86400, and anything else becomes its epoch seconds as a
     * Long.
     */
    private final static Object applyNumberDate(int opcode, Number number, java.util.Date date) throws SQLException {
        // Division truncates toward zero, so -1500 ms gives -1 second.
        long seconds = date.getTime() / 1000L;
        long days;
        if (date instanceof Date) {
            days = DateUtil.toSerial(date);
        } else {
            if (!(date instanceof Time))
                return applyNumeric(opcode, number, new Long(seconds));
            days = seconds / 86400L;
        }
        // For Dates and Times the long day count is cut to int and passed as an Integer.
        return applyNumeric(opcode, number, new Integer((int) days));
    }

    /**
     * Zero test used by the null comparisons; null counts as zero. Floating values are checked
     * exactly through new BigDecimal(double), so 0.0 and -0.0 are zero but 1e-300 is not. NaN and
     * the infinities are never zero.
     */
    private final static boolean isZero(Number A) {
        if (A == null)
            return true;
        if (A instanceof Integer || A instanceof Short || A instanceof Byte) {
            return A.intValue() == 0;
        } else if (A instanceof Long || A instanceof BigInteger) {
            return A.longValue() == 0L;
        } else if (A instanceof BigDecimal) {
            return ((BigDecimal) A).signum() == 0;
        } else {
            double dValue = toDouble(A);
            if (Double.isInfinite(dValue) || Double.isNaN(dValue)) {
                return false;
            } else {
                return new BigDecimal(dValue).signum() == 0;
            }
        }
    }

    /**
     * BigInteger counts as integral and so enters applyNumeric's long tier; BigDecimal, Float and
     * Double do not.
     */
    protected final static boolean isIntegral(Object A) {
        return (A instanceof Integer || A instanceof Long || A instanceof Byte || A instanceof Short || A instanceof BigInteger);
    }

    /**
     * Binding strength of operator codes; a higher value binds tighter. With 1053 at 90 and 1051
     * at 70, a + b * c groups as a + (b * c). 1201 binds tightest at 100, 1043 loosest at 10, and
     * unknown codes give 0.
     */
    protected final static int precedence(int opcode) {
        switch (opcode) {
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
     * Compares two arrays item by item. The result is TRUE only when the operator holds for every
     * compared pair, which is not a lexical order: {3, 4} > {1, 2} is TRUE but {3, 1} > {1, 2} is
     * FALSE. Each item is resolved before applyOperator, and any non-Boolean result counts as
     * FALSE.
     */
    public static final Boolean compareArrays(int cate, Object[] A, Object[] M1, int collation_sentivity, String encoding) throws SQLException {
        int ca = A.length;
        // With different lengths, = is FALSE and != is TRUE. For > and >= a shorter left side is
        // FALSE and only the first M1.length pairs are compared. For < and <= a longer left side
        // is FALSE and the shorter length is compared. Other operators throw.
        if (ca != M1.length) {
            switch (cate) {
            case 1031:
            case 1033:
                if (ca < M1.length)
                    return Boolean.FALSE;
                ca = M1.length;
                break;
            case 1032:
            case 1034:
                if (ca > M1.length)
                    return Boolean.FALSE;
                break;
            case 1035:
                return Boolean.TRUE;
            case 1036:
            case 1037:
                return Boolean.FALSE;
            default:
                throw ExceptionFactory.create("Failed to compare two arrays with different length.", 139264);
            }
        }
        for (int cc = 0; cc < ca; cc++) {
            Object obj = applyOperator(cate, resolve(A[cc], collation_sentivity, encoding), resolve(M1[cc], collation_sentivity, encoding), collation_sentivity, encoding);
            if (obj instanceof Boolean == false || (
                (Boolean) obj).booleanValue() == false)
                return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * ExprList twin of compareArrays, with the same length and item rules.
     */
    public static final Boolean compareLists(int cate, ExprList A, ExprList M1, int collation_sentivity, String encoding) throws SQLException {
        int ca = A.size();
        if (ca != M1.size()) {
            switch (cate) {
            case 1031:
            case 1033:
                if (ca < M1.size())
                    return Boolean.FALSE;
                ca = M1.size();
                break;
            case 1032:
            case 1034:
                if (ca > M1.size())
                    return Boolean.FALSE;
                break;
            case 1035:
                return Boolean.TRUE;
            case 1036:
            case 1037:
                return Boolean.FALSE;
            default:
                throw ExceptionFactory.create("Failed to compare two arrays with different length.", 139264);
            }
        }
        for (int cc = 0; cc < ca; cc++) {
            Object obj = applyOperator(cate, resolve(A.get(cc), collation_sentivity, encoding), resolve(M1.get(cc), collation_sentivity, encoding), collation_sentivity, encoding);
            if (obj instanceof Boolean == false || (
                (Boolean) obj).booleanValue() == false)
                return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Entry point for binary operators on resolved values. Codes 1011, 1013 and 1201 are handled
     * here. Every other code goes to applyTyped with the codes TypeUtil.typeOf reports for each
     * side.
     */
    public final static Object applyOperator(int opcode, Object A, Object B, int collation, String encoding) throws SQLException {
        switch (opcode) {
        case 1011: {
            // For 1011 a null side returns the other side. A left ExprList is extended in place
            // and returned; any other left value starts a new list.
            if (A == null)
                return B;
            if (B == null)
                return A;
            ExprList ms1;
            if (A instanceof ExprList)
                ms1 = (ExprList) A;
            else {
                ms1 = new ExprList();
                if (A instanceof ExprList)
                    ms1.addAll((ExprList) A, encoding);
                else
                    ms1.add(A);
            }
            if (B instanceof ExprList) {
                // A right ExprList is merged with combine; a single right value is wrapped in a
                // list and merged with addAll.
                ms1.combine((ExprList) B, encoding);
            } else {
                ExprList ms2 = new ExprList();
                ms2.add(B);
                ms1.addAll(ms2, encoding);
            }
            return ms1;
        }
        case 1013: {
            ExprList ms1 = null;
            // 1013 needs both sides and gives null if either is null. Unlike 1011, a single right
            // value is merged with combine.
            if (A != null && B != null) {
                if (A instanceof ExprList)
                    ms1 = (ExprList) A;
                else {
                    ms1 = new ExprList();
                    if (A instanceof ExprList)
                        ms1.addAll((ExprList) A, encoding);
                    else
                        ms1.add(A);
                }
                if (B instanceof ExprList) {
                    ms1.combine((ExprList) B, encoding);
                } else {
                    ExprList ms2 = new ExprList();
                    ms2.add(B);
                    ms1.combine(ms2, encoding);
                }
            }
            return ms1;
        }
        case 1201: {
            // 1201 applies each subscript in B, which must be an Object[], to the resolved base in
            // turn, so a[2][1] with B = {2, 1} indexes twice. A null base gives null. Text, byte
            // and char bases are first parsed into an array by castToArray.
            Object obj = resolve(A, collation, encoding);
            Object[] ai2 = (Object[]) B;
            if (obj != null) {
                if (obj instanceof byte[] || obj instanceof char[] || obj instanceof String)
                    obj = castToArray(null, obj, false, encoding);
                for (int cc = 0; cc < ai2.length; cc++) {
                    Object ig = resolve(ai2[cc], collation, encoding);
                    obj = applyTyped(opcode,
                        TypeUtil.typeOf(obj), obj,
                        TypeUtil.typeOf(ig), ig,
                        collation, encoding);
                }
            }
            return obj;
        }
        default:
            return applyTyped(opcode,
                TypeUtil.typeOf(A), A,
                TypeUtil.typeOf(B), B,
                collation, encoding);
        }
    }

    /**
     * Dispatches a binary operator on explicit type codes. Codes 1132, 1133, 1134 and 2009 on
     * either side go to evaluateOperation, equal codes go to their routine, and mixed pairs are
     * chosen by the left code. Anything not settled falls to generic equality, then the date-text
     * join under collation bit 1, and finally an unevaluated SqlExpr.
     */
    public final static Object applyTyped(int opcode, int iTypeA, Object A, int iTypeB, Object B, int collation, String encoding) throws SQLException {
        switch (iTypeA) {
        case 1132:
        case 1133:
        case 1134:
        case 2009:
            return evaluateOperation(opcode, iTypeA, A, iTypeB, B, collation, encoding);
        default:
            break;
        }
        switch (iTypeB) {
        case 1132:
        case 1133:
        case 1134:
        case 2009:
            return evaluateOperation(opcode, iTypeA, A, iTypeB, B, collation, encoding);
        default:
            break;
        }
        // With equal codes, two 12 values compare as strings, two -1 values as char arrays and two
        // 2004 values as bytes.
        if (iTypeA == iTypeB) {
            switch (iTypeA) {
            case -7:
            case 16:
                return applyBoolean(opcode, (Boolean) A, (Boolean) B);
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
                return applyNumeric(opcode, (Number) A, (Number) B);
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 2004:
                return applyBytes(opcode, ValueUtil.toBytes(A, encoding), ValueUtil.toBytes(B, encoding), collation, encoding);
            case -1:
            case 2005:
                return applyChars(opcode, ValueUtil.toChars(A, encoding), ValueUtil.toChars(B, encoding), collation);
            // Two code-0 operands compare as equal: =, >=, <=, 1037 and 1062 give TRUE, >, < and
            // != give FALSE, and other operators give null.
            case 0:
                switch (opcode) {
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
                return applyString(opcode, ValueUtil.toStringValue(A, encoding), ValueUtil.toStringValue(B, encoding), collation, encoding);
            case 91:
            case 92:
            case 93:
                return applyDate(opcode, (java.util.Date) A, (java.util.Date) B);
            // Two arrays are not evaluated here; the operation stays a SqlExpr.
            case 2003:
                return new SqlExpr(opcode, A, B);
            default:
                break;
            }
        }

        // Mixed codes, chosen by the left side.
        switch (iTypeA) {
        case -7:
        case 16:
            switch (iTypeB) {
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
                // A boolean against a number converts the number with ValueUtil.toBoolean.
                return applyBoolean(opcode, (Boolean) A, ValueUtil.toBoolean(B, encoding));
            case -1:
            case 1:
            case 12: {
                // A boolean against text accepts only true, false and null in any case; other text
                // falls through to the generic handling below.
                String ss1 = ValueUtil.toStringValue(B, encoding);
                if ("true".equalsIgnoreCase(ss1))
                    return applyBoolean(opcode, (Boolean) A, Boolean.TRUE);
                if ("false".equalsIgnoreCase(ss1))
                    return applyBoolean(opcode, (Boolean) A, Boolean.FALSE);
                if ("null".equalsIgnoreCase(ss1))
                    return applyBoolean(opcode, (Boolean) A, (Boolean) null);
                break;
            }
            case 0:
                return applyBoolean(opcode, (Boolean) A, (Boolean) B);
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
            switch (iTypeB) {
            case -7:
            case 16:
                return applyBoolean(opcode, ValueUtil.toBoolean(A, encoding), (Boolean) B);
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
                return applyNumeric(opcode, (Number) A, (Number) B);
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
                // A number against text or bytes tries to read the text as a number. If
                // splitNumber finds none, or the conversion or numeric operation throws, the pair
                // is compared as strings. That includes operators the numeric tier rejects, such
                // as 1062.
                byte[][] bbb = ValueUtil.splitNumber(ValueUtil.toStringValue(B, encoding));
                if (bbb != null) {
                    try {
                        return applyNumeric(opcode, (Number) A, ValueUtil.toNumber(bbb, false));
                    } catch (Exception ex) {
                    }
                }
                return applyString(opcode, A.toString(), ValueUtil.toStringValue(B, encoding), collation, encoding);
            }
            case 91:
            case 92:
            case 93:
                // A number against a date turns the date into a number through applyNumberDate.
                return applyNumberDate(opcode, (Number) A, (java.util.Date) B);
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
            switch (iTypeB) {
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
                // Bytes against a number are compared or joined as text, using the decoded bytes
                // and the number's toString.
                return applyString(opcode, ValueUtil.toStringValue(A, encoding), B.toString(), collation, encoding);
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
                return applyBytes(opcode, ValueUtil.toBytes(A, encoding), ValueUtil.toBytes(B, encoding), collation, encoding);
            case 0:
                return applyBytes(opcode, ValueUtil.toBytes(A, encoding), (byte[]) B, collation, encoding);
            case 91:
            case 92:
            case 93:
                try {
                    // Against a date, + joins both sides as text, and other operators parse the
                    // text as a date. A parse failure breaks out to the generic handling instead
                    // of throwing.
                    if (opcode == 1051) {
                        return applyString(opcode, ValueUtil.toStringValue(A, encoding), ValueUtil.toStringValue(B, encoding), collation, encoding);
                    }
                    return applyDate(opcode, DateUtil.parse(ValueUtil.toStringValue(A, encoding)), (java.util.Date) B);
                } catch (SQLException ex) {
                    break;
                }
            default:
                break;
            }
            break;

        case -1:
        case 2005:
            switch (iTypeB) {
            case -7:
            case 16: {
                String ss = ValueUtil.toStringValue(A, encoding);
                if ("true".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, Boolean.TRUE, (Boolean) B);
                if ("false".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, Boolean.FALSE, (Boolean) B);
                if ("null".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, null, (Boolean) B);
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
                return applyString(opcode, ValueUtil.toStringValue(A, encoding), B.toString(), collation, encoding);
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 2004:
                return applyBytes(opcode, ValueUtil.toBytes(A, encoding), ValueUtil.toBytes(B, encoding), collation, encoding);
            case -1:
            case 1:
            case 12:
            case 1115:
            case 2005:
                return applyChars(opcode, ValueUtil.toChars(A, encoding), ValueUtil.toChars(B, encoding), collation);
            case 0:
                // Against code 0 the right side is cast to char[], a cast that succeeds for null.
                return applyChars(opcode, ValueUtil.toChars(A, encoding), (char[]) B, collation);
            case 91:
            case 92:
            case 93:
                try {
                    if (opcode == 1051) {
                        return applyString(opcode, ValueUtil.toStringValue(A, encoding), ValueUtil.toStringValue(B, encoding), collation, encoding);
                    }
                    return applyDate(opcode, DateUtil.parse(ValueUtil.toStringValue(A, encoding)), (java.util.Date) B);
                } catch (SQLException ex) {
                    break;
                }
            default:
                break;
            }
            break;

        case 0:
            // A code-0 left side with member access or subscript yields null.
            switch (opcode) {
            case 1101:
            case 1103:
            case 1105:
            case 1106:
            case 1201:
                return null;
            default:
                break;
            }
            // Otherwise the left side is cast to the right side's class and passed to that
            // routine, so that routine's null rules decide the result.
            switch (iTypeB) {
            case -7:
            case 16:
                return applyBoolean(opcode, (Boolean) A, (Boolean) B);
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
                return applyNumeric(opcode, (Number) A, (Number) B);
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 2004:
                return applyBytes(opcode, (byte[]) A, ValueUtil.toBytes(B, encoding), collation, encoding);
            case -1:
            case 2005:
                return applyChars(opcode, (char[]) A, ValueUtil.toChars(B, encoding), collation);
            case 1:
            case 12:
            case 1115:
                return applyString(opcode, (String) A, ValueUtil.toStringValue(B, encoding), collation, encoding);
            case 91:
            case 92:
            case 93:
                return applyDate(opcode, (java.util.Date) A, (java.util.Date) B);
            default:
                // Subtraction with an unlisted right code gives null; other operators go on below.
                if (opcode == 1052)
                    return null;
                break;
            }
            break;

        case 1:
        case 12:
        case 1115:
            switch (iTypeB) {
            case -7:
            case 16: {
                String ss = ValueUtil.toStringValue(A, encoding);
                if ("true".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, Boolean.TRUE, (Boolean) B);
                if ("false".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, Boolean.FALSE, (Boolean) B);
                if ("null".equalsIgnoreCase(ss))
                    return applyBoolean(opcode, null, (Boolean) B);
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
                String ss1 = ValueUtil.toStringValue(A, encoding);
                // Text against a number mirrors the number-against-text rule with the sides
                // swapped.
                byte[][] bbb = ValueUtil.splitNumber(ss1);
                if (bbb != null) {
                    try {
                        return applyNumeric(opcode, ValueUtil.toNumber(bbb, false), (Number) B);
                    } catch (Exception ex) {
                    }
                }
                return applyString(opcode, ss1, B.toString(), collation, encoding);
            }
            case -4:
            case -3:
            case -2:
            case 1113:
            case 1114:
            case 1117:
            case 1118:
            case 2004:
                return applyBytes(opcode, ValueUtil.toBytes(A, encoding), ValueUtil.toBytes(B, encoding), collation, encoding);
            case -1:
            case 2005:
                return applyChars(opcode, ValueUtil.toChars(A, encoding), ValueUtil.toChars(B, encoding), collation);
            case 0:
                return applyString(opcode, ValueUtil.toStringValue(A, encoding), (String) B, collation, encoding);
            case 1:
            case 12:
            case 1115:
                return applyString(opcode, ValueUtil.toStringValue(A, encoding), ValueUtil.toStringValue(B, encoding), collation, encoding);
            case 91:
            case 92:
            case 93:
                try {
                    if (opcode == 1051) {
                        return applyString(opcode, ValueUtil.toStringValue(A, encoding), ValueUtil.toStringValue(B, encoding), collation, encoding);
                    }
                    return applyDate(opcode, DateUtil.parse(ValueUtil.toStringValue(A, encoding)), (java.util.Date) B);
                } catch (SQLException ex) {
                    break;
                }
            default:
                break;
            }
            break;

        case 91:
        case 92:
        case 93:
            switch (iTypeB) {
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
                // A date against a number goes to applyDateNumber, which reads the number as days
                // or seconds.
                return applyDateNumber(opcode, (java.util.Date) A, (Number) B);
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
                    // A date against text parses the text as a date; a failure falls to the
                    // generic handling.
                    return applyDate(opcode, (java.util.Date) A, DateUtil.parse(ValueUtil.toStringValue(B, encoding)));
                } catch (SQLException ex) {
                    break;
                }
            case 0:
            case 91:
            case 92:
            case 93:
                return applyDate(opcode, (java.util.Date) A, (java.util.Date) B);
            default:
                break;
            }
            break;

        case 2003:
            switch (iTypeB) {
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
                if (opcode == 1201) {
                    // Array subscripts are 1-based, so a[1] is element 0. Sentinels.MISSING from
                    // JsonUtils.elementAt becomes null.
                    Object obj = JsonUtils.elementAt(A, ((Number) B).intValue() - 1);
                    if (obj == Sentinels.MISSING)
                        obj = null;
                    return obj;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        // Generic comparison for pairs no routine handled. Equal values give the fixed answer for
        // an operand compared with itself, unless a side has the marker -80298029, in which case
        // defaultResult decides.
        switch (opcode) {
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036:
        case 1037:
        case 1062:
            if (ValueUtil.equalValues(A, B, false)) {
                if (iTypeA != -80298029 && iTypeB != -80298029) {
                    switch (opcode) {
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
                return defaultResult(opcode, A);
            }
            // Unequal values with known codes settle only !=, = and 1037. Ordering comparisons and
            // 1062 fall through to a SqlExpr.
            if (iTypeA != -80298029 && iTypeB != -80298029) {
                switch (opcode) {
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
        // With collation bit 1, + on a java.sql.Date formats the date as text bytes and retries
        // with code -2, so the pair is then joined as bytes. getMonth is zero-based, hence the +
        // 1, and months and days below 10 get a leading zero.
        if (opcode == 1051 && (collation & 1) != 0) {
            if (B instanceof Date) {
                // formats the date as MM/dd/
                ByteBuilder slb = new ByteBuilder(10);
                Date day = (Date) B;
                int month = day.getMonth() + 1;
                if (month < 10)
                    slb.append((byte) '0');
                slb.write((month + "").getBytes());
                slb.append((byte) '/');
                int dayOfMonth = day.getDate();
                if (dayOfMonth < 10)
                    slb.append((byte) '0');
                slb.write((dayOfMonth + "").getBytes());
                slb.append((byte) '/');
                return applyTyped(opcode, iTypeA, A, -2, slb.toByteArray(), collation, encoding);
            }
            // getYear counts from 1900, so % 100 gives the last two digits for years from 1900
            // onward.
            if (A instanceof Date) {
                // formats the date as MM/dd/yy
                ByteBuilder slb = new ByteBuilder(8);
                Date day = (Date) A;
                int month = day.getMonth() + 1;
                if (month < 10)
                    slb.append((byte) '0');
                slb.write((month + "").getBytes());
                slb.append((byte) '/');
                int dayOfMonth = day.getDate();
                if (dayOfMonth < 10)
                    slb.append((byte) '0');
                slb.write((dayOfMonth + "").getBytes());
                slb.append((byte) '/');
                int year = day.getYear() % 100;
                if (year < 10)
                    slb.append((byte) '0');
                slb.write((year + "").getBytes());
                return applyTyped(opcode, -2, slb.toByteArray(), iTypeB, B, collation, encoding);
            }
        }
        // Anything left stays unevaluated as a SqlExpr of the two operands.
        return new SqlExpr(opcode, A, B);
    }

    /**
     * Result of applying an operator to an operand and itself. AND, OR, & and | give the operand,
     * ^ gives Sentinels.ZERO, and comparisons give the self-comparison answer. For numeric types x
     * + x becomes x * 2, x - x gives 0, x / x gives 1 and x % x gives 0. Other cases rebuild
     * SqlExpr(op, x, x), which foldOperation treats as no simplification.
     */
    private static final Object defaultResult(int cate, Object obj) throws SQLException {
        switch (cate) {
        case 1021:
        case 1022:
        case 1042:
        case 1043:
            return obj;
        case 1023:
            return Sentinels.ZERO;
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
            int iTypeA = TypeUtil.exactTypeOf(obj);
            // Only these exact numeric types are rewritten; for any other type the pair is kept.
            if (iTypeA != 8 && iTypeA != 6 && iTypeA != 7 && iTypeA != 4 && iTypeA != -5 && iTypeA != 2 && iTypeA != 3
                && iTypeA != 1112) {
                return new SqlExpr(cate, obj, obj);
            }
            return new SqlExpr(1053, obj, ValueUtil.ofInt(2));
        }
        case 1052: {
            int iTypeA = TypeUtil.exactTypeOf(obj);
            if (iTypeA != 8 && iTypeA != 6 && iTypeA != 7 && iTypeA != 4 && iTypeA != -5 && iTypeA != 2 && iTypeA != 3
                && iTypeA != 1112) {
                return new SqlExpr(cate, obj, obj);
            }
            return ValueUtil.ofInt(0);
        }
        case 1054:
            return ValueUtil.ofInt(1);
        case 1055:
            return ValueUtil.ofInt(0);
        default:
            return new SqlExpr(cate, obj, obj);
        }
    }

    /**
     * Boolean operator with false ranked below true: TRUE > FALSE is TRUE, TRUE >= FALSE is TRUE
     * and FALSE >= TRUE is FALSE. 1042 is AND and 1043 is OR.
     */
    private final static Boolean applyBoolean(int opcode, Boolean A, Boolean B) throws SQLException {
        if (A != null && B != null) {
            boolean v_a = A.booleanValue(), v_b = B.booleanValue();
            switch (opcode) {
            case 1031:
                return (v_a && !v_b) ? Boolean.TRUE : Boolean.FALSE;
            case 1032:
                return (v_b && !v_a) ? Boolean.TRUE : Boolean.FALSE;
            case 1033:
                return (v_a != v_b && v_b) ? Boolean.FALSE : Boolean.TRUE;
            case 1034:
                return (v_a != v_b && v_a) ? Boolean.FALSE : Boolean.TRUE;
            case 1035:
                return (v_a != v_b) ? Boolean.TRUE : Boolean.FALSE;
            case 1036:
            case 1037:
                return (v_a == v_b) ? Boolean.TRUE : Boolean.FALSE;
            case 1042:
                return (v_a && v_b) ? Boolean.TRUE : Boolean.FALSE;
            case 1043:
                return (!v_a && !v_b) ? Boolean.FALSE : Boolean.TRUE;
            default:
                throw ExceptionFactory.create("Two boolean type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
            }
        }
        // With one side null, null acts like FALSE: null = FALSE is TRUE and TRUE > null is TRUE.
        // AND gives FALSE and OR returns the non-null side, so null OR TRUE is TRUE and null OR
        // FALSE is FALSE.
        boolean empty_latch = (A == null) ? !B.booleanValue() : !A.booleanValue();
        switch (opcode) {
        case 1031:
            return (B == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1032:
            return (A == null && !empty_latch) ? Boolean.TRUE : Boolean.FALSE;
        case 1033:
            return (B != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1034:
            return (A != null && !empty_latch) ? Boolean.FALSE : Boolean.TRUE;
        case 1035:
            return !empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1036:
        case 1037:
            return empty_latch ? Boolean.TRUE : Boolean.FALSE;
        case 1042:
            return Boolean.FALSE;
        case 1043:
            return (B == null) ? A : B;
        default:
            throw ExceptionFactory.create("Two boolean type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * 判断对象数组是否全是true
     */
    public final static boolean allTrue(ExprList expressions, int collation_sentivity, String encoding) throws SQLException {
        // A null list counts as all true, as does an empty one.
        if (expressions == null)
            return true;

        // Items are resolved in order, and the scan stops at the first null or FALSE, so later
        // items are not evaluated. A non-Boolean item throws with code 139264.
        for (int cc = 0; cc < expressions.size(); cc++) {
            Object obj = Operators.resolve(expressions.get(cc), collation_sentivity, encoding);
            if (obj == null) {
                return false;
            } else if (obj instanceof Boolean == false) {
                throw ExceptionFactory.create("Can't get a boolean value from " + expressions.get(cc).toString(), 139264);
            } else if (((Boolean) obj).booleanValue() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search with ValueUtil.equalValues starting at offset. Returns the first matching
     * index, or -1 when there is none or the array is null.
     */
    public final static int indexOfValue(Object[] all, Object obj, int offset) {
        if (all != null) {
            for (int cc = offset; cc < all.length; cc++) {
                if (ValueUtil.equalValues(all[cc], obj, false))
                    return cc;
            }
        }
        return -1;
    }

    /** A NULL, OTHER or JAVA_OBJECT type is no fixed type: values of any type are taken as they are. */
    public final static boolean acceptsAnyType(int jdbcType) {
        return jdbcType == 0 || jdbcType == 1111 || jdbcType == 2000;
    }

    /**
     * Text type codes; 1115 shares the string handling in applyTyped.
     */
    public final static boolean isStringType(int jdbcType) {
        switch (jdbcType) {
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
     * Binary type codes. They also include the codes that newArrayOfType backs with JsonValue and
     * XmlNode arrays.
     */
    public final static boolean isBinaryType(int jdbcType) {
        switch (jdbcType) {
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
     * Unlike isBinaryType, codes -3 and -2 are not counted here.
     */
    public final static boolean isLargeType(int jdbcType) {
        switch (jdbcType) {
        case -4:
        case -1:
        case 1113:
        case 1114:
        case 2000:
        case 2004:
        case 2005:
        case 2009:
            return true;
        default:
            return false;
        }
    }

    /**
     * Small integer codes; callFunction uses them to accept SUBTOTAL selectors and all-numeric
     * argument lists.
     */
    public final static boolean isSmallIntType(int jdbcType) {
        switch (jdbcType) {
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
     * Text or binary codes. totalLength sums every value for these, and wrapUnary rejects numeric
     * unary operators on them.
     */
    public final static boolean isVariableSized(int jdbcType) {
        return (isStringType(jdbcType) || isBinaryType(jdbcType));
    }

    /**
     * True for null and for arrays whose items are null at any depth; an empty array counts too.
     */
    public static final boolean isNullArray(Object value) {
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int ii = 0; ii < array.length; ii++) {
                if (isNullArray(array[ii]) == false)
                    return false;
            }
            return true;
        } else {
            return value == null;
        }
    }

    /**
     * Applies a unary operator to a constant where it can, and otherwise wraps it in a ScalarValue
     * for later evaluation. Dates and text or binary values make 1026, 1041, 1057 and 1058 throw.
     */
    public static final Object wrapUnary(int opcode, Object value) throws SQLException {
        int iTypeA = TypeUtil.typeOf(value);
        switch (opcode) {
        case 1026:
            // Bitwise complement treats a code-0 operand as 0, giving ~0 = -1.
            if (iTypeA == 0)
                return ValueUtil.ofLong(-1L);
            if (value instanceof Number)
                return negate(opcode, (Number) value);
            if (!(value instanceof java.util.Date) && !isVariableSized(iTypeA))
                break;
            throw ExceptionFactory.create(TypeUtil.typeName(value) + " type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        case 1041:
            // NOT of a code-0 value is TRUE, and a code -7 value is negated. A number gives TRUE
            // only when its int value is 0, so 0.5 counts as zero.
            if (iTypeA == 0)
                return Boolean.TRUE;
            if (iTypeA == -7)
                return (((Boolean) value).booleanValue() == false) ? Boolean.TRUE : Boolean.FALSE;
            if (value instanceof Number)
                return ((Number) value).intValue() == 0 ? Boolean.TRUE : Boolean.FALSE;
            if (!(value instanceof java.util.Date) && !isVariableSized(iTypeA))
                break;
            throw ExceptionFactory.create(TypeUtil.typeName(value) + " type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        case 1057:
        case 1058:
            // Unary plus and minus of a code-0 value give null.
            if (iTypeA == 0)
                return null;
            if (value instanceof Number)
                return negate(opcode, (Number) value);
            if (!(value instanceof java.util.Date) && !isVariableSized(iTypeA))
                break;
            throw ExceptionFactory.create(TypeUtil.typeName(value) + " type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        case 1076:
        case 1077:
            // For a code-0 value 1077 is TRUE and 1076 FALSE, and the reverse holds for any other
            // code. Only the marker -80298029 defers the test.
            if (iTypeA == 0)
                return (opcode == 1077) ? Boolean.TRUE : Boolean.FALSE;
            if (iTypeA != -80298029)
                return (opcode == 1076) ? Boolean.TRUE : Boolean.FALSE;
            return new ScalarValue(opcode, value);
        default:
            break;
        }
        return new ScalarValue(opcode, value);
    }

    /**
     * Numeric unary operators. 1026 is bitwise complement on the long value, 1057 returns the
     * number unchanged, and 1058 negates. Negation widens at each type's minimum because the
     * result would not fit: Integer.MIN_VALUE becomes the Long 2147483648, Long.MIN_VALUE a
     * BigInteger, Short.MIN_VALUE an Integer and Byte.MIN_VALUE a Short.
     */
    private final static Object negate(int opcode, Number A) throws SQLException {
        switch (opcode) {
        case 1026:
            return ValueUtil.ofLong(~A.longValue());
        case 1057:
            return A;
        case 1058:
            if (A == null)
                return null;
            if (A instanceof Integer) {
                int inta = A.intValue();
                if (inta == Integer.MIN_VALUE)
                    return ValueUtil.ofLong(-(long) inta);

                return ValueUtil.ofInt(-inta);
            } else if (A instanceof Double) {
                return ValueUtil.ofDouble(-A.doubleValue());
            } else if (A instanceof BigDecimal) {
                return ((BigDecimal) A).negate();
            } else if (A instanceof BigInteger) {
                return ((BigInteger) A).negate();
            } else if (A instanceof Long) {
                long longa = A.longValue();
                if (longa == Long.MIN_VALUE)
                    return BigInteger.valueOf(longa).negate();

                return ValueUtil.ofLong(-longa);
            } else if (A instanceof Float) {
                float floata = A.floatValue();
                return new Float(-floata);
            } else if (A instanceof Short) {
                short shorta = A.shortValue();
                if (shorta == Short.MIN_VALUE)
                    return ValueUtil.ofInt(-shorta);

                return new Short((short) (-shorta));
            } else if (A instanceof Byte) {
                byte bytea = A.byteValue();
                if (bytea == Byte.MIN_VALUE)
                    return new Short((short) (-bytea));

                return new Byte((byte) (-bytea));
            } else {
                // Other Number classes are negated as a double.
                return ValueUtil.ofDouble(-A.doubleValue());
            }
        default:
            throw ExceptionFactory.create("Number type can't do " + Sentinels.nameOf(opcode) + " operation", 139264);
        }
    }

    /**
     * Asks each registered extension in registration order and binds the call to the first whose
     * isExtendedFunction accepts the name and parameters. Returns null when none does.
     */
    private final static FunctionCall findExtension(ExtendedFunctionInterface[] eifcs, String method, Object[] params) throws SQLException {
        if (eifcs != null) {
            for (int cc = 0; cc < eifcs.length; cc++) {
                if (eifcs[cc].isExtendedFunction(method, params)) {
                    return new FunctionCall(eifcs[cc], method, params);
                }
            }
        }
        return null;
    }

    /**
     * Creates an extension through its no-argument constructor. A missing class, a class that does
     * not implement ExtendedFunctionInterface, and instantiation or access failures are all
     * reported as SQLException with code 393216.
     */
    private final static ExtendedFunctionInterface loadExtension(String functionClass) throws SQLException {
        try {
            Object obj = Class.forName(functionClass).newInstance();
            if (!(obj instanceof ExtendedFunctionInterface)) {
                throw ExceptionFactory.create(functionClass +
                    " class doesn't provide extended function interface.", 393216);
            }
            return (ExtendedFunctionInterface) obj;
        } catch (ClassNotFoundException ex) {
            throw ExceptionFactory.create(functionClass + " class can't be found.", 393216);
        } catch (InstantiationException ex) {
            throw ExceptionFactory.wrap(ex, 393216);
        } catch (IllegalAccessException ex) {
            throw ExceptionFactory.wrap(ex, 393216);
        }
    }

    /**
     * Turns a value into an array and, when prop is given, checks and converts its items. A
     * non-array value is turned into text and parsed by ValueConverter.parse; a failed parse is
     * reported as a conversion to an array object. prop[0] is the item type code, prop[1] and
     * prop[2] feed castElement, and prop[3] onward give each dimension's size, with 0 meaning any
     * size.
     */
    public static Object castToArray(int[] prop, Object obj, boolean check_length, String encoding) throws SQLException {
        if (obj != null && !(obj instanceof Object[])) {
            try {
                obj = ValueConverter.parse(ValueUtil.toStringValue(obj, encoding));
            } catch (SQLException ex) {
                throw ConversionErrors.of(obj, "an array object");
            }
        }
        if (prop != null) {
            obj = castArrayElements(prop, (Object[]) obj, 3, check_length, encoding);
        }
        return obj;
    }

    /**
     * Walks the dimensions from level, recursing into sub-arrays and converting leaves in place.
     * With check_length, a null array of fixed size is built: nested Object arrays for outer
     * levels and a typed array from newArrayOfType at the last. So prop {4, 0, 0, 2, 3} turns null
     * into two Integer[3] arrays of nulls.
     */
    private static Object[] castArrayElements(int[] prop, Object[] array, int level, boolean check_length, String encoding) throws SQLException {
        if (array == null) {
            if (check_length && prop[level] > 0) {
                if (level + 1 < prop.length) {
                    array = new Object[prop[level]];
                    level++;
                    for (int ii = 0; ii < array.length; ii++)
                        array[ii] = castArrayElements(prop, null, level, check_length, encoding);
                } else {
                    array = newArrayOfType(prop[0], prop[level]);
                }
            }
        } else {
            // A declared size must match exactly; otherwise the error shows the wanted item type,
            // the size and the array text.
            if (prop[level] > 0 && array.length != prop[level]) {
                throw ExceptionFactory.create("Want " + TypeUtil.nameOf(prop[0]) +
                                   "[" + prop[level] + "] but met " +
                                   ValueUtil.toStringValue(array, encoding), 139264);
            }
            if (level + 1 < prop.length) {
                level++;
                for (int cc = 0; cc < array.length; cc++) {
                    // Outer levels accept only null or array items; null items take the null path
                    // above.
                    if (array[cc] != null && !(array[cc] instanceof Object[])) {
                        throw ExceptionFactory.create("Want " + TypeUtil.nameOf(prop[0]) +
                                           "[" + prop[level] +
                                           "] but met one element " + array[cc], 139264);
                    }
                    array[cc] = castArrayElements(prop, (Object[]) array[cc], level, check_length, encoding);
                }
            } else {
                // At the last level each item is replaced by its converted value in the same
                // array.
                for (int cc = 0; cc < array.length; cc++) {
                    array[cc] = castElement(prop, array[cc], encoding);
                }
            }
        }
        return array;
    }

    /**
     * Converts one leaf to the item type prop[0]. Codes 1 and 12 turn the value into a String and
     * cut it to prop[1] characters, so "abcdef" with prop[1] = 3 becomes "abc". Decimals go
     * through ValueUtil.toDecimal with prop[2]. Codes 6 and 8 keep any Number as it is, and
     * unlisted codes leave the value unchanged.
     */
    private static Object castElement(int[] prop, Object obj, String encoding) throws SQLException {
        switch (prop[0]) {
        case -7:
        case 16:
            return ValueUtil.toBoolean(obj, encoding);
        case -6:
            return new Byte(ValueUtil.toByte(obj, encoding));
        case -5:
            return ValueUtil.toLong(obj, encoding);
        case 1:
        case 12:
            if (obj instanceof String == false)
                obj = ValueUtil.toStringValue(obj, encoding);
            if (obj instanceof String && ((String) obj).length() > prop[1]) {
                obj = ((String) obj).substring(0, prop[1]);
            }
            break;
        case 2:
        case 3:
            if (obj instanceof BigDecimal == false)
                obj = ValueUtil.toDecimal(obj, prop[2], encoding);
            break;
        case 4:
            return ValueUtil.toInteger(obj, encoding);
        case 5:
        case 1116:
            return new Short(ValueUtil.toShort(obj, encoding));
        case 6:
        case 8:
            if (obj instanceof Number)
                return obj;
            return ValueUtil.toDouble(obj, encoding, null);
        case 7:
            return ValueUtil.toFloat(obj, encoding);
        default:
            break;
        }
        return obj;
    }

    /**
     * Applies an operator when a side has one of the codes applyTyped routes here. Lists of types
     * -94, -92 and 33 support index and member access, types 31 and 32 support member access by
     * name, and 1105 or 1106 follow a path text. For equality, trees and wrapped values are
     * compared directly. Otherwise a ValueHolder is unwrapped and sent back through applyOperator;
     * failing that, the call throws.
     */
    public static final Object evaluateOperation(int opcode, int iTypeA, Object A, int iTypeB, Object B, int collation, String encoding) throws SQLException {
        if (A instanceof ExprList) {
            ExprList json = (ExprList) A;
            switch (json.getType()) {
            case -94:
            case -92:
            case 33:
                switch (opcode) {
                case 1101:
                case 1103:
                case 1201: {
                    Object key = resolve(B, collation, encoding);
                    // A numeric key indexes the list, counting from 1 for 1201 and from 0 for 1101
                    // and 1103. With items x, y the key 1 gives y for 1101 and x for 1201.
                    if (key instanceof Number) {
                        int index = ((Number) key).intValue();
                        if (opcode == 1201)
                            index--;
                        Object element = json.get(index);
                        // Sentinels.MISSING from json.get becomes null, and 1103 returns the
                        // item's text.
                        if (element == Sentinels.MISSING)
                            element = null;
                        else if (opcode == 1103 && element != null)
                            element = element.toString();
                        return element;
                    }
                    // A non-numeric key is converted to text and looked up as a member name,
                    // ignoring case under collation bit 8; an absent member gives null. A
                    // subscript (1201) with a non-numeric key falls through.
                    if (opcode != 1201) {
                        Object name = ValueConverter.convert(12, key, collation, encoding);
                        if (name instanceof String) {
                            Object member = JsonUtils.getMember(json, (String) name, (collation & 8) != 0);
                            if (member != null) {
                                Object memberValue = member;
                                if (opcode == 1103 && memberValue != null)
                                    memberValue = memberValue.toString();
                                return memberValue;
                            }
                            return null;
                        }
                    }
                    break;
                }
                case 1105:
                case 1106: {
                    // The path text is parsed into steps, and each step is applied with 1101 while
                    // the current value is a ValueHolder. The last step's value is returned, as
                    // text for 1106. A path that stops early or has no steps gives null.
                    Object[] path = JsonParser.parsePath(ValueUtil.toStringValue(B, encoding));
                    Object current = A;
                    for (int cc = 0; cc < path.length && current instanceof ValueHolder; cc++) {
                        current = applyOperator(1101, (ValueHolder) current, path[cc], collation, encoding);
                        if (cc == path.length - 1) {
                            if (opcode != 1105 && current != null)
                                return current.toString();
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
                // A ValueHolder key is not used for lookup here and goes to the generic handling.
                if (B instanceof ValueHolder)
                    break;
                switch (opcode) {
                case 1101:
                case 1103: {
                    Object name = ValueConverter.convert(12, B, collation, encoding);
                    if (name instanceof String) {
                        Object member = JsonUtils.memberValue(json, (String) name, (collation & 8) != 0);
                        if (opcode != 1101 && member != null)
                            return member.toString();
                        return member;
                    }
                    break;
                }
                case 1105:
                case 1106: {
                    Object[] path = JsonParser.parsePath(ValueUtil.toStringValue(B, encoding));
                    Object current = A;
                    for (int cc = 0; cc < path.length && current instanceof ValueHolder; cc++) {
                        current = applyOperator(1101, (ValueHolder) current, path[cc], collation, encoding);
                        if (cc == path.length - 1) {
                            if (opcode != 1105 && current != null)
                                return current.toString();
                            return current;
                        }
                    }
                    return null;
                }
                default:
                    break;
                }
                break;
            // Type 34 gives null for 1101, 1105 and 1106; its other operators fall through.
            case 34:
                switch (opcode) {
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
        switch (opcode) {
        case 1035:
        case 1036:
        case 1037:
            if (opcode != 1035 && A instanceof ExprList && !(B instanceof ExprList)) {
            }
            // For = and 1037, two TreeNodes that JsonUtils.valuesEqual finds different are unequal
            // at once, and two WrappedValues are compared by their unwrapped values. Equal pairs
            // and != go on to the unwrapping step.
            if (A instanceof TreeNode && B instanceof TreeNode
                && !JsonUtils.valuesEqual(A, B, (collation & 8) != 0)
                && opcode != 1035) {
                return Boolean.FALSE;
            }
            if (A instanceof WrappedValue && B instanceof WrappedValue
                && !ValueUtil.equalValues(((WrappedValue) A).unwrap(), ((WrappedValue) B).unwrap(), (collation & 8) != 0)
                && opcode != 1035) {
                return Boolean.FALSE;
            }
            break;
        default:
            break;
        }
        // Only one side is unwrapped per call, the left first, and the pair is then sent through
        // applyOperator again with its new types.
        boolean unwrapped = false;
        if (A instanceof ValueHolder) {
            A = ((ValueHolder) A).getValue();
            unwrapped = true;
        }
        if (!unwrapped && B instanceof ValueHolder) {
            B = ((ValueHolder) B).getValue();
            unwrapped = true;
        }
        if (unwrapped) {
            return applyOperator(opcode, A, B, collation, encoding);
        }
        // Nothing applies, so the error reads Can't do A[B] operation for a subscript and Can't do
        // A, the operator name, B operation otherwise.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Can't do ");
        buffer.append(A);
        switch (opcode) {
        case 1201:
            buffer.append('[');
            buffer.append(B);
            buffer.append(']');
            break;
        default:
            buffer.append(Sentinels.nameOf(opcode));
            buffer.append(B);
            break;
        }
        buffer.append(" operation");
        throw ExceptionFactory.create(buffer.toString(), 139264);
    }

    /**
     * Converts a resolved value to a JSON value. Null stays null and an ExprList is returned as it
     * is. Text starting with an ASCII character other than a letter, such as {, [ or a digit, is
     * parsed; other text, or text that fails to parse, becomes a type-34 scalar. Arrays and
     * ValueMaps are converted item by item, and byte, char, Clob and Blob values are parsed from
     * their text.
     */
    public static final Object toJson(Object obj, int collation, String encoding, boolean keepOrder) throws SQLException {
        Object value = resolve(obj, collation, encoding);
        if (value == null)
            return null;
        if (value instanceof ExprList)
            return value;
        if (value instanceof String) {
            String text = (String) value;
            // An empty string, or one that starts with a letter or a character from U+0080 up, is
            // never parsed, so true and null stay strings.
            if (text.length() > 0 && (text.charAt(0) < 'a' || text.charAt(0) > 'z')
                && (text.charAt(0) < 'A' || text.charAt(0) > 'Z') && text.charAt(0) < '\u0080') {
                try {
                    return JsonParser.parse(text, keepOrder, (collation & 8) != 0);
                } catch (SQLException ex) {
                }
            }
            // A parse failure is ignored and the text becomes a scalar, so "{bad" stays a string.
            return JsonFactory.create((byte) 34, value);
        }
        if (value instanceof StringBuffer || value instanceof Boolean || value instanceof Number) {
            return JsonFactory.create((byte) 34, value);
        }
        // Items that are not null, String, Boolean or Number are converted recursively, and the
        // result is a type-33 list.
        if (value instanceof Object[]) {
            ExprList items = new ExprList();
            Object[] array = (Object[]) value;
            for (int cc = 0; cc < array.length; cc++) {
                Object item = array[cc];
                if (!isSimpleValue(item))
                    item = toJson(item, collation, encoding, keepOrder);
                items.add(item);
            }
            return JsonFactory.create((byte) 33, items);
        }
        if (value instanceof ExprList) {
            ExprList items = new ExprList();
            ExprList list = (ExprList) value;
            for (int cc = 0; cc < list.size(); cc++) {
                Object item = list.get(cc);
                if (!isSimpleValue(item))
                    item = toJson(item, collation, encoding, keepOrder);
                items.add(item);
            }
            return JsonFactory.create((byte) 33, items);
        }
        // Maps become JSON objects. With keepOrder it is a type-32 object over a ValueMap, which
        // is passed collation bit 8; otherwise a type-31 object over an ExprList. Keys are
        // converted to text by ValueConverter.
        if (value instanceof ValueMap) {
            Object[][] entries = ((ValueMap) value).toArrays();
            Object[] keys = entries[0];
            Object[] values = entries[1];
            JsonObject jsonObject;
            if (keepOrder) {
                jsonObject = (JsonObject) JsonFactory.create((byte) 32, new ValueMap(keys.length, (collation & 8) != 0));
            } else {
                jsonObject = (JsonObject) JsonFactory.create((byte) 31, new ExprList(keys.length));
            }
            for (int cc = 0; cc < keys.length; cc++) {
                Object item = values[cc];
                if (!isSimpleValue(item))
                    item = toJson(item, collation, encoding, keepOrder);
                jsonObject.put((String) ValueConverter.convert(12, keys[cc], collation, encoding), item);
            }
            return jsonObject;
        }
        // Byte, char, Clob and Blob values are parsed as JSON text, and a parse error propagates.
        // Any other class is a conversion error.
        if (!(value instanceof byte[]) && !(value instanceof char[]) && !(value instanceof Clob) && !(value instanceof Blob)) {
            throw ConversionErrors.of(value, "a json value");
        }
        return JsonParser.parse(ValueUtil.toStringValue(value, encoding), keepOrder, (collation & 8) != 0);
    }

    /**
     * Values kept as they are inside JSON and XML arrays.
     */
    private static boolean isSimpleValue(Object obj) {
        return obj == null || obj instanceof String || obj instanceof Boolean || obj instanceof Number;
    }

    /**
     * Converts a resolved value for XML use. A code-2009 value and null, String, Boolean or Number
     * values are returned unchanged, and arrays are converted item by item. Anything else becomes
     * text through ValueUtil.toStringValue, and a failure there is a conversion error.
     */
    public static final Object toXml(Object obj, int collation, String encoding) throws SQLException {
        Object value = resolve(obj, collation, encoding);
        if (TypeUtil.typeOf(value) == 2009)
            return value;
        if (value != null && !(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Number)) {
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                boolean copyFirst = true;
                for (int cc = 0; cc < array.length; cc++) {
                    if (!isSimpleValue(array[cc])) {
                        // Replaced items are written into the array that ArgumentUtil.copy
                        // returns.
                        if (copyFirst)
                            array = ArgumentUtil.copy(array);
                        array[cc] = toXml(array[cc], collation, encoding);
                    }
                }
                return array;
            }
            try {
                return ValueUtil.toStringValue(value, encoding);
            } catch (SQLException ex) {
                throw ConversionErrors.of(value, "an xml value");
            }
        }
        return value;
    }

    /**
     * Builds an aggregate call from parsed parts. A non-null options marks DISTINCT, orders is an
     * ORDER BY list and text0 a separator. Category 9 takes all three, DISTINCT is allowed only
     * for categories 2, 3, 4, 12 and 13, category 11 also takes orders, and everything else goes
     * to callFunction with the plain parameters. parameters must not be null.
     */
    public static Object callAggregate(String funcName, Boolean options,
                                       ExprList parameters, ExprList orders, String text0) throws
        SQLException {
        int cate = AggregateFunction.lookupType(funcName);
        // Category 9 packs the parameters, orders and separator into one nested argument and
        // passes DISTINCT as a flag.
        if (cate == 9) {
            return AggregateFunction.create(cate, options != null, new Object[] { new Object[] {
                parameters.toArray(),
                orders == null ? null : orders.toArray(),
                text0}
            });
        }
        if (options != null) {
            switch (cate) {
            case 2:
            case 3:
            case 4:
            case 12:
            case 13:
                return AggregateFunction.createByName(funcName, true, parameters.toArray());
            default:
                // A non-negative category is an aggregate that rejects DISTINCT; a negative one
                // means the name is not an aggregate.
                if (cate >= 0) {
                    throw ExceptionFactory.create("function " + funcName + "doesn't allow DISTINCT parameter.", 270336);
                }
                throw ExceptionFactory.create("Syntax Error: DISTINCT is only for aggregate function.", 270336);
            }
        }
        // Checked after the DISTINCT handling, so a separator for any category other than 9 is a
        // syntax error.
        if (text0 != null) {
            throw ExceptionFactory.create("Syntax Error: you should use SEPARATOR for GROUP_CONCAT.", 270336);
        }
        if (cate == 11) {
            return AggregateFunction.createByName(funcName, options != null, new Object[] { new Object[] {
                parameters.toArray(), orders == null ? null : orders.toArray()}
            });
        }
        // An ORDER BY list is accepted only by categories 9 and 11.
        if (orders != null) {
            throw ExceptionFactory.create("function " + funcName + "doesn't allow order_by_clause.", 270336);
        }
        return callFunction(funcName, parameters.toArray());
    }
}
