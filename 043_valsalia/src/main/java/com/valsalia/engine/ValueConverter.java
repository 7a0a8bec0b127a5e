package com.valsalia.engine;

import com.valsalia.global.TextCodec;

/**
 * Turns the value of a condition into what an index's key is built from. A LIKE pattern
 * (operator 33) gives the bytes of its text before the first wildcard ('%' or '_'), in the
 * encoding, as the prefix the keys must start with; every other value is taken as it is.
 */
public class ValueConverter {

    private ValueConverter() {
    }

    public static Object convert(int operator, Object value, int mode, String encoding) {
        if (operator != 33 || value == null)
            return value;
        String pattern = value.toString();
        int end = 0;
        while (end < pattern.length() && pattern.charAt(end) != '%' && pattern.charAt(end) != '_')
            end++;
        return TextCodec.encode(pattern.substring(0, end), encoding);
    }
}
