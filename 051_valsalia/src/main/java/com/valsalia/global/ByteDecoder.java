package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Strings to and from bytes in a named charset; a null or unknown charset uses the platform one.
 */
public final class ByteDecoder {

    private ByteDecoder() {
    }

    public static String decode(byte[] b, int off, int len, String charset) {
        if (charset != null) {
            try {
                return new String(b, off, len, charset);
            } catch (UnsupportedEncodingException e) {
                // falls back to the platform charset
            }
        }
        return new String(b, off, len);
    }

    public static byte[] encode(String s, String charset) {
        if (charset != null) {
            try {
                return s.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // falls back to the platform charset
            }
        }
        return s.getBytes();
    }

    public static String decode(byte[] b, String charset) {
        return decode(b, 0, b.length, charset);
    }
}
