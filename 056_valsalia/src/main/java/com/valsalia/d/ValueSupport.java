package com.valsalia.d;

import java.util.concurrent.Callable;

import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * Values of items: a dynamic value is computed again on each write (a Callable), any other value
 * is fixed; a text of several elements is split for an OCCURS item.
 */
public final class ValueSupport {

    private ValueSupport() {
    }

    public static boolean isDynamic(Object value) {
        return value instanceof Callable;
    }

    /** The value to write now: a dynamic value's result, or the value itself. */
    public static Object evaluate(Object value, int flags, String charset) throws SQLException {
        if (!isDynamic(value))
            return value;
        try {
            return ((Callable<?>) value).call();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap("Can't evaluate " + value, e);
        }
    }

    /** The comma-separated elements of text, without enclosing braces or brackets, each trimmed. */
    public static Object[] splitElements(String text) {
        String s = text.trim();
        if (s.length() >= 2 && (s.charAt(0) == '{' && s.endsWith("}") || s.charAt(0) == '[' && s.endsWith("]")))
            s = s.substring(1, s.length() - 1);
        String[] parts = s.split(",", -1);
        Object[] r = new Object[parts.length];
        for (int i = 0; i < parts.length; i++)
            r[i] = parts[i].trim();
        return r;
    }
}
