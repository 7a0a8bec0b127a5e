package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Encodes and decodes text in a named character set; a null or unknown name means the platform's
 * default.
 */
public final class StringCodec {
    private StringCodec() {
    }

    private static Charset charset(String name) {
        if (name != null) {
            try {
                return Charset.forName(name);
            } catch (IllegalArgumentException unknown) {
                // the default below
            }
        }
        return Charset.defaultCharset();
    }

    public static byte[] encode(String text, String charsetName) {
        return text.getBytes(charset(charsetName));
    }

    public static String decode(byte[] bytes, int offset, int length, String charsetName) {
        return new String(bytes, offset, length, charset(charsetName));
    }

    public static String decode(byte[] bytes, String charsetName) {
        return decode(bytes, 0, bytes.length, charsetName);
    }

    public static char[] decodeChars(byte[] bytes, String charsetName) {
        return decode(bytes, charsetName).toCharArray();
    }
}
