package com.valsalia.sql;

/**
 * Stand-in for the sort-key transform of the locale collating sequences. Their weight tables are
 * not part of this program and StoredTypes opens no tag that uses one, so keys stay as they are.
 */
public class KeyTransformer {

    /** The sort key of a field value. */
    public static byte[] transform(byte[] data, int sqlType) {
        return data;
    }

    /** The field bytes of a sort key. */
    public static byte[] transform(byte[] key) {
        return com.dorlafen.global.ArrayUtil.trimTrailing(key, (byte) 0);
    }
}
