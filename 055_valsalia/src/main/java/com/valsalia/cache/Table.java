package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.sql.SQLException;

/**
 * A call of a user's extended function (ExprOperators finds the registered set that holds the
 * name); the arguments are evaluated for the row and handed to the set.
 */
public class Table implements Expression, NameBuilder, SqlTyped {
    private final ExtendedFunctionInterface functions;

    private final String name;

    private final Object[] values;

    public Table(ExtendedFunctionInterface functions, String name, Object[] values) {
        this.functions = functions;
        this.name = name;
        this.values = values;
    }

    /** The arguments (null for a call without them). */
    public Object[] getValues() {
        return values;
    }

    /** The SQL type of each argument. */
    public int[] getTypes() {
        int[] types = new int[values == null ? 0 : values.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = values[i] instanceof Expression ? ((Expression) values[i]).getSqlType()
                    : ExprOperators.sqlTypeOf(values[i]);
        }
        return types;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        return functions.evaluate(name, values == null ? null : ExprOperators.evaluateAll(values, index, restriction));
    }

    public int getSqlType() {
        return functions.getType(name);
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        return functions.estimateValueSize(name);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append(name).append('(');
        if (values != null) {
            ExprOperators.appendValues(buffer, values, 0, values.length);
        }
        return buffer.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
