package com.valsalia.global;

/**
 * Reads and writes numbers in byte arrays. The (value, buf, offset, length) writers store the
 * low length bytes of value; the readers take length bytes back. Excel records, PST files and
 * the driver's own files are little-endian; the big-endian forms are named so. A row id is the
 * four big-endian bytes of its int, so that ids sort as their numbers do.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    /**
     * The parser tables of this release are stored as empty strings: an empty string gives one
     * empty table. Packed tables are not read.
     */
    public static short[][] decodeShortTables(String packed) {
        if (packed.length() != 0)
            throw new IllegalArgumentException("packed parser tables are not read by this release");
        return new short[][] {new short[0]};
    }

    public static void putLittleEndian(long value, byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++)
            buf[off + i] = (byte) (value >>> (8 * i));
    }

    public static void writeBigEndian(long value, byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++)
            buf[off + len - 1 - i] = (byte) (value >>> (8 * i));
    }

    public static void writeLittleEndian(long value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void copyTo(int value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void encodeInt(int value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void putInt(int value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void writeInt(int value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void putNumber(long value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    public static void putLongLittleEndian(long value, byte[] buf, int off, int len) {
        putLittleEndian(value, buf, off, len);
    }

    /**
     * Unsigned value of len little-endian bytes.
     */
    public static long getLong(byte[] buf, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (buf[off + i] & 0xff);
        return v;
    }

    public static int readLittleEndian(byte[] buf, int off, int len) {
        return (int) getLong(buf, off, len);
    }

    public static int readInt(byte[] buf, int off, int len) {
        return (int) getLong(buf, off, len);
    }

    public static int getInt(byte[] buf, int off, int len) {
        return (int) getLong(buf, off, len);
    }

    public static int readUnsigned(byte[] buf, int off, int len) {
        return (int) getLong(buf, off, len);
    }

    public static long readBigEndianLong(byte[] buf, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (buf[off + i] & 0xff);
        return v;
    }

    public static int readBigEndian(byte[] buf, int off, int len) {
        return (int) readBigEndianLong(buf, off, len);
    }

    public static int toInt(byte[] buf, int off, int len) {
        return readBigEndian(buf, off, len);
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeBigEndian(value, b, 0, 4);
        return b;
    }

    public static byte[] encodeInt(int value) {
        return toBytes(value);
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value);
    }

    public static int toInt(byte[] b) {
        return readBigEndian(b, 0, 4);
    }

    public static int decodeInt(byte[] b) {
        return toInt(b);
    }

    public static int bytesToInt(byte[] b) {
        return toInt(b);
    }

    /**
     * SQL text with its backslash escapes resolved, as a statement with escape processing on reads
     * it (BaseConnection keys its statement cache by it): \n, \r, \t, \b and \0 stand for their
     * control characters, a backslash before any other character for that character.
     */
    public static char[] encode(char[] text) {
        char[] out = new char[text.length];
        int n = 0;
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c == '\\' && i + 1 < text.length) {
                c = text[++i];
                switch (c) {
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'b': c = '\b'; break;
                case '0': c = '\0'; break;
                }
            }
            out[n++] = c;
        }
        return java.util.Arrays.copyOf(out, n);
    }
}
