package com.dorlafen.json;

import com.dorlafen.global.Equality;

/**
 * Helpers over JSON values.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** Whether value holds the same as other; a container is compared by what it holds. */
    public static boolean matches(Object value, Object other, boolean ignoreCase) {
        if (other instanceof JsonContainer)
            other = ((JsonContainer) other).getValue();
        return Equality.isEqual(value, other, ignoreCase);
    }
}
