package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Encoding and decoding of text in a named charset; a null charset is the platform default.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static byte[] getBytes(String s, String encoding) {
        if (encoding == null) {
            return s.getBytes();
        }
        try {
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static String decode(byte[] b, int offset, int len, String encoding) {
        if (encoding == null) {
            return new String(b, offset, len);
        }
        try {
            return new String(b, offset, len, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(b, offset, len);
        }
    }
}
