package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ParamSetter;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueFormatter;
import com.dorlafen.global.ValueHook;

import java.sql.SQLException;

/**
 * A JSON value that holds others, an object (kind 31) or an array (kind 33): its members by
 * position, what it holds, its text, and its bytes as the value codec writes them. An object's
 * members are XPathWildcard entries, each a name and a value.
 */
public abstract class JsonContainer implements JsonValue {
    public abstract int size();

    public abstract Object get(int index);

    public abstract byte getKind();

    public abstract void clear();

    /** What the container holds: its members as a list, or its map. */
    public abstract Object getValue();

    /** Whether other holds the same as this container; ignoreCase compares texts without regard to case. */
    public boolean convertBoolean(Object other, boolean ignoreCase) {
        return JsonUtil.matches(getValue(), other, ignoreCase);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || convertBoolean(other, false);
    }

    @Override
    public int hashCode() {
        return size();
    }

    public void serialize(ParamSetter setter, CharBuilder builder, String name) throws SQLException {
        ValueFormatter.format(getKind(), setter, builder, this, name);
    }

    @Override
    public byte getTypeCode() {
        return getKind();
    }

    /** The member count, then each member: an object's as its name and value. */
    @Override
    public void writeTo(ByteBuilder out, ValueHook hook) throws SQLException {
        out.writeCompactInt(size());
        for (int i = 0; i < size(); i++) {
            Object item = get(i);
            if (item instanceof XPathWildcard) {
                ValueCodec.writeValue(out, ((XPathWildcard) item).getKey(), hook);
                item = ((XPathWildcard) item).getValue();
            }
            ValueCodec.writeValue(out, item, hook);
        }
    }

    /** The JSON text: {"name":value,...} for an object, [value,...] for an array. */
    @Override
    public String toString() {
        boolean object = getKind() == 31;
        CharBuilder sb = new CharBuilder();
        sb.append(object ? '{' : '[');
        try {
            for (int i = 0; i < size(); i++) {
                if (i > 0)
                    sb.append(',');
                Object item = get(i);
                if (item instanceof XPathWildcard) {
                    ValueFormatter.format((byte) 31, null, sb, ((XPathWildcard) item).getKey(), null);
                    sb.append(':');
                    item = ((XPathWildcard) item).getValue();
                }
                ValueFormatter.format((byte) 31, null, sb, item, null);
            }
        } catch (SQLException e) {
        }
        return sb.append(object ? '}' : ']').toString();
    }
}
