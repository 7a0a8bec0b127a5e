package com.valsalia.expression;

import com.valsalia.global.SQLState;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/**
 * A call of a built-in SQL function, by its position in the function table, with its arguments,
 * as the parser's actions (SqlActionBuilder: create, a value list as id -1) and Evaluator
 * (functionIndex, build, isFoldable, isDeferred) build it, and the predicates (the UPPER/LOWER
 * pair, getFunctionType 68 and 69, read as ILIKE) and the index code (the key length, STR's
 * right-aligned keys, id 61) read it. Written from those callers; the table's order is a layout
 * chosen here around the ids they name.
 */
public final class FunctionCall implements Expression, Serializable {
    private static final long serialVersionUID = 1L;

    /** Name, least and most arguments (-1: any number) of each function, by id. */
    private static final Object[][] FUNCTIONS = {
        {"ABS", 1, 1}, {"ACOS", 1, 1}, {"ASIN", 1, 1}, {"ATAN", 1, 1}, {"ATAN2", 2, 2},
        {"CEILING", 1, 1}, {"COS", 1, 1}, {"COT", 1, 1}, {"DEGREES", 1, 1}, {"EXP", 1, 1},
        {"FLOOR", 1, 1}, {"LOG", 1, 1}, {"LOG10", 1, 1}, {"MOD", 2, 2}, {"PI", 0, 0},
        {"POWER", 2, 2}, {"RADIANS", 1, 1}, {"RAND", 0, 1}, {"ROUND", 1, 2}, {"SIGN", 1, 1},
        {"SIN", 1, 1}, {"SQRT", 1, 1}, {"TAN", 1, 1}, {"TRUNCATE", 1, 2}, {"ASCII", 1, 1},
        {"CHAR", 1, 1}, {"CONCAT", 1, -1}, {"LEFT", 2, 2}, {"RIGHT", 2, 2}, {"LENGTH", 1, 1},
        {"LOCATE", 2, 3}, {"POSITION", 2, 2}, {"SUBSTRING", 2, 3}, {"REPLACE", 3, 3}, {"REPEAT", 2, 2},
        {"SPACE", 1, 1}, {"REVERSE", 1, 1}, {"LTRIM", 1, 1}, {"RTRIM", 1, 1}, {"TRIM", 1, 3},
        {"LPAD", 2, 3}, {"RPAD", 2, 3}, {"NOW", 0, 0}, {"CURDATE", 0, 0}, {"CURTIME", 0, 0},
        {"CURRENT_DATE", 0, 0}, {"CURRENT_TIME", 0, 0}, {"CURRENT_TIMESTAMP", 0, 0}, {"YEAR", 1, 1}, {"MONTH", 1, 1},
        {"DAYOFMONTH", 1, 1}, {"HOUR", 1, 1}, {"MINUTE", 1, 1}, {"SECOND", 1, 1}, {"DAYOFWEEK", 1, 1},
        {"DAYOFYEAR", 1, 1}, {"QUARTER", 1, 1}, {"WEEK", 1, 1}, {"IFNULL", 2, 2}, {"COALESCE", 1, -1},
        {"NULLIF", 2, 2}, {"STR", 1, 3}, {"CAST", 2, 4}, {"CONVERT", 2, 2}, {"CHAR_LENGTH", 1, 1},
        {"OCTET_LENGTH", 1, 1}, {"DAY", 1, 1}, {"EXTRACT", 2, 2}, {"UPPER", 1, 1}, {"LOWER", 1, 1},
    };

    private static final int RAND = 17, CONCAT = 26, POSITION = 31, TRIM = 39, NOW = 42, CURRENT_TIMESTAMP = 47,
            STR = 61, CAST = 62, EXTRACT = 67;

    private final int id;
    private final Object[] args;

    public FunctionCall(int id, Object[] args) {
        this.id = id;
        this.args = args == null ? new Object[0] : args;
    }

