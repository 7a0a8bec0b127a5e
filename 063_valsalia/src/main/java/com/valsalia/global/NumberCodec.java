package com.valsalia.global;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Numbers in the drivers' files and packets: big-endian fields of 1 to 8 bytes (the byte order
 * of ByteArrayBuilder's ints, which frame the remote packets), the 4- and
 * 8-byte forms of ints, longs and doubles, deflated blocks, and the backslash escapes of option
 * values.
 */
public final class NumberCodec {
    private NumberCodec() {
    }

    /** Writes the low len bytes of v at off, most significant first. */
    public static void writeUnsigned(long v, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>= 8;
        }
    }

    public static void putInt(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    public static void writeInt(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    public static void writeLong(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    public static void putLong(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    public static void writeNumber(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    public static void encode(long v, byte[] b, int off, int len) {
        writeUnsigned(v, b, off, len);
    }

    /** Reads len bytes at off; fields shorter than the type are unsigned. */
    public static long readLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    public static long getLong(byte[] b, int off, int len) {
        return readLong(b, off, len);
    }

    public static long decodeLong(byte[] b, int off, int len) {
        return readLong(b, off, len);
    }

    public static int readUnsigned(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static int readInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static int getInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static int getNumber(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static int decodeInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) readLong(b, off, len);
    }

    public static int decodeInt(byte[] b) {
        return (int) readLong(b, 0, b.length);
    }

    public static int toInt(byte[] b) {
        return (int) readLong(b, 0, b.length);
    }

    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        writeUnsigned(v, b, 0, 4);
        return b;
    }

    public static byte[] intToBytes(int v) {
        return toBytes(v);
    }

    public static byte[] encodeInt(int v) {
        return toBytes(v);
    }

    public static byte[] encodeLong(long v) {
        byte[] b = new byte[8];
        writeUnsigned(v, b, 0, 8);
        return b;
    }

    public static byte[] encodeDouble(double v) {
        return encodeLong(Double.doubleToLongBits(v));
    }

    /** Deflates len bytes of b at off; work is a scratch buffer. */
    public static byte[] compress(byte[] b, int off, int len, byte[] work) {
        Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        d.setInput(b, off, len);
        d.finish();
        ByteArrayBuilder out = new ByteArrayBuilder(len / 2 + 16);
        while (!d.finished()) {
            int n = d.deflate(work);
            out.write(work, 0, n);
        }
        d.end();
        return out.toByteArray();
    }

    /** Inflates src into dst from offset on and gives the end offset in dst. */
    public static int decompress(byte[] src, byte[] dst, int offset) {
        Inflater inf = new Inflater(true);
        inf.setInput(src);
        try {
            int pos = offset;
            while (!inf.finished() && pos < dst.length) {
                int n = inf.inflate(dst, pos, dst.length - pos);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
                    break;
                pos += n;
            }
            return pos;
        } catch (DataFormatException e) {
            throw new IllegalStateException("Corrupted compressed block: " + e.getMessage());
        } finally {
            inf.end();
        }
    }

    /** The grammar tables of this release are empty strings, which are empty tables. */
    public static short[][] decode(String packedTable) {
        if (packedTable.length() != 0)
            throw new UnsupportedOperationException("packed parser tables are not read by this release");
        return new short[0][];
    }

    /** Expands the backslash escapes \t \n \r \f \b \0 \\ \' \" and \\uXXXX; others stay as written. */
    public static char[] decode(char[] text) {
        StringBuffer sb = new StringBuffer(text.length);
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c != '\\' || i + 1 == text.length) {
                sb.append(c);
                continue;
            }
            char n = text[++i];
            switch (n) {
            case 't': sb.append('\t'); break;
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 'f': sb.append('\f'); break;
            case 'b': sb.append('\b'); break;
            case '0': sb.append('\0'); break;
            case '\\': case '\'': case '"': sb.append(n); break;
            case 'u':
                if (i + 4 < text.length) {
                    try {
                        sb.append((char) Integer.parseInt(new String(text, i + 1, 4), 16));
                        i += 4;
                        break;
                    } catch (NumberFormatException e) {
                        // not an escape: kept as written
                    }
                }
                sb.append('\\').append(n);
                break;
            default:
                sb.append('\\').append(n);
            }
        }
        char[] r = new char[sb.length()];
        sb.getChars(0, r.length, r, 0);
        return r;
    }

    public static char[] unescape(char[] text) {
        return decode(text);
    }
}
