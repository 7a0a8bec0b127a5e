package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Converts between text and the bytes of a named charset; a null name means the platform charset.
 */
public final class CharsetCodec {

    private CharsetCodec() {
    }

    private static Charset charset(String name) {
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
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
}
