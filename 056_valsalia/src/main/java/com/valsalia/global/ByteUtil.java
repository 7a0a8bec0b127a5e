package com.valsalia.global;

/**
 * Numbers in byte arrays: big-endian (most significant byte first) unless the name says little
 * endian; the count says how many bytes the number takes.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static long getLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public static long getLongLittleEndian(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public static int getInt(byte[] b, int off, int len) {
        return (int) getLong(b, off, len);
    }

    public static int getIntLittleEndian(byte[] b, int off, int len) {
        return (int) getLongLittleEndian(b, off, len);
    }

    public static int getNumber(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static int readInt(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) getInt(b, off, len);
    }

    public static long readLong(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    public static void putLong(long v, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static void putLongLittleEndian(long v, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static void putInt(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void putIntLittleEndian(int v, byte[] b, int off, int len) {
        putLongLittleEndian(v, b, off, len);
    }

    public static void putNumber(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void write(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLong(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    /** Writes the low bytes of v, taken as an unsigned number. */
    public static void writeInt_unsigned(long v, byte[] b, int off, int len) {
        putLong(v & 0xffffffffL, b, off, len);
    }

    /** The four bytes of a row number. */
    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        putInt(v, b, 0, 4);
        return b;
    }

    /** The row number of four bytes that toBytes wrote. */
    public static int toInt(byte[] b) {
        return getInt(b, 0, 4);
    }

    /**
     * The parser tables packed in a string, one short[] per row. The tables are empty strings in
     * this release, which give no rows; a packed form is not read here.
     */
    public static short[][] unpackTable(String packed) {
        if (packed.length() == 0) {
            return new short[0][];
        }
        throw new IllegalArgumentException("Packed parser tables are not read in this release.");
    }
}
