package com.valsalia.sql.common;

/**
 * Helpers for identifiers.
 */
class SqlUtil {

    /** The key of an identifier's attribute bits: the bits in hexadecimal. */
    static String toKey(int attrs) {
        return Integer.toHexString(attrs);
    }
}
