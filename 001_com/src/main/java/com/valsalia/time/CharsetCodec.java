package com.valsalia.time;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset (a Java charset name or alias such as "Cp437" or
 * "ISO8859_1"); a null name means the platform default.
 */
public final class CharsetCodec {

    private CharsetCodec() {
    }

    public static final byte[] encode(String s, String charsetName) {
        return charsetName == null ? s.getBytes() : s.getBytes(Charset.forName(charsetName));
    }

    public static final String decode(byte[] b, String charsetName) {
        return decode(b, 0, b.length, charsetName);
    }

    public static final String decode(byte[] b, int offset, int len, String charsetName) {
        return charsetName == null ? new String(b, offset, len)
                : new String(b, offset, len, Charset.forName(charsetName));
    }
}
