package com.dorlafen.sql;

import java.util.Arrays;

/** Hash codes of key values; arrays hash by their contents. */
public final class HashUtil {
    private HashUtil() {
    }

    public static int hash(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Object[]) {
            return Arrays.deepHashCode((Object[]) value);
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof char[]) {
            return Arrays.hashCode((char[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        return value.hashCode();
    }

    public static int hashOf(Object value) {
        return hash(value);
    }
}
