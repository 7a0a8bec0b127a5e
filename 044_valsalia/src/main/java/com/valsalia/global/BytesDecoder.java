package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes and back in a named charset; a null charset is the platform default.
 */
public final class BytesDecoder {
    private BytesDecoder() {
    }

    public static final String decode(byte[] bytes, int offset, int length, String charset) {
        if (charset != null) {
            try {
                return new String(bytes, offset, length, charset);
            } catch (UnsupportedEncodingException e) {
                // an unknown charset reads as the default one
            }
        }
        return new String(bytes, offset, length);
    }

    public static final byte[] encode(String text, String charset) {
        if (charset != null) {
            try {
                return text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // an unknown charset writes as the default one
            }
        }
        return text.getBytes();
    }

    public static final byte[] toBytes(String text, String charset) {
        return encode(text, charset);
    }

    public static final byte[] getBytes(String text, String charset) {
        return encode(text, charset);
    }
}
