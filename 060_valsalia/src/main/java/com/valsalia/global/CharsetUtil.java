package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes and back in a named charset; a null or unknown charset name uses the platform's
 * default.
 */
public final class CharsetUtil {
    private CharsetUtil() {
    }

    public static byte[] encode(String text, String charset) {
        if (text == null) {
            return new byte[0];
        }
        if (charset != null) {
            try {
                return text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // the platform's default below
            }
        }
        return text.getBytes();
    }

    public static String decode(byte[] data, int off, int len, String charset) {
        if (len <= 0) {
            return "";
        }
        if (charset != null) {
            try {
                return new String(data, off, len, charset);
            } catch (UnsupportedEncodingException e) {
                // the platform's default below
            }
        }
        return new String(data, off, len);
    }

    public static String decodeBytes(byte[] data, String charset) {
        return data == null ? null : decode(data, 0, data.length, charset);
    }
}
