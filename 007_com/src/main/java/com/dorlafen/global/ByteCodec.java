package com.dorlafen.global;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Numbers in the driver's files: an int or long stored in len bytes, least significant byte first;
 * and the compression of LOB data.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    /** The number in len bytes from offset, low byte first, sign-extended from the top byte. */
    public static long readLong(byte[] b, int offset, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        if (len > 0 && len < 8 && (b[offset + len - 1] & 0x80) != 0) {
            v |= -1L << (len * 8);
        }
        return v;
    }

    public static long readLong(byte[] b) {
        return readLong(b, 0, b.length);
    }

    public static int readInt(byte[] b, int offset, int len) {
        return (int) readLong(b, offset, len);
    }

    /** The number in len bytes from offset, without sign extension. */
    public static int readUnsignedShort(byte[] b, int offset, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        return (int) v;
    }

    public static long toLong(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    public static long getLong(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    public static int toInt(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static int getInt(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    public static int read(byte[] b, int offset, int len) {
        return readInt(b, offset, len);
    }

    /** Stores the number in len bytes from offset, low byte first. */
    public static void write(long v, byte[] b, int offset, int len) {
        for (int i = 0; i < len; i++) {
            b[offset + i] = (byte) v;
            v >>= 8;
        }
    }

    public static void writeLong(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void writeLongAt(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void writeInt(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void writeIntAt(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void writeNumber(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void putNumber(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static void putLong(long v, byte[] b, int offset, int len) {
        write(v, b, offset, len);
    }

    public static byte[] toBytes(long v) {
        byte[] b = new byte[8];
        write(v, b, 0, 8);
        return b;
    }

    public static byte[] toLongBytes(long v) {
        return toBytes(v);
    }

    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        write(v, b, 0, 4);
        return b;
    }

    public static byte[] toIntBytes(int v) {
        return toBytes(v);
    }

    public static byte[] intToBytes(int v) {
        return toBytes(v);
    }

    /**
     * Compresses len bytes of data from offset on into out (deflate); work is scratch room the
     * caller lends.
     */
    public static void compress(byte[] data, int offset, int len, ByteBuilder work, ByteBuilder out) {
        Deflater d = new Deflater();
        try {
            d.setInput(data, offset, len);
            d.finish();
            byte[] chunk = work.ensureCapacity(4096);
            while (!d.finished()) {
                int n = d.deflate(chunk);
                out.write(chunk, 0, n);
            }
        } finally {
            d.end();
        }
    }

    /** Appends the inflated form of len compressed bytes from offset on to out. */
    public static void decompress(byte[] data, int offset, int len, ByteBuilder out) throws java.sql.SQLException {
        Inflater inf = new Inflater();
        try {
            inf.setInput(data, offset, len);
            byte[] chunk = new byte[4096];
            while (!inf.finished()) {
                int n = inf.inflate(chunk);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            throw ExceptionFactory.createWithCause("Corrupt compressed data: " + e.getMessage(), e, 393216);
        } finally {
            inf.end();
        }
    }
}
