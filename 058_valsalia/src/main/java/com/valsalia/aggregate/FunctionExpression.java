/*
 * Represents one SQL scalar function or built-in predicate (LIKE, IN, BETWEEN) as an expression
 * node that holds a numeric function code and an argument array, and computes its value per row.
 * getValue switches on the code and hands the arguments to a static eval helper. Each helper pulls
 * its operands through ValueOperations.getValueAt or ValueOperations.convert for the given row and
 * encoding, and most give null when an operand has the wrong type. The result is kept in the value
 * field, and a non-null priorValue is returned instead of evaluating. getType, estimateLength and
 * describe switch on the same codes to report the JDBC result type, a length estimate and SQL
 * text, while checkArgs rewrites symbolic unit and type names in an argument array into numbers
 * and checks the argument count. Factory methods build the LIKE, TRIM and escape forms, and custom
 * serialization writes only the code, the alias and the arguments.
 */
package com.valsalia.aggregate;

import com.valsalia.sql.Money;
import com.valsalia.sql.RowInterface;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Serves both as an evaluable Expression and, through get, set and getTypeCode, as an indexable
 * view of its argument slots. get and set work on args directly, so set can fill slot 1, which
 * RECNO, DELETED, ROWLOCKED and RECCOUNT read as their row source.
 */
