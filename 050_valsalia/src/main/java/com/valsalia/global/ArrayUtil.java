package com.valsalia.global;

/**
 * Ints and longs in byte arrays. putInt, putLong, getLong and the key forms (toBytes, toInt,
 * intToBytes, longToBytes, bytesToInt) are high byte first, so keys sort as their bytes do;
 * putIntLE and the index entries' writeInt, readInt and getInt are low byte first. len is the
 * count of bytes used, from 1 to 4 (8 for longs).
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static void putInt(int value, byte[] buf, int offset, int len) {
        for (int i = len - 1; i >= 0; i--, value >>>= 8)
            buf[offset + i] = (byte) value;
    }

    public static void putLong(long value, byte[] buf, int offset, int len) {
        for (int i = len - 1; i >= 0; i--, value >>>= 8)
            buf[offset + i] = (byte) value;
    }

    public static long getLong(byte[] buf, int offset, int len) {
        long v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (buf[offset + i] & 0xFF);
        return v;
    }

    public static void putIntLE(int value, byte[] buf, int offset, int len) {
        for (int i = 0; i < len; i++, value >>>= 8)
            buf[offset + i] = (byte) value;
    }

    public static void writeInt(int value, byte[] buf, int offset, int len) {
        putIntLE(value, buf, offset, len);
    }

    public static int readInt(byte[] buf, int offset, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (buf[offset + i] & 0xFF);
        return v;
    }

    public static int getInt(byte[] buf, int offset, int len) {
        return readInt(buf, offset, len);
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        putInt(value, b, 0, 4);
        return b;
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value);
    }

    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        putLong(value, b, 0, 8);
        return b;
    }

    public static int toInt(byte[] bytes) {
        return (int) getLong(bytes, 0, Math.min(bytes.length, 4));
    }

    public static int bytesToInt(byte[] bytes) {
        return toInt(bytes);
    }

    /** A byte read as unsigned, 0 to 255 (IndexCursor keeps page header bytes as shorts). */
    public static short unsignedByte(byte b) {
        return (short) (b & 0xFF);
    }

    /** The four bytes of value, low byte first, as index entries store a page or record number. */
    public static byte[] numberBytes(int value) {
        byte[] b = new byte[4];
        putIntLE(value, b, 0, 4);
        return b;
    }

    /**
     * The parser tables of this release are stored as empty strings (SelectParser, ShortTables,
     * Tables, ShortLookupTables): an empty string gives one empty table. Encoded tables are not
     * read by this build.
     */
    public static short[][] decodeTable(String s) {
        if (s.length() != 0)
            throw new IllegalArgumentException("encoded parser tables are not read by this build");
        return new short[][] { new short[0] };
    }

    public static short[][] decodeShortArrays(String s) {
        return decodeTable(s);
    }

    public static short[][] shortTables(String s) {
        return decodeTable(s);
    }

    public static short[][] parseShortTable(String s) {
        return decodeTable(s);
    }
}
