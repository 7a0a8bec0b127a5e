package com.valsalia.expr;

import com.valsalia.global.Converter;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ByteSource;
import com.valsalia.sql.common.TypeUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/**
 * A call of a built-in SQL function: its code and its arguments. Written from its callers:
 * ExpressionUtil (functionId, bindArguments, isVolatile, isContextDependent; a constant call is
 * evaluated once), ParserActions (a value list as code -2, create, createWithName,
 * createWithExtra, cast, trim, createPrefixed), Expression (UPPER 68 or LOWER 69 on both sides
 * of LIKE), IndexFile and IndexedCursor (STR, 61, keys right-aligned; the key length) and
 * ExpressionBinder2 (the work-area functions 66, 74, 90 and 91 given their source, 67 and 107
 * given a text, 149, 150 and 186 given a source). The codes not named by a caller are a layout
 * chosen here.
 */
public class Operand implements Evaluable, Serializable {
    private static final long serialVersionUID = 1L;

    /** Name, code, least and most arguments (-1: any number). */
    private static final Object[][] FUNCTIONS = {
        {"ABS", 1, 1, 1}, {"CEILING", 2, 1, 1}, {"FLOOR", 3, 1, 1}, {"ROUND", 4, 1, 2}, {"MOD", 5, 2, 2},
        {"POWER", 6, 2, 2}, {"SQRT", 7, 1, 1}, {"SIGN", 8, 1, 1}, {"EXP", 9, 1, 1}, {"LOG", 10, 1, 1},
        {"LOG10", 11, 1, 1}, {"PI", 12, 0, 0}, {"RAND", 13, 0, 1},
        {"CONCAT", 20, 1, -1}, {"LENGTH", 21, 1, 1}, {"SUBSTRING", 22, 2, 3}, {"LEFT", 23, 2, 2},
        {"RIGHT", 24, 2, 2}, {"LTRIM", 25, 1, 1}, {"RTRIM", 26, 1, 1}, {"TRIM", 27, 1, 3},
        {"REPLACE", 28, 3, 3}, {"SPACE", 29, 1, 1}, {"REPEAT", 30, 2, 2}, {"LOCATE", 31, 2, 3},
        {"ASCII", 32, 1, 1}, {"CHAR", 33, 1, 1},
        {"NOW", 40, 0, 0}, {"CURDATE", 41, 0, 0}, {"CURTIME", 42, 0, 0}, {"YEAR", 43, 1, 1},
        {"MONTH", 44, 1, 1}, {"DAYOFMONTH", 45, 1, 1}, {"HOUR", 46, 1, 1}, {"MINUTE", 47, 1, 1},
        {"SECOND", 48, 1, 1}, {"IFNULL", 50, 2, 2}, {"COALESCE", 51, 1, -1}, {"NULLIF", 52, 2, 2},
        {"STR", 61, 1, 3}, {"CAST", 62, 2, 4}, {"CONVERT", 63, 2, 2}, {"RECNO", 66, 0, 1},
        {"UPPER", 68, 1, 1}, {"LOWER", 69, 1, 1}, {"RECCOUNT", 74, 0, 1}, {"DELETED", 90, 0, 1},
        {"DATABASE", 107, 0, 0},
    };

    private static final int VALUE_LIST = -2, RAND = 13, TRIM = 27, NOW = 40, CURTIME = 42, CAST = 62,
            RECNO = 66, RECCOUNT = 74, DELETED = 90;

    private final int code;
    private final Object[] arguments;
    /** The row source, connection or text that ExpressionBinder2 hands a work-area function. */
    private transient Object source;

