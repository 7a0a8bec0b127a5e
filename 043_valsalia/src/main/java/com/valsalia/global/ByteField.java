package com.valsalia.global;

import com.valsalia.bytes.ByteUtils;

/**
 * Unsigned little-endian fields of a byte array; the work is ByteUtils'.
 */
public final class ByteField {

    private ByteField() {
    }

    public static int read(byte[] b, int off, int len) {
        return ByteUtils.readInt(b, off, len);
    }

    public static void write(long value, byte[] b, int off, int len) {
        ByteUtils.writeNumber(value, b, off, len);
    }
}
