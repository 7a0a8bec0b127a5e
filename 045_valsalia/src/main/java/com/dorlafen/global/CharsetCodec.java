package com.dorlafen.global;

/**
 * Decodes text stored as bytes, as TextCodec does.
 */
public final class CharsetCodec {

    private CharsetCodec() {
    }

    public static String decode(byte[] bytes, String encoding) {
        return TextCodec.decode(bytes, encoding);
    }
}
