package com.valsalia.global;

/**
 * String replacement and decoding.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Every occurrence of find in text replaced by with, left to right.
     */
    public static String replace(String text, String find, String with) {
        if (text == null || find.length() == 0) {
            return text;
        }
        return text.replace(find, with);
    }

    /**
     * The bytes decoded with the named charset; null names the default one (Convert.DEFAULT_CHARSET).
     * Null bytes give null.
     */
    public static String decode(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        return new String(data, Convert.charset(charset));
    }
}
