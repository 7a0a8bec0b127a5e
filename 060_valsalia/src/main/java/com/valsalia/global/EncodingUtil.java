package com.valsalia.global;

/**
 * Text to bytes and back in a named charset, under the name its callers use; the work is
 * CharsetUtil's.
 */
public final class EncodingUtil {
    private EncodingUtil() {
    }

    public static byte[] encode(String text, String charset) {
        return CharsetUtil.encode(text, charset);
    }

    public static String decode(byte[] data, int off, int len, String charset) {
        return CharsetUtil.decode(data, off, len, charset);
    }

    public static String decode(byte[] data, String charset) {
        return CharsetUtil.decodeBytes(data, charset);
    }
}
