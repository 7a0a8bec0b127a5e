package com.valsalia.global;

/**
 * An SQL text's backslash escapes, as DatabaseConnection.compileSql resolves them before parsing
 * where a statement asks for escape processing: \n, \r, \t, \b, \0, \Z (Ctrl-Z), and a backslash
 * before any other character stands for that character; \% and \_ stay, as LIKE reads them.
 */
public final class Unescaper {
    private Unescaper() {
    }

    public static char[] unescape(char[] text) {
        StringBuilder sb = new StringBuilder(text.length);
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c != '\\' || i + 1 == text.length) {
                sb.append(c);
                continue;
            }
            c = text[++i];
            switch (c) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case '0': sb.append('\0'); break;
            case 'Z': sb.append('\u001a'); break;
            case '%':
            case '_': sb.append('\\').append(c); break;
            default: sb.append(c);
            }
        }
        char[] result = new char[sb.length()];
        sb.getChars(0, result.length, result, 0);
        return result;
    }
}
