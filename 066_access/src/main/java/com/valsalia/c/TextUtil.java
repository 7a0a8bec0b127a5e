package com.valsalia.c;

/**
 * Character removal from text.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static String removeAll(String text, char c) {
        if (text.indexOf(c) < 0) {
            return text;
        }
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != c) {
                b.append(text.charAt(i));
            }
        }
        return b.toString();
    }
}
