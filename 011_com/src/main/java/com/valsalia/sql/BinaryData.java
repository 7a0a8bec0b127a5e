package com.valsalia.sql;

/**
 * The stored bytes of one row.
 */
public class BinaryData {
    private final byte[] bytes;

    public BinaryData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The bytes of a row value: a BinaryData's bytes, a byte array itself, or null. */
    public static byte[] toBytes(Object row) {
        if (row instanceof BinaryData) {
            return ((BinaryData) row).bytes;
        }
        return row instanceof byte[] ? (byte[]) row : null;
    }
}
