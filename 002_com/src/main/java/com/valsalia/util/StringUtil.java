package com.valsalia.util;

import java.util.ArrayList;

/** Text helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The characters with every occurrence of target replaced by replacement. */
    public static char[] replaceChars(char[] chars, char[] target, char[] replacement) {
        return new String(chars).replace(new String(target), new String(replacement)).toCharArray();
    }

    /** The parts of the text between the separators, empty parts left out. */
    public static String[] split(String text, char separator) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++)
            if (i == text.length() || text.charAt(i) == separator) {
                if (i > start)
                    parts.add(text.substring(start, i));
                start = i + 1;
            }
        return parts.toArray(new String[parts.size()]);
    }
}
