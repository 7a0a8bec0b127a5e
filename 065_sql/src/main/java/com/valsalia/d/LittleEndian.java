package com.valsalia.d;

/**
 * Integers stored low byte first, as the DBF header, the DBT memo file and the index headers hold
 * them.
 */
public final class LittleEndian {
    private LittleEndian() {
    }

    /**
     * Reads len bytes (1 to 4) from offset, low byte first.
     */
    public static int readInt(byte[] bytes, int offset, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--)
            value = (value << 8) | (bytes[offset + i] & 0xff);
        return value;
    }

    /**
     * Writes the low len bytes of value at offset, low byte first.
     */
    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        for (int i = 0; i < len; i++) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        writeInt(value, bytes, 0, 4);
        return bytes;
    }
}
