package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Text to and from the bytes of a file, in the given encoding (the platform's when null). Bytes
 * end at the first zero byte, as names are stored zero-terminated.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static String decode(byte[] data, String encoding) {
        if (data == null)
            return null;
        int len = 0;
        while (len < data.length && data[len] != 0)
            len++;
        try {
            return encoding == null ? new String(data, 0, len, Charset.defaultCharset())
                    : new String(data, 0, len, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, len, Charset.defaultCharset());
        }
    }

    public static byte[] encode(String text, String encoding) {
        if (text == null)
            return null;
        try {
            return encoding == null ? text.getBytes(Charset.defaultCharset()) : text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes(Charset.defaultCharset());
        }
    }
}
