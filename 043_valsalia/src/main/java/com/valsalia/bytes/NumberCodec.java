package com.valsalia.bytes;

/**
 * Little-endian numbers of the Paradox files, read and written in place; the work is ByteUtils'.
 */
public final class NumberCodec {

    private NumberCodec() {
    }

    public static int read(byte[] b, int off, int len) {
        return ByteUtils.readInt(b, off, len);
    }

    public static void write(long value, byte[] b, int off, int len) {
        ByteUtils.writeNumber(value, b, off, len);
    }

    public static byte[] toBytes(short value) {
        byte[] b = new byte[2];
        ByteUtils.writeNumber(value, b, 0, 2);
        return b;
    }
}
