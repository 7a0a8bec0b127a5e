package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset; a name the JVM doesn't know falls back to UTF-8.
 */
public final class StringCodec {
    private StringCodec() {
    }

    private static Charset charset(String name) {
        try {
            return name == null ? Charset.forName("UTF-8") : Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return Charset.forName("UTF-8");
        }
    }

    public static byte[] encode(String text, String charsetName) {
        return text.getBytes(charset(charsetName));
    }

    public static String decode(byte[] data, int offset, int length, String charsetName) {
        return new String(data, offset, length, charset(charsetName));
    }
}
