package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Numbers in byte arrays, least significant byte first, and block compression.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /**
     * Writes the low len bytes of v at offset, least significant first.
     */
    public static void writeNumber(long v, byte[] b, int offset, int len) {
        for (int i = 0; i < len; i++) {
            b[offset + i] = (byte) (v >>> (8 * i));
        }
    }

    /** Moves len bytes of b from position from to position to; the ranges may overlap. */
    public static void shift(byte[] b, int from, int to, int len) {
        System.arraycopy(b, from, b, to, len);
    }

    /** The int as four bytes, least significant first; toInt reads it back. */
    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        writeNumber(v, b, 0, 4);
        return b;
    }

    public static int toInt(byte[] b) {
        return readInt(b, 0, b.length);
    }

    public static void writeLong(long v, byte[] b, int offset, int len) {
        writeNumber(v, b, offset, len);
    }

    public static void writeInt(int v, byte[] b, int offset, int len) {
        writeNumber(v, b, offset, len);
    }

    public static void putInt(int v, byte[] b, int offset, int len) {
        writeNumber(v, b, offset, len);
    }

    /**
     * Reads len bytes at offset, least significant first, without sign extension.
     */
    public static long readLong(byte[] b, int offset, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        return v;
    }

    public static int readInt(byte[] b, int offset, int len) {
        return (int) readLong(b, offset, len);
    }

    public static long readNumber(byte[] b, int offset, int len) {
        return readLong(b, offset, len);
    }

    /**
     * Deflates len bytes of data from offset; scratch is the work buffer.
     */
    public static byte[] compress(byte[] data, int offset, int len, byte[] scratch) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, offset, len);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(len / 2 + 16);
        while (!deflater.finished()) {
            int n = deflater.deflate(scratch);
            out.write(scratch, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Inflates compressed into target from offset; returns the offset after the last byte
     * written.
     */
    public static int decompress(byte[] compressed, byte[] target, int offset) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        try {
            while (!inflater.finished() && offset < target.length) {
                int n = inflater.inflate(target, offset, target.length - offset);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                offset += n;
            }
        } catch (DataFormatException e) {
            throw new IllegalStateException("corrupted compressed block: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return offset;
    }

    /**
     * A packed parser table. The parser tables of this release are stored as empty strings: an
     * empty string gives one empty table. Table strings aren't decoded here.
     */
    public static short[][] toShortTable(String packed) {
        if (packed.length() != 0)
            throw new IllegalArgumentException("packed parser tables are not read by this release");
        return new short[][] {new short[0]};
    }
}
