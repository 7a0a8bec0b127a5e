package com.valsalia.data;

/**
 * Builds an index's key from its expression: one column's literal, or the columns of a composite
 * key in key order, joined with '+'.
 */
public final class KeyUtil {

    private KeyUtil() {
    }

    public static Object createKey(Object expression) {
        if (!(expression instanceof Object[]))
            return String.valueOf(expression);
        StringBuilder key = new StringBuilder();
        for (Object part : (Object[]) expression) {
            if (key.length() > 0)
                key.append('+');
            key.append(part);
        }
        return key.toString();
    }
}
