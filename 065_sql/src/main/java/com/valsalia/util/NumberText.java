package com.valsalia.util;

import com.valsalia.data.CodePages;

/**
 * The collation names of CDX tag headers, by collation code.
 */
public final class NumberText {
    private NumberText() {
    }

    /**
     * The name of the collation code; MACHINE for a code without a name.
     */
    public static byte[] toBytes(short code) {
        String name = code >= 0 && code < CodePages.NAMES.length ? CodePages.NAMES[code] : CodePages.NAMES[0];
        return name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
