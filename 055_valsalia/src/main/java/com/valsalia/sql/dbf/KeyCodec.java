package com.valsalia.sql.dbf;

import com.valsalia.global.ArrayUtil;

/**
 * Character keys of collation code 2. No file of this release holds that collation's table, so
 * its keys keep their bytes, as machine order has them.
 */
final class KeyCodec {
    private KeyCodec() {
    }

    /** The text bytes as a key of length bytes: cut, or filled with zero bytes. */
    static byte[] decodeLength(byte[] text, int length) {
        byte[] key = new byte[length];
        System.arraycopy(text, 0, key, 0, Math.min(text.length, length));
        return key;
    }

    /** The text bytes of a key: the key without its trailing zero bytes. */
    static byte[] decodeAll(byte[] key) {
        return ArrayUtil.trimTrailing(key, (byte) 0);
    }
}
