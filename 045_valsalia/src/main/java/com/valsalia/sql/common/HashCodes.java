package com.valsalia.sql.common;

import java.util.Arrays;

/**
 * Hash codes of index keys, which may be arrays (byte keys, compound keys).
 */
public final class HashCodes {
    private HashCodes() {
    }

    /** The hash of a key by its contents: arrays by their elements, null as 0. */
    public static int hashOf(Object key) {
        return Arrays.deepHashCode(new Object[] {key});
    }
}
