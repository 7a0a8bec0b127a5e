package com.valsalia.global;

import java.io.Serializable;

/**
 * Base of the JSON nodes (objects, tables, arrays, literals). Each node names its kind by a type
 * code and may hold a cached form of itself, which every change clears.
 */
public abstract class JsonNode implements Cloneable, Serializable {

    private static final long serialVersionUID = 0x1;

    private transient Object cache;

    /** The tag of the node's kind: 49 object, 50 table, 51 array, 52 literal. */
    public abstract byte getTypeCode();

    /** A copy whose members are copied too. */
    public abstract Object deepCopy();

    public void setCache(Object cache) {
        this.cache = cache;
    }

    public void invalidate(Object cache) {
        setCache(cache);
    }

    /** A copy of the node that shares its members; the cache is not carried over. */
    public Object clone() {
        try {
            JsonNode node = (JsonNode) super.clone();
            node.cache = null;
            return node;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Appends s as a JSON string: quoted, with quotes, backslashes and control characters escaped. */
    public static void writeString(StringBuffer buf, String s) {
        buf.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': buf.append("\\\""); break;
                case '\\': buf.append("\\\\"); break;
                case '\n': buf.append("\\n"); break;
                case '\r': buf.append("\\r"); break;
                case '\t': buf.append("\\t"); break;
                case '\b': buf.append("\\b"); break;
                case '\f': buf.append("\\f"); break;
                default:
                    if (c < 0x20)
                        buf.append(String.format("\\u%04x", (int) c));
                    else
                        buf.append(c);
            }
        }
        buf.append('"');
    }
}
