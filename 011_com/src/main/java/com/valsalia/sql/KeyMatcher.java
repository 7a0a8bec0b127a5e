package com.valsalia.sql;

import com.dorlafen.global.ArrayCopier;

/**
 * Compares an index entry with the keys of a condition. The answer is a set of flags: 1 when the
 * entry satisfies the operator, 2 when no later entry (entries are sorted) can satisfy it, 4 when
 * a later entry still can, and 8 when the entry's key equals the first key.
 */
public final class KeyMatcher {
    private KeyMatcher() {
    }

    public static int match(byte[] data, int start, int length, byte[][] keys, int operator) {
        if (keys == null || keys.length == 0 || keys[0] == null) {
            return data == null ? 1 | 8 : 4;
        }
        if (data == null) {
            return 4;
        }
        byte[] key = keys[0];
        int c = ArrayCopier.compareRange(data, start, Math.min(length, key.length), key, 0, key.length);
        int flags = c == 0 || ArrayCopier.compareRange(data, start, Math.min(length, key.length), key, 0,
                Math.min(length, key.length)) == 0 ? 8 : 0;
        switch (operator) {
            case 1031:
                return flags | (c > 0 ? 1 : 4);
            case 1032:
                return flags | (c < 0 ? 1 | 4 : 2);
            case 1033:
                return flags | (c >= 0 ? 1 : 4);
            case 1034:
                return flags | (c <= 0 ? 1 | 4 : 2);
            case 1078: {
                byte[] high = keys.length > 1 ? keys[1] : key;
                int d = ArrayCopier.compareRange(data, start, Math.min(length, high.length), high, 0, high.length);
                if (d > 0) {
                    return flags | 2;
                }
                return flags | (c >= 0 ? 1 | 4 : 4);
            }
            default:
                if ((flags & 8) != 0) {
                    return flags | 1 | 4;
                }
                return flags | (c > 0 ? 2 : 4);
        }
    }
}
