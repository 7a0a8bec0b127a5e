package com.valsalia.expr;

import com.valsalia.global.SQLState;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/**
 * A call of the engine's built-in scalar functions, written from its callers: ValueOps finds a
 * function by name (findFunction), checks its argument count (checkArgs), keeps a call whose value
 * changes between evaluations (isValid) and evaluates the others once; the parser's actions build
 * TRIM (value, characters, side), EXTRACT (field, value), a function applied to a value (value,
 * name), CAST and CONVERT (value, type, length), a CASE expression (token -1: case value, else
 * value, then the WHEN and THEN values in pairs) and the JDBC escapes {d}, {t} and {ts}. MAX and
 * MIN of several values are the greatest and least of them, as ValueOps lets aggregates 0 and 1 be.
 */
public final class FunctionCall implements RecordSource, Serializable {

    private static final String[] NAMES = {"MAX", "MIN", "UPPER", "UCASE", "LOWER", "LCASE",
            "LENGTH", "TRIM", "LTRIM", "RTRIM", "SUBSTRING", "CONCAT", "ABS", "ROUND", "MOD", "FLOOR",
            "CEILING", "SQRT", "POWER", "PI", "NOW", "CURDATE", "CURTIME", "RAND", "COALESCE",
            "IFNULL", "EXTRACT", "CAST", "CONVERT"};

    /** Least and most arguments of each function; -1 for any number. */
    private static final int[][] ARGS = {{1, -1}, {1, -1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1},
            {3, 3}, {1, 1}, {1, 1}, {2, 3}, {1, -1}, {1, 1}, {1, 2}, {2, 2}, {1, 1}, {1, 1}, {1, 1},
            {2, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1}, {1, -1}, {2, 2}, {2, 2}, {2, 3}, {2, 3}};

    private static final String[] FIELDS = {"YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND"};