    public Operand(int code, Object[] arguments) {
        this.code = code;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    /** The code of the built-in function of that name, case ignored; -3 for none. */
    public static int functionId(String name, Object[] operands) {
        for (Object[] f : FUNCTIONS)
            if (((String) f[0]).equalsIgnoreCase(name))
                return (Integer) f[1];
        return -3;
    }

    /** The arguments of a call of function code, checked against its argument count. */
    public static Object[] bindArguments(int code, Object[] operands) throws SQLException {
        int count = operands == null ? 0 : operands.length;
        for (Object[] f : FUNCTIONS)
            if ((Integer) f[1] == code && (count < (Integer) f[2] || ((Integer) f[3] >= 0 && count > (Integer) f[3])))
                throw SQLState.SQLException("Function " + f[0] + " doesn't take " + count + " arguments.", 213251);
        return operands == null ? new Object[0] : operands;
    }

    private static Operand byName(String name, Object... operands) throws SQLException {
        int id = functionId(name, operands);
        if (id < 0)
            throw SQLState.SQLException("The driver doesn't support function " + name + " now.", 213251);
        return new Operand(id, bindArguments(id, operands));
    }

    public static Operand create(String name, Object first, Object second) throws SQLException {
        return byName(name, first, second);
    }

    public static Operand createWithName(String name, Object first, Object second, String third) throws SQLException {
        return byName(name, first, second, third);
    }

    public static Operand createWithExtra(String name, Object first, Object second, Object third) throws SQLException {
        return byName(name, first, second, third);
    }

    /** CAST(value AS type(precision, scale)). */
    public static Operand cast(Object value, String typeName, int precision, int scale) {
        return new Operand(CAST, new Object[] {value, typeName, precision, scale});
    }

    /** TRIM(mode characters FROM value), mode BOTH, LEADING or TRAILING. */
    public static Operand trim(Object value, String characters, String mode) {
        return new Operand(TRIM, new Object[] {value, characters, mode});
    }

    /** A typed literal, DATE, TIME or TIMESTAMP 'text': its value when the text is given. */
    public static Object createPrefixed(String prefix, Object value) throws SQLException {
        String type = prefix.toUpperCase();
        if (!type.equals("DATE") && !type.equals("TIME") && !type.equals("TIMESTAMP"))
            throw SQLState.SQLException("Unknown literal prefix " + prefix + ".", 213249);
        Operand cast = cast(value, type, 0, 0);
        return value instanceof Evaluable ? cast : cast.evaluate(32, null);
    }

    /** The functions whose value changes from one run to the next: RAND and the clock. */
    public static boolean isVolatile(Operand op) {
        return op.code == RAND || (op.code >= NOW && op.code <= CURTIME);
    }

    /** The functions that need the row source, connection or text the binder gives them. */
    public static boolean isContextDependent(Operand op) {
        return isSimpleOperand(op);
    }

    /** The work-area and connection functions that ExpressionBinder2 resolves itself. */
    public static boolean isSimpleOperand(Operand op) {
        switch (op.code) {
            case 66: case 67: case 74: case 90: case 91: case 107: case 149: case 150: case 186:
                return true;
            default:
                return false;
        }
    }

    public int getFunctionCode() {
        return code;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /** The index-th argument; null past the last. */
    public Object getArgument(int index) {
        return index < arguments.length ? arguments[index] : null;
    }

    public void setArgument(int index, Object value) {
        arguments[index] = value;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setText(String text) {
        this.source = text;
    }

    /** The connection a connection function was given; null for none. */
    public Connection getConnection() {
        return source instanceof Connection ? (Connection) source : null;
    }

    @Override
    public Object evaluate(int languageId, String threadId) throws SQLException {
        Object[] a = new Object[arguments.length];
        for (int i = 0; i < a.length; i++)
            a[i] = arguments[i] instanceof Evaluable ? ((Evaluable) arguments[i]).evaluate(languageId, threadId) : arguments[i];
        switch (code) {
            case VALUE_LIST: return a;
            case RECNO: case RECCOUNT: case DELETED: {
                if (!(source instanceof ByteSource))
                    break;
                ByteSource s = (ByteSource) source;
                return code == RECNO ? (Object) s.getRecordNumber() : code == RECCOUNT ? (Object) s.getRowCount() : (Object) s.isDeleted();
            }
            case 67: case 107: return source;
            case 12: return Math.PI;
            case RAND: return a.length == 0 ? Math.random() : new java.util.Random(number(a[0]).longValue()).nextDouble();
            case NOW: return new java.sql.Timestamp(System.currentTimeMillis());
            case 41: return new java.sql.Date(System.currentTimeMillis());
            case CURTIME: return new java.sql.Time(System.currentTimeMillis());
            case 50: return a[0] != null ? a[0] : a[1];
            case 51: for (Object v : a) if (v != null) return v; return null;
            case 52: return Converter.isEqual(a[0], a[1]) ? null : a[0];
            case 20: {
                StringBuilder sb = new StringBuilder();
                for (Object v : a) { if (v == null) return null; sb.append(text(v)); }
                return sb.toString();
            }
            case CAST: return convert(a[0], (String) a[1]);
            case 63: return convert(a[0], text(a[1]));
        }
        for (Object v : a)
            if (v == null)
                return null;
        switch (code) {
            case 1: return number(a[0]).abs();
            case 2: return number(a[0]).setScale(0, RoundingMode.CEILING);
            case 3: return number(a[0]).setScale(0, RoundingMode.FLOOR);
            case 4: return number(a[0]).setScale(a.length > 1 ? number(a[1]).intValue() : 0, RoundingMode.HALF_UP);
            case 5: return number(a[0]).remainder(number(a[1]));
            case 6: return Math.pow(number(a[0]).doubleValue(), number(a[1]).doubleValue());
            case 7: return Math.sqrt(number(a[0]).doubleValue());
            case 8: return number(a[0]).signum();
            case 9: return Math.exp(number(a[0]).doubleValue());
            case 10: return Math.log(number(a[0]).doubleValue());
            case 11: return Math.log10(number(a[0]).doubleValue());
            case 21: return text(a[0]).length();
            case 22: {
                String s = text(a[0]);
                int from = Math.max(0, Math.min(s.length(), number(a[1]).intValue() - 1));
                int to = a.length > 2 ? Math.min(s.length(), from + Math.max(0, number(a[2]).intValue())) : s.length();
                return s.substring(from, to);
            }
            case 23: { String s = text(a[0]); return s.substring(0, Math.max(0, Math.min(s.length(), number(a[1]).intValue()))); }
            case 24: { String s = text(a[0]); return s.substring(s.length() - Math.max(0, Math.min(s.length(), number(a[1]).intValue()))); }
            case 25: return trim(text(a[0]), " ", true, false);
            case 26: return trim(text(a[0]), " ", false, true);
            case TRIM: {
                String mode = a.length > 2 ? text(a[2]).toUpperCase() : "BOTH";
                return trim(text(a[0]), a.length > 1 ? text(a[1]) : " ", !mode.equals("TRAILING"), !mode.equals("LEADING"));
            }
            case 28: return text(a[0]).replace(text(a[1]), text(a[2]));
            case 29: return " ".repeat(Math.max(0, number(a[0]).intValue()));
            case 30: return text(a[0]).repeat(Math.max(0, number(a[1]).intValue()));
            case 31: return text(a[1]).indexOf(text(a[0]), a.length > 2 ? Math.max(0, number(a[2]).intValue() - 1) : 0) + 1;
            case 32: { String s = text(a[0]); return s.isEmpty() ? 0 : (int) s.charAt(0); }
            case 33: return String.valueOf((char) number(a[0]).intValue());
            case 43: case 44: case 45: case 46: case 47: case 48: {
                Calendar cal = Calendar.getInstance();
                cal.setTime(Converter.toTimestamp(a[0], null, null));
                int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
                return cal.get(fields[code - 43]) + (code == 44 ? 1 : 0);
            }
            case 61: {
                int length = a.length > 1 ? number(a[1]).intValue() : 10;
                String s = number(a[0]).setScale(a.length > 2 ? number(a[2]).intValue() : 0, RoundingMode.HALF_UP).toPlainString();
                return s.length() > length ? "*".repeat(length) : " ".repeat(length - s.length()) + s;
            }
            case 68: return text(a[0]).toUpperCase();
            case 69: return text(a[0]).toLowerCase();
        }
        throw SQLState.SQLException("The driver doesn't support " + appendTo(new StringBuffer()) + " here.", 213251);
    }

    private static BigDecimal number(Object value) throws SQLException {
        return Converter.toBigDecimal(value, null);
    }

    private static String text(Object value) throws SQLException {
        return Converter.toStringValue(value, null);
    }

    private static String trim(String s, String chars, boolean leading, boolean trailing) {
        int from = 0, to = s.length();
        while (leading && from < to && chars.indexOf(s.charAt(from)) >= 0) from++;
        while (trailing && to > from && chars.indexOf(s.charAt(to - 1)) >= 0) to--;
        return s.substring(from, to);
    }

    /** The value as the named SQL type: text, numbers, dates and times, or the value itself. */
    private static Object convert(Object value, String type) throws SQLException {
        if (value == null)
            return null;
        switch (type.toUpperCase()) {
            case "CHAR": case "VARCHAR": case "LONGVARCHAR": case "SQL_CHAR": case "SQL_VARCHAR": return text(value);
            case "INT": case "INTEGER": case "SMALLINT": case "TINYINT": case "SQL_INTEGER": return Converter.toInteger(value, null);
            case "BIGINT": case "SQL_BIGINT": return Converter.toLong(value, null);
            case "DOUBLE": case "FLOAT": case "REAL": case "SQL_DOUBLE": return Converter.toDouble(value, null, null);
            case "DECIMAL": case "NUMERIC": case "SQL_DECIMAL": case "SQL_NUMERIC": return number(value);
            case "DATE": case "SQL_DATE": return Converter.toDate(value, null, null);
            case "TIME": case "SQL_TIME": return Converter.toTime(value, null, null);
            case "TIMESTAMP": case "SQL_TIMESTAMP": return Converter.toTimestamp(value, null, null);
            case "BOOLEAN": case "BIT": return Converter.toBoolean(value);
            default: return value;
        }
    }

    /** The length of the value in bytes, as a key built on it is laid out. */
    @Override
    public int collate(int languageId) throws SQLException {
        if (code == 61)
            return arguments.length > 1 && arguments[1] instanceof Number ? ((Number) arguments[1]).intValue() : 10;
        Object value = evaluate(languageId, null);
        if (value == null)
            throw SQLState.SQLException("Failed to calculate " + this + "'s length.", 139264);
        return value instanceof byte[] ? ((byte[]) value).length : text(value).length();
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        String name = code == VALUE_LIST ? "" : "FUNCTION" + code;
        for (Object[] f : FUNCTIONS)
            if ((Integer) f[1] == code)
                name = (String) f[0];
        sb.append(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0)
                sb.append(',');
            if (arguments[i] instanceof Evaluable)
                ((Evaluable) arguments[i]).appendTo(sb);
            else
                sb.append(arguments[i]);
        }
        return sb.append(')');
    }

    /** The JDBC type of the value. */
    @Override
    public int getType() {
        if (code >= 1 && code <= 13)
            return Types.NUMERIC;
        if (code >= 20 && code <= 33 || code == 61 || code == 67 || code == 68 || code == 69 || code == 107)
            return code == 21 || code == 31 || code == 32 ? Types.INTEGER : Types.VARCHAR;
        if (code == NOW) return Types.TIMESTAMP;
        if (code == 41) return Types.DATE;
        if (code == CURTIME) return Types.TIME;
        if (code >= 43 && code <= 48 || code == RECNO || code == RECCOUNT) return Types.INTEGER;
        if (code == DELETED) return Types.BOOLEAN;
        return TypeUtil.UNKNOWN;
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