    /** The id of the built-in function of that name, case ignored; -1 for none. */
    public static int functionIndex(String name) {
        for (int i = 0; i < FUNCTIONS.length; i++)
            if (((String) FUNCTIONS[i][0]).equalsIgnoreCase(name))
                return i;
        return -1;
    }

    /** The arguments of a call of function id, checked against its argument count. */
    public static Object[] build(int id, Object[] args) throws SQLException {
        int count = args == null ? 0 : args.length;
        int min = (Integer) FUNCTIONS[id][1], max = (Integer) FUNCTIONS[id][2];
        if (count < min || (max >= 0 && count > max))
            throw SQLState.SQLException("Function " + FUNCTIONS[id][0] + " doesn't take " + count + " arguments.", 213251);
        return args == null ? new Object[0] : args;
    }

    /** A call of the named function on the arguments. */
    public static FunctionCall create(String name, Object... args) throws SQLException {
        int id = functionIndex(name);
        if (id < 0)
            throw SQLState.SQLException("This driver doesn't support function " + name + " now.", 213251);
        return new FunctionCall(id, build(id, args));
    }

    /** CAST(value AS type(precision, scale)). */
    public static FunctionCall create(Object value, String type, int precision, int scale) {
        return new FunctionCall(CAST, new Object[] {value, type, precision, scale});
    }

    /** TRIM(side characters FROM value), side BOTH, LEADING or TRAILING. */
    public static FunctionCall create(Object value, String characters, String side) {
        return new FunctionCall(TRIM, new Object[] {value, characters, side});
    }

    /** A call whose arguments hold expressions, so it is left for the rows to evaluate. */
    public static boolean isFoldable(FunctionCall call) {
        return Evaluator.hasUnresolved(call.args);
    }

    /** A call whose value changes from one run to the next (the clock, RAND). */
    public static boolean isDeferred(FunctionCall call) {
        return call.id == RAND || (call.id >= NOW && call.id <= CURRENT_TIMESTAMP);
    }

    public Object[] args() {
        return args;
    }

    public Object getArgument(int i) {
        return args[i];
    }

    public int getFunctionType() {
        return id;
    }

    public int getFunctionId() {
        return id;
    }

