package com.valsalia.global;

/**
 * A structured (json) value: object, map, array or scalar. Each kind has its type code, which
 * its serialized form starts with. A value keeps a cached form of itself, dropped whenever the
 * value changes.
 */
public abstract class StructuredValue implements Copyable {
    private transient Object cache;

    public abstract byte getTypeCode();

    public abstract Object clone();

    protected void setCache(Object cache) {
        this.cache = cache;
    }

    /**
     * Appends s as a json string: quoted, with quote, backslash and control characters escaped.
     */
    public static void appendQuoted(StringBuffer buffer, String s) {
        buffer.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
                buffer.append("\\\"");
                break;
            case '\\':
                buffer.append("\\\\");
                break;
            case '\n':
                buffer.append("\\n");
                break;
            case '\r':
                buffer.append("\\r");
                break;
            case '\t':
                buffer.append("\\t");
                break;
            case '\b':
                buffer.append("\\b");
                break;
            case '\f':
                buffer.append("\\f");
                break;
            default:
                if (c < 0x20) {
                    String h = Integer.toHexString(c);
                    buffer.append("\\u0000", 0, 6 - h.length()).append(h);
                } else {
                    buffer.append(c);
                }
            }
        }
        buffer.append('"');
    }
}
