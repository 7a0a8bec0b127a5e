package com.valsalia.b;

/**
 * Text of a char range without the pad char at both ends.
 */
public final class CharTrimmer {

    private CharTrimmer() {
    }

    public static String trim(char[] chars, int offset, int length, char pad) {
        int start = offset, end = offset + length;
        while (start < end && chars[start] == pad)
            start++;
        while (end > start && chars[end - 1] == pad)
            end--;
        return new String(chars, start, end - start);
    }
}
