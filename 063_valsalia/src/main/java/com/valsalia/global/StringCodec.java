package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Text to and from bytes in a named charset; a null or unknown name means the platform's default.
 */
public final class StringCodec {
    private StringCodec() {
    }

    private static Charset charset(String encoding) {
        if (encoding != null) {
            try {
                return Charset.forName(encoding);
            } catch (RuntimeException e) {
                // unknown charset name: the default is used
            }
        }
        return Charset.defaultCharset();
    }

    public static String decode(byte[] b, int off, int len, String encoding) {
        return new String(b, off, len, charset(encoding));
    }

    public static byte[] encode(String s, String encoding) {
        return s == null ? null : s.getBytes(charset(encoding));
    }
}
