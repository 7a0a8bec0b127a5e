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

    /**
     * Whether a value matches a LIKE's pattern, operands its pattern and escape character (as the
     * LIKE keeps them): % any run of characters, _ any one, the escape character taking the next
     * one as it is; null where the value or the pattern is null.
     */
    static Object evaluate(Object value, Object[] operands, int flags, String charset) throws java.sql.SQLException {
        Object v = com.valsalia.aggregate.Converter.convert(value, flags, charset);
        Object p = operands.length > 0 ? com.valsalia.aggregate.Converter.convert(operands[0], flags, charset) : null;
        if (v == null || p == null)
            return null;
        Object escape = operands.length > 1 ? operands[1] : null;
        char esc = escape == null ? 0 : String.valueOf(escape).charAt(0);
        StringBuilder regex = new StringBuilder();
        String pattern = String.valueOf(p);
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (escape != null && c == esc && i + 1 < pattern.length())
                regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (c == '%')
                regex.append(".*");
            else if (c == '_')
                regex.append('.');
            else
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return Boolean.valueOf(java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL)
                .matcher(String.valueOf(v)).matches());
    }
}
