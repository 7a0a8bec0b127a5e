package com.valsalia.global;

/**
 * Index expressions as the index headers store them.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static byte[] encode(String text, String encoding) {
        return TextCodec.encode(text, encoding);
    }
}
