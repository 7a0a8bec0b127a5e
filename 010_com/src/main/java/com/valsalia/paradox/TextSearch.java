package com.valsalia.paradox;

/**
 * Character searches over the text of an index expression.
 */
public final class TextSearch {
    private TextSearch() {
    }

    /** The first index at or after FROM where TEXT holds one of CHARS; -1 when there is none. */
    public static int indexOfAny(char[] text, int from, char[] chars) {
        for (int i = Math.max(0, from); i < text.length; i++) {
            for (char c : chars) {
                if (text[i] == c) {
                    return i;
                }
            }
        }
        return -1;
    }
}
