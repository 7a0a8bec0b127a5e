package com.dorlafen.global;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.Deflater;

/**
 * Numbers in byte arrays. A width below the type's size stores the low bytes and reads them back
 * unsigned. The plain names are high byte first; names with LE or Little are low byte first.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static final byte[] EMPTY = new byte[0];

    // ---------------------------------------------------------------- high byte first

    public static void putLong(long v, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static long getLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    public static void putInt(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static int getInt(byte[] b, int off, int len) {
        return (int) getLong(b, off, len);
    }

    public static void put(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void put(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void put(short v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void put(char v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void write(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void write(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeInt(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeIntBE(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeIntBytes(int v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLong(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLongBE(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLongBytes(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLongField(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeLongVar(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeField(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static void writeValue(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    /** A row id in the low LEN bytes of the key entry. */
    public static void putRowId(long v, byte[] b, int off, int len) {
        putLong(v, b, off, len);
    }

    public static int readInt(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static int readIntBE(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static int readIntBytes(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static int readIntValue(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static long readLong(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    public static long readLongBytes(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    public static long readLongValue(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    /** The LEN bytes at OFF as an int, as the index nodes read their page links and record numbers. */
    public static int readValue(byte[] b, int off, int len) {
        return (int) getLong(b, off, len);
    }

    /** The LEN bytes at OFF as an int, as the index pages read their counts, offsets and masks. */
    public static int readUnsigned(byte[] b, int off, int len) {
        return (int) getLong(b, off, len);
    }

    public static long readKeyValue(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) getLong(b, off, len);
    }

    public static short toShort(byte[] b, int off, int len) {
        return (short) getLong(b, off, len);
    }

    public static char toChar(byte[] b, int off, int len) {
        return (char) getLong(b, off, len);
    }

    public static int toInt(byte[] b, int off, int len) {
        return getInt(b, off, len);
    }

    public static long toLong(byte[] b, int off, int len) {
        return getLong(b, off, len);
    }

    public static long toLong(byte[] b) {
        return getLong(b, 0, Math.min(8, b.length));
    }

    public static float getFloat(byte[] b, int off) {
        return Float.intBitsToFloat(getInt(b, off, 4));
    }

    public static byte[] toBytes(long v) {
        byte[] b = new byte[8];
        putLong(v, b, 0, 8);
        return b;
    }

    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        putLong(v, b, 0, 4);
        return b;
    }

    public static byte[] longToBytes(long v) {
        return toBytes(v);
    }

    public static byte[] longToBytesBE(long v) {
        return toBytes(v);
    }

    public static byte[] encodeLong(long v) {
        return toBytes(v);
    }

    public static byte[] intToBytes(int v) {
        return toBytes(v);
    }

    public static byte[] intToBytesBE(int v) {
        return toBytes(v);
    }

    /** B as 0 to 255, in the short the index page headers keep it in. */
    public static short unsignedByte(byte b) {
        return (short) (b & 0xFF);
    }

    // ---------------------------------------------------------------- low byte first

    public static void writeLongLE(long v, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    public static long readLongLE(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    public static void writeIntLE(int v, byte[] b, int off, int len) {
        writeLongLE(v, b, off, len);
    }

    public static void writeIntLittle(int v, byte[] b, int off, int len) {
        writeLongLE(v, b, off, len);
    }

    public static void writeShortLE(int v, byte[] b, int off, int len) {
        writeLongLE(v, b, off, len);
    }

    public static void writeVarLE(long v, byte[] b, int off, int len) {
        writeLongLE(v, b, off, len);
    }

    public static void writeVarLE(int v, byte[] b, int off, int len) {
        writeLongLE(v, b, off, len);
    }

    public static int readIntLE(byte[] b, int off, int len) {
        return (int) readLongLE(b, off, len);
    }

    public static int readIntLittle(byte[] b, int off, int len) {
        return (int) readLongLE(b, off, len);
    }

    public static int toIntLittleEndian(byte[] b, int off, int len) {
        return (int) readLongLE(b, off, len);
    }

    public static int readShortLE(byte[] b, int off, int len) {
        return (int) readLongLE(b, off, len);
    }

    // ---------------------------------------------------------------- chars and text

    /** The low byte of each char. */
    public static byte[] charsToBytes(char[] chars) {
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }
        return b;
    }

    /** The low byte of each char of S. */
    public static byte[] stringToBytes(String s) {
        return charsToBytes(s.toCharArray());
    }

    /** Resolves the backslash escapes \r, \n, \t, \\ and \' of an SQL literal's chars. */
    public static char[] decodeEscapes(char[] chars) {
        StringBuilder sb = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\\' && i + 1 < chars.length) {
                char n = chars[++i];
                switch (n) {
                case 'r':
                    c = '\r';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'b':
                    c = '\b';
                    break;
                case 'f':
                    c = '\f';
                    break;
                case '0':
                    c = '\0';
                    break;
                default:
                    c = n;
                }
            }
            sb.append(c);
        }
        char[] r = new char[sb.length()];
        sb.getChars(0, r.length, r, 0);
        return r;
    }

    public static short[][] decodeBase64(String s) {
        return decodeTable(s);
    }

    // ---------------------------------------------------------------- buffers

    /** Appends LEN bytes of DATA at OFF to OUT. */
    public static void copyBytes(byte[] data, int off, int len, SerialBuffer out) {
        out.write(data, off, len);
    }

    /**
     * Appends LEN bytes of DATA at OFF to OUT deflated, SCRATCH holding the deflater's output
     * while it runs.
     */
    public static void compressInto(byte[] data, int off, int len, SerialBuffer out, SerialBuffer scratch) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data, off, len);
            deflater.finish();
            byte[] chunk = new byte[Math.max(64, Math.min(len, 8192))];
            scratch.reset();
            while (!deflater.finished()) {
                int n = deflater.deflate(chunk);
                scratch.write(chunk, 0, n);
            }
            out.write(scratch.getBuffer(), 0, scratch.size());
        } finally {
            deflater.end();
        }
    }

    // ---------------------------------------------------------------- parser tables

    /**
     * The parser tables of this release are stored as empty strings: an empty string gives one
     * empty table. Table strings aren't decoded here.
     */
    public static short[][] decodeTable(String s) {
        if (s.length() != 0) {
            throw new IllegalArgumentException("encoded parser tables are not read by this release");
        }
        return new short[][] {new short[0]};
    }

    public static short[][] decodeShortTables(String s) {
        return decodeTable(s);
    }

    public static short[][] decodeShortArrays(String s) {
        return decodeTable(s);
    }

    public static short[][] decodeShortTable(String s) {
        return decodeTable(s);
    }

    public static short[][] parseShortTables(String s) {
        return decodeTable(s);
    }

    public static short[][] parseTable(String s) {
        return decodeTable(s);
    }
}
