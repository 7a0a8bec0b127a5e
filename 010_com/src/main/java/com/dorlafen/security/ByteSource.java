package com.dorlafen.security;

/**
 * Key material: LEN bytes of DATA from OFF, copied unless SHARED.
 */
public final class ByteSource {
    final byte[] bytes;

    public ByteSource(byte[] data, int off, int len, boolean shared) {
        if (shared && off == 0 && len == data.length) {
            bytes = data;
        } else {
            bytes = new byte[len];
            System.arraycopy(data, off, bytes, 0, len);
        }
    }
}
