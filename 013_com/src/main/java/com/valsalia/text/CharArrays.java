package com.valsalia.text;

/**
 * Operations on character arrays.
 */
public final class CharArrays {
    private CharArrays() {
    }

    /** A copy of text with every occurrence of target replaced by replacement. */
    public static char[] replace(char[] text, char[] target, char[] replacement) {
        if (target.length == 0) {
            return text.clone();
        }
        StringBuilder out = new StringBuilder(text.length);
        int i = 0;
        while (i < text.length) {
            if (matches(text, i, target)) {
                out.append(replacement);
                i += target.length;
            } else {
                out.append(text[i++]);
            }
        }
        return out.toString().toCharArray();
    }

    private static boolean matches(char[] text, int at, char[] target) {
        if (at + target.length > text.length) {
            return false;
        }
        for (int j = 0; j < target.length; j++) {
            if (text[at + j] != target[j]) {
                return false;
            }
        }
        return true;
    }
}
