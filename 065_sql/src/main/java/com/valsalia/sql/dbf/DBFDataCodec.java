package com.valsalia.sql.dbf;

import com.valsalia.global.ByteUtil;

/**
 * Character keys of collation code 2. This part holds no table for that collation, so its keys
 * keep their bytes, as machine order has them.
 */
final class DBFDataCodec
{
    private DBFDataCodec()
    {
    }

    /**
     * The text bytes as a key of size bytes: cut, or filled with zero bytes.
     */
    static byte[] toIndexBytes(byte[] text, int size)
    {
        byte[] key = new byte[size];
        System.arraycopy(text, 0, key, 0, Math.min(text.length, size));
        return key;
    }

    /**
     * The text bytes of a key: the key without its trailing zero bytes.
     */
    static byte[] fromIndexBytes(byte[] key)
    {
        return ByteUtil.trimTrailing(key, (byte) 0);
    }
}
