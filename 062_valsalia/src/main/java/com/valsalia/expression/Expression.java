package com.valsalia.expression;

import com.valsalia.global.ValueProvider;

/**
 * A value of a statement that is worked out when it is read (missing from the first commit,
 * written from ResultColumn and RowValueHolder, which are ones): its value, and its text as SQL,
 * which ResultColumn compares two columns by.
 */
public interface Expression extends ValueProvider {
    StringBuffer appendValue(StringBuffer buffer);

    /**
     * Turns a condition on two operands round, so that its second operand comes first (AbstractTable2
     * does so where an index covers the second); one without two operands stays as it is.
     */
    default void reverse() {
    }

    /**
     * The operand an indexed condition of the operator compares with, worked out under the flags
     * and charset, each item of a list (as IN gives one) in its place.
     */
    static Object create(int op, Object value, int flags, String charset) throws java.sql.SQLException {
        if (!(value instanceof Object[]))
            return com.valsalia.aggregate.Converter.convert(value, flags, charset);
        Object[] values = ((Object[]) value).clone();
        for (int i = 0; i < values.length; i++)
            values[i] = com.valsalia.aggregate.Converter.convert(values[i], flags, charset);
        return values;
    }
}
