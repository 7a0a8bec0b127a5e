package com.valsalia.text;

/**
 * The string steps Evaluator applies to two texts, as its char and byte forms do them inline.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** s without its trailing pad chars, as ArrayUtil.pad gives a char array. */
    public static String pad(String s, char pad) {
        int n = s.length();
        while (n > 0 && s.charAt(n - 1) == pad)
            n--;
        return s.substring(0, n);
    }

    /** left without its trailing spaces, then right: the string minus that applyBytes does. */
    public static byte[] subtractConcat(byte[] left, byte[] right) {
        int n = left.length;
        while (n > 0 && left[n - 1] == ' ')
            n--;
        byte[] joined = new byte[n + right.length];
        System.arraycopy(left, 0, joined, 0, n);
        System.arraycopy(right, 0, joined, n, right.length);
        return joined;
    }

    /** The first index from from where pattern occurs in text, or -1. */
    public static int indexOf(char[] text, int from, char[] pattern) {
        return new String(text).indexOf(new String(pattern), from);
    }
}
