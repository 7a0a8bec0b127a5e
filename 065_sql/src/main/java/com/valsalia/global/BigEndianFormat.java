package com.valsalia.global;

/**
 * Integers stored high byte first, as the index keys (so that byte order follows value order),
 * the interior index pointers and the FPT memo header hold them.
 */
public final class BigEndianFormat {
    private BigEndianFormat() {
    }

    /**
     * Reads len bytes (1 to 4) from offset, high byte first.
     */
    public static int readInt(byte[] bytes, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++)
            value = (value << 8) | (bytes[offset + i] & 0xff);
        return value;
    }

    /**
     * Writes the low len bytes of value at offset, high byte first.
     */
    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        writeInt(value, bytes, 0, 4);
        return bytes;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }
}
