package com.valsalia.util;

import com.valsalia.d.LittleEndian;

/**
 * Little-endian integers of the index file headers written by DBFIndex.
 */
public final class IntBytes {
    private IntBytes() {
    }

    public static void put(int value, byte[] bytes, int offset, int len) {
        LittleEndian.writeInt(value, bytes, offset, len);
    }
}
