package com.valsalia.global;

import java.sql.SQLException;

/**
 * Whether a value counts as empty, as ExpressionBinder2.resolveValueRetry looks back past such
 * rows: null, or text that is blank once read in the charset.
 */
public final class NullValues {
    private NullValues() {
    }

    public static boolean isNull(Object value, String encoding) throws SQLException {
        if (value instanceof byte[] || value instanceof char[] || value instanceof CharSequence)
            return Converter.toStringValue(value, encoding).trim().isEmpty();
        return value == null;
    }
}
