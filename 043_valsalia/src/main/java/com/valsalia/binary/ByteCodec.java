package com.valsalia.binary;

import com.valsalia.bytes.ByteUtils;

/**
 * Little-endian ints in the headers of the Paradox files; the work is ByteUtils'.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static int getInt(byte[] b, int off, int len) {
        return ByteUtils.readInt(b, off, len);
    }

    public static void putInt(long value, byte[] b, int off, int len) {
        ByteUtils.writeNumber(value, b, off, len);
    }
}
