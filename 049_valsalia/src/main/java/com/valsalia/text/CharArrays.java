package com.valsalia.text;

/**
 * Operations on char arrays.
 */
public final class CharArrays {
    private CharArrays() {
    }

    /** src with every occurrence of find replaced by replacement, scanning left to right. */
    public static char[] replace(char[] src, char[] find, char[] replacement) {
        if (find.length == 0)
            return src;
        StringBuilder sb = new StringBuilder(src.length);
        int i = 0;
        outer:
        while (i < src.length) {
            if (i + find.length <= src.length) {
                for (int j = 0; j < find.length; j++)
                    if (src[i + j] != find[j]) {
                        sb.append(src[i++]);
                        continue outer;
                    }
                sb.append(replacement);
                i += find.length;
            } else {
                sb.append(src[i++]);
            }
        }
        char[] out = new char[sb.length()];
        sb.getChars(0, out.length, out, 0);
        return out;
    }
}
