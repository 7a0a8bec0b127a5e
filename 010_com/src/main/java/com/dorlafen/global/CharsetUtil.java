package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Facts of charsets that the text tables rely on.
 */
public final class CharsetUtil {
    private CharsetUtil() {
    }

    public static boolean isLineEndByte(byte b) {
        return b == '\n' || b == '\r';
    }

    /** Whether every char of ENCODING takes one byte. */
    public static boolean isSingleByte(String encoding) {
        try {
            Charset cs = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
            return cs.newEncoder().maxBytesPerChar() <= 1.0f;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
