package com.dorlafen.global;

/**
 * Decodes the backslash escapes of an SQL text, as the driver family does: \\, \b, \f, \n, \r and
 * \t, \\u with four hex digits, \x with two, and three octal digits. A backslash that starts none
 * of these stays as it is.
 */
public final class EscapeDecoder {
    private EscapeDecoder() {
    }

    public static char[] decode(char[] text) {
        StringBuilder out = new StringBuilder(text.length);
        int i = 0;
        while (i < text.length) {
            char c = text[i];
            if (c != '\\' || i == text.length - 1) {
                out.append(c);
                i++;
                continue;
            }
            char next = text[i + 1];
            int simple = "\\bfnrt".indexOf(next);
            if (simple >= 0) {
                out.append("\\\b\f\n\r\t".charAt(simple));
                i += 2;
                continue;
            }
            int radix = (next == 'u' || next == 'x') ? 16 : 8;
            int start = radix == 16 ? i + 2 : i + 1;
            int digits = next == 'u' ? 4 : (next == 'x' ? 2 : 3);
            if (start + digits <= text.length) {
                int value = 0;
                int j = 0;
                while (j < digits && Character.digit(text[start + j], radix) >= 0) {
                    value = value * radix + Character.digit(text[start + j], radix);
                    j++;
                }
                if (j == digits) {
                    out.append((char) value);
                    i = start + digits;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        char[] result = new char[out.length()];
        out.getChars(0, out.length(), result, 0);
        return result;
    }
}
