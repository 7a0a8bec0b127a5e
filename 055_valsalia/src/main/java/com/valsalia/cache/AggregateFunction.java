package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * An aggregate over the rows of a group: 0 MAX, 1 MIN, 2 AVG, 3 COUNT, 4 SUM, 5 STD, 6 STDDEV,
 * 7 FIRST, 8 LAST (MAX, MIN, FIRST and LAST with other than one argument are ordinary functions,
 * as ExprOperators.createFunctionCall says). init starts a group, accumulate adds the current
 * row's value, evaluate gives the group's result.
 */
public class AggregateFunction implements Expression, NameBuilder, SqlTyped {
    private static final String[] NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST"};

    private final int type;

    private final Object argument;

    private transient int count;

    private transient Object result;

    private transient Number squares;

    public AggregateFunction(int type, Object argument) {
        this.type = type;
        this.argument = argument;
    }

    /** The id of an aggregate name, any case; ExprOperators.NOT_FOUND for other names. */
    public static int lookupId(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return ExprOperators.NOT_FOUND;
    }

    /** The aggregated expression (null for COUNT(*)). */
    public Object getArgument() {
        return argument;
    }

    /** Starts a new group. */
    public void init() {
        count = 0;
        result = null;
        squares = null;
    }

    /** Adds the argument's value at row index to the group; nulls count only for COUNT(*). */
    public void accumulate(int index, String restriction) throws SQLException {
        Object value = argument == null ? null : ExprOperators.evaluate(argument, index, restriction);
        if (type == 3) {
            if (argument == null || value != null) {
                count++;
            }
            return;
        }
        if (type == 8 && value != null) {
            result = value;
            return;
        }
        if (value == null) {
            return;
        }
        switch (type) {
        case 0:
        case 1:
            if (count++ == 0 || Boolean.TRUE.equals(
                    ExprOperators.operate(type == 0 ? 27 : 28, value, result, 0, restriction))) {
                result = value;
            }
            break;
        case 7:
            if (count++ == 0) {
                result = value;
            }
            break;
        default:
            Number number = value instanceof Number ? (Number) value
                    : ValueConverter.toBigDecimal(value, restriction);
            count++;
            result = result == null ? number : ExprOperators.operateNumbers(17, (Number) result, number);
            if (type == 5 || type == 6) {
                Number square = (Number) ExprOperators.operateNumbers(15, number, number);
                squares = squares == null ? square : (Number) ExprOperators.operateNumbers(17, squares, square);
            }
        }
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        switch (type) {
        case 2:
            return count == 0 ? null : ExprOperators.operateNumbers(19, (Number) result, ValueConverter.boxInt(count));
        case 3:
            return ValueConverter.boxInt(count);
        case 5:
        case 6:
            if (count <= 1) {
                return null;
            }
            double sum = ExprOperators.toDouble((Number) result);
            double variance = (ExprOperators.toDouble(squares) - sum * sum / count) / (count - 1);
            return ValueConverter.doubleObject(Math.sqrt(Math.max(variance, 0)));
        default:
            return result;
        }
    }

    /** COUNT gives INTEGER, AVG DECIMAL, STD DOUBLE; MAX, MIN, FIRST, LAST and SUM keep the argument's type. */
    public int getSqlType() {
        switch (type) {
        case 3:
            return 4;
        case 2:
            return 3;
        case 5:
        case 6:
            return 8;
        default:
            return ExprOperators.typeOf(argument);
        }
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        return ExprOperators.byteLength(getSqlType(), argument, sqlType);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        if (type == 3 && argument == null) {
            return buffer.append("COUNT(*)");
        }
        buffer.append(NAMES[type]).append('(');
        return ExprOperators.appendValue(buffer, argument).append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
