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
 * callers (in no file). The SQL functions themselves are not in this build: only a list and TRIM
 * are computed, another call refuses when it is evaluated.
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

    /** A list has its first item's type; a call gives text. */
    public int getSqlType() {
        if (function == VALUE_LIST)
            return arguments.length == 0 ? Types.NULL : SqlTypes.getSqlType(arguments[0]);
        return Types.VARCHAR;
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < values.length; i++)
            values[i] = ExprUtil.evaluate(arguments[i], index, encoding);
        if (function == VALUE_LIST)
            return values;
        if ("TRIM".equalsIgnoreCase(name))
            return trim(values[0], (String) values[1], (String) values[2]);
        throw ErrorFactory.create("The SQL function " + name + " is not in this build.", 0x42000);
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
}
