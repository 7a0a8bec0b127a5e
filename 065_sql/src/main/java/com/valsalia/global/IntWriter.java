package com.valsalia.global;

import com.valsalia.d.LittleEndian;

/**
 * Little-endian integers of the MDX and CDX file headers.
 */
public final class IntWriter {
    private IntWriter() {
    }

    public static void write(int value, byte[] bytes, int offset, int len) {
        LittleEndian.writeInt(value, bytes, offset, len);
    }
}
