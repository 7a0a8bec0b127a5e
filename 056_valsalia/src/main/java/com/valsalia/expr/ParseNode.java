package com.valsalia.expr;

import com.valsalia.global.ValueUtil;

import java.sql.SQLException;
import java.util.Collection;

/**
 * A query's operand as an index's key is built from it (AbstractIndex.buildCondition): the value
 * shaped for its operator.
 */
public final class ParseNode {

    /** BETWEEN: the value is its two bounds. */
    public static final int BETWEEN = 1078;
    /** IN: the value is its list. */
    public static final int IN = 1081;
    /** LIKE: only the pattern's fixed start can be looked up in a key. */
    public static final int LIKE = 1071;

    private ParseNode() {
    }

    /**
     * The operand for operator: for BETWEEN and IN its values as an array; for LIKE the pattern's
     * text before its first wildcard ('%' or '_'), as bytes in charset; else the value itself.
     */
    public static Object convert(int operator, Object value, int flags, String charset) throws SQLException {
        switch (operator) {
            case BETWEEN:
            case IN:
                if (value instanceof Collection)
                    return ((Collection<?>) value).toArray();
                return value instanceof Object[] ? value : new Object[] {value};
            case LIKE: {
                String pattern = String.valueOf(value);
                int end = pattern.length();
                for (int i = 0; i < pattern.length(); i++) {
                    char c = pattern.charAt(i);
                    if (c == '%' || c == '_') {
                        end = i;
                        break;
                    }
                }
                return ValueUtil.toBytes(pattern.substring(0, end), charset == null ? "ISO-8859-1" : charset);
            }
            default:
                return value;
        }
    }
}
