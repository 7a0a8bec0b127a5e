package com.valsalia.aggregate;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.SqlTyped;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A function call over its arguments, as the parser's actions build it (by name through
 * ExprUtil.function and create, TRIM through create(value, characters, mode)), or a list of values
 * (function -2) that evaluates to the array of its items' values. ResultValue sizes a list by its
 * items, HxttParameterMetaData types a call's parameters by its elements. Written from those
 * callers (in no file). Of the SQL functions a core is computed (text: UPPER, LOWER, LENGTH,
 * TRIM, LTRIM, RTRIM, SUBSTRING, LEFT, RIGHT, REPLACE, LOCATE, INSTR, CONCAT, REVERSE; numbers:
 * ABS, SIGN, SQRT, FLOOR, CEILING, POWER, MOD, ROUND; COALESCE, IFNULL, NVL, NULLIF; NOW, CURDATE,
 * YEAR, MONTH, DAY; CAST to a type by its name), with
 * some of their other names; another call refuses when it is evaluated.
 */
public class IndexedValue implements Expression, SqlTyped {
    /** The list of values. */
    public static final int VALUE_LIST = -2;

    public int function;
    public String name;
    public Object[] arguments;

    public IndexedValue(int function, Object[] arguments) {
        this.function = function;
        this.arguments = arguments;
    }

