package com.valsalia.util;

/** Text helpers of the SQL string operators. */
public final class TextUtil {
    private TextUtil() {
    }

    /** s without the trailing characters c. */
    public static String trimTrailing(String s, char c) {
        int len = s.length();
        while (len > 0 && s.charAt(len - 1) == c)
            len--;
        return s.substring(0, len);
    }

    /** Index of key in chars from index from, -1 if it isn't there. */
    public static int indexOf(char[] chars, int from, char[] key) {
        return new String(chars).indexOf(new String(key), from);
    }

    /** a without its trailing spaces, then b: 'ab  ' and 'c' give 'abc'. */
    public static byte[] trimConcat(byte[] a, byte[] b) {
        int len = a.length;
        while (len > 0 && a[len - 1] == ' ')
            len--;
        byte[] ret = new byte[len + b.length];
        System.arraycopy(a, 0, ret, 0, len);
        System.arraycopy(b, 0, ret, len, b.length);
        return ret;
    }
}
