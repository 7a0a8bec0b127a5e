package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Writes a value as text by the kind of the list or node that holds it. The JSON kinds (31 to 35)
 * write strings quoted and escaped and null as null; the other kinds write a value's own text.
 * A list is written as its own text. The last argument (a name or a charset, as callers pass it)
 * doesn't change the text.
 */
public final class ValueFormatter {
    private ValueFormatter() {
    }

    public static void format(byte kind, ParamSetter setter, CharBuilder sb, Object value, String name) throws SQLException {
        boolean json = kind >= 31 && kind <= 35;
        if (value == null) {
            if (json)
                sb.append("null");
        } else if (json && (value instanceof CharSequence || value instanceof Character)) {
            sb.append('"');
            String s = value.toString();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                case '"':
                case '\\':
                    sb.append('\\').append(c);
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value.toString());
        }
    }
}
