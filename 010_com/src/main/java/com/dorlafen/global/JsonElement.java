package com.dorlafen.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A JSON value: object, array or scalar. It writes itself as JSON text and into a SerialBuffer,
 * where its type code is its id. The text it was parsed from is kept until it changes.
 */
public abstract class JsonElement implements Restorable, CustomSerializable, Cloneable, Serializable {
    private transient String sourceText;

    protected abstract void writeJson(StringBuffer buffer) throws SQLException;

    /** The code that tells the element classes apart: 31 to 34. */
    public abstract byte getTypeCode();

    @Override
    public int getTypeId() {
        return getTypeCode();
    }

    /** The text this element was parsed from; a change drops it. */
    public void setSourceText(String text) {
        this.sourceText = text;
    }

    /** Called when the element's content changed. */
    protected void notifyChanged(Object source) {
        this.sourceText = null;
    }

    public String toJson() throws SQLException {
        if (sourceText != null) {
            return sourceText;
        }
        StringBuffer sb = new StringBuffer();
        writeJson(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        try {
            return toJson();
        } catch (SQLException e) {
            return super.toString();
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object deepCopy() {
        return clone();
    }

    /** S as a JSON string: quoted, with quotes, backslashes and control chars escaped. */
    public static void writeQuoted(StringBuffer buffer, String s) {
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
                    buffer.append(String.format("\\u%04x", (int) c));
                } else {
                    buffer.append(c);
                }
            }
        }
        buffer.append('"');
    }
}
