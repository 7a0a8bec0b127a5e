package com.dorlafen.global;

/**
 * Numbers in byte arrays: len bytes from off, the most significant first, or, for the Reversed
 * forms, the least significant first. Reading fewer bytes than the type holds gives the unsigned
 * value of those bytes; writing keeps the low len bytes of the value.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    /**
     * The code keeps some of its strings encoded; they are not decoded here, so the text comes
     * back as it was given.
     */
    public static String[] decode(String encoded) {
        return new String[] { encoded };
    }

    /**
     * The parser tables packed into a string. This release's strings are empty: an empty string
     * gives one table with no entries. Packed tables are not read.
     */
    public static short[][] unpack(String packed) {
        if (packed.length() > 0) {
            throw new IllegalArgumentException("packed tables are not read by this release");
        }
        return new short[][] { new short[0] };
    }

    public static long readLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    public static int readInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) readLong(b, off, len);
    }

    public static char readChar(byte[] b, int off, int len) {
        return (char) readLong(b, off, len);
    }

    public static long readLongReversed(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    public static int readIntReversed(byte[] b, int off, int len) {
        return (int) readLongReversed(b, off, len);
    }

    public static void writeLong(long value, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) value;
            value >>= 8;
        }
    }

    public static void writeReversed(long value, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) value;
            value >>= 8;
        }
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeLong(value, b, 0, 4);
        return b;
    }

    public static byte[] toBytes(long value) {
        byte[] b = new byte[8];
        writeLong(value, b, 0, 8);
        return b;
    }

    /** The len bytes from off, compressed (deflate); decodeBytesInto gives them back. */
    public static byte[] copyRange(byte[] b, int off, int len) {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(b, off, len);
        deflater.finish();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(len / 2 + 16);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Decompresses the len bytes from off that copyRange made into the buffer, and returns how
     * many bytes they give; -1 where they are no compressed data.
     */
    public static int decodeBytesInto(byte[] b, int off, int len, BinaryBuffer into) {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(b, off, len);
        int total = 0;
        try {
            while (!inflater.finished()) {
                byte[] buf = into.bufferWithCapacity(total + 4096);
                int n = inflater.inflate(buf, total, buf.length - total);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                total += n;
            }
        } catch (java.util.zip.DataFormatException e) {
            return -1;
        } finally {
            inflater.end();
        }
        into.setLength(total);
        return total;
    }
}
