package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Texts of the files in the table's encoding; a null or unknown encoding is the platform default.
 */
public final class TextCodec {
    private TextCodec() {
    }

    static Charset charset(String encoding) {
        if (encoding != null) {
            try {
                return Charset.forName(encoding);
            } catch (IllegalArgumentException e) {
                // unknown encoding: the platform default
            }
        }
        return Charset.defaultCharset();
    }

    /**
     * The text up to the first zero byte, as names are stored in the headers; null for null.
     */
    public static String decode(byte[] bytes, String encoding) {
        if (bytes == null)
            return null;
        int end = 0;
        while (end < bytes.length && bytes[end] != 0)
            end++;
        return new String(bytes, 0, end, charset(encoding));
    }

    public static String decode(byte[] bytes, int offset, int len, String encoding) {
        return new String(bytes, offset, len, charset(encoding));
    }

    public static String decodeRange(byte[] bytes, int offset, int len, String encoding) {
        return decode(bytes, offset, len, encoding);
    }

    public static byte[] encode(String text, String encoding) {
        return text.getBytes(charset(encoding));
    }
}
