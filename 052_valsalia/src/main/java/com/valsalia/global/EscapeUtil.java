package com.valsalia.global;

/**
 * Backslash escapes in text that a user writes: SQL with escape processing on, and the CSV
 * separator, quoter and comment settings. Written from those callers.
 */
public final class EscapeUtil {
    private EscapeUtil() {
    }

    /**
     * Turns \b \t \n \f \r \0 \" \' \\ and \\uXXXX into the characters they stand for; any other
     * backslash stays as it is written.
     */
    public static char[] unescape(char[] chars) {
        StringBuilder sb = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '\\' || i + 1 >= chars.length) {
                sb.append(c);
                continue;
            }
            char n = chars[i + 1];
            int k = "btnfr0\"'\\".indexOf(n);
            if (k >= 0) {
                sb.append("\b\t\n\f\r\0\"'\\".charAt(k));
                i++;
            } else if (n == 'u' && i + 5 < chars.length && isHex(chars, i + 2, 4)) {
                sb.append((char) Integer.parseInt(new String(chars, i + 2, 4), 16));
                i += 5;
            } else {
                sb.append(c);
            }
        }
        char[] out = new char[sb.length()];
        sb.getChars(0, out.length, out, 0);
        return out;
    }

    private static boolean isHex(char[] chars, int from, int len) {
        for (int i = from; i < from + len; i++) {
            if (Character.digit(chars[i], 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
