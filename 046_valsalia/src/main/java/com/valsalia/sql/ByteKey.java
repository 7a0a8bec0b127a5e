/*
 * Pairs a byte-array key with two more byte arrays and bases equality only on the key's contents,
 * so list lookups such as indexOf match entries by key alone.
 */
package com.valsalia.sql;

/**
 * A byte key with attached byte arrays; equality compares the key only.
 */
public class ByteKey {
    public byte[] key;
    public final byte[] mask;
    public byte[] valueBytes;

    public ByteKey(byte[] key, byte[] mask, byte[] valueBytes) {
        this.key = key;
        this.mask = com.valsalia.global.ArrayUtil.copyBytes(mask);
        this.valueBytes = com.valsalia.global.ArrayUtil.copyBytes(valueBytes);
    }

    public boolean equals(Object foo) {
        if (foo instanceof ByteKey) {
            return com.valsalia.global.ArrayUtil.bytesEqual(this.key, ((ByteKey) foo).key);
        }
        return false;
    }
}
