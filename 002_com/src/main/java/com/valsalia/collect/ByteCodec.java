package com.valsalia.collect;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Numbers in byte arrays, as the driver's files, keys and packets hold them: a number of LEN bytes
 * at OFFSET, low byte first unless the name says BE (high byte first); escapes in setting values;
 * and the packed parser tables, which are empty in this release.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    // ------------------------------------------------------------------ parser tables

    /**
     * The parser tables of this release are stored as empty strings: an empty string gives one
     * empty table. Table strings aren't decoded here.
     */
    public static short[][] decodeShortTables(String s) {
        if (s.length() != 0)
            throw new IllegalArgumentException("packed parser tables are not read by this release");
        return new short[][] {new short[0]};
    }

    public static short[][] toShortTables(String s) {
        return decodeShortTables(s);
    }

    public static short[][] buildTable(String s) {
        return decodeShortTables(s);
    }

    public static short[][] encodeShorts(String s) {
        return decodeShortTables(s);
    }

    public static short[][] unpackTable(String s) {
        return decodeShortTables(s);
    }

    // ------------------------------------------------------------------ low byte first

    public static long readLong(byte[] b, int offset, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    public static int readInt(byte[] b, int offset, int len) {
        return (int) readLong(b, offset, len);
    }

    public static short readShort(byte[] b, int offset, int len) {
        return (short) readLong(b, offset, len);
    }

    public static void write(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static int readInt(byte[] b, int offset, byte len) {
        return readInt(b, offset, (int) len);
    }

    public static int readField(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static int getInt(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static long getLong(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    public static int toInt(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static long toLong(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    public static int decodeInt(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static long decodeLong(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    public static int getIntLE(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static void writeLong(long v, byte[] b, int offset, int len) {
        for (int i = 0; i < len; i++) {
            b[offset + i] = (byte) v;
            v >>= 8;
        }
    }

    public static void writeInt(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void writeNumber(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void putNumber(long v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void putInt(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void put(long v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void encode(long v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void encodeInt(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void encodeLong(long v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    public static void putIntLE(int v, byte[] b, int offset, int len) {
        writeLong(v, b, offset, len);
    }

    // ------------------------------------------------------------------ high byte first

    public static int getIntBE(byte[] b, int offset, int len) {
        int v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    public static void putIntBE(int v, byte[] b, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[offset + i] = (byte) v;
            v >>= 8;
        }
    }

    // ------------------------------------------------------------------ whole arrays

    /** The four bytes of an int, as the row numbers and locators travel. */
    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        writeLong(v, b, 0, 4);
        return b;
    }

    public static byte[] toBytes(long v) {
        byte[] b = new byte[8];
        writeLong(v, b, 0, 8);
        return b;
    }

    public static int toInt(byte[] b) {
        return readInt(b, 0, b.length);
    }

    public static byte[] intToBytes(int v) {
        return toBytes(v);
    }

    public static int bytesToInt(byte[] b) {
        return toInt(b);
    }

    public static byte[] encodeInt(int v) {
        return toBytes(v);
    }

    public static int decodeInt(byte[] b) {
        return toInt(b);
    }

    public static int fromBytes(byte[] b) {
        return toInt(b);
    }

    // ------------------------------------------------------------------ compression

    /** DATA from OFFSET, LENGTH bytes, deflated; SCRATCH holds the deflater's output while it runs. */
    public static byte[] compress(byte[] data, int offset, int length, byte[] scratch) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data, offset, length);
            deflater.finish();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(length);
            while (!deflater.finished()) {
                int n = deflater.deflate(scratch);
                out.write(scratch, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /** Inflates PACKED into TARGET from OFFSET and returns the offset after the last byte. */
    public static int decompress(byte[] packed, byte[] target, int offset) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(packed);
            int end = offset;
            while (!inflater.finished() && end < target.length) {
                int n = inflater.inflate(target, end, target.length - end);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                end += n;
            }
            return end;
        } catch (DataFormatException e) {
            throw new IllegalStateException("corrupt compressed block: " + e.getMessage(), e);
        } finally {
            inflater.end();
        }
    }

    // ------------------------------------------------------------------ escapes

    /**
     * Turns the escapes of a setting value into the characters they stand for: \t, \n, \r, \f, \b,
     * \\, \', \", \0 to \377 in octal and \\uXXXX. Other characters stay as they are.
     */
    public static char[] unescape(char[] s) {
        StringBuilder out = new StringBuilder(s.length);
        for (int i = 0; i < s.length; i++) {
            char c = s[i];
            if (c != '\\' || i + 1 == s.length) {
                out.append(c);
                continue;
            }
            c = s[++i];
            switch (c) {
                case 't': out.append('\t'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 'f': out.append('\f'); break;
                case 'b': out.append('\b'); break;
                case 'u':
                    if (i + 4 < s.length) {
                        out.append((char) Integer.parseInt(new String(s, i + 1, 4), 16));
                        i += 4;
                    } else {
                        out.append(c);
                    }
                    break;
                default:
                    if (c >= '0' && c <= '7') {
                        int v = c - '0';
                        for (int k = 0; k < (c <= '3' ? 2 : 1) && i + 1 < s.length && s[i + 1] >= '0' && s[i + 1] <= '7'; k++)
                            v = v * 8 + (s[++i] - '0');
                        out.append((char) v);
                    } else {
                        out.append(c);
                    }
            }
        }
        char[] r = new char[out.length()];
        out.getChars(0, r.length, r, 0);
        return r;
    }

    /** The same escapes in bytes (each byte one character). */
    public static byte[] unescapeBytes(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++)
            c[i] = (char) (b[i] & 0xff);
        c = unescape(c);
        byte[] r = new byte[c.length];
        for (int i = 0; i < c.length; i++)
            r[i] = (byte) c[i];
        return r;
    }
}
