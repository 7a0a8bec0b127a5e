package com.dorlafen.global;

import java.io.ByteArrayOutputStream;

/**
 * Turns backslash escapes into what they stand for: \r, \n, \t, \b, \f, \0, \\, \', \", \xHH (a
 * byte or character by its hexadecimal code) and, in text, \\uHHHH. Any other escaped character
 * stands for itself.
 */
public final class EscapeUtil {
    private EscapeUtil() {
    }

    public static char[] unescape(char[] text) {
        StringBuilder out = new StringBuilder(text.length);
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c != '\\' || i + 1 >= text.length) {
                out.append(c);
                continue;
            }
            char e = text[++i];
            int code = -1;
            if (e == 'x' && i + 2 < text.length) {
                code = hex(text, i + 1, 2);
                if (code >= 0) {
                    i += 2;
                }
            } else if (e == 'u' && i + 4 < text.length) {
                code = hex(text, i + 1, 4);
                if (code >= 0) {
                    i += 4;
                }
            }
            out.append(code >= 0 ? (char) code : plain(e));
        }
        return out.toString().toCharArray();
    }

    public static byte[] unescapeBytes(byte[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length);
        for (int i = 0; i < text.length; i++) {
            byte c = text[i];
            if (c != '\\' || i + 1 >= text.length) {
                out.write(c);
                continue;
            }
            char e = (char) text[++i];
            if (e == 'x' && i + 2 < text.length) {
                int code = hex(new char[] {(char) text[i + 1], (char) text[i + 2]}, 0, 2);
                if (code >= 0) {
                    out.write(code);
                    i += 2;
                    continue;
                }
            }
            out.write(plain(e));
        }
        return out.toByteArray();
    }

    private static char plain(char e) {
        switch (e) {
            case 'r':
                return '\r';
            case 'n':
                return '\n';
            case 't':
                return '\t';
            case 'b':
                return '\b';
            case 'f':
                return '\f';
            case '0':
                return '\0';
            default:
                return e;
        }
    }

    private static int hex(char[] text, int from, int count) {
        int code = 0;
        for (int i = from; i < from + count; i++) {
            int d = Character.digit(text[i], 16);
            if (d < 0) {
                return -1;
            }
            code = code * 16 + d;
        }
        return code;
    }
}
