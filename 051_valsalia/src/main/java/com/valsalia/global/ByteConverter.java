package com.valsalia.global;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Numbers to and from bytes, least significant byte first, over a given number of bytes.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static long readLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    public static int readInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) readLong(b, off, len);
    }

    public static void write(long v, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++, v >>>= 8)
            b[off + i] = (byte) v;
    }

    public static void writeInt(int v, byte[] b, int off, int len) {
        write(v, b, off, len);
    }

    public static void intToBytes(int v, byte[] b, int off, int len) {
        write(v, b, off, len);
    }

    /** Deflates len bytes of src from off; out is used when it is large enough. */
    public static byte[] compress(byte[] src, int off, int len, byte[] out) {
        Deflater d = new Deflater();
        d.setInput(src, off, len);
        d.finish();
        java.io.ByteArrayOutputStream res = new java.io.ByteArrayOutputStream(len);
        byte[] buf = out != null && out.length > 0 ? out : new byte[1024];
        while (!d.finished()) {
            int n = d.deflate(buf);
            res.write(buf, 0, n);
        }
        d.end();
        return res.toByteArray();
    }

    /** Inflates src into out from off and returns the offset after the last byte written. */
    public static int decompress(byte[] src, byte[] out, int off) {
        Inflater inf = new Inflater();
        inf.setInput(src);
        try {
            int pos = off;
            while (!inf.finished() && pos < out.length) {
                int n = inf.inflate(out, pos, out.length - pos);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
                    break;
                pos += n;
            }
            return pos;
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            inf.end();
        }
    }

    /** The four bytes of v. */
    public static byte[] intToBytes(int v) {
        byte[] b = new byte[4];
        write(v, b, 0, 4);
        return b;
    }

    /** The int held in the first bytes of b (up to four). */
    public static int toInt(byte[] b) {
        return readInt(b, 0, Math.min(4, b.length));
    }
}