    public IndexedValue(String name, Object[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    /** The function name called over the arguments. */
    public static IndexedValue create(String name, Object... arguments) {
        return new IndexedValue(name, arguments);
    }

    /** TRIM of a value: characters to remove, mode LEADING, TRAILING or BOTH. */
    public static IndexedValue create(Object value, String characters, String mode) {
        return new IndexedValue("TRIM", new Object[] {value, characters, mode});
    }

    /** The function name called over a value and two numbers. */
    public static IndexedValue create(Object value, String name, int first, int second) {
        return new IndexedValue(name, new Object[] {value, Integer.valueOf(first), Integer.valueOf(second)});
    }

    /** The items of a value list, else null. */
    public Object[] getItems() {
        return function == VALUE_LIST ? arguments : null;
    }

    /** The arguments of the call. */
    public Object[] getElements() {
        return arguments;
    }

    /** The SQL type of each argument. */
    public int[] getTypes() {
        int[] types = new int[arguments.length];
        for (int i = 0; i < types.length; i++)
            types[i] = SqlTypes.getSqlType(arguments[i]);
        return types;
    }

    /**
     * A list has its first item's type; a call gives text, a length an integer, a number function
     * a double, NOW a timestamp, COALESCE and its kin their first argument's type.
     */
    public int getSqlType() {
        if (function == VALUE_LIST)
            return arguments.length == 0 ? Types.NULL : SqlTypes.getSqlType(arguments[0]);
        if (name != null && arguments.length == 3 && castType(name.toUpperCase()) != Types.NULL)
            return castType(name.toUpperCase());
        switch (name == null ? "" : name.toUpperCase()) {
        case "LENGTH": case "LEN": case "CHAR_LENGTH": case "CHARACTER_LENGTH": case "LOCATE": case "INSTR":
        case "YEAR": case "MONTH": case "DAY": case "DAYOFMONTH":
            return Types.INTEGER;
        case "CURDATE": case "CURRENT_DATE":
            return Types.DATE;
        case "ABS": case "ROUND": case "FLOOR": case "CEILING": case "CEIL": case "SIGN": case "SQRT":
        case "POWER": case "POW": case "MOD":
            return Types.DOUBLE;
        case "NOW": case "CURRENT_TIMESTAMP":
            return Types.TIMESTAMP;
        case "COALESCE": case "IFNULL": case "NVL": case "NULLIF":
            return arguments.length == 0 ? Types.NULL : SqlTypes.getSqlType(arguments[0]);
        default:
            return Types.VARCHAR;
        }
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < values.length; i++)
            values[i] = ExprUtil.evaluate(arguments[i], index, encoding);
        if (function == VALUE_LIST)
            return values;
        if ("TRIM".equalsIgnoreCase(name) && values.length == 3)
            return trim(values[0] == null ? null : ExprUtil.text(values[0], encoding), (String) values[1], (String) values[2]);
        String function = name.toUpperCase();
        int castType = castType(function);
        if (castType != Types.NULL && values.length == 3) {
            // CAST(value AS type(length, scale)), as the parser's action makes it
            // (create(value, type, length, scale)): the value converted to the type, text cut to
            // a length given, a decimal set to its scale
            if (values[0] == null)
                return null;
            Object value = ExprUtil.convert(castType, values[0] instanceof byte[] ? ExprUtil.text(values[0], encoding) : values[0], 0, encoding);
            int length = values[1] instanceof Number ? ((Number) values[1]).intValue() : 0;
            int scale = values[2] instanceof Number ? ((Number) values[2]).intValue() : 0;
            if (value instanceof String && length > 0 && ((String) value).length() > length)
                return ((String) value).substring(0, length);
            if (value instanceof java.math.BigDecimal && length > 0)
                return ((java.math.BigDecimal) value).setScale(scale, java.math.RoundingMode.HALF_UP);
            return value;
        }
        switch (function) {
        case "COALESCE": case "IFNULL": case "NVL":
            for (int i = 0; i < values.length; i++)
                if (values[i] != null)
                    return values[i];
            return null;
        case "NULLIF":
            return values[0] != null && values[1] != null && ExprUtil.compareValues(values[0], values[1], encoding) == 0 ? null : values[0];
        case "NOW": case "CURRENT_TIMESTAMP":
            return new java.sql.Timestamp(System.currentTimeMillis());
        case "CURDATE": case "CURRENT_DATE":
            return java.sql.Date.valueOf(java.time.LocalDate.now());
        case "CONCAT": {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null)
                    return null;
                text.append(ExprUtil.text(values[i], encoding));
            }
            return text.toString();
        }
        }
        // the other functions give null over a null first argument
        if (values.length == 0 || values[0] == null)
            return null;
        switch (function) {
        case "UPPER": case "UCASE":
            return ExprUtil.text(values[0], encoding).toUpperCase();
        case "LOWER": case "LCASE":
            return ExprUtil.text(values[0], encoding).toLowerCase();
        case "LENGTH": case "LEN": case "CHAR_LENGTH": case "CHARACTER_LENGTH":
            return Integer.valueOf(ExprUtil.text(values[0], encoding).length());
        case "TRIM":
            return ExprUtil.text(values[0], encoding).trim();
        case "LTRIM":
            return trim(ExprUtil.text(values[0], encoding), " ", "LEADING");
        case "RTRIM":
            return trim(ExprUtil.text(values[0], encoding), " ", "TRAILING");
        case "REVERSE":
            return new StringBuffer(ExprUtil.text(values[0], encoding)).reverse().toString();
        case "SUBSTRING": case "SUBSTR": case "MID": {
            // SUBSTRING(text, start[, length]), start counted from 1
            String text = ExprUtil.text(values[0], encoding);
            int start = Math.max(1, number(values, 1, encoding).intValue()) - 1;
            int end = values.length > 2 && values[2] != null ? start + Math.max(0, number(values, 2, encoding).intValue()) : text.length();
            return start >= text.length() ? "" : text.substring(start, Math.min(end, text.length()));
        }
        case "LEFT": case "RIGHT": {
            String text = ExprUtil.text(values[0], encoding);
            int n = Math.min(text.length(), Math.max(0, number(values, 1, encoding).intValue()));
            return function.equals("LEFT") ? text.substring(0, n) : text.substring(text.length() - n);
        }
        case "REPLACE":
            if (values[1] == null || values[2] == null)
                return null;
            return ExprUtil.text(values[0], encoding).replace(ExprUtil.text(values[1], encoding), ExprUtil.text(values[2], encoding));
        case "LOCATE": case "INSTR": {
            // LOCATE(part, text) and INSTR(text, part): the part's place from 1, 0 when absent
            if (values[1] == null)
                return null;
            String part = ExprUtil.text(values[function.equals("LOCATE") ? 0 : 1], encoding);
            String text = ExprUtil.text(values[function.equals("LOCATE") ? 1 : 0], encoding);
            return Integer.valueOf(text.indexOf(part) + 1);
        }
        case "YEAR": case "MONTH": case "DAY": case "DAYOFMONTH": {
            // a part of a date (text read as one)
            Object value = values[0] instanceof byte[] ? ExprUtil.text(values[0], encoding) : values[0];
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTime(com.valsalia.collect.TypeConverter.toUtilDate(value, encoding));
            return Integer.valueOf(function.equals("YEAR") ? day.get(java.util.Calendar.YEAR)
                    : function.equals("MONTH") ? day.get(java.util.Calendar.MONTH) + 1 : day.get(java.util.Calendar.DAY_OF_MONTH));
        }
        case "ABS":
            return Double.valueOf(Math.abs(number(values, 0, encoding).doubleValue()));
        case "SIGN":
            return Double.valueOf(Math.signum(number(values, 0, encoding).doubleValue()));
        case "SQRT":
            return Double.valueOf(Math.sqrt(number(values, 0, encoding).doubleValue()));
        case "FLOOR":
            return Double.valueOf(Math.floor(number(values, 0, encoding).doubleValue()));
        case "CEILING": case "CEIL":
            return Double.valueOf(Math.ceil(number(values, 0, encoding).doubleValue()));
        case "POWER": case "POW":
            return Double.valueOf(Math.pow(number(values, 0, encoding).doubleValue(), number(values, 1, encoding).doubleValue()));
        case "MOD":
            return Double.valueOf(number(values, 0, encoding).doubleValue() % number(values, 1, encoding).doubleValue());
        case "ROUND": {
            int places = values.length > 1 && values[1] != null ? number(values, 1, encoding).intValue() : 0;
            return Double.valueOf(new java.math.BigDecimal(number(values, 0, encoding).toString())
                    .setScale(places, java.math.RoundingMode.HALF_UP).doubleValue());
        }
        }
        throw ErrorFactory.create("The SQL function " + name + " is not in this build.", 0x42000);
    }

    /** The SQL type a CAST to the type name gives, else Types.NULL. */
    private static int castType(String typeName) {
        switch (typeName) {
        case "CHAR": case "VARCHAR": case "CHARACTER": case "TEXT": case "LONGVARCHAR": case "STRING":
            return Types.VARCHAR;
        case "INT": case "INTEGER":
            return Types.INTEGER;
        case "SMALLINT":
            return Types.SMALLINT;
        case "BIGINT": case "LONG":
            return Types.BIGINT;
        case "DOUBLE": case "FLOAT": case "REAL":
            return Types.DOUBLE;
        case "DECIMAL": case "NUMERIC": case "NUMBER":
            return Types.DECIMAL;
        case "DATE":
            return Types.DATE;
        case "TIME":
            return Types.TIME;
        case "TIMESTAMP": case "DATETIME":
            return Types.TIMESTAMP;
        case "BOOLEAN": case "BIT":
            return Types.BOOLEAN;
        default:
            return Types.NULL;
        }
    }

    /** Argument i as a number: bytes and text read as one. */
    private static Number number(Object[] values, int i, String encoding) throws SQLException {
        if (i >= values.length || values[i] == null)
            throw ErrorFactory.create("A number is needed as argument " + (i + 1), 0x42000);
        Object value = values[i] instanceof byte[] ? ExprUtil.text(values[i], encoding) : values[i];
        return value instanceof Number ? (Number) value : com.valsalia.collect.TypeConverter.toBigDecimal(value, encoding);
    }

    private static Object trim(Object value, String characters, String mode) {
        if (value == null)
            return null;
        String text = value.toString();
        int start = 0, end = text.length();
        if (!"TRAILING".equalsIgnoreCase(mode))
            while (start < end && characters.indexOf(text.charAt(start)) >= 0)
                start++;
        if (!"LEADING".equalsIgnoreCase(mode))
            while (end > start && characters.indexOf(text.charAt(end - 1)) >= 0)
                end--;
        return text.substring(start, end);
    }

    public StringBuffer appendTo(StringBuffer sql) {
        if (function != VALUE_LIST)
            sql.append(name);
        sql.append('(');
        ExprUtil.appendSql(sql, arguments, 0, arguments.length);
        return sql.append(')');
    }

    public Object clone() {
        IndexedValue copy = new IndexedValue(function, (Object[]) ExprUtil.copy(arguments));
        copy.name = name;
        return copy;
    }

    /** The call as it reads (a result column's name): the function's name over its arguments. */
    public String toString() {
        StringBuffer text = new StringBuffer();
        if (function != VALUE_LIST)
            text.append(name);
        return ExprUtil.appendText(text.append('('), arguments, 0, arguments.length).append(')').toString();
    }
}
