package com.valsalia.util;

/**
 * Searching and replacing within character arrays.
 */
public final class CharArrays {
    private CharArrays() {
    }

    /**
     * The first position from from on where pattern starts, or -1. An empty pattern is found
     * nowhere.
     */
    public static int indexOf(char[] chars, int from, char[] pattern) {
        if (pattern.length == 0)
            return -1;
        outer:
        for (int i = Math.max(from, 0); i <= chars.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (chars[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /**
     * A copy of chars with every occurrence of what replaced by with; a null with removes them.
     */
    public static char[] replace(char[] chars, char[] what, char[] with) {
        StringBuilder result = new StringBuilder(chars.length);
        int from = 0, at;
        while ((at = indexOf(chars, from, what)) >= 0) {
            result.append(chars, from, at - from);
            if (with != null)
                result.append(with);
            from = at + what.length;
        }
        result.append(chars, from, chars.length - from);
        char[] out = new char[result.length()];
        result.getChars(0, out.length, out, 0);
        return out;
    }
}