public final class FunctionExpression implements Expression, IndexedValues,
    Serializable {
    /**
     * The position of each name is its function code: lookupFunctionCode maps a name to its index
     * and functionName maps a code back, so the FUNC_ constants must stay equal to these
     * positions. The sixteen empty entries fill codes 104 to 119 so that the internal _like, _in
     * and _between land on 120, 121 and 122.
     */
    private static final String[] FUNCTION_NAMES = {
        "MAX", "MIN", //聚合函数: MAX, MIN

        "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT",
        "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI", "POWER",
        "RADIANS", "RAND", "ROUND", "SIGN", "SIN", "SQRT", "TAN", "TRUNCATE", //数学函数 . . .

        "ASCII", "CHAR", "CONCAT", "DIFFERENCE", "INSERT", "LCASE",
        "LEFT", "LENGTH", "LOCATE", "LTRIM", "REPEAT", "REPLACE", "RIGHT",
        "RTRIM", "SOUNDEX", "SPACE", "SUBSTRING", "UCASE", //字符串函数  .. .

        "CURDATE", "CURTIME", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", //日期时间函数 .. .
        "DAYOFYEAR", "HOUR", "MINUTE", "MONTH", "MONTHNAME", "NOW", "QUARTER",
        "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "WEEK", "YEAR",

        "STR", "VAL", "CHARMIRR", "DESCEND", "EMPTY", "RECNO", "USER", //公共函数 . . .
        "LOWER", "UPPER", "DTOS", "ALLTRIM", "DTOC", "CHRTRAN", "DELETED",
        "SUBSTR", "SYS", "IIF", "CONVERT",

        "ASC", "CHR", "TTOC", "TTOD", "DTOT", "PADL", "PADR", "PADC", //VFP函数 .. .
        "STUFF", "INLIST", "IF", "ROWLOCKED", "RECCOUNT", "POSITION",
        "CTOD", "CTOT", "DATE", "DATETIME", "TIME", "INITCAP", "LPAD",
        "RPAD", "GREATEST", "LEAST", "TRIM",

        "", "", "", "", "", "", //保留不用 . . .
        "", "", "", "", "", "", "", "", "", "",

        "_like", "_in", "_between" //内部函数 . . .
    };
    /**
     * Each value equals the index of its name in FUNCTION_NAMES; for example TRUNCATE is 25 and
     * ASCII 26. Codes 66, 67, 74 to 78, 90 and 91 are declared below with wider access, and the
     * gap from 104 to 119 belongs to the empty placeholder names.
     */
    private static final int FUNC_MAX = 0, FUNC_MIN = 1, FUNC_ABS = 2,
        FUNC_ACOS = 3, FUNC_ASIN = 4, FUNC_ATAN = 5, FUNC_ATAN2 = 6,
        FUNC_CEILING = 7, FUNC_COS = 8, FUNC_COT = 9, FUNC_DEGREES = 10,
        FUNC_EXP = 11, FUNC_FLOOR = 12, FUNC_LOG = 13, FUNC_LOG10 = 14,
        FUNC_MOD = 15, FUNC_PI = 16, FUNC_POWER = 17, FUNC_RADIANS = 18,
        FUNC_RAND = 19, FUNC_ROUND = 20, FUNC_SIGN = 21, FUNC_SIN = 22,
        FUNC_SQRT = 23, FUNC_TAN = 24, FUNC_TRUNCATE = 25, FUNC_ASCII = 26,
        FUNC_CHAR = 27, FUNC_CONCAT = 28, FUNC_DIFFERENCE = 29,
        FUNC_INSERT = 30, FUNC_LCASE = 31, FUNC_LEFT = 32, FUNC_LENGTH = 33,
        FUNC_LOCATE = 34, FUNC_LTRIM = 35, FUNC_REPEAT = 36,
        FUNC_REPLACE = 37, FUNC_RIGHT = 38, FUNC_RTRIM = 39,
        FUNC_SOUNDEX = 40, FUNC_SPACE = 41, FUNC_SUBSTRING = 42,
        FUNC_UCASE = 43, FUNC_CURDATE = 44, FUNC_CURTIME = 45,
        FUNC_DAYNAME = 46, FUNC_DAYOFMONTH = 47, FUNC_DAYOFWEEK = 48,
        FUNC_DAYOFYEAR = 49, FUNC_HOUR = 50, FUNC_MINUTE = 51,
        FUNC_MONTH = 52, FUNC_MONTHNAME = 53, FUNC_NOW = 54,
        FUNC_QUARTER = 55, FUNC_SECOND = 56, FUNC_TIMESTAMPADD = 57,
        FUNC_TIMESTAMPDIFF = 58, FUNC_WEEK = 59, FUNC_YEAR = 60,
        FUNC_STR = 61, FUNC_VAL = 62, FUNC_CHARMIRR = 63, FUNC_DESCEND = 64,
        FUNC_EMPTY = 65, FUNC_LOWER = 68,
        FUNC_UPPER = 69, FUNC_DTOS = 70, FUNC_ALLTRIM = 71, FUNC_DTOC = 72,
        FUNC_CHRTRAN = 73, FUNC_ASC = 79, FUNC_CHR = 80,
        FUNC_TTOC = 81, FUNC_TTOD = 82, FUNC_DTOT = 83, FUNC_PADL = 84,
        FUNC_PADR = 85, FUNC_PADC = 86, FUNC_STUFF = 87, FUNC_INLIST = 88,
        FUNC_IF = 89,
        FUNC_POSITION = 92, FUNC_CTOD = 93, FUNC_CTOT = 94, FUNC_DATE = 95,
        FUNC_DATETIME = 96, FUNC_TIME = 97, FUNC_INITCAP = 98, FUNC_LPAD = 99,
        FUNC_RPAD = 100, FUNC_GREATEST = 101, FUNC_LEAST = 102,
        FUNC_TRIM = 103, FUNC_LIKE = 120;
    /**
     * Four of these public codes (RECNO, DELETED, ROWLOCKED, RECCOUNT) get the two-slot argument
     * layout in the constructor and are handled separately by writeState and describe.
     */
    public static final int FUNC_RECNO = 66, FUNC_USER = 67,
        FUNC_DELETED = 74, FUNC_SUBSTR = 75, FUNC_SYS = 76, FUNC_IIF = 77,
        FUNC_CONVERT = 78, FUNC_ROWLOCKED = 90, FUNC_RECCOUNT = 91;
    /**
     * IN and BETWEEN share a layout with the operand in slot 0 and a NOT marker in slot 1, as
     * described on evalIn and evalBetween.
     */
    protected static final int FUNC_IN = 121, FUNC_BETWEEN = 122;
    /**
     * Built lazily on the first lookupFunctionCode call under the class lock, and only read after
     * that.
     */
    private static IntHashMap functionTable = null;
    /**
     * Stays -1 only until the constructor or readState stores the real code; getValue, getType,
     * estimateLength and describe all switch on it.
     */
    private int functionCode = -1;
    /**
     * rawArgs is the array as passed to the constructor and is read only by clone. args is the
     * working array that evaluation, equals, describe and serialization read, and that set may
     * modify.
     */
    private Object[] rawArgs = null, args = null;
    private String alias = null;

    /**
     * value records the result of the latest getValue call and is what getPriorValue falls back
     * to. A non-null priorValue takes precedence in getValue, getPriorValue and estimateLength,
     * which then do no evaluation at all.
     */
    private Object value = null, priorValue = null;
    /**
     * Escape keywords in ESCAPE_* order, matched by escapeTypeOf after upper-casing, so "ts" and
     * "TS" both select ESCAPE_TIMESTAMP.
     */
    private static final String[] ESCAPE_NAMES = {
        "D", "T", "TS", "FN", "V", "ESCAPE", "VARBINARY"
    };
    /**
     * Each constant is the index of its keyword in ESCAPE_NAMES and is the case label that
     * buildEscape switches on.
     */
    private static final int ESCAPE_DATE = 0, ESCAPE_TIME = 1,
        ESCAPE_TIMESTAMP = 2, ESCAPE_FUNCTION = 3, ESCAPE_VARIABLE = 4,
        ESCAPE_CHAR = 5, ESCAPE_VARBINARY = 6;

    /**
     * rawArgs is kept as given, and clone rebuilds from it. Anything written into args afterwards
     * is not carried into a clone, such as the row source in slot 1.
     */
    public FunctionExpression(int functionCode, Object[] rawArgs) {
        this.functionCode = functionCode;

        //RECNO, DELETED, ROWLOCKED, RECCOUNT 只保留第一个参数, args[1] 留给行数据来源
        if (functionCode == FUNC_RECNO || functionCode == FUNC_DELETED ||
            functionCode == FUNC_ROWLOCKED || functionCode == FUNC_RECCOUNT) {
            // The array is always two slots long, so any elements of rawArgs past the first are
            // dropped. Slot 1 starts out null, which the row-source evaluators answer with null.
            this.args = new Object[2];
            if (rawArgs != null)
                args[0] = rawArgs[0];
        } else if (rawArgs != null) {
            // When rawArgs is null, args stays null: getTypeCode then reports 0, evalRand falls
            // back to Math.random, and describe passes a zero count to joinValues.
            this.args = ObjectList.copyOf(rawArgs);
        }

        this.rawArgs = rawArgs;
    }

    /**
     * Turns a number into a one-character string by casting its intValue to char, so CHAR(65)
     * yields "A". Any non-numeric operand, including null, yields null.
     */
    private static final Object evalChar(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            char[] chars = new char[1];
            chars[0] = (char) ((Number) a0).intValue();
            return new String(chars);
        }
        return null;
    }

    /**
     * CONVERT(value, type) expects args[1] to evaluate to a JDBC type code, which checkArgs
     * produces from names such as SQL_INTEGER. The converted value is kept only when its Java
     * class matches the requested type, so CONVERT(x, SQL_INTEGER) returns an Integer or null.
     */
    private static final Object evalConvert(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a1 instanceof Number) {
            int type = ((Number) a1).intValue();
            Object result = ValueOperations.convert(args[0], row, type,
                encoding);
            if (result == null) { //返回默认值
                return ValueOperations.defaultValue(type);
            }

            // Each case accepts only the exact wrapper class for its type. BIT and the binary
            // types leave the switch through break so that a Boolean result is also accepted, and
            // any unlisted type code gives null.
            switch (type) {
            case Types.BIT:
                break;
            case Types.BIGINT:
                if (result instanceof Long) {
                    return result;
                }
                return null;
            case Types.FLOAT:
                if (result instanceof Double) {
                    return result;
                }
                return null;
            case Types.DECIMAL:
                if (result instanceof BigDecimal) {
                    return result;
                }
                return null;
            case Types.INTEGER:
                if (result instanceof Integer) {
                    return result;
                }
                return null;
            case Types.DOUBLE:
                if (result instanceof Double) {
                    return result;
                }
                return null;
            case Types.REAL:
                if (result instanceof Float) {
                    return result;
                }
                return null;
            case Types.SMALLINT:
                if (result instanceof Short) {
                    return result;
                }
                return null;
            case Types.TIME:
                if (result instanceof java.sql.Time) {
                    return result;
                }
                return null;
            case Types.DATE:
                if (result instanceof java.util.Date ||
                    result instanceof java.sql.Date) {
                    return result;
                }
                return null;
            case Types.TIMESTAMP:
                if (result instanceof java.sql.Timestamp) {
                    return result;
                }
                return null;
            case Types.TINYINT:
                if (result instanceof Byte) {
                    return result;
                }
                return null;
            case Types.CHAR:
            case Types.VARCHAR:
                if (result instanceof String) {
                    return result;
                }
                return null;
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
                if (result instanceof byte[]) {
                    return result;
                }
                break;
            case Types.LONGVARCHAR:
                if (result instanceof char[]) {
                    return result;
                }
                return null;
            default:
                return null;
            }
            //BIT 以及不是 byte[] 的二进制类型接受 Boolean
            if (result instanceof Boolean) {
                return result;
            }
        }
        return null;
    }

    /**
     * CTOD converts its operand to a VARCHAR string and parses it with DateUtil.parseDate; a value
     * that does not convert to a String gives null.
     */
    private static final Object evalCharToDate(Object[] args, int row,
                                               String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            return DateUtil.parseDate( (String) a0);
        }
        return null;
    }

    /**
     * CTOT follows the same steps as CTOD and differs only in parsing with
     * DateUtil.parseTimestamp.
     */
    private static final Object evalCharToTimestamp(Object[] args, int row,
        String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            return DateUtil.parseTimestamp( (String) a0);
        }
        return null;
    }

    /**
     * Answers from the row source object in args[1] through RowInterface.deleted, not from the row
     * number; the row and encoding parameters are not used.
     */
    private static final Object evalDeleted(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        if (args[1] == null) //没有行数据来源
            return null;
        return new Boolean( ( (RowInterface) args[1]).deleted());
    }

    /**
     * With exactly one argument DTOC uses DateUtil.formatShortDate. When a second argument is
     * present, whatever its value, it uses the same compact format as DTOS. A non-Date operand
     * gives null.
     */
    private static final Object evalDateToChar(Object[] args, int row,
                                               String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            if (args.length == 1)
                return DateUtil.formatShortDate( (java.util.Date) a0);
            return DateUtil.formatCompactDate( (java.util.Date) a0);
        }
        return null;
    }

    /**
     * DTOS always formats with DateUtil.formatCompactDate; a null or non-Date operand gives null.
     */
    private static final Object evalDateToString(Object[] args, int row,
                                                 String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return DateUtil.formatCompactDate( (java.util.Date) a0);
        }
        return null;
    }

    /**
     * Produces the timestamp that DateUtil.toNoonTimestamp builds from the date; getType reports
     * TIMESTAMP for this code and estimateLength reports 8.
     */
    private static final Object evalDateToTimestamp(Object[] args, int row,
        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return DateUtil.toNoonTimestamp((java.util.Date) a0);
        }
        return null;
    }

    /**
     * Starts from true, and only content found below turns it false, so null and any type not
     * tested here, such as a date, count as empty. A Boolean operand is returned as it is rather
     * than tested.
     */
    private static final Object evalEmpty(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object o = ValueOperations.getValueAt(args[0], row, encoding);
        boolean result = true;
        String s;
        char c;

        if (o != null) {
            if (o instanceof Boolean) {
                return o;
            } else if (o instanceof Number) {
                // A number is empty unless its decimal text contains a digit from 1 to 9, so 0,
                // 0.00 and -0.0 are empty while 0.5 and -3 are not; sign, point and other
                // characters never count.
                s = o.toString();
                for (int i = 0; i < s.length(); i++) {
                    c = s.charAt(i);
                    if ( (c > '0') && (c <= '9')) {
                        result = false;
                        break;
                    }
                }
            } else if (o instanceof String || o instanceof byte[] ||
                       o instanceof char[]) {
                // Text and byte arrays are decoded to chars with the given encoding. Only space,
                // tab, carriage return, line feed and NUL count as blank, so "  \t" is empty and "
                // x" is not, and a zero-length value stays empty.
                char[] chars = ByteUtils.toChars(o, encoding);
                for (int i = 0; i < chars.length; i++) {
                    c = chars[i];
                    if ( (c != ' ') && (c != '\t') && (c != '\r') && (c != '\n') &&
                        (c != '\0')) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return new Boolean(result);
    }

    /**
     * IIF and IF fetch only the branch that the condition selects, so the other branch is not
     * evaluated for this row. A condition that is null or not a Boolean gives null rather than the
     * false branch.
     */
    private static final Object evalIif(Object[] args, int row, String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Boolean) {
            if ( ( (Boolean) a0).booleanValue())
                return ValueOperations.getValueAt(args[1], row, encoding);
            return ValueOperations.getValueAt(args[2], row, encoding);
        }
        return null;
    }

    /**
     * INLIST compares with equality only and stops at the first match. When nothing matches, the
     * result is the last comparison, which is false. A null first argument gives null.
     */
    private static final Boolean evalInList(Object[] args, int row,
                                            String encoding) throws SQLException {
        Boolean result = null;
        Object val = ValueOperations.getValueAt(args[0], row, encoding);
        if (ValueOperations.isAllNull(val))
            return null;

        // With only args[0] present the loop does not run and the result stays null.
        for (int i = 1; i < args.length; i++) {
            result = (Boolean) ValueOperations.binaryOp(16, //相等比较
                val,
                ValueOperations.getValueAt(args[i], row, encoding), encoding);
            if (result.booleanValue()) //相等
                break;
        }
        return result;
    }

    /**
     * Returns size(true) of the row source in args[1] as a Long, independent of the row number.
     */
    private static final Object evalRecCount(Object[] args, int row,
                                             String encoding) throws
        SQLException {
        if (args[1] == null) //没有行数据来源
            return null;
        return new Long( ( (RowInterface) args[1]).size(true));
    }

    /**
     * Returns the row source's RECNO() as a Long; the row parameter does not select which record
     * is reported.
     */
    private static final Object evalRecNo(Object[] args, int row,
                                          String encoding) throws SQLException {
        if (args[1] == null) //没有行数据来源
            return null;
        return new Long( ( (RowInterface) args[1]).RECNO());
    }

    /**
     * Returns the row source's locked() flag as a Boolean.
     */
    private static final Object evalRowLocked(Object[] args, int row,
                                              String encoding) throws
        SQLException {
        if (args[1] == null) //没有行数据来源
            return null;
        return new Boolean( ( (RowInterface) args[1]).locked());
    }

    /**
     * SYS takes a numeric selector in args[0]; a selector that is not a Number gives null. A
     * numeric selector without a branch, or selector 10 or 11 with the wrong argument count or
     * type, raises SQLException.
     */
    private static final Object evalSys(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            switch (((Number) a0).intValue()) {
            case 0:
                // Selector 0 ignores any further argument and returns this fixed literal.
                return "               #0";
            case 1: //获取系统当前日期的 Julian 日期
                return String.valueOf(DateUtil.toJulianDay(new Date()));
            case 2: //获取系统当前时间到零点的毫秒数
                // currentTimeMillis counts from the UTC epoch, so taking it modulo 86400000, the
                // milliseconds in a day, measures from midnight UTC; for example 90000000 becomes
                // 3600000.
                return String.valueOf(System.currentTimeMillis() % 86400000L);
            case 10: //将 Julian 日期转换为日期字符串
                // Selector 10 needs exactly two arguments. The numeric Julian day goes through
                // julianToMillis and is formatted with DateUtil.formatCompactDate.
                if (args.length == 2) {
                    Object a1 = ValueOperations.getValueAt(args[1], row,
                        encoding);
                    if (a1 instanceof Number) {
                        long millis = julianToMillis(((Number) a1).longValue());
                        return DateUtil.formatCompactDate(new Date(millis));
                    }
                }
                break;
            case 11: //将日期转换为 Julian 日期
                // Selector 11 returns the Julian day of a Date argument as text, and "0" for null;
                // any other second argument falls through to the exception.
                if (args.length == 2) {
                    Object a1 = ValueOperations.getValueAt(args[1], row,
                        encoding);
                    if (a1 instanceof Date)
                        return String.valueOf(DateUtil.toJulianDay( (Date) a1));
                    else if (a1 == null) //SYS(11, NULL)="0"
                        return "0";
                }
                break;
            }
            // Reached for selectors other than 0, 1, 2, 10 and 11, and for 10 or 11 whose second
            // argument fails the checks above; the message includes the function text from
            // describe.
            throw new SQLException("Now don't support function " +
                                   describe(FUNC_SYS, args, false), "Data exception", 139264);
        }
        return null;
    }

    /**
     * TTOC needs exactly two arguments, so with one argument it returns null even for a Date. The
     * style number is parsed from the unevaluated args[1].toString(), so a non-literal argument
     * contributes only its text.
     */
    private static final Object evalTtoc(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Date) {
            int ret = 0;
            if (args.length == 2) {
                try {
                    // A style that does not parse as an integer, including a null args[1], is
                    // caught here and leaves style 0.
                    ret = Integer.parseInt(args[1].toString());
                } catch (Exception ignored) {
                }
                return DateUtil.formatDateStyled( (Date) a0, ret);
            }
        }
        return null;
    }

    /**
     * Converts any Date operand with DateUtil.toSqlDate; other operands give null.
     */
    private static final Object evalTtod(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Date) {
            return DateUtil.toSqlDate( (Date) a0);
        }
        return null;
    }

    /**
     * VAL converts the operand to bytes, decodes the whole range as ISO8859_1 through
     * TextUtil.decodeTrimmedRange, and passes the text to ByteUtils.parseBigDecimal. An operand
     * that does not convert to bytes gives null.
     */
    private static final Object evalVal(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARBINARY,
            encoding);
        if (a0 instanceof byte[]) {
            byte[] vals = (byte[]) a0;
            return ByteUtils.parseBigDecimal(TextUtil.decodeTrimmedRange(vals,
                0, vals.length, "ISO8859_1"));
        }
        return null;
    }

    /**
     * Layout is value, NOT flag (null for plain BETWEEN), low bound, high bound. A null value
     * gives null. 5 BETWEEN 1 AND 10 checks 5 >= 1 and then 5 <= 10, giving true. 0 NOT BETWEEN 1
     * AND 10 stops at 0 < 1 with true. 5 NOT BETWEEN 1 AND 10 checks both 5 < 1 and 5 > 10, giving
     * false.
     */
    private static final Boolean evalBetween(Object[] args, int row,
                                             String encoding) throws
        SQLException {
        Object val = ValueOperations.getValueAt(args[0], row, encoding);
        if (ValueOperations.isAllNull(val))
            return null;

        int op1, op2;
        op1 = (args[1] == null) ? 20 : 19; //下界比较: BETWEEN 用 >=, NOT BETWEEN 用 <
        op2 = (args[1] == null) ? 21 : 18; //上界比较: BETWEEN 用 <=, NOT BETWEEN 用 >

        Boolean res = (Boolean) ValueOperations.binaryOp(op1,
            val,
            ValueOperations.getValueAt(args[2], row, encoding), encoding);
        if (res.booleanValue()) {
            if (args[1] != null) { //NOT BETWEEN 时, 小于下界即成立
                return res; //true
            }
        } else {
            if (args[1] == null) { //BETWEEN 时, 不满足下界即不成立
                return res; //false
            }
        }

        // Reached when BETWEEN met the lower bound or when NOT BETWEEN was not below it. The upper
        // comparison alone decides, so 15 BETWEEN 1 AND 10 ends here with 15 <= 10, which is
        // false.
        res = (Boolean) ValueOperations.binaryOp(op2,
            val,
            ValueOperations.getValueAt(args[3], row, encoding), encoding);
        return res;
    }

    /**
     * Layout is value, NOT flag (null for IN), then the list from index 2. IN stops at the first
     * equal item with true. NOT IN compares with not-equal and stops at the first equal item with
     * false, so 3 NOT IN (1, 3, 5) stops at 3. An empty list or a null value gives null.
     */
    private static final Boolean evalIn(Object[] args, int row,
                                        String encoding) throws SQLException {
        Boolean res = null;
        Object val = ValueOperations.getValueAt(args[0], row, encoding);
        if (ValueOperations.isAllNull(val))
            return null;

        int op = (args[1] == null) ? 16 : 22; //IN 比较相等, NOT IN 比较不等

        // When NOT IN finds no equal item, every not-equal test is true and the last one is
        // returned, so 4 NOT IN (1, 3, 5) gives true.
        for (int i = 2; i < args.length; i++) {
            res = (Boolean) ValueOperations.binaryOp(op,
                val,
                ValueOperations.getValueAt(args[i], row, encoding), encoding);
            if (res.booleanValue()) {
                if (args[1] == null) //IN 时, 返回true
                    break;
            } else {
                if (args[1] != null) //NOT IN 时, 返回false
                    break;
            }
        }
        return res;
    }

    /**
     * Expects the compiled layout from compileLikePattern: pattern chars in args[1], codes in
     * args[2], NOT flag in args[3]. A subject that does not come back from convert as char[] gives
     * null before the pattern slots are touched. The match must cover the subject from its first
     * to its last character.
     */
    private static final Boolean evalLike(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[]) {
            char[] s0 = (char[]) a0;
            //结构: 操作数, char[] 模式, int[] 模式代码, NOT, ESCAPE
            boolean result = matchLike( (char[]) args[1], (int[]) args[2], 0,
                                       s0, 0, s0.length);
            // A null args[3] means plain LIKE; any non-null value there inverts the match.
            if (args[3] == null)
                return new Boolean(result);
            return new Boolean(!result);
        }
        return null;
    }

    /**
     * Non-negative numbers come back as the same object. Negative ones are negated in a wrapper
     * chosen by type, with Byte and Short widened to Integer, so ABS(-3) gives Integer 3 and
     * ABS(-2.5f) gives Float 2.5. Money is rebuilt from its negated getValue, and any other Number
     * type becomes a Double.
     */
    private static final Object evalAbs(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            Number n = (Number) a0;
            if (n.doubleValue() >= 0)
                return n;
            if (n instanceof Float)
                return new Float( -n.floatValue());
            if (n instanceof Double)
                return new Double( -n.doubleValue());
            if (n instanceof Long)
                return new Long( -n.longValue());
            if (n instanceof Integer || n instanceof Byte || n instanceof Short)
                return new Integer( -n.intValue());
            if (n instanceof Money) {
                return new Money( -( (Money) n).getValue());
            }
            if (n instanceof BigDecimal) {
                return ( (BigDecimal) n).abs();
            }
            if (n instanceof BigInteger) {
                return ( (BigInteger) n).abs();
            }
            return new Double( -n.doubleValue());
        }
        return null;
    }

    /**
     * Applies Math.acos to the operand's doubleValue and returns a Double; a non-numeric operand
     * gives null.
     */
    private static final Object evalAcos(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.acos( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * Applies Math.asin to the operand's doubleValue; a non-numeric operand gives null.
     */
    private static final Object evalAsin(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.asin( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * Applies Math.atan to the operand's doubleValue; a non-numeric operand gives null.
     */
    private static final Object evalAtan(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.atan( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * Both operands must be numbers. They go to Math.atan2 in argument order, the first as y and
     * the second as x.
     */
    private static final Object evalAtan2(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof Number && a1 instanceof Number) {
            return new Double(Math.atan2( ( (Number) a0).doubleValue(),
                                         ( (Number) a1).doubleValue()));
        }
        return null;
    }

    /**
     * Operands accepted by ValueOperations.isIntegral come back unchanged with their original
     * type. Others go through Math.ceil as a Double, so 2.1 gives 3.0 and -2.1 gives -2.0.
     */
    private static final Object evalCeiling(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            if (ValueOperations.isIntegral(a0))
                return a0;
            return new Double(Math.ceil( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * The optional second argument is a zero-based index into the operand's text and defaults to
     * 0, so ASCII('abc', 2) gives 99, the code of 'c'. The operand becomes text through
     * ByteUtils.toStringValue; an index outside the text, such as any index on an empty string,
     * makes charAt throw StringIndexOutOfBoundsException.
     */
    private static final Object evalAscii(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = (args.length > 1) ?
            ValueOperations.getValueAt(args[1], row, encoding) : new Integer(0);
        if (a0 != null && a1 instanceof Number) {
            String s = ByteUtils.toStringValue(a0, encoding);
            return new Integer(s.charAt( ( (Number) a1).intValue()));
        }
        return null;
    }

    /**
     * Reverses the characters with TextUtil.reverse. Only a Boolean second argument can set the
     * trim flag; a missing or non-Boolean second argument leaves it false.
     */
    private static final Object evalCharMirr(Object[] args, int row,
                                             String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[]) {
            boolean trim = false;
            if (args.length == 2) {
                Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
                if (a1 instanceof Boolean) {
                    trim = ( (Boolean) a1).booleanValue();
                }
            }
            return TextUtil.reverse( (char[]) a0, trim);
        }
        return null;
    }

    /**
     * All three operands must convert to char[] and are passed to TextUtil.translate in order; a
     * null in any position gives null.
     */
    private static final Object evalChrtran(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.LONGVARCHAR,
                                            encoding);
        Object a2 = ValueOperations.convert(args[2], row, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[] && a1 instanceof char[] &&
            a2 instanceof char[]) {
            return TextUtil.translate( (char[]) a0, (char[]) a1, (char[]) a2);
        }
        return null;
    }

    /**
     * Goes through the constructor with a copy of rawArgs. A row source and cached values do not
     * carry over; only alias is copied.
     */
    public Object clone() {
        FunctionExpression clone = new FunctionExpression(this.functionCode,
            ValueOperations.copyArray(rawArgs));
        clone.alias = alias;
        return clone;
    }

    //判断比较结果 value 是否满足比较运算符 op
    protected static final boolean sortsFirst(int op, int value) {
        // The value argument follows the compare convention of negative, zero or positive. The
        // callers in this class use 16 as equal, 18 as greater, 19 as less, 20 as
        // greater-or-equal, 21 as less-or-equal and 22 as not-equal; a zero value satisfies 16,
        // 20, 21 and 23 and fails 18, 19 and 22.
        if (value == 0) {
            switch (op) {
            case 16:
            case 20:
            case 21:
            case 23:
                return true;
            case 18:
            case 19:
            case 22:
                return false;
            }
        }

        // For equality a non-zero value fails, except that Integer.MAX_VALUE and Integer.MIN_VALUE
        // are also reported as satisfying code 16.
        if (op == 16) {
            if (value == Integer.MAX_VALUE || value == Integer.MIN_VALUE)
                return true;
            return false;
        } else if (value > 0) {
            switch (op) {
            case 16:
            case 19:
            case 21:
            case 23:
                return false;
            case 18:
            case 20:
            case 22:
                return true;
            }
        } else {
            switch (op) {
            case 16:
            case 18:
            case 20:
            case 23:
                return false;
            case 19:
            case 21:
            case 22:
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a running winner, which the next value replaces when binaryOp(op, winner, next) is
     * true. MAX passes 19 (less), so MAX(3, 7, 5) moves from 3 to 7 and keeps 7. MIN passes 18
     * (greater). Any null argument makes the whole result null.
     */
    private static final Object evalCompareChain(int op, Object[] args,
                                                 int row, String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        /* 第一个参数为空值时直接返回
         */
        if (ValueOperations.isAllNull(a0))
            return null;

        Object prevVal = a0;
        for (int i = 1; i < args.length; i++) {
            a0 = ValueOperations.getValueAt(args[i], row, encoding);
            if (ValueOperations.isAllNull(a0))
                return null; //任何一个为空值, 则整个表达式为空值

            // The winner moves only on a strict comparison, so ties keep the earlier argument and
            // MAX(7, 7) returns the first 7 object. The result keeps the Java type of whichever
            // argument won.
            if ( ( (Boolean)
                  ValueOperations.binaryOp(op, prevVal, a0, encoding)).
                booleanValue()) {
                prevVal = a0;
            }
        }
        return prevVal;
    }

    /**
     * CONCAT joins exactly two operands: both are converted to byte arrays, TextUtil.concatTrimmed
     * joins them, and the bytes are decoded back to text with the same encoding. The result is
     * null only when neither side converted to a byte[]; if just one did, concatTrimmed still runs
     * with the other side's converted value.
     */
    private static final Object evalConcatBytes(Object[] args, int row,
                                                String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARBINARY,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.VARBINARY,
                                            encoding);
        if (!(a0 instanceof byte[]) && !(a1 instanceof byte[])) {
            return null;
        }
        return TextUtil.decodeBytes(TextUtil.concatTrimmed( (byte[]) a0, (byte[]) a1),
                                    encoding);
    }

    /**
     * Applies Math.cos to the operand's doubleValue; a non-numeric operand gives null.
     */
    private static final Object evalCos(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.cos( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * Computes the cotangent as 1 / tan. When tan is exactly 0 it returns Math.tan(Math.PI / 2), a
     * very large finite double, instead of the infinity that 1 / 0.0 would give.
     */
    private static final Object evalCot(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            double tan = Math.tan( ( (Number) a0).doubleValue());
            if (tan == 0)
                return new Double(Math.tan(Math.PI / 2));
            return new Double(1 / tan);
        }
        return null;
    }

    private static final Object evalDescend(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 == null)
            return null;

        // Dates become bytes through DateUtil.toDateBytes, Booleans become the single byte 'T' or
        // 'F', and anything else becomes bytes from ByteUtils.toBytes in the given encoding.
        byte[] bytes;
        if (a0 instanceof java.util.Date)
            bytes = DateUtil.toDateBytes( (java.util.Date) a0);
        else if (a0 instanceof Boolean) {
            bytes = new byte[1];
            if ( ( (Boolean) a0).booleanValue())
                bytes[0] = (byte) 'T';
            else
                bytes[0] = (byte) 'F';
        } else
            bytes = ByteUtils.toBytes(a0, encoding);

        // Each byte from 1 to 127 becomes 256 minus its value, stored as a signed byte, so 'A'
        // (65) turns into 191, which is -65, and 'B' (66) into 190; zero bytes stay zero. The loop
        // writes into the same array it obtained above.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] < 0) {
                bytes[i] = (byte) (256 + bytes[i]);
            } else if (bytes[i] > 0) {
                bytes[i] = (byte) (256 - bytes[i]);
            }
        }
        return bytes;
    }

    /**
     * DIFFERENCE subtracts the String.hashCode of the second converted operand from that of the
     * first in int arithmetic, which wraps on overflow. Identical strings give 0, and an operand
     * that does not convert to a String gives null.
     */
    private static final Object evalDifference(Object[] args, int row,
                                               String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String && a1 instanceof String) {
            return new Integer( ( (String) a0).hashCode() -
                               ( (String) a1).hashCode());
        }
        return null;
    }

    /**
     * Compares the function code (getFunctionCode) and the arguments element by element. Alias and cached
     * values are ignored, and two instances sharing the same args array are equal without any
     * comparison.
     */
    public boolean equals(Object o) {
        if (o instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) o;
            if (this.getFunctionCode() == f.getFunctionCode()) {
                if (this.args == f.args)
                    return true;
                // A null args on this side only matches when the other args is also null, which
                // the identity test above has already caught; otherwise the method ends in false.
                if (this.args != null) {
                    if (f.args == null || f.args.length != this.args.length)
                        return false;
                    for (int i = 0; i < this.args.length; i++) {
                        if (this.args[i] == null ? f.args[i] != null :
                            !this.args[i].equals(f.args[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to estimateLength, passing this instance.
     */
    public int estimateStringLength(int row) throws SQLException {
        return estimateLength(this, row);
    }

    /**
     * A non-null priorValue decides the estimate by itself; otherwise the function code picks
     * either a fixed size or a size derived from an argument. Numeric arguments are read through
     * evalIntArg, so LEFT(s, 'x') estimates 0.
     */
    private static final int estimateLength(FunctionExpression func, int row) throws
        SQLException {
        if (func.priorValue != null)
            return ValueOperations.estimateLength(func.priorValue, row);

        switch (func.functionCode) {
        case FUNC_MAX:
        case FUNC_MIN:
        case FUNC_ABS:
        case FUNC_CONCAT:
        case FUNC_INSERT:
        case FUNC_LCASE:
        case FUNC_LTRIM:
        case FUNC_REPEAT:
        case FUNC_REPLACE:
        case FUNC_RTRIM:
        case FUNC_UCASE:
        case FUNC_CHARMIRR:
        case FUNC_DESCEND:
        case FUNC_LOWER:
        case FUNC_UPPER:
        case FUNC_ALLTRIM:
        case FUNC_CHRTRAN:
        case FUNC_INITCAP:
        case FUNC_GREATEST:
        case FUNC_LEAST:
        case FUNC_TRIM:
            // Every code in this group takes the estimate of args[0] alone.
            return ValueOperations.estimateLength(func.args[0], row);

        case FUNC_ACOS:
        case FUNC_ASIN:
        case FUNC_ATAN:
        case FUNC_ATAN2:
        case FUNC_CEILING:
        case FUNC_COS:
        case FUNC_COT:
        case FUNC_DEGREES:
        case FUNC_EXP:
        case FUNC_FLOOR:
        case FUNC_LOG:
        case FUNC_LOG10:
        case FUNC_PI:
        case FUNC_POWER:
        case FUNC_RADIANS:
        case FUNC_RAND:
        case FUNC_SIN:
        case FUNC_SQRT:
        case FUNC_TAN:
        case FUNC_NOW:
        case FUNC_TIMESTAMPADD:
        case FUNC_TIMESTAMPDIFF:
        case FUNC_VAL:
        case FUNC_DTOT:
            // These numeric and timestamp results are sized as 8.
            return 8;

        case FUNC_MOD:
            // MOD takes the length of its divisor, args[1].
            return ValueOperations.estimateLength(func.args[1], row);

        case FUNC_ROUND:
        case FUNC_TRUNCATE:
            return 8;

        case FUNC_SIGN:
        case FUNC_ASCII:
        case FUNC_CHAR:
        case FUNC_DIFFERENCE:
        case FUNC_LENGTH:
        case FUNC_LOCATE:
        case FUNC_SOUNDEX:
        case FUNC_CURDATE:
        case FUNC_CURTIME:
        case FUNC_YEAR:
        case FUNC_RECNO:
        case FUNC_ASC:
        case FUNC_CHR:
        case FUNC_TTOD:
        case FUNC_RECCOUNT:
        case FUNC_POSITION:
        case FUNC_CTOD:
        case FUNC_CTOT:
        case FUNC_DATE:
        case FUNC_DATETIME:
            return 4;

        case FUNC_LEFT:
        case FUNC_RIGHT:
        case FUNC_PADL:
        case FUNC_PADR:
        case FUNC_PADC:
        case FUNC_LPAD:
        case FUNC_RPAD:
            // The second argument is the target width, so LEFT(s, 5) and PADL(s, 5) both estimate
            // 5, and a non-numeric width estimates 0.
            return evalIntArg(func.args[1], row);

        case FUNC_SPACE:
            // SPACE(n) estimates n.
            return evalIntArg(func.args[0], row);

        case FUNC_SUBSTRING:
        case FUNC_SUBSTR:
            // With a third argument the count decides, so SUBSTRING(s, 4, 3) estimates 3. With two
            // arguments the estimate is the source length minus the start plus one, so a 10-char
            // source from position 4 estimates 7.
            if (func.args.length == 3)
                return evalIntArg(func.args[2], row);
            return ValueOperations.estimateLength(func.args[0], row) -
                evalIntArg(func.args[1], row) + 1;

        case FUNC_DAYNAME:
        case FUNC_MONTHNAME:
        case FUNC_DTOS:
        case FUNC_DTOC:
        case FUNC_TIME:
            return 8;

        case FUNC_DAYOFMONTH:
        case FUNC_DAYOFWEEK:
        case FUNC_DAYOFYEAR:
            return 3;

        case FUNC_HOUR:
        case FUNC_MINUTE:
        case FUNC_MONTH:
        case FUNC_SECOND:
            return 2;

        // Boolean-valued functions and predicates, and the quarter and week numbers, estimate 1.
        case FUNC_QUARTER:
        case FUNC_WEEK:
        case FUNC_EMPTY:
        case FUNC_DELETED:
        case FUNC_INLIST:
        case FUNC_ROWLOCKED:
        case FUNC_LIKE:
        case FUNC_IN:
        case FUNC_BETWEEN:
            return 1;

        case FUNC_STR:
            // STR with one argument estimates the operand's own length; with more it takes args[1]
            // as the width.
            if (func.args.length == 1)
                return ValueOperations.estimateLength(func.args[0], row);
            return evalIntArg(func.args[1], row);

        case FUNC_IIF:
        case FUNC_IF:
            // IIF and IF are sized by the true branch args[1] only.
            return ValueOperations.estimateLength(func.args[1], row);

        case FUNC_TTOC:
            // TTOC estimates 20 without arguments, 14 when the second argument's text is "1",
            // which holds for both the string "1" and the Integer 1, and 11 otherwise, including
            // the one-argument form.
            if (func.args == null || func.args.length == 0) {
                return 20;
            }
            if (func.args.length > 1 && "1".equals(String.valueOf(func.args[1]))) {
                return 14;
            }
            return 11;

        // The replaced span is clamped as evalStuff clamps it: STUFF(s, 3, 4, r) with a 10-char s
        // and a 2-char r gives start 2 and length 4, so the estimate is 10 - 4 + 2 = 8.
        case FUNC_STUFF: {
            int count = ValueOperations.estimateLength(func.args[0], row);
            int start = evalIntArg(func.args[1], row) - 1;
            if (start < 0)
                start = 0;
            int length = evalIntArg(func.args[2], row);
            if (start + length > count)
                length = count - start;

            return count - length +
                ValueOperations.estimateLength(func.args[3], row);
        }

        default:
            // Codes without a case here, such as SYS and CONVERT, cannot be estimated and raise
            // SQLException with the function text from toString.
            throw new SQLException("Failed to calculate " + func.toString() +
                "'s length.", "Data exception", 139264);
        }
    }

    /**
     * Applies Math.exp to the operand's doubleValue; a non-numeric operand gives null.
     */
    private static final Object evalExp(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.exp( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * Integral operands come back unchanged; others go through Math.floor as a Double, so 2.9
     * gives 2.0 and -2.1 gives -3.0.
     */
    private static final Object evalFloor(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            if (ValueOperations.isIntegral(a0))
                return a0;
            return new Double(Math.floor( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the text that DateUtil.getDayName produces for a Date operand; other operands give
     * null.
     */
    private static final Object evalDayName(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return DateUtil.getDayName( (java.util.Date) a0);
        }
        return null;
    }

    /**
     * Returns DateUtil.getDayOfMonth of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalDayOfMonth(Object[] args, int row,
                                               String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getDayOfMonth( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Returns DateUtil.getWeekDayNumber of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalDayOfWeek(Object[] args, int row,
                                              String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getWeekDayNumber( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Returns DateUtil.getDayOfYear of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalDayOfYear(Object[] args, int row,
                                              String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getDayOfYear( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Matches case-insensitively by upper-casing the keyword and returns its index in
     * ESCAPE_NAMES. An unknown keyword raises SQLException, so buildEscape only switches on a
     * known code.
     */
    private static int escapeTypeOf(String escape) throws SQLException {
        String upper = escape.toUpperCase();
        for (int i = 0; i < ESCAPE_NAMES.length; i++) {
            if (ESCAPE_NAMES[i].equals(upper)) {
                return i;
            }
        }
        throw new SQLException("DBF driver doesn't support escape " + escape +
            " now. Please email maintainer@driver.example if you need that support.", "Data exception", 139264);
    }

    public int getFunctionCode() {
        return this.functionCode;
    }

    /**
     * Fills the table once from FUNCTION_NAMES, mapping each name, including the empty reserved
     * ones, to its index. Because the whole method is synchronized, two threads cannot both build
     * the table. What get returns for an unknown name is decided by IntHashMap.
     */
    protected static synchronized int lookupFunctionCode(String name) {
        if (functionTable == null) {
            functionTable = new IntHashMap(FUNCTION_NAMES.length, true);
            for (int i = 0; i < FUNCTION_NAMES.length; i++) {
                functionTable.put(FUNCTION_NAMES[i], i);
            }
        }
        return functionTable.get(name);
    }

    /**
     * Indexes FUNCTION_NAMES directly, so a code outside 0 to 122 throws
     * ArrayIndexOutOfBoundsException, and a reserved code from 104 to 119 gives an empty name.
     */
    private static String functionName(int code) {
        return FUNCTION_NAMES[code];
    }

    /**
     * Unlike the other date parts, MINUTE reads its field from a Calendar in the JVM default time
     * zone rather than through DateUtil.
     */
    private static final Object evalMinute(Object[] args, int row,
                                           String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime( (java.util.Date) a0);
            return new Integer(cal.get(Calendar.MINUTE));
        }
        return null;
    }

    /**
     * Returns DateUtil.getHour24 of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalHour(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getHour24( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Evaluates one argument with a null encoding and returns its intValue, so 3.9 gives 3.
     * Anything that is not a Number, including null, gives 0.
     */
    private static final int evalIntArg(Object arg, int row) throws
        SQLException {
        Object a1 = ValueOperations.getValueAt(arg, row, null);
        if (a1 instanceof Number)
            return ( (Number) a1).intValue();
        return 0;
    }

    /**
     * A String pattern is compiled now. Any other pattern, such as a parameter or a column, is
     * stored as subject, pattern, escape, NOT flag and compiled on each evaluation. That order
     * differs from the compiled layout, and getValue reads args[2] as the escape and args[3] as
     * the NOT flag to match it.
     */
    public static final FunctionExpression createLike(Object subject,
        Object pattern, Character escape, Boolean not) {
        if (pattern instanceof String) {
            return new FunctionExpression(FUNC_LIKE,
                compileLikePattern(subject, (String) pattern, escape, not));
        }
        //模式不是字符串常量时, 在每次求值时编译
        Object[] pargs = {subject, pattern, escape, not};
        return new FunctionExpression(FUNC_LIKE, pargs);
    }

    /**
     * Compiles a LIKE pattern into parallel arrays of chars and codes, where 0 is a literal, 1 is
     * '_' and 2 is '%'. An escaped character becomes a literal, runs of '%' collapse into one, and
     * a '_' right after a '%' is moved in front of it, so "a%_b" compiles to a, _, %, b. That
     * order matters because matchLike, on reaching '%', scans for the character of the next item.
     */
    private static final Object[] compileLikePattern(Object subject, String pattern,
        Character escape,
        Boolean not) {
        // escapeCode only records whether an escape character was supplied; with a null escape the
        // escape branch is skipped, so charValue is never called on null.
        int escapeCode = 0;

        if (escape != null) {
            escapeCode = 1;
        }

        int len = pattern.length();
        char[] expr = new char[len];
        int[] exprCodes = new int[len];
        int itemCount = 0;
        int prevCode = 0;
        for (int i = 0; i < len; i++) {
            expr[itemCount] = pattern.charAt(i);
            // The escape character makes the following character a literal, even '_' or '%'. An
            // escape at the very end of the pattern has no follower and is kept as a literal
            // itself.
            if (escapeCode != 0 && expr[itemCount] == escape.charValue()) {
                //转义后的字符按原样比较
                exprCodes[itemCount] = 0;
                if (i + 1 < len)
                    i++;
                expr[itemCount] = pattern.charAt(i);
            } else if (expr[itemCount] == '_') {
                // When the previous item is '%', the two trade places, so "%_" becomes "_%".
                // prevCode is left at '%', so a further '%' is still collapsed, and "%__" compiles
                // to _, _, %.
                if (prevCode == 2) {
                    exprCodes[itemCount - 1] = 1;
                    exprCodes[itemCount] = 2;
                    expr[itemCount - 1] = '_';
                    expr[itemCount] = '%';
                } else {
                    exprCodes[itemCount] = 1;
                }
            } else if (expr[itemCount] == '%') {
                // A '%' right after another '%' adds nothing and is skipped without advancing
                // itemCount, so "%%" compiles to a single '%'.
                if (prevCode == 2)
                    continue;
                exprCodes[itemCount] = 2;
            }
            prevCode = exprCodes[itemCount];
            itemCount++;
        }
        // Slot layout of the compiled form: subject, pattern chars, pattern codes, NOT flag,
        // escape. Within this class slot 4 is read only by describe.
        Object[] pargs = new Object[5];
        pargs[0] = subject;
        pargs[3] = not;
        pargs[4] = escape;

        // Shortens the arrays to itemCount when escapes or collapsed '%' reduced the pattern, so
        // that matchLike can use expr.length as the item count.
        if (itemCount != expr.length) {
            char[] chars = new char[itemCount];
            int[] codes = new int[itemCount];

            for (int i = 0; i < itemCount; i++) {
                chars[i] = expr[i];
                codes[i] = exprCodes[i];
            }
            pargs[1] = chars;
            pargs[2] = codes;
            return pargs;
        } else {
            pargs[1] = expr;
            pargs[2] = exprCodes;
            return pargs;
        }
    }

    /**
     * Days above 2440588 subtract 2440589 and the rest subtract 2440588 before multiplying by
     * 86400000, the milliseconds in a day. As a result 2440588 and 2440589 both map to 0 and
     * 2440590 maps to 86400000, while day 0 gets a fixed negative constant. The multiplication
     * runs in long arithmetic because julianDay is a long.
     */
    private static final long julianToMillis(long julianDay) {
        long millis;
        if (julianDay > 2440588) {
            millis = (julianDay - 2440589) * 86400000;
        } else if (julianDay == 0) {
            millis = - 62167392000000L;
        } else {
            millis = (julianDay - 2440588) * 86400000;
        }
        return millis;
    }

    /**
     * Returns DateUtil.getMonth of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalMonth(Object[] args, int row,
                                          String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getMonth( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Returns the text that DateUtil.getMonthName produces for a Date operand; other operands give
     * null.
     */
    private static final Object evalMonthName(Object[] args, int row,
                                              String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return DateUtil.getMonthName( (java.util.Date) a0);
        }
        return null;
    }

    /**
     * Reads the working args array, not rawArgs.
     */
    public Object get(int index) {
        return this.args[index];
    }

    /**
     * Returns the number of argument slots, or 0 when args is null. For RECNO, DELETED, ROWLOCKED
     * and RECCOUNT built by the constructor this is 2, whatever was passed.
     */
    public int getTypeCode() {
        return (args == null) ? 0 : args.length;
    }

    /**
     * Does no evaluation: it returns priorValue when that is set, otherwise the value stored by
     * the latest getValue, which is null before the first call. row and encoding are not used.
     */
    public Object getPriorValue(int row, String encoding) throws SQLException {
        if (priorValue != null)
            return priorValue;
        return value;
    }

    /**
     * Returns DateUtil.getQuarter of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalQuarter(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getQuarter( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Returns DateUtil.getSecond of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalSecond(Object[] args, int row,
                                           String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getSecond( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * STR with one argument returns the number's toString, such as "12.5". With two or three
     * arguments, the second and third go to TextUtil.formatFixedWidth in that order, and the third
     * defaults to 0. A non-numeric operand, second or third argument gives null.
     */
    private static final Object evalStr(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            Number n = (Number) a0;
            if (args.length == 1)
                return a0.toString();
            Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
            if (a1 instanceof Number) {
                int precise = 0;
                int digitsAfterDecimalPoint = ( (Number) a1).intValue();
                if (args.length == 3) {
                    Object a2 = ValueOperations.getValueAt(args[2], row,
                        encoding);
                    if (a2 instanceof Number)
                        precise = ( (Number) a2).intValue();
                    else
                        return null;
                }
                return TextUtil.formatFixedWidth(n, digitsAfterDecimalPoint,
                                                 precise);
            }
        }
        return null;
    }

    /**
     * Maps the keyword to a trim mode: BOTH 3, LEADING 1, TRAILING 2, the same numbers that
     * getValue passes for ALLTRIM, LTRIM and RTRIM. Case is ignored, and any other keyword,
     * including null, raises SQLException.
     */
    public static final FunctionExpression createTrim(Object operand,
        String scheme,
        String padder
        ) throws SQLException {
        int type = -1;
        if ("BOTH".equalsIgnoreCase(padder)) {
            type = 3;
        } else if ("LEADING".equalsIgnoreCase(padder)) {
            type = 1;
        } else if ("TRAILING".equalsIgnoreCase(padder)) {
            type = 2;
        } else {
            throw new SQLException("TRIM function supports only " +
                "BOTH | LEADING | TRAILING, but you have used '" +
                padder + "'",
                "Invalid parameter value", 139299);
        }

        Object arg2;
        // A scheme that encodes to one byte in the platform default charset is stored as a Byte;
        // anything else, including an empty scheme, is stored as a byte[]. evalTrimChars and
        // describe branch on the same distinction.
        if (scheme.getBytes().length == 1) {
            arg2 = new Byte( (byte) scheme.charAt(0));
        } else {
            arg2 = (scheme.getBytes());
        }

        Object[] args = new Object[] {
            operand, arg2, new Integer(type)
        };
        return new FunctionExpression(FUNC_TRIM, args);
    }

    /**
     * Reports the JDBC type of the result; -19720829 marks an unknown type and is also returned
     * for codes that have no case.
     */
    public int getType() {
        int type;
        switch (functionCode) {
        case FUNC_MAX:
        case FUNC_MIN:
        case FUNC_GREATEST:
        case FUNC_LEAST:
            type = -19720829; //未知类型
            // Arguments of unknown type are skipped, with temp restoring the previous answer, and
            // the first known type other than INTEGER is returned at once; if every known type is
            // INTEGER the answer is INTEGER. For arguments typed INTEGER, unknown and DOUBLE, the
            // loop returns DOUBLE on the third one.
            for (int i = 0; i < args.length; i++) {
                int temp = type;
                type = ValueOperations.typeOf(args[i]);
                if (type != -19720829) {
                    if (type != Types.INTEGER) {
                        return type;
                    }
                } else {
                    type = temp;
                }
            }
            return type;

        case FUNC_ABS:
            type = ValueOperations.typeOf(args[0]);
            // ABS keeps its operand's type, and an operand of unknown type is reported as DOUBLE.
            if (type == -19720829)
                return Types.DOUBLE;
            return type;

        case FUNC_ACOS:
        case FUNC_ASIN:
        case FUNC_ATAN:
        case FUNC_ATAN2:
        case FUNC_CEILING:
        case FUNC_COS:
        case FUNC_COT:
        case FUNC_DEGREES:
        case FUNC_EXP:
        case FUNC_FLOOR:
        case FUNC_LOG:
        case FUNC_LOG10:
        case FUNC_PI:
        case FUNC_POWER:
        case FUNC_RADIANS:
        case FUNC_RAND:
        case FUNC_SIN:
        case FUNC_SQRT:
        case FUNC_TAN:
        case FUNC_VAL:
            return Types.DOUBLE;

        case FUNC_MOD: {
            int type0 = ValueOperations.typeOf(args[0]);
            int type1 = ValueOperations.typeOf(args[1]);
            // With both types known, any side that is neither INTEGER nor BIGINT gives DOUBLE, and
            // otherwise BIGINT wins over INTEGER, so INTEGER with BIGINT gives BIGINT. With one
            // side unknown the known type is used, and with both unknown the answer is DOUBLE.
            if (type0 != -19720829 && type1 != -19720829) {
                if ( (type0 != Types.INTEGER && type0 != Types.BIGINT) ||
                    (type1 != Types.INTEGER && type1 != Types.BIGINT)) {
                    return Types.DOUBLE;
                }
                if (type0 != Types.BIGINT && type1 != Types.BIGINT) {
                    return Types.INTEGER;
                }
                return Types.BIGINT;
            }
            if (type0 == type1)
                return Types.DOUBLE;
            if (type0 == -19720829)
                return type1;
            return type0;
        }

        case FUNC_ROUND:
            // ROUND with one argument is reported as INTEGER; two-argument ROUND and TRUNCATE
            // leave the switch and are decided by the digit count below.
            if (args.length == 1)
                return Types.INTEGER;
            break;

        case FUNC_TRUNCATE:
            break;

        case FUNC_SIGN:
        case FUNC_ASCII:
        case FUNC_DIFFERENCE:
        case FUNC_LENGTH:
        case FUNC_LOCATE:
        case FUNC_SOUNDEX:
        case FUNC_DAYOFMONTH:
        case FUNC_DAYOFWEEK:
        case FUNC_DAYOFYEAR:
        case FUNC_HOUR:
        case FUNC_MINUTE:
        case FUNC_MONTH:
        case FUNC_QUARTER:
        case FUNC_SECOND:
        case FUNC_TIMESTAMPDIFF:
        case FUNC_WEEK:
        case FUNC_YEAR:
        case FUNC_RECNO:
        case FUNC_ASC:
        case FUNC_RECCOUNT:
        case FUNC_POSITION:
            return Types.INTEGER;

        case FUNC_CHAR:
        case FUNC_CONCAT:
        case FUNC_INSERT:
        case FUNC_LCASE:
        case FUNC_LEFT:
        case FUNC_LTRIM:
        case FUNC_REPEAT:
        case FUNC_REPLACE:
        case FUNC_RIGHT:
        case FUNC_RTRIM:
        case FUNC_SPACE:
        case FUNC_SUBSTRING:
        case FUNC_UCASE:
        case FUNC_DAYNAME:
        case FUNC_MONTHNAME:
        case FUNC_STR:
        case FUNC_CHARMIRR:
        case FUNC_LOWER:
        case FUNC_UPPER:
        case FUNC_DTOS:
        case FUNC_ALLTRIM:
        case FUNC_DTOC:
        case FUNC_CHRTRAN:
        case FUNC_SUBSTR:
        case FUNC_SYS:
        case FUNC_CHR:
        case FUNC_TTOC:
        case FUNC_PADL:
        case FUNC_PADR:
        case FUNC_PADC:
        case FUNC_STUFF:
        case FUNC_TIME:
        case FUNC_INITCAP:
        case FUNC_LPAD:
        case FUNC_RPAD:
        case FUNC_TRIM:
            return Types.CHAR;

        case FUNC_CURDATE:
        case FUNC_TTOD:
        case FUNC_CTOD:
        case FUNC_DATE:
            return Types.DATE;

        case FUNC_CURTIME:
            return Types.TIME;

        case FUNC_NOW:
        case FUNC_TIMESTAMPADD:
        case FUNC_DTOT:
        case FUNC_CTOT:
        case FUNC_DATETIME:
            return Types.TIMESTAMP;

        case FUNC_DESCEND:
            return Types.VARBINARY;

        case FUNC_EMPTY:
        case FUNC_DELETED:
        case FUNC_INLIST:
        case FUNC_ROWLOCKED:
        case FUNC_LIKE:
        case FUNC_IN:
        case FUNC_BETWEEN:
            return Types.BIT;

        case FUNC_IIF:
        case FUNC_IF:
            // IIF and IF are typed by their true branch, args[1], alone.
            return ValueOperations.typeOf(args[1]);

        default:
            return -19720829;
        }

        //ROUND 和 TRUNCATE: 按小数位数和参数类型决定结果类型
        int digits;
        // The digit count is read from args[1] with the row value 601 and a null encoding. A
        // missing, null or non-numeric argument makes the index or cast fail, and digits falls
        // back to -1.
        try {
            digits = ( (Number) ValueOperations.getValueAt(args[1], 601, null)).
                intValue();
        } catch (Exception e) {
            digits = -1;
        }
        type = ValueOperations.typeOf(args[0]);
        // A known operand type other than DOUBLE reports INTEGER for zero digits and FLOAT
        // otherwise. A DOUBLE or unknown operand reports BIGINT for zero digits and DOUBLE
        // otherwise, matching evalRound's Long and Double results for a Double operand.
        if (type != -19720829 && type != Types.DOUBLE) {
            if (digits == 0)
                return Types.INTEGER;
            return Types.FLOAT;
        }
        if (digits == 0)
            return Types.BIGINT;
        return Types.DOUBLE;
    }

    /**
     * Evaluates this function for one row. A non-null priorValue is returned untouched; otherwise
     * the code selects a helper, and the result is stored in value before it is returned so that
     * getPriorValue can read it later. GREATEST shares a helper with MAX, LEAST with MIN, ASC with
     * ASCII, CHR with CHAR, LOWER with LCASE, UPPER with UCASE, SUBSTR with SUBSTRING, IF with IIF
     * and DATE with CURDATE.
     */
    public Object getValue(int row, String encoding) throws SQLException {
        if (priorValue != null)
            return priorValue;

        switch (functionCode) {
        case FUNC_MAX:
        case FUNC_GREATEST:
            value = evalMax(args, row, encoding);
            break;
        case FUNC_MIN:
        case FUNC_LEAST:
            value = evalMin(args, row, encoding);
            break;
        case FUNC_ABS:
            value = evalAbs(args, row, encoding);
            break;
        case FUNC_ACOS:
            value = evalAcos(args, row, encoding);
            break;
        case FUNC_ASIN:
            value = evalAsin(args, row, encoding);
            break;
        case FUNC_ATAN:
            value = evalAtan(args, row, encoding);
            break;
        case FUNC_ATAN2:
            value = evalAtan2(args, row, encoding);
            break;
        case FUNC_CEILING:
            value = evalCeiling(args, row, encoding);
            break;
        case FUNC_COS:
            value = evalCos(args, row, encoding);
            break;
        case FUNC_COT:
            value = evalCot(args, row, encoding);
            break;
        case FUNC_DEGREES:
            value = evalDegrees(args, row, encoding);
            break;
        case FUNC_EXP:
            value = evalExp(args, row, encoding);
            break;
        case FUNC_FLOOR:
            value = evalFloor(args, row, encoding);
            break;
        case FUNC_LOG:
            value = evalLog(args, row, encoding);
            break;
        case FUNC_LOG10:
            value = evalLog10(args, row, encoding);
            break;
        case FUNC_MOD:
            value = evalMod(args, row, encoding);
            break;
        case FUNC_PI:
            // PI ignores any arguments.
            value = new Double(Math.PI);
            break;
        case FUNC_POWER:
            value = evalPower(args, row, encoding);
            break;
        case FUNC_RADIANS:
            value = evalRadians(args, row, encoding);
            break;
        case FUNC_RAND:
            value = evalRand(args, row, encoding);
            break;
        case FUNC_ROUND:
            value = evalRound(args, row, encoding);
            break;
        case FUNC_SIGN:
            value = evalSign(args, row, encoding);
            break;
        case FUNC_SIN:
            value = evalSin(args, row, encoding);
            break;
        case FUNC_SQRT:
            value = evalSqrt(args, row, encoding);
            break;
        case FUNC_TAN:
            value = evalTan(args, row, encoding);
            break;
        case FUNC_TRUNCATE:
            value = evalTruncate(args, row, encoding);
            break;
        case FUNC_ASCII:
        case FUNC_ASC:
            value = evalAscii(args, row, encoding);
            break;
        case FUNC_CHAR:
        case FUNC_CHR:
            value = evalChar(args, row, encoding);
            break;
        case FUNC_CONCAT:
            value = evalConcatBytes(args, row, encoding);
            break;
        case FUNC_DIFFERENCE:
            value = evalDifference(args, row, encoding);
            break;
        case FUNC_INSERT:
            value = evalInsert(args, row, encoding);
            break;
        case FUNC_LCASE:
        case FUNC_LOWER:
            value = evalLower(args, row, encoding);
            break;
        case FUNC_LEFT:
            value = evalLeft(args, row, encoding);
            break;
        case FUNC_LENGTH:
            value = evalLength(args, row, encoding);
            break;
        case FUNC_LOCATE:
            value = evalLocate(args, row, encoding);
            break;
        case FUNC_LTRIM:
            // LTRIM, RTRIM and ALLTRIM all go through evalTrimBytes with a space padder and modes
            // 1, 2 and 3, the same modes createTrim assigns to LEADING, TRAILING and BOTH.
            value = evalTrimBytes(args, (byte) ' ', 1, row, encoding);
            break;
        case FUNC_REPEAT:
            value = evalRepeat(args, row, encoding);
            break;
        case FUNC_REPLACE:
            value = evalReplace(args, row, encoding);
            break;
        case FUNC_RIGHT:
            value = evalRight(args, row, encoding);
            break;
        case FUNC_RTRIM:
            value = evalTrimBytes(args, (byte) ' ', 2, row, encoding);
            break;
        case FUNC_SOUNDEX:
            value = evalSoundexHash(args, row, encoding);
            break;
        case FUNC_SPACE:
            value = evalSpace(args, row, encoding);
            break;
        case FUNC_SUBSTRING:
        case FUNC_SUBSTR:
            value = evalSubstring(args, row, encoding);
            break;
        case FUNC_UCASE:
        case FUNC_UPPER:
            value = evalUpper(args, row, encoding);
            break;
        case FUNC_CURDATE:
        case FUNC_DATE:
            // Clock-based results are read again on every call, so two rows of one query can see
            // different times. CURDATE and DATE give a java.sql.Date, CURTIME a Time, and NOW and
            // DATETIME a Timestamp.
            value = new java.sql.Date(System.currentTimeMillis());
            break;
        case FUNC_CURTIME:
            value = new java.sql.Time(System.currentTimeMillis());
            break;
        case FUNC_DAYNAME:
            value = evalDayName(args, row, encoding);
            break;
        case FUNC_DAYOFMONTH:
            value = evalDayOfMonth(args, row, encoding);
            break;
        case FUNC_DAYOFWEEK:
            value = evalDayOfWeek(args, row, encoding);
            break;
        case FUNC_DAYOFYEAR:
            value = evalDayOfYear(args, row, encoding);
            break;
        case FUNC_HOUR:
            value = evalHour(args, row, encoding);
            break;
        case FUNC_MINUTE:
            value = evalMinute(args, row, encoding);
            break;
        case FUNC_MONTH:
            value = evalMonth(args, row, encoding);
            break;
        case FUNC_MONTHNAME:
            value = evalMonthName(args, row, encoding);
            break;
        case FUNC_NOW:
            value = new java.sql.Timestamp(System.currentTimeMillis());
            break;
        case FUNC_QUARTER:
            value = evalQuarter(args, row, encoding);
            break;
        case FUNC_SECOND:
            value = evalSecond(args, row, encoding);
            break;
        case FUNC_TIMESTAMPADD:
            value = evalTimestampAdd(args, row, encoding);
            break;
        case FUNC_TIMESTAMPDIFF:
            value = evalTimestampDiff(args, row, encoding);
            break;
        case FUNC_WEEK:
            value = evalWeek(args, row, encoding);
            break;
        case FUNC_YEAR:
            value = evalYear(args, row, encoding);
            break;
        case FUNC_STR:
            value = evalStr(args, row, encoding);
            break;
        case FUNC_VAL:
            value = evalVal(args, row, encoding);
            break;
        case FUNC_CHARMIRR:
            value = evalCharMirr(args, row, encoding);
            break;
        case FUNC_DESCEND:
            value = evalDescend(args, row, encoding);
            break;
        case FUNC_EMPTY:
            value = evalEmpty(args, row, encoding);
            break;
        case FUNC_RECNO:
            value = evalRecNo(args, row, encoding);
            break;
        case FUNC_DTOS:
            value = evalDateToString(args, row, encoding);
            break;
        case FUNC_ALLTRIM:
            value = evalTrimBytes(args, (byte) ' ', 3, row, encoding);
            break;
        case FUNC_DTOC:
            value = evalDateToChar(args, row, encoding);
            break;
        case FUNC_CHRTRAN:
            value = evalChrtran(args, row, encoding);
            break;
        case FUNC_DELETED:
            value = evalDeleted(args, row, encoding);
            break;
        case FUNC_SYS:
            value = evalSys(args, row, encoding);
            break;
        case FUNC_IIF:
        case FUNC_IF:
            value = evalIif(args, row, encoding);
            break;
        case FUNC_CONVERT:
            value = evalConvert(args, row, encoding);
            break;
        case FUNC_TTOC:
            value = evalTtoc(args, row, encoding);
            break;
        case FUNC_TTOD:
            value = evalTtod(args, row, encoding);
            break;
        case FUNC_DTOT:
            value = evalDateToTimestamp(args, row, encoding);
            break;
        case FUNC_PADL:
            value = evalPad(FUNC_PADL, args, row, encoding);
            break;
        case FUNC_PADR:
            value = evalPad(FUNC_PADR, args, row, encoding);
            break;
        case FUNC_PADC:
            value = evalPad(FUNC_PADC, args, row, encoding);
            break;
        case FUNC_STUFF:
            value = evalStuff(args, row, encoding);
            break;
        case FUNC_INLIST:
            value = evalInList(args, row, encoding);
            break;
        case FUNC_ROWLOCKED:
            value = evalRowLocked(args, row, encoding);
            break;
        case FUNC_RECCOUNT:
            value = evalRecCount(args, row, encoding);
            break;
        case FUNC_POSITION:
            value = evalPosition(args, row, encoding);
            break;
        case FUNC_CTOD:
            value = evalCharToDate(args, row, encoding);
            break;
        case FUNC_CTOT:
            value = evalCharToTimestamp(args, row, encoding);
            break;
        case FUNC_DATETIME:
            value = new java.sql.Timestamp(System.currentTimeMillis());
            break;
        case FUNC_TIME:
            // TIME returns text from DateUtil.formatTime rather than a Time object, which matches
            // getType reporting CHAR for it.
            value = DateUtil.formatTime(new java.sql.Timestamp(System.
                currentTimeMillis()));
            break;
        case FUNC_INITCAP:
            value = evalInitcap(args, row, encoding);
            break;
        case FUNC_LPAD:
            value = evalPad(FUNC_LPAD, args, row, encoding);
            break;
        case FUNC_RPAD:
            value = evalPad(FUNC_RPAD, args, row, encoding);
            break;
        case FUNC_TRIM:
            value = evalTrimChars(args, row, encoding);
            break;
        case FUNC_LIKE:
            // evalLike casts args[1] to char[] and args[2] to int[]. While the pattern is still
            // uncompiled those slots hold the raw pattern and the escape Character, so the
            // ClassCastException caught below is what triggers compilation on each row.
            try {
                value = evalLike(args, row, encoding);
                break;
            } catch (ClassCastException cce) {
                //模式还不是编译后的 char[] 时, 在每次求值时编译
                Object tmp = ValueOperations.convert(args[1], row,
                    Types.VARCHAR, encoding); //因为可能需要从数字转换成字符串，所以需要转换
                if (tmp instanceof String) { //按本行的模式编译
                    // this.args keeps the uncompiled layout, so every row compiles the pattern it
                    // reads, and so does a clone.
                    value = evalLike(compileLikePattern(args[0],
                                                   (String) tmp, (Character) args[2], (Boolean) args[3]),
                                     row, encoding);
                } else {
                    // A pattern that does not convert to a String, such as a null parameter,
                    // raises SQLException naming the pattern slot.
                    throw new SQLException(describe(functionCode, args, false) +
                        " has an unkown pattern parameters " + args[1],
                        "Invalid parameter value", 139299);
                }
            }
            break;
        case FUNC_IN:
            value = evalIn(args, row, encoding);
            break;
        case FUNC_BETWEEN:
            value = evalBetween(args, row, encoding);
            break;

        default:
            // Codes without a case here, such as USER, raise SQLException instead of producing a
            // value.
            throw new SQLException("Failed to calculate " + toString() + ".",
                                   "Data exception", 139264);
        }
        return value;
    }

    /**
     * Returns DateUtil.getWeekOfYear of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalWeek(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getWeekOfYear( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Returns DateUtil.getYear of a Date operand as an Integer; other operands give null.
     */
    private static final Object evalYear(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof java.util.Date) {
            return new Integer(DateUtil.getYear( (java.util.Date) a0));
        }
        return null;
    }

    /**
     * Hashes the anonymous description from toHashString, so equal instances hash alike as long as
     * equal arguments format to the same text.
     */
    public int hashCode() {
        return this.toHashString().hashCode();
    }

    /**
     * POSITION searches for the first operand inside the second and returns a 1-based index, so
     * POSITION('c', 'abc') gives 3 and a missing substring gives 0.
     */
    private static final Object evalPosition(Object[] args, int row,
                                             String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String && a1 instanceof String) {
            return new Integer( ( (String) a1).indexOf( (String) a0) + 1);
        }
        return null;
    }

    /**
     * The start a2 is 1-based, so the search starts at zero-based index a2 - 1. The result is
     * 1-based and 0 when not found.
     */
    private static final Object evalLocate(Object[] args, int row,
                                           String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.VARCHAR,
                                            encoding);
        Object a2 = ValueOperations.getValueAt(args[2], row, encoding);
        if (a0 instanceof String && a1 instanceof String &&
            a2 instanceof Number) {
            return new Integer( ( (String) a1).indexOf( (String) a0,
                ( (Number) a2).intValue() - 1) + 1);
        }
        return null;
    }

    /**
     * Only a first character from 'a' (97) to 'z' (122) changes, by adding 65 - 97 = -32 to reach
     * the capital letter; the rest stays as it is, so "hello world" becomes "Hello world". A
     * one-character string goes through toUpperCase, which gives the same result for these
     * letters.
     */
    private static final Object evalInitcap(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            String s = (String) a0;
            if (s.length() > 0 && s.charAt(0) >= 97 && s.charAt(0) <= 122) {
                if (s.length() == 1) {
                    s = s.toUpperCase();
                } else {
                    char ch = (char) (s.charAt(0) + 65 - 97);
                    s = ch + s.substring(1);
                }
            }
            return s;
        }
        return null;
    }

    /**
     * INSERT needs first and fourth operands that convert to char[] and numeric second and third
     * operands, which go unchanged to TextUtil.replaceRange; any mismatch gives null.
     */
    private static final Object evalInsert(Object[] args, int row,
                                           String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        Object a2 = ValueOperations.getValueAt(args[2], row, encoding);
        Object a3 = ValueOperations.convert(args[3], row, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[] && a1 instanceof Number &&
            a2 instanceof Number && a3 instanceof char[]) {
            return TextUtil.replaceRange( (char[]) a0,
                                         ( (Number) a1).intValue(),
                                         ( (Number) a2).intValue(),
                                         (char[]) a3);
        }
        return null;
    }

    /**
     * LEFT passes the text and the numeric count to TextUtil.prefixString; a mismatched operand
     * gives null.
     */
    private static final Object evalLeft(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof char[] && a1 instanceof Number) {
            return TextUtil.prefixString( (char[]) a0, ( (Number) a1).intValue());
        }
        return null;
    }

    /**
     * LENGTH counts the UTF-16 chars of the VARCHAR form. A null conversion result counts as
     * length 0 rather than null, while a non-String result gives null.
     */
    private static final Object evalLength(Object[] args, int row,
                                           String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 == null) {
            return new Integer(0);
        }

        if (a0 instanceof String) {
            return new Integer( ( (String) a0).length());
        }
        return null;
    }

    /**
     * Recursive matcher over the compiled pattern from index start against input from ibegin up to
     * iend. A literal must equal the next input char, '_' consumes any one char, and '%' takes the
     * character of the following item and retries the rest of the pattern from each input position
     * that holds it. After the last item the input must be used up exactly. For a%c on "abc", 'a'
     * matches, '%' finds 'c' at position 2, and the recursive call matches 'c' with nothing left,
     * giving true.
     */
    private static final boolean matchLike(char[] expr, int[] exprCodes, int start,
                                           char[] input, int ibegin, int iend) {
        int charCode;
        for (int i = start; i < expr.length; i++) {
            charCode = exprCodes[i];
            switch (charCode) {
            case 0: //普通字符或转义后的字符, 精确比较
                if (ibegin >= iend)
                    return false;
                if (expr[i] != input[ibegin++])
                    return false;
                break;
            case 1: //"_"
                if (ibegin++ >= iend)
                    return false;
                break;
            case 2: //"%"
                // Skipping past '%' relies on compileLikePattern: the item after a '%' is never
                // another '%' or a '_', so the character compared below is one that the input must
                // contain at that point.
                i++;
                if (i >= expr.length)
                    return true; //最后一个是"%", 表示后面任何东西都可以
                for (int j = ibegin; j < iend; j++) {
                    // Only positions whose character equals that next literal can start the rest
                    // of the match.
                    if (expr[i] == input[j]) {
                        if (matchLike(expr, exprCodes, i, input, j, iend)) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                break;
            }
        }
        if (ibegin != iend)
            return false;
        return true;
    }

    /**
     * Applies Math.log, the natural logarithm, to the operand's doubleValue; a non-numeric operand
     * gives null.
     */
    private static final Object evalLog(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.log( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * LOG10 divides the natural log by ln 10, so LOG10(1000) comes out at about 3, subject to
     * double rounding.
     */
    private static final Object evalLog10(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.log( ( (Number) a0).doubleValue()) /
                              Math.log(10));
        }
        return null;
    }

    private static final Object evalMax(Object[] args, int row,
                                        String encoding) throws SQLException {
        return evalCompareChain(19, args, row, encoding); //小于时取后者
    }

    private static final Object evalMin(Object[] args, int row,
                                        String encoding) throws SQLException {
        return evalCompareChain(18, args, row, encoding); //大于时取后者
    }

    /**
     * BigInteger pairs use BigInteger.mod, whose result is never negative and which throws
     * ArithmeticException for a modulus that is not positive. Pairs of Integer, Long, Byte and
     * Short use the % operator, whose sign follows the dividend (-7 mod 3 gives -1); they return a
     * Long if either side is a Long and an Integer otherwise, and a zero divisor throws
     * ArithmeticException. Any other numeric pair is computed on doubles, where a zero divisor
     * gives NaN.
     */
    private static final Object evalMod(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof BigInteger && a1 instanceof BigInteger) {
            return ( (BigInteger) a0).mod( (BigInteger) a1);
        }

        if ( (a0 instanceof Integer || a0 instanceof Long ||
              a0 instanceof Byte || a0 instanceof Short) &&
            (a1 instanceof Integer || a1 instanceof Long ||
             a1 instanceof Byte || a1 instanceof Short)) {
            if (a0 instanceof Long || a1 instanceof Long) {
                return new Long( ( (Number) a0).longValue() %
                                ( (Number) a1).longValue());
            }
            return new Integer( ( (Number) a0).intValue() %
                               ( (Number) a1).intValue());
        } else if (a0 instanceof Number && a1 instanceof Number) {
            return new Double( ( (Number) a0).doubleValue() %
                              ( (Number) a1).doubleValue());
        }
        return null;
    }

    /**
     * Pads or cuts text to the requested length, using the first char of an optional third String
     * argument as padding and a space by default. Text at least that long is cut to its first
     * length chars, so PADL('abcdef', 3) gives "abc". Otherwise PADL and LPAD pad on the left,
     * PADR and RPAD on the right, and PADC splits the padding with the smaller half on the left:
     * PADC('ab', 7, '*') has delta 5, start 2 and end 3, giving "**ab***".
     */
    private static final Object evalPad(int padType, Object[] args, int row,
                                        String encoding) throws SQLException {
        int evalRow = 602; //固定以行号 602 求值
        // The row parameter is not consulted for any operand.
        Object a0 = ValueOperations.convert(args[0], evalRow, Types.LONGVARCHAR,
                                            encoding);
        if (!(a0 instanceof char[])) {
            return null;
        }

        char[] value = (char[]) a0;
        Object a1 = ValueOperations.getValueAt(args[1], evalRow, encoding);
        if (!(a1 instanceof Number)) {
            return null;
        }

        int length = ( (Number) a1).intValue();
        char refChar = ' ';
        if (args.length == 3) {
            Object a2 = ValueOperations.getValueAt(args[2], evalRow, encoding);
            // An empty pad string keeps the space, but a third argument that is not a String makes
            // the whole result null.
            if (a2 instanceof String) {
                if ( ( (String) a2).length() > 0) {
                    refChar = ( (String) a2).charAt(0);
                }
            } else {
                return null;
            }
        }

        int delta = length - value.length;
        if (delta <= 0) {
            return new String(value, 0, length);
        }

        int start = 0;
        int end = 0;
        if (padType != FUNC_PADL && padType != FUNC_LPAD) {
            if (padType != FUNC_PADR && padType != FUNC_RPAD) {
                start = delta / 2;
                end = delta - start;
            } else {
                end = delta;
            }
        } else {
            start = delta;
        }

        char[] newValue = new char[length];
        System.arraycopy(value, 0, newValue, start, value.length);
        for (int i = 0; i < start; i++) {
            newValue[i] = refChar;
        }
        for (int i = 0; i < end; i++) {
            newValue[start + value.length + i] = refChar;
        }

        return new String(newValue);
    }

    /**
     * Builds the value of a JDBC escape clause from its keyword and content. Date, time and
     * timestamp strings are parsed by DateUtil, {fn} content must already be a FunctionExpression,
     * {V} names a ColumnReference, {ESCAPE} must be a single character, and {VARBINARY} text is
     * unescaped by ByteUtils.unescapeBytes. SQLExceptions pass through unchanged, while any other
     * exception, for example from a parser or from a null value's toString, is wrapped in a new
     * SQLException carrying its text.
     */
    public static final Object buildEscape(String type, Object value) throws
        SQLException {
        int etype = escapeTypeOf(type);
        try {
            switch (etype) {
            case ESCAPE_DATE:
                if (value instanceof String) {
                    return DateUtil.parseDateLocal( (String) value);
                }
                throw new SQLException(
                                    "Correct date format: 'yyyy-mm-dd' but " +
                                    "you have used '" + value.toString() + "'!",
                                    "Invalid escape character",  139289);

            case ESCAPE_TIME:
                if (value instanceof String) {
                    return DateUtil.parseTime( (String) value);
                }
                throw new SQLException(
                                    "Correct time format: 'hh:mm:ss' but " +
                                    "you have used '" + value.toString() + "'!",
                                    "Invalid escape character",  139289);

            case ESCAPE_TIMESTAMP:
                if (value instanceof String) {
                    return DateUtil.parseTimestampLocal( (String) value);
                }
                throw new SQLException(
                    "Correct timestamp format: `yyyy-mm-dd hh:mm:ss.f...' but " +
                    "you have used '" + value.toString() + "'!",
                    "Invalid escape character", 139289);

            case ESCAPE_FUNCTION:
                if (value instanceof FunctionExpression) {
                    return value;
                }
                throw new SQLException(
                                    "There would be a function, but " +
                                    "you have used '" + value.toString() + "'!",
                                    "Invalid escape character",  139289);

            case ESCAPE_VARIABLE:
                if (value instanceof String) {
                    return new ColumnReference( (String) value);
                }
                throw new SQLException(
                                    "Correct variable escape format: {V " +
                                    "'the name of variable'} but " +
                                    "you have used '" + value.toString() +
                                    "' as variable name!",
                                    "Invalid escape character",  139289);
            case ESCAPE_CHAR:
                if (value instanceof String &&
                    ( (String) value).length() == 1) {
                    return new Character( ( (String) value).charAt(0));
                }
                throw new SQLException(
                                    "There would be 'one escape character', but " +
                                    "you have used '" + value.toString() + "'!",
                                    "Invalid escape character",  139289);
            case ESCAPE_VARBINARY:
                if (value instanceof String) {
                    return ByteUtils.unescapeBytes( ( (String) value).getBytes());
                }
                throw new SQLException(
                                    "Correct VARBINARY escape format: {VARBINARY " +
                                    "'string value'} but " +
                                    "you have used '" + value.toString() +
                                    "' as VARBINARY value!",
                                    "Invalid escape character",  139289);
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.toString(), "Data exception", 139264);
        }
        return null;
    }

    /**
     * Applies Math.pow to both operands as doubles, so POWER(2, 10) gives 1024.0; a non-numeric
     * operand gives null.
     */
    private static final Object evalPower(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof Number && a1 instanceof Number) {
            return new Double(Math.pow( ( (Number) a0).doubleValue(),
                                       ( (Number) a1).doubleValue()));
        }
        return null;
    }

    /**
     * Without arguments RAND uses Math.random. With a numeric seed, a new Random(seed) supplies
     * its first nextDouble, so the same seed yields the same value on every row and call; a
     * non-numeric seed gives null.
     */
    private static final Object evalRand(Object[] args, int row,
                                         String encoding) throws SQLException {
        if (args == null)
            return new Double(Math.random());

        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            long seed = ( (Number) a0).longValue();
            Random random = new Random(seed);
            return new Double(random.nextDouble());
        }
        return null;
    }

    /**
     * Mirrors writeState: code, alias, an argument count, then that many objects. A count of 0
     * leaves args null, and rawArgs, value and priorValue are not in the stream, so they stay null
     * after reading.
     */
    private void readState(ObjectInputStream s) throws IOException,
        ClassNotFoundException {
        this.functionCode = s.readInt();
        this.alias = (String) s.readObject();
        int length = s.readInt();
        if (length > 0) {
            args = new Object[length];
            for (int i = 0; i < length; i++) {
                args[i] = s.readObject();
            }
        }
    }

    /**
     * REPEAT passes the chars and the numeric count to TextUtil.repeat and wraps the result in a
     * String.
     */
    private static final Object evalRepeat(Object[] args, int row,
                                           String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof char[] && a1 instanceof Number) {
            return new String(TextUtil.repeat( (char[]) a0,
                                              ( (Number) a1).intValue()));
        }
        return null;
    }

    /**
     * REPLACE passes the text, the search text and the replacement, all as char[], to
     * TextUtil.replaceAll; a null in any of them gives null.
     */
    private static final Object evalReplace(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.convert(args[1], row, Types.LONGVARCHAR,
                                            encoding);
        Object a2 = ValueOperations.convert(args[2], row, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[] && a1 instanceof char[] &&
            a2 instanceof char[]) {
            return new String(TextUtil.replaceAll( (char[]) a0, (char[]) a1,
                                                  (char[]) a2));
        }
        return null;
    }

    /**
     * RIGHT passes the text and the numeric count to TextUtil.suffixString; a mismatched operand
     * gives null.
     */
    private static final Object evalRight(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.LONGVARCHAR,
                                            encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof char[] && a1 instanceof Number) {
            return TextUtil.suffixString( (char[]) a0, ( (Number) a1).intValue());
        }
        return null;
    }

    /**
     * ROUND defaults to 0 digits with one argument. Double, BigInteger and BigDecimal operands are
     * rounded as doubles: 0 digits gives a Long, with 2.5 going to 3 and -2.5 to -2 because
     * Math.round rounds halves up. Negative digits round to a power of ten, so ROUND(1234.5, -2)
     * computes Math.round(12.345) * 100 = 1200, and positive digits give a Double, so
     * ROUND(3.14159, 2) is 314 / 100.0 = 3.14.
     */
    private static final Object evalRound(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1;
        if (args.length == 2) {
            a1 = ValueOperations.getValueAt(args[1], row, encoding);
        } else {
            a1 = new Integer(0);
        }

        if (a0 instanceof Number && a1 instanceof Number) {
            int digitAfterDotCount = ( (Number) a1).intValue();

            if ( (a0 instanceof Double) || (a0 instanceof BigInteger) ||
                (a0 instanceof BigDecimal)) {
                double target = ( (Number) a0).doubleValue();
                if (digitAfterDotCount == 0) {
                    return new Long(Math.round(target));
                } else if (digitAfterDotCount < 0) {
                    long delta = (long) Math.pow(10, -digitAfterDotCount);
                    return new Long(Math.round(target / delta) * delta);
                } else {
                    long factor = (long) Math.pow(10, digitAfterDotCount);
                    return new Double( (double) Math.round(target * factor) / factor);
                }
            } else {
                // All other numbers, including Integer and Long, are rounded as floats: 0 digits
                // gives an Integer, negative digits give a Float holding a whole number, so
                // ROUND(7, -1) computes Math.round(0.7f) * 10 = 10.0, and positive digits give a
                // Float.
                float target = ( (Number) a0).floatValue();
                if (digitAfterDotCount == 0) {
                    return new Integer(Math.round(target));

                } else if (digitAfterDotCount < 0) {
                    float delta = (float) Math.pow(10, -digitAfterDotCount);
                    return new Float( (int) (Math.round(target / delta) * delta));
                } else {
                    int factor = (int) Math.pow(10, digitAfterDotCount);
                    return new Float( (float) Math.round(target * factor) / factor);
                }
            }
        }
        return null;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void set(int index, Object arg) {
        this.args[index] = arg;
    }

    /**
     * Zero, including -0.0, gives 0, and NaN fails both tests and gives -1.
     */
    private static final Object signum(double a0) throws SQLException {
        return new Integer(a0 == 0 ? 0 : a0 > 0 ? 1 : -1);
    }

    private static final Object signumOfInt(int a0) throws SQLException {
        return new Integer(a0 == 0 ? 0 : a0 > 0 ? 1 : -1);
    }

    /**
     * Float, Double and BigDecimal are tested as doubles, so -0.5 gives -1; every other Number
     * goes through intValue before the test.
     */
    private static final Object evalSign(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Float || a0 instanceof Double ||
            a0 instanceof BigDecimal) {
            return signum( ( (Number) a0).doubleValue());
        } else if (a0 instanceof Number) {
            return signumOfInt( ( (Number) a0).intValue());
        }
        return null;
    }

    private static final Object evalSin(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.sin( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    private static final Object evalSqrt(Object[] args, int row,
                                         String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.sqrt( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * SOUNDEX here returns the String.hashCode of the VARCHAR form, so equal strings give equal
     * numbers; a value that does not convert to a String gives null.
     */
    private static final Object evalSoundexHash(Object[] args, int row,
                                                String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            return new Integer( ( (String) a0).hashCode());
        }
        return null;
    }

    /**
     * A count below 1 gives the empty string. Otherwise count space bytes are turned into a String
     * with the platform default charset, so SPACE(3) gives "   ".
     */
    private static final Object evalSpace(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            int count = ( (Number) a0).intValue();
            if (count < 1) {
                return "";
            } else {
                byte[] bytes = new byte[count];
                for (int i = 0; i < count; i++) {
                    bytes[i] = ' ';
                }
                return new String(bytes);
            }
        }
        return null;
    }

    /**
     * STUFF replaces length chars, starting at the 1-based position start, with the fourth
     * operand. All operands are fetched at the fixed row 602 rather than the row parameter, and a
     * non-numeric start or length, or text operands that do not convert to char[], give null.
     * STUFF('abcdef', 3, 2, 'XYZ') copies "ab", inserts "XYZ" and appends "ef", giving "abXYZef".
     */
    private static final Object evalStuff(Object[] args, int row,
                                          String encoding) throws SQLException {
        int evalRow = 602; //固定以行号 602 求值
        Object a0 = ValueOperations.convert(args[0], evalRow, Types.LONGVARCHAR,
                                            encoding);
        if (a0 instanceof char[]) {
            char[] value = (char[]) a0;
            Object a1 = ValueOperations.getValueAt(args[1], evalRow, encoding);
            if (!(a1 instanceof Number)) {
                return null;
            }

            int start = ( (Number) a1).intValue() - 1;
            // A start of 0 or below is treated as the first position.
            if (start < 0) {
                start = 0;
            }

            Object a2 = ValueOperations.getValueAt(args[2], evalRow, encoding);
            if (!(a2 instanceof Number)) {
                return null;
            }
            int length = ( (Number) a2).intValue();

            Object a3 = ValueOperations.convert(args[3], evalRow,
                                                Types.LONGVARCHAR, encoding);
            if (!(a3 instanceof char[])) {
                return null;
            }
            char[] seg = (char[]) a3;

            // Clipping can make length negative when start lies past the end. For 'ab' with start
            // 5 and length 0, start becomes 4 and length becomes 2 - 4 = -2, which enlarges dest
            // by two padding spaces filled in below, giving "ab  " followed by the inserted text.
            if (start + length > value.length) {
                length = value.length - start;
            }

            char[] dest = new char[value.length - length + seg.length];
            if (start > 0) {
                if (start > value.length) {
                    System.arraycopy(value, 0, dest, 0, value.length);
                    for (int i = value.length; i < start; i++) {
                        dest[i] = ' ';
                    }
                } else {
                    System.arraycopy(value, 0, dest, 0, start);
                }
            }

            System.arraycopy(seg, 0, dest, start, seg.length);

            // The tail after the replaced span is copied only when some text remains after it.
            if (start + length < value.length) {
                System.arraycopy(value, start + length, dest,
                                 start + seg.length,
                                 value.length - length - start);
            }

            return new String(dest);
        }
        return null;
    }

    /**
     * SUBSTRING counts from 1 and maps directly onto String.substring, so SUBSTRING('hello', 2, 3)
     * is substring(1, 4) = "ell" and SUBSTRING('hello', 2) is "ello". A start or count outside the
     * text makes substring throw StringIndexOutOfBoundsException, and operands of the wrong type
     * give null.
     */
    private static final Object evalSubstring(Object[] args, int row,
                                              String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (args.length == 3) {
            Object a2 = ValueOperations.getValueAt(args[2], row, encoding);
            if (a0 instanceof String && a1 instanceof Number &&
                a2 instanceof Number) {
                return ( (String) a0).substring( ( (Number) a1).intValue() - 1,
                    ( (Number) a1).intValue() - 1 +
                    ( (Number) a2).intValue());
            }
        } else if (a0 instanceof String && a1 instanceof Number) {
            return ( (String) a0).substring( ( (Number) a1).intValue() - 1);
        }
        return null;
    }

    /**
     * Applies Math.tan to the operand's doubleValue; a non-numeric operand gives null.
     */
    private static final Object evalTan(Object[] args, int row,
                                        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double(Math.tan( ( (Number) a0).doubleValue()));
        }
        return null;
    }

    /**
     * The unit is either a Calendar field number or one of the markers 301 and 302 that checkArgs
     * writes for SQL_TSI_FRAC_SECOND and SQL_TSI_QUARTER, and a negative unit gives null. For 301
     * the count is integer-divided by 1000 and added as milliseconds, so 2500 adds 2 milliseconds.
     * For 302 it is tripled and added as months, so 1 quarter adds 3 months, and other units go to
     * DateUtil.addToDate unchanged.
     */
    private static final Object evalTimestampAdd(Object[] args, int row,
        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        Object a2 = ValueOperations.getValueAt(args[2], row, encoding);
        if (a0 instanceof Number && a1 instanceof Number && a2 instanceof Date) {
            int unit = ( (Number) a0).intValue();
            if (unit < 0)
                return null;
            int count = ( (Number) a1).intValue();
            switch (unit) {
            case 301: //SQL_TSI_FRAC_SECOND
                unit = Calendar.MILLISECOND;
                count /= 1000;
                break;
            case 302: //SQL_TSI_QUARTER
                unit = Calendar.MONTH;
                count *= 3;
                break;
            }
            return DateUtil.addToDate(unit, count, (Date) a2);
        }
        return null;
    }

    /**
     * Maps the markers as TIMESTAMPADD does and asks DateUtil.getDifference for the count between
     * the two dates. A unit that needed no mapping returns that count directly. For 301 the
     * millisecond count is scaled by 1000, and for 302 the month count is divided by 3 with
     * integer division, so 7 months give 2 quarters.
     */
    private static final Object evalTimestampDiff(Object[] args, int row,
        String encoding) throws SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        Object a2 = ValueOperations.getValueAt(args[2], row, encoding);
        if (a0 instanceof Number && a1 instanceof Date && a2 instanceof Date) {
            int unit = ( (Number) a0).intValue();
            if (unit < 0)
                return null;

            int origUnit = unit;
            switch (unit) {
            case 301: //SQL_TSI_FRAC_SECOND
                unit = Calendar.MILLISECOND;
                break;
            case 302: //SQL_TSI_QUARTER
                unit = Calendar.MONTH;
                break;
            }

            int result = DateUtil.getDifference(unit, (Date) a1,
                (Date) a2);
            if (unit == origUnit) {
                return new Integer(result);
            }

            switch (origUnit) {
            case 301:
                // 2147483 is the largest count whose product with 1000 still fits in an int
                // (2147483000 <= 2147483647). From 2147484 on, or from -2147484 down, the product
                // is formed in long arithmetic and returned as a Long.
                if (result < 2147483 && result >= -2147483) {
                    return new Integer(result * 1000);
                } else {
                    return new Long(result * 1000L);
                }
            case 302:
                unit = Calendar.MONTH;
                return new Integer(result / 3);
            }
        }
        return null;
    }

    /**
     * Converts radians to degrees as value * 180 / PI, so DEGREES(PI()) gives about 180.0.
     */
    private static final Object evalDegrees(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double( ( (Number) a0).doubleValue() * 180 / Math.PI);
        }
        return null;
    }

    /**
     * Description with the anonymous flag set, used by hashCode; for RECNO it is always "RECNO()".
     */
    public String toHashString() {
        return describe(functionCode, args, true);
    }

    /**
     * Java serialization hook; only what writeState writes is stored, since defaultWriteObject is
     * not called.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        writeState(s);
    }

    /**
     * Java deserialization hook that reads the layout written by writeState.
     */
    private void readObject(ObjectInputStream s) throws IOException,
        ClassNotFoundException {
        readState(s);
    }

    /**
     * Stream layout is functionCode, alias, argument count, then each argument in order.
     */
    private void writeState(ObjectOutputStream s) throws IOException {
        s.writeInt(functionCode);
        s.writeObject(alias);

        int length = (args == null) ? 0 : args.length;

        //RECNO, DELETED, ROWLOCKED, RECCOUNT 的 args[1] 是行数据来源, 不写出
        switch (functionCode) {
        case FUNC_RECNO:
        case FUNC_DELETED:
        case FUNC_ROWLOCKED:
        case FUNC_RECCOUNT:
            // For RECNO, DELETED, ROWLOCKED and RECCOUNT the count is forced to 0 unless args has
            // exactly one slot, so the two-slot array from the constructor is written with no
            // arguments at all.
            if (args.length != 1)
                length = 0;
            break;
        }

        s.writeInt(length);
        for (int i = 0; i < length; i++) {
            // A non-Serializable argument is written as its toString text, so readState gets it
            // back as a String; null stays null.
            if (args[i] == null) {
                s.writeObject(null);
            } else if (args[i] instanceof Serializable) {
                s.writeObject(args[i]);
            } else {
                s.writeObject(args[i].toString());
            }
        }
    }

    /**
     * LOWER uses String.toLowerCase in the default locale; a value that does not convert to a
     * String gives null.
     */
    private static final Object evalLower(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            return ( (String) a0).toLowerCase();
        }
        return null;
    }

    /**
     * Converts degrees to radians as value / 180 * PI, so RADIANS(180) gives about 3.14159.
     */
    private static final Object evalRadians(Object[] args, int row,
                                            String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        if (a0 instanceof Number) {
            return new Double( ( (Number) a0).doubleValue() / 180 * Math.PI);
        }
        return null;
    }

    /**
     * Non-anonymous description, also used in the error messages of getValue and estimateLength.
     */
    public String toString() {
        return describe(functionCode, args, false);
    }

    /**
     * anonymous is passed on to ValueOperations.format and joinValues for each argument. RECNO,
     * DELETED, ROWLOCKED and RECCOUNT leave the switch and are printed with at most args[0], so
     * the row source slot never appears; TRIM, LIKE, IN and BETWEEN are printed in SQL operator
     * form.
     */
    private static final String describe(int op, Object[] args,
                                         boolean anonymous) {
        switch (op) {
        case FUNC_RECNO:
            if (anonymous)
                return "RECNO()";
            break;
        case FUNC_DELETED:
        case FUNC_ROWLOCKED:
        case FUNC_RECCOUNT:
            break;
        case FUNC_TRIM:
            // Mode 3 prints as BOTH, 1 as LEADING and any other value as TRAILING; a byte[]
            // padding is decoded with the default charset, while a Byte is printed through
            // String.valueOf.
            int tt = ( (Number) args[2]).intValue();
            return "TRIM( " + (tt == 3 ? "BOTH" : (tt == 1 ? "LEADING" : "TRAILING")) + " '" +
                (args[1] instanceof byte[] ? new String( (byte[]) args[1]) :
                 String.valueOf(args[1])) + "' FROM " +
                ValueOperations.format(args[0], anonymous) + ")";
        case FUNC_LIKE:
            // NOT is shown when args[3] is non-null. ESCAPE is read from args[4] in the compiled
            // layout and from args[2] in the uncompiled one.
            Object esc = (args.length > 4) ? args[4] : args[2];
            String pattern = args[1] instanceof char[] ?
                new String( (char[]) args[1]) : args[1].toString();
            return ValueOperations.format(args[0], anonymous) +
                (args[3] == null ? "" : " NOT") + " LIKE " +
                ValueOperations.formatValue(pattern) +
                (esc == null ? "" : (" {ESCAPE '" + esc + "'}"));
        case FUNC_IN:
            // IN prints the arguments from index 2 as the list and shows NOT when slot 1 is
            // non-null.
            return ValueOperations.format(args[0], anonymous) +
                (args[1] == null ? "" : " NOT") + " IN " +
                "(" + ValueOperations.joinValues(args, 2, args.length - 2, anonymous) + ")";
        case FUNC_BETWEEN:
            return ValueOperations.format(args[0], anonymous) +
                (args[1] == null ? "" : " NOT") + " BETWEEN " +
                ValueOperations.format(args[2], anonymous) + " AND " +
                ValueOperations.format(args[3], anonymous);
        default:
            // All other functions print every argument slot inside NAME(...).
            return functionName(op) + "(" +
                ValueOperations.joinValues(args, 0,
                                           (args == null) ? 0 : args.length,
                                           anonymous) + ")";
        }
        // With a non-null first argument only that argument is shown; otherwise the name is
        // printed with empty parentheses.
        if (args != null && args[0] != null)
            return functionName(op) + "(" +
                ValueOperations.format(args[0], anonymous) + ")";
        return functionName(op) + "()";
    }

    /**
     * UPPER uses String.toUpperCase in the default locale; a value that does not convert to a
     * String gives null.
     */
    private static final Object evalUpper(Object[] args, int row,
                                          String encoding) throws SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARCHAR,
                                            encoding);
        if (a0 instanceof String) {
            return ( (String) a0).toUpperCase();
        }
        return null;
    }

    /**
     * Trims the operand's bytes with ByteUtils.trimByte, using a single padder byte and a mode (1
     * leading, 2 trailing, 3 both, as createTrim assigns them), and decodes the result with the
     * encoding. A value that does not convert to bytes gives null.
     */
    private static final Object evalTrimBytes(Object[] args, byte padder,
                                              int mode, int row,
                                              String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARBINARY,
                                            encoding);
        if (a0 instanceof byte[]) {
            return TextUtil.decodeBytes(ByteUtils.trimByte( (byte[]) a0, padder, mode),
                                        encoding);
        }
        return null;
    }

    /**
     * TRIM from createTrim carries its padding in args[1], a Byte for a one-byte scheme or a
     * byte[] otherwise, and its mode in args[2]. The Byte form goes through trimByte and the array
     * form through trimBytes.
     */
    private static final Object evalTrimChars(Object[] args, int row,
                                              String encoding) throws
        SQLException {
        Object a0 = ValueOperations.convert(args[0], row, Types.VARBINARY,
                                            encoding);
        if (a0 instanceof byte[]) {
            if (args[1] instanceof Byte) {
                return TextUtil.decodeBytes(ByteUtils.trimByte( (byte[]) a0,
                    ( (Byte) args[1]).byteValue(),
                    ( (Number) args[2]).intValue()), encoding);
            }
            return TextUtil.decodeBytes(ByteUtils.trimBytes( (byte[]) a0,
                (byte[]) args[1],
                ( (Number) args[2]).intValue()), encoding);
        }
        return null;
    }

    /**
     * TRUNCATE cuts toward zero by casting instead of rounding. For Double, BigInteger and
     * BigDecimal operands, 0 digits gives a Long, so -2.7 becomes -2, and negative digits drop
     * lower places, so TRUNCATE(1299.0, -2) is 1299 / 100 * 100 = 1200. Positive digits give a
     * Double, so TRUNCATE(3.149, 2) is 314 / 100.0 = 3.14.
     */
    private static final Object evalTruncate(Object[] args, int row,
                                             String encoding) throws
        SQLException {
        Object a0 = ValueOperations.getValueAt(args[0], row, encoding);
        Object a1 = ValueOperations.getValueAt(args[1], row, encoding);
        if (a0 instanceof Number && a1 instanceof Number) {
            int digitAfterDotCount = ( (Number) a1).intValue();

            if ( (a0 instanceof Double) || (a0 instanceof BigInteger) ||
                (a0 instanceof BigDecimal)) {
                double target = ( (Number) a0).doubleValue();
                if (digitAfterDotCount == 0) {
                    return new Long( (long) target);
                } else if (digitAfterDotCount < 0) {
                    long delta = (long) Math.pow(10, -digitAfterDotCount);
                    return new Long(delta * ( (long) target / delta));
                } else {
                    long factor = (long) Math.pow(10, digitAfterDotCount);
                    return new Double( (double) (long) (target * factor) / factor);
                }
            } else {
                // Other numbers are cut as floats through int casts: 0 digits gives a Float
                // holding the whole part, negative digits give an Integer, and positive digits
                // give a Float.
                float target = ( (Number) a0).floatValue();
                if (digitAfterDotCount == 0) {
                    return new Float( (int) target);

                } else if (digitAfterDotCount < 0) {
                    int delta = (int) Math.pow(10, -digitAfterDotCount);
                    return new Integer(delta * ( (int) target / delta));
                } else {
                    int factor = (int) Math.pow(10, digitAfterDotCount);
                    return new Float( (float) (int) (target * factor) / factor);
                }
            }

        }
        return null;
    }

    /**
     * First rewrites symbolic names inside args in place, then checks the argument count against
     * the function code, and a count not listed for the code raises SQLException. The rewrite
     * replaces a name with a number, so a second call on the same array finds text such as "301"
     * instead of a name and throws; it must run once per array.
     */
    protected static final void checkArgs(int op, Object[] args) throws
        SQLException {
        switch (op) {
        //把 SQL_TSI_* 名称转换为时间单位代码
        case FUNC_TIMESTAMPADD:
        case FUNC_TIMESTAMPDIFF:
            // The rewrite happens only with exactly three arguments; other counts skip it and are
            // then rejected by the count check below.
            if (args == null || args.length != 3)
                break;
            String pattern = String.valueOf(args[0]);
            if (pattern.equals("SQL_TSI_FRAC_SECOND")) {
                // Units become Calendar field numbers, except FRAC_SECOND and QUARTER, which
                // become the markers 301 and 302 that evalTimestampAdd and evalTimestampDiff
                // decode; WEEK maps to Calendar.WEEK_OF_MONTH.
                args[0] = new Integer(301);
            } else if (pattern.equals("SQL_TSI_SECOND")) {
                args[0] = new Integer(Calendar.SECOND);
            } else if (pattern.equals("SQL_TSI_MINUTE")) {
                args[0] = new Integer(Calendar.MINUTE);
            } else if (pattern.equals("SQL_TSI_HOUR")) {
                args[0] = new Integer(Calendar.HOUR_OF_DAY);
            } else if (pattern.equals("SQL_TSI_DAY")) {
                args[0] = new Integer(Calendar.DATE);
            } else if (pattern.equals("SQL_TSI_WEEK")) {
                args[0] = new Integer(Calendar.WEEK_OF_MONTH);
            } else if (pattern.equals("SQL_TSI_MONTH")) {
                args[0] = new Integer(Calendar.MONTH);
            } else if (pattern.equals("SQL_TSI_QUARTER")) {
                args[0] = new Integer(302);
            } else if (pattern.equals("SQL_TSI_YEAR")) {
                args[0] = new Integer(Calendar.YEAR);
            } else {
                // An unknown unit name raises SQLException with the function text from describe.
                throw new SQLException(describe(op, args, false) +
                                       " has an unkown parameters " + args[0],
                                       "Invalid parameter value", 139299);
            }
            break;

        //把 CONVERT 的 SQL_* 类型名称转换为 JDBC 类型代码
        case FUNC_CONVERT:
            // CONVERT names become java.sql.Types codes only with exactly two arguments; for
            // example SQL_VARCHAR becomes Types.VARCHAR, which evalConvert then reads from
            // args[1].
            if (args == null || args.length != 2)
                break;
            String jdbcType = String.valueOf(args[1]);

            if (jdbcType.equals("SQL_BIGINT")) {
                args[1] = new Integer(Types.BIGINT);
            } else if (jdbcType.equals("SQL_BINARY")) {
                args[1] = new Integer(Types.BINARY);
            } else if (jdbcType.equals("SQL_BIT")) {
                args[1] = new Integer(Types.BIT);
            } else if (jdbcType.equals("SQL_CHAR")) {
                args[1] = new Integer(Types.CHAR);
            } else if (jdbcType.equals("SQL_TYPE_DATE")) {
                args[1] = new Integer(Types.DATE);
            } else if (jdbcType.equals("SQL_DECIMAL")) {
                args[1] = new Integer(Types.DECIMAL);
            } else if (jdbcType.equals("SQL_DOUBLE")) {
                args[1] = new Integer(Types.DOUBLE);
            } else if (jdbcType.equals("SQL_FLOAT")) {
                args[1] = new Integer(Types.FLOAT);
            } else if (jdbcType.equals("SQL_INTEGER")) {
                args[1] = new Integer(Types.INTEGER);
            } else if (jdbcType.equals("SQL_LONGVARBINARY")) {
                args[1] = new Integer(Types.LONGVARBINARY);
            } else if (jdbcType.equals("SQL_LONGVARCHAR")) {
                args[1] = new Integer(Types.LONGVARCHAR);
            } else if (jdbcType.equals("SQL_REAL")) {
                args[1] = new Integer(Types.REAL);
            } else if (jdbcType.equals("SQL_SMALLINT")) {
                args[1] = new Integer(Types.SMALLINT);
            } else if (jdbcType.equals("SQL_TYPE_TIME")) {
                args[1] = new Integer(Types.TIME);
            } else if (jdbcType.equals("SQL_TYPE_TIMESTAMP")) {
                args[1] = new Integer(Types.TIMESTAMP);
            } else if (jdbcType.equals("SQL_TINYINT")) {
                args[1] = new Integer(Types.TINYINT);
            } else if (jdbcType.equals("SQL_VARBINARY")) {
                args[1] = new Integer(Types.VARBINARY);
            } else if (jdbcType.equals("SQL_VARCHAR")) {
                args[1] = new Integer(Types.VARCHAR);
            } else {
                throw new SQLException(describe(op, args, false) +
                                       " has an unkown parameters " + args[1],
                                       "Invalid parameter value", 139299);
            }
            break;
        }

        // Zero arguments, whether args is null or empty, are allowed only for the functions listed
        // here.
        if (args == null || args.length == 0) {
            switch (op) { //无参数的函数
            case FUNC_PI:
            case FUNC_RAND:
            case FUNC_CURDATE:
            case FUNC_CURTIME:
            case FUNC_NOW:
            case FUNC_RECNO:
            case FUNC_USER:
            case FUNC_DELETED:
            case FUNC_ROWLOCKED:
            case FUNC_RECCOUNT:
            case FUNC_DATE:
            case FUNC_DATETIME:
            case FUNC_TIME:
                return;
            }
        } else if (args.length == 1) {
            // One-argument forms; MAX and MIN are absent here, so MAX(x) is rejected.
            switch (op) { //可以带一个参数的函数
            case FUNC_ABS:
            case FUNC_ACOS:
            case FUNC_ASIN:
            case FUNC_ATAN:
            case FUNC_CEILING:
            case FUNC_COS:
            case FUNC_COT:
            case FUNC_DEGREES:
            case FUNC_EXP:
            case FUNC_FLOOR:
            case FUNC_LOG:
            case FUNC_LOG10:
            case FUNC_RADIANS:
            case FUNC_RAND:
            case FUNC_ROUND:
            case FUNC_SIGN:
            case FUNC_SIN:
            case FUNC_SQRT:
            case FUNC_TAN:
            case FUNC_ASCII:
            case FUNC_CHAR:
            case FUNC_LCASE:
            case FUNC_LENGTH:
            case FUNC_LTRIM:
            case FUNC_RTRIM:
            case FUNC_SOUNDEX:
            case FUNC_SPACE:
            case FUNC_UCASE:
            case FUNC_DAYNAME:
            case FUNC_DAYOFMONTH:
            case FUNC_DAYOFWEEK:
            case FUNC_DAYOFYEAR:
            case FUNC_HOUR:
            case FUNC_MINUTE:
            case FUNC_MONTH:
            case FUNC_MONTHNAME:
            case FUNC_QUARTER:
            case FUNC_SECOND:
            case FUNC_WEEK:
            case FUNC_YEAR:
            case FUNC_STR:
            case FUNC_VAL:
            case FUNC_CHARMIRR:
            case FUNC_DESCEND:
            case FUNC_EMPTY:
            case FUNC_RECNO:
            case FUNC_LOWER:
            case FUNC_UPPER:
            case FUNC_DTOS:
            case FUNC_ALLTRIM:
            case FUNC_DTOC:
            case FUNC_DELETED:
            case FUNC_SYS:
            case FUNC_ASC:
            case FUNC_CHR:
            case FUNC_TTOC:
            case FUNC_TTOD:
            case FUNC_DTOT:
            case FUNC_ROWLOCKED:
            case FUNC_RECCOUNT:
            case FUNC_CTOD:
            case FUNC_CTOT:
            case FUNC_INITCAP:
                return;
            }
        } else if (args.length == 2) {
            // Two-argument forms, which include MAX, MIN, GREATEST and LEAST.
            switch (op) { //可以带两个参数的函数
            case FUNC_MAX:
            case FUNC_MIN:
            case FUNC_ATAN2:
            case FUNC_MOD:
            case FUNC_POWER:
            case FUNC_ROUND:
            case FUNC_TRUNCATE:
            case FUNC_CONCAT:
            case FUNC_DIFFERENCE:
            case FUNC_LEFT:
            case FUNC_REPEAT:
            case FUNC_RIGHT:
            case FUNC_SUBSTRING:
            case FUNC_STR:
            case FUNC_CHARMIRR:
            case FUNC_DTOC:
            case FUNC_SUBSTR:
            case FUNC_SYS:
            case FUNC_CONVERT:
            case FUNC_TTOC:
            case FUNC_PADL:
            case FUNC_PADR:
            case FUNC_PADC:
            case FUNC_INLIST:
            case FUNC_POSITION:
            case FUNC_LPAD:
            case FUNC_RPAD:
            case FUNC_GREATEST:
            case FUNC_LEAST:
                return;
            }
        } else {
            // Three- and four-argument forms are checked first; when they do not match, the code
            // falls into the unlimited list below, which also accepts any longer argument list.
            if (args.length == 3) {
                switch (op) { //可以带三个参数的函数
                case FUNC_LOCATE:
                case FUNC_REPLACE:
                case FUNC_SUBSTRING:
                case FUNC_TIMESTAMPADD:
                case FUNC_TIMESTAMPDIFF:
                case FUNC_STR:
                case FUNC_CHRTRAN:
                case FUNC_SUBSTR:
                case FUNC_IIF:
                case FUNC_PADL:
                case FUNC_PADR:
                case FUNC_PADC:
                case FUNC_INLIST:
                case FUNC_IF:
                case FUNC_LPAD:
                case FUNC_RPAD:
                    return;
                }
            } else if (args.length == 4) {
                switch (op) {
                case FUNC_INSERT:
                case FUNC_STUFF:
                case FUNC_INLIST:
                    return;
                }
            }
            // MAX, MIN, INLIST, GREATEST and LEAST accept any count of three or more; INLIST also
            // appears in the two-, three- and four-argument lists.
            switch (op) { //参数个数不限的函数
            case FUNC_MAX:
            case FUNC_MIN:
            case FUNC_INLIST:
            case FUNC_GREATEST:
            case FUNC_LEAST:
                return;
            }
        }

        // Every argument count not accepted above ends here, with the function text from describe
        // in the message.
        throw new SQLException(describe(op, args, false) +
                               " has an error parameters list",
                               "Invalid parameter value", 139299);
    }
}
