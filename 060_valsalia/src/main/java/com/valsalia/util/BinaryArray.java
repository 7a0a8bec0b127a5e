package com.valsalia.util;

/**
 * Helpers for padded text values.
 */
public final class BinaryArray {
    private BinaryArray() {
    }

    /** The value without the pad characters at its right end. */
    public static String padRight(String value, char pad) {
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == pad) {
            end--;
        }
        return value.substring(0, end);
    }

    /**
     * Text subtraction: the left value with its trailing blanks moved behind the right value, so
     * "ab  " - "cd" gives "abcd  ".
     */
    public static byte[] difference(byte[] left, byte[] right) {
        int end = left.length;
        while (end > 0 && left[end - 1] == ' ') {
            end--;
        }
        byte[] result = new byte[left.length + right.length];
        System.arraycopy(left, 0, result, 0, end);
        System.arraycopy(right, 0, result, end, right.length);
        for (int i = end + right.length; i < result.length; i++) {
            result[i] = ' ';
        }
        return result;
    }

    /** The first index at or after from where needle occurs in text; -1 if it doesn't. */
    public static int indexOfChars(char[] text, int from, char[] needle) {
        for (int i = from; i + needle.length <= text.length; i++) {
            int j = 0;
            while (j < needle.length && text[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }
}
