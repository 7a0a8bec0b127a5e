package com.valsalia.expression;

import java.nio.charset.StandardCharsets;

/**
 * A condition on index keys: its operator code and its operands. Operator 25 asks for keys equal
 * to the operand, 27 for greater keys and 29 for keys not less; 33 is LIKE.
 */
public class Condition {
    public int operator;
    public Object operands;

    /**
     * Whether value matches the LIKE pattern operands[index], where % stands for any text and _
     * for one character; escape, when not null, is the character that makes the next one
     * literal.
     */
    public static Boolean match(byte[] value, Object[] operands, int index, Object escape) {
        Object pattern = operands[index];
        String text = new String(value, StandardCharsets.ISO_8859_1);
        String like = pattern instanceof byte[] ? new String((byte[]) pattern, StandardCharsets.ISO_8859_1)
                : String.valueOf(pattern);
        char esc = escape == null ? 0 : escape.toString().charAt(0);
        return Boolean.valueOf(like(text, 0, like, 0, esc));
    }

    private static boolean like(String text, int t, String pattern, int p, char escape) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == escape && escape != 0 && p + 1 < pattern.length()) {
                if (t >= text.length() || text.charAt(t) != pattern.charAt(p + 1))
                    return false;
                t++;
                p += 2;
            } else if (c == '%') {
                for (int i = t; i <= text.length(); i++)
                    if (like(text, i, pattern, p + 1, escape))
                        return true;
                return false;
            } else {
                if (t >= text.length() || (c != '_' && text.charAt(t) != c))
                    return false;
                t++;
                p++;
            }
        }
        return t == text.length();
    }
}