    /** The length of the value as the index keys hold it. */
    public int getValueLength(int flags) throws SQLException {
        if (id < 0)
            return Evaluator.getValueSize(evaluate(flags, null), flags);
        if (id == STR)
            return args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).intValue() : 10;
        if (id == CONCAT) {
            int n = 0;
            for (int i = 0; i < args.length; i++)
                n += sizeOf(args[i], flags);
            return n;
        }
        if (id == CAST)
            return args.length > 2 && (Integer) args[2] > 0 ? (Integer) args[2] : 8;
        if (id >= 27 && id <= 41 && id != 29 && id != 30 && id != POSITION || id >= 68)
            return sizeOf(args[0], flags);
        return 8;
    }

    private static int sizeOf(Object arg, int flags) throws SQLException {
        return arg instanceof Expression ? ((Expression) arg).compare(flags) : Evaluator.getValueSize(arg, flags);
    }

    public int compare(int flags) throws SQLException {
        return getValueLength(flags);
    }

    public Object evaluate(int flags, String encoding) throws SQLException {
        Object[] v = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            v[i] = args[i] instanceof Expression ? ((Expression) args[i]).evaluate(flags, encoding) : args[i];
        if (id < 0)
            return v;
        switch (id) {
        case 14: return Math.PI;
        case RAND: return v.length == 0 ? new java.util.Random().nextDouble() : new java.util.Random(num(v[0], encoding).longValue()).nextDouble();
        case NOW: case CURRENT_TIMESTAMP: return new java.sql.Timestamp(System.currentTimeMillis());
        case 43: case 45: return java.sql.Date.valueOf(new java.sql.Date(System.currentTimeMillis()).toString());
        case 44: case 46: return java.sql.Time.valueOf(new java.sql.Time(System.currentTimeMillis()).toString());
        case CONCAT: {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < v.length; i++)
                if (v[i] != null)
                    sb.append(text(v[i], encoding));
            return sb.toString();
        }
        case 58: return v[0] != null ? v[0] : v[1];
        case 59:
            for (int i = 0; i < v.length; i++)
                if (v[i] != null)
                    return v[i];
            return null;
        case 60: return v[0] != null && v[0].equals(v[1]) ? null : v[0];
        }
        for (int i = 0; i < v.length; i++)
            if (v[i] == null)
                return null;
        if (id <= 23)
            return math(v, encoding);
        if (id >= 48 && id <= 57 || id == 66 || id == EXTRACT)
            return datePart(id == EXTRACT ? functionIndex(text(v[0], encoding)) : id, v[v.length - 1], encoding);
        if (id == CAST || id == 63) {
            String type = text(v[1], encoding).trim().toUpperCase();
            int sqlType = type.equals("INT") ? Types.INTEGER : type.equals("DATETIME") ? Types.TIMESTAMP
                    : type.equals("TEXT") ? Types.LONGVARCHAR : JDBCType.valueOf(type).getVendorTypeNumber();
            Object r = Evaluator.convert(sqlType, v[0], flags, encoding);
            if (v.length > 3 && r instanceof BigDecimal)
                r = ((BigDecimal) r).setScale(((Number) v[3]).intValue(), RoundingMode.HALF_UP);
            else if (v.length > 2 && ((Number) v[2]).intValue() > 0 && r instanceof String && ((String) r).length() > ((Number) v[2]).intValue())
                r = ((String) r).substring(0, ((Number) v[2]).intValue());
            return r;
        }
        return string(v, encoding);
    }

    private Object math(Object[] v, String encoding) throws SQLException {
        BigDecimal n = num(v[0], encoding);
        double d = n.doubleValue();
        switch (id) {
        case 0: return n.abs();
        case 1: return Math.acos(d);
        case 2: return Math.asin(d);
        case 3: return Math.atan(d);
        case 4: return Math.atan2(d, num(v[1], encoding).doubleValue());
        case 5: return n.setScale(0, RoundingMode.CEILING);
        case 6: return Math.cos(d);
        case 7: return 1 / Math.tan(d);
        case 8: return Math.toDegrees(d);
        case 9: return Math.exp(d);
        case 10: return n.setScale(0, RoundingMode.FLOOR);
        case 11: return Math.log(d);
        case 12: return Math.log10(d);
        case 13: return n.remainder(num(v[1], encoding));
        case 15: return Math.pow(d, num(v[1], encoding).doubleValue());
        case 16: return Math.toRadians(d);
        case 18: return n.setScale(v.length > 1 ? num(v[1], encoding).intValue() : 0, RoundingMode.HALF_UP);
        case 19: return n.signum();
        case 20: return Math.sin(d);
        case 21: return Math.sqrt(d);
        case 22: return Math.tan(d);
        default: return n.setScale(v.length > 1 ? num(v[1], encoding).intValue() : 0, RoundingMode.DOWN);
        }
    }

    private static Object datePart(int part, Object value, String encoding) throws SQLException {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) Evaluator.convert(Types.TIMESTAMP, value, 0, encoding));
        switch (part) {
        case 48: return c.get(Calendar.YEAR);
        case 49: return c.get(Calendar.MONTH) + 1;
        case 50: case 66: return c.get(Calendar.DAY_OF_MONTH);
        case 51: return c.get(Calendar.HOUR_OF_DAY);
        case 52: return c.get(Calendar.MINUTE);
        case 53: return c.get(Calendar.SECOND);
        case 54: return c.get(Calendar.DAY_OF_WEEK);
        case 55: return c.get(Calendar.DAY_OF_YEAR);
        case 56: return c.get(Calendar.MONTH) / 3 + 1;
        case 57: return c.get(Calendar.WEEK_OF_YEAR);
        default: throw SQLState.SQLException("EXTRACT doesn't take that field.", 213251);
        }
    }

    private Object string(Object[] v, String encoding) throws SQLException {
        String s = text(v[0], encoding);
        switch (id) {
        case 24: return s.length() == 0 ? 0 : (int) s.charAt(0);
        case 25: return String.valueOf((char) num(v[0], encoding).intValue());
        case 27: return s.substring(0, Math.max(0, Math.min(s.length(), num(v[1], encoding).intValue())));
        case 28: return s.substring(Math.max(0, s.length() - Math.max(0, num(v[1], encoding).intValue())));
        case 29: case 64: return s.length();
        case 65: return com.valsalia.global.ByteConverter.encode(s, encoding).length;
        case 30: return text(v[1], encoding).indexOf(s, v.length > 2 ? num(v[2], encoding).intValue() - 1 : 0) + 1;
        case POSITION: return text(v[1], encoding).indexOf(s) + 1;
        case 32: {
            int from = Math.max(0, num(v[1], encoding).intValue() - 1);
            if (from >= s.length())
                return "";
            int to = v.length > 2 ? Math.min(s.length(), from + Math.max(0, num(v[2], encoding).intValue())) : s.length();
            return s.substring(from, to);
        }
        case 33: return s.replace(text(v[1], encoding), text(v[2], encoding));
        case 34: return s.repeat(Math.max(0, num(v[1], encoding).intValue()));
        case 35: return " ".repeat(Math.max(0, num(v[0], encoding).intValue()));
        case 36: return new StringBuilder(s).reverse().toString();
        case 37: return trim(s, " ", true, false);
        case 38: return trim(s, " ", false, true);
        case TRIM: {
            String side = v.length > 2 ? text(v[2], encoding).toUpperCase() : "BOTH";
            return trim(s, v.length > 1 ? text(v[1], encoding) : " ", !side.equals("TRAILING"), !side.equals("LEADING"));
        }
        case 40: case 41: {
            int n = num(v[1], encoding).intValue();
            String pad = v.length > 2 ? text(v[2], encoding) : " ";
            if (s.length() >= n || pad.length() == 0)
                return s.substring(0, Math.min(s.length(), Math.max(0, n)));
            String fill = pad.repeat((n - s.length()) / pad.length() + 1).substring(0, n - s.length());
            return id == 40 ? fill + s : s + fill;
        }
        case STR: {
            int length = v.length > 1 ? num(v[1], encoding).intValue() : 10;
            int decimals = v.length > 2 ? num(v[2], encoding).intValue() : 0;
            String t = num(v[0], encoding).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
            return t.length() > length ? "*".repeat(length) : " ".repeat(length - t.length()) + t;
        }
        case 68: return s.toUpperCase();
        default: return s.toLowerCase();
        }
    }

    private static String trim(String s, String chars, boolean leading, boolean trailing) {
        if (chars.length() == 0)
            return s;
        while (leading && s.startsWith(chars))
            s = s.substring(chars.length());
        while (trailing && s.endsWith(chars))
            s = s.substring(0, s.length() - chars.length());
        return s;
    }

    private static String text(Object value, String encoding) throws SQLException {
        return (String) Evaluator.convert(Types.VARCHAR, value, 0, encoding);
    }

    private static BigDecimal num(Object value, String encoding) throws SQLException {
        return (BigDecimal) Evaluator.convert(Types.DECIMAL, value, 0, encoding);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(id < 0 ? "" : (String) FUNCTIONS[id][0]).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                sb.append(", ");
            try {
                sb.append(Evaluator.toSqlString(args[i]));
            } catch (SQLException e) {
                sb.append(args[i]);
            }
        }
        return sb.append(')').toString();
    }
}
