package com.valsalia.text;

/**
 * Character searches over char arrays.
 */
public class CharScanner {

    /** Position of the first character at or after from that is one of chars, or -1. */
    public static int indexOfAny(char[] text, int from, char[] chars) {
        for (int i = from; i < text.length; i++) {
            for (int j = 0; j < chars.length; j++) {
                if (text[i] == chars[j]) {
                    return i;
                }
            }
        }
        return -1;
    }
}