    private static final int[] CALENDAR_FIELDS = {Calendar.YEAR, Calendar.MONTH,
            Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final int token;

    private final Object[] args;

    public FunctionCall(int token, Object[] args) {
        this.token = token;
        this.args = args;
    }

    /** The token of a built-in function by name, letter case ignored; -1 when there is none. */
    public static int findFunction(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    public static void checkArgs(int token, Object[] args) throws SQLException {
        int count = args == null ? 0 : args.length;
        if (count < ARGS[token][0] || (ARGS[token][1] >= 0 && count > ARGS[token][1]))
            throw SQLState.SQLException("function " + NAMES[token] + "("
                    + ValueOps.joinValues(args, 0, count, false) + ") has an error parameters list", 139299);
    }

    /** Whether the call is kept to be evaluated each time: its value changes between evaluations. */
    public static boolean isValid(FunctionCall function) {
        String name = function.getName();
        return name.equals("NOW") || name.equals("CURDATE") || name.equals("CURTIME") || name.equals("RAND");
    }

    /** TRIM of value: the characters are removed from the side (BOTH, LEADING or TRAILING). */
    public static FunctionCall create(Object value, String characters, String side) {
        return new FunctionCall(findFunction("TRIM"), new Object[]{value, characters, side});
    }

    /** EXTRACT(field FROM value). */
    public static FunctionCall create(String field, Object value) throws SQLException {
        return create("EXTRACT", new Object[]{field, value});
    }

    /** The function name applied to value. */
    public static FunctionCall create(Object value, String name) throws SQLException {
        return create(name, new Object[]{value});
    }

    /** CAST or CONVERT of value to the named type, with an optional length. */
    public static FunctionCall create(String name, Object value, Object type, String length) throws SQLException {
        return create(name, length == null ? new Object[]{value, type} : new Object[]{value, type, length});
    }

    private static FunctionCall create(String name, Object[] args) throws SQLException {
        int token = findFunction(name);
        if (token < 0)
            throw SQLState.SQLException("function " + name + " is not supported", 213251);
        checkArgs(token, args);
        return new FunctionCall(token, args);
    }

    /** A JDBC escape's value: {d 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss'}. */
    public static Object createNamed(String kind, Object literal) throws SQLException {
        try {
            if (kind.equalsIgnoreCase("d") || kind.equalsIgnoreCase("DATE"))
                return java.sql.Date.valueOf(literal.toString().trim());
            if (kind.equalsIgnoreCase("t") || kind.equalsIgnoreCase("TIME"))
                return java.sql.Time.valueOf(literal.toString().trim());
            if (kind.equalsIgnoreCase("ts") || kind.equalsIgnoreCase("TIMESTAMP"))
                return java.sql.Timestamp.valueOf(literal.toString().trim());
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Invalid " + kind + " value: " + literal, 139299);
        }
        throw SQLState.SQLException("Unknown escape {" + kind + " " + literal + "}", 139299);
    }

    public Object[] getArguments() {
        return args;
    }

    private String getName() {
        return token < 0 ? "CASE" : NAMES[token];
    }

    public String toString() {
        return getName() + "(" + ValueOps.joinValues(args, 0, args == null ? 0 : args.length, false) + ")";
    }

    public String getKeyName() {
        return getName() + "(" + ValueOps.joinValues(args, 0, args == null ? 0 : args.length, true) + ")";
    }

    public Object eval(int type, String charset) throws SQLException {
        if (token < 0)
            return evalCase(type, charset);
        Object[] v = ValueOps.convertArray(args == null ? new Object[0] : args, type, charset);
        String name = NAMES[token];
        switch (token) {
        case 0: case 1: {
            Object best = null;
            for (int i = 0; i < v.length; i++)
                if (v[i] != null && (best == null || ValueOps.asBoolean(
                        ValueOps.binaryOperation(token == 0 ? 23 : 24, v[i], best, charset), type, charset)))
                    best = v[i];
            return best;
        }
        case 19: return Double.valueOf(Math.PI);
        case 20: return new java.sql.Timestamp(System.currentTimeMillis());
        case 21: return java.sql.Date.valueOf(new java.sql.Date(System.currentTimeMillis()).toString());
        case 22: return java.sql.Time.valueOf(new java.sql.Time(System.currentTimeMillis()).toString());
        case 23: return Double.valueOf(v.length == 0 ? Math.random() : new java.util.Random(number(v[0]).longValue()).nextDouble());
        case 24: case 25:
            for (int i = 0; i < v.length; i++)
                if (v[i] != null)
                    return v[i];
            return null;
        case 26: return extract(v[0].toString(), v[1]);
        case 27: case 28: return ValueOps.castValue(typeOf(v[1].toString()), v[0], type, charset);
        }
        if (token != 11 && v[0] == null)
            return null;
        switch (token) {
        case 2: case 3: return v[0].toString().toUpperCase();
        case 4: case 5: return v[0].toString().toLowerCase();
        case 6: return Integer.valueOf(v[0].toString().length());
        case 7: return trim(v[0].toString(), v[1].toString(), v[2].toString());
        case 8: return trim(v[0].toString(), " ", "LEADING");
        case 9: return trim(v[0].toString(), " ", "TRAILING");
        case 10: {
            if (v[1] == null || (v.length > 2 && v[2] == null))
                return null;
            String s = v[0].toString();
            int from = Math.min(Math.max(number(v[1]).intValue() - 1, 0), s.length());
            int to = v.length > 2 ? Math.min(from + Math.max(number(v[2]).intValue(), 0), s.length()) : s.length();
            return s.substring(from, to);
        }
        case 11: {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < v.length; i++)
                if (v[i] != null)
                    sb.append(v[i]);
            return sb.toString();
        }
        }
        double d = number(v[0]).doubleValue();
        switch (token) {
        case 12: return v[0] instanceof Integer || v[0] instanceof Long ? (Object) Long.valueOf(Math.abs(number(v[0]).longValue())) : Double.valueOf(Math.abs(d));
        case 13: return (v[0] instanceof java.math.BigDecimal ? (java.math.BigDecimal) v[0] : java.math.BigDecimal.valueOf(d)).setScale(v.length > 1 ? number(v[1]).intValue() : 0, java.math.RoundingMode.HALF_UP);
        case 14: return v[1] == null ? null : Double.valueOf(d % number(v[1]).doubleValue());
        case 15: return Double.valueOf(Math.floor(d));
        case 16: return Double.valueOf(Math.ceil(d));
        case 17: return Double.valueOf(Math.sqrt(d));
        default: return v[1] == null ? null : Double.valueOf(Math.pow(d, number(v[1]).doubleValue()));
        }
    }

    /** CASE [value] WHEN a THEN b ... [ELSE c] END over the arguments (value, else, a, b, ...). */
    private Object evalCase(int type, String charset) throws SQLException {
        Object value = ValueOps.convertValue(args[0], type, charset);
        for (int i = 2; i + 1 < args.length; i += 2) {
            Object when = ValueOps.convertValue(args[i], type, charset);
            boolean hit = args[0] == null ? Boolean.TRUE.equals(when)
                    : value != null && when != null
                    && ValueOps.asBoolean(ValueOps.binaryOperation(21, value, when, charset), type, charset);
            if (hit)
                return ValueOps.convertValue(args[i + 1], type, charset);
        }
        return ValueOps.convertValue(args[1], type, charset);
    }

    private static Number number(Object value) throws SQLException {
        if (value instanceof Number)
            return (Number) value;
        try {
            return new java.math.BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw SQLState.SQLException("Not a number: " + value, 139299);
        }
    }

    private static String trim(String s, String characters, String side) {
        int from = 0, to = s.length();
        if (!side.equalsIgnoreCase("TRAILING"))
            while (from < to && characters.indexOf(s.charAt(from)) >= 0)
                from++;
        if (!side.equalsIgnoreCase("LEADING"))
            while (to > from && characters.indexOf(s.charAt(to - 1)) >= 0)
                to--;
        return s.substring(from, to);
    }

    private static Object extract(String field, Object value) throws SQLException {
        if (value == null)
            return null;
        if (!(value instanceof java.util.Date))
            throw SQLState.SQLException("EXTRACT needs a date or time value, not " + value, 139299);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((java.util.Date) value);
        for (int i = 0; i < FIELDS.length; i++)
            if (FIELDS[i].equalsIgnoreCase(field))
                return Integer.valueOf(calendar.get(CALENDAR_FIELDS[i]) + (i == 1 ? 1 : 0));
        throw SQLState.SQLException("Unknown EXTRACT field " + field, 139299);
    }

    /** The java.sql.Types code of a type name of CAST or CONVERT. */
    private static int typeOf(String name) throws SQLException {
        String n = name.toUpperCase();
        if (n.startsWith("SQL_"))
            n = n.substring(4);
        if (n.equals("CHAR") || n.equals("VARCHAR") || n.equals("TEXT"))
            return Types.VARCHAR;
        if (n.equals("INT") || n.equals("INTEGER") || n.equals("SMALLINT"))
            return Types.INTEGER;
        if (n.equals("BIGINT"))
            return Types.BIGINT;
        if (n.equals("DECIMAL") || n.equals("NUMERIC"))
            return Types.DECIMAL;
        if (n.equals("DOUBLE") || n.equals("FLOAT") || n.equals("REAL"))
            return Types.DOUBLE;
        if (n.equals("DATE"))
            return Types.DATE;
        if (n.equals("TIME"))
            return Types.TIME;
        if (n.equals("TIMESTAMP") || n.equals("DATETIME"))
            return Types.TIMESTAMP;
        if (n.equals("BIT") || n.equals("BOOLEAN") || n.equals("LOGICAL"))
            return Types.BIT;
        throw SQLState.SQLException("Unknown type " + name, 139299);
    }

    /** The java.sql.Types code of the result. */
    public int size() {
        switch (token) {
        case -1: return ValueOps.resolveType(args.length > 3 ? args[3] : args[1]);
        case 0: case 1: case 24: case 25: return ValueOps.resolveType(args[0]);
        case 6: case 26: return Types.INTEGER;
        case 13: return Types.DECIMAL;
        case 20: return Types.TIMESTAMP;
        case 21: return Types.DATE;
        case 22: return Types.TIME;
        case 27: case 28:
            try {
                return typeOf(args[1].toString());
            } catch (SQLException e) {
                return Types.VARCHAR;
            }
        }
        return token <= 11 ? Types.VARCHAR : Types.DOUBLE;
    }

    /** A fixed length of the result type, else the summed lengths of the arguments. */
    public int getValueLength(int type) throws SQLException {
        int length = ValueOps.fixedLength(size());
        if (length > 0)
            return length;
        length = 0;
        for (int i = 0; args != null && i < args.length; i++)
            length += args[i] instanceof RecordSource ? ((RecordSource) args[i]).getValueLength(type)
                    : args[i] == null ? 0 : args[i].toString().length();
        return length;
    }
}
