/*
 * Holds a single JSON value together with a type byte that starts at 34 and is what invoke writes
 * with; get2 always reports 34 whatever setType stored. setType with 31, 32 or 33 turns a non-null
 * body into a list tagged with that type. add and insert likewise promote a single body into an
 * ObjectList when a second item arrives. Changing methods clear the cached text held by JsonValue,
 * and comparison looks only at the body, through jsonEquals.
 */
package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.global.TextSource2;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.ValueWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonScalar extends JsonValue implements Serializable {
    /**
     * Read by invoke and by insert's list promotion; get2 ignores it.
     */
    private byte type = 34;
    protected Object value;
    private static final long SERIAL_VERSION = 1L;

    public byte get2() {
        return 34;
    }

    public void setType(byte type) {
        this.type = type;
        // Only 31, 32 and 33 touch the body: a single value is wrapped in a new list, an existing
        // list is reused, and either way the list's format becomes type. Other values only change
        // what invoke writes.
        switch (type) {
            case 31:
            case 32:
            case 33:
                if (value != null) {
                    ValueList list;
                    if (value instanceof ValueList) {
                        list = (ValueList) value;
                    } else {
                        list = new ObjectList();
                        list.add(value);
                        value = list;
                    }
                    list.setFormat(type);
                }
                break;
        }
    }

    public String getText() {
        // The empty string when the body is not a named node, including when it is null.
        return value instanceof TextSource2 ? ((TextSource2) value).asText() : "";
    }

    public Object getValue2() {
        return value;
    }

    public Object getAt(long idx) {
        return JsonHelper.getElement(value, idx);
    }

    public void add(Object item) {
        // A list created here is tagged 33, while insert tags its new list with the current type.
        if (value == null) {
            value = item;
        } else {
            ValueList list;
            if (value instanceof ValueList) {
                list = (ValueList) value;
            } else {
                list = new ObjectList();
                list.add(value);
                list.setFormat((byte) 33);
                value = list;
            }
            list.add(item);
        }
        setCachedText(null);
    }

    public void insert(int idx, Object item) {
        if (value == null) {
            value = item;
        } else {
            ValueList list;
            if (value instanceof ValueList) {
                list = (ValueList) value;
            } else {
                list = new ObjectList();
                list.add(value);
                list.setFormat(type);
                value = list;
            }
            list.insert(idx, item);
        }
        setCachedText(null);
    }

    public Object replaceAt(int idx, Object value) {
        // Same rules as JsonObject.replaceAt: the cached text is cleared first, and a single body
        // accepts only index 0.
        setCachedText(null);
        if (this.value instanceof ValueList) {
            return ((ValueList) this.value).replaceAt(idx, value);
        } else if (idx == 0) {
            Object old = this.value;
            this.value = value;
            return old;
        } else {
            throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + JsonHelper.size(this.value));
        }
    }

    public boolean remove(Object item) {
        // Same rules as JsonObject.remove: a reference match clears the slot, and a list that
        // becomes empty resets the slot to null.
        if (value == item) {
            value = null;
            setCachedText(null);
            return true;
        }
        if (value instanceof ValueList) {
            ValueList list = (ValueList) value;
            if (list.remove(item)) {
                if (list.length() == 0) {
                    value = null;
                }
                setCachedText(null);
                return true;
            }
        }
        return false;
    }

    public void clear() {
        // Only an Indexable body is emptied; a single non-Indexable value stays in place, unlike
        // JsonObject.clear, which drops it.
        if (value != null) {
            if (value instanceof Indexable) {
                ((Indexable) value).clear();
                setCachedText(null);
            }
        }
    }

    public final void setValue(Object value) {
        this.value = value;
        setCachedText(null);
    }

    public Object clone() {
        JsonScalar newone = (JsonScalar) super.clone();
        newone.value = ValueConverter.deepCopy(value);
        return newone;
    }

    public Object getValue3() {
        JsonScalar newone = (JsonScalar) super.clone();
        newone.value = ValueConverter.deepCopyCopyable(value);
        return newone;
    }

    public JsonScalar(byte[] buf) throws SQLException {
        // The bytes are turned into a String by toString2 with the ISO-8859-1 charset name, and
        // that string becomes the value.
        this(ValueConverter.toString2(buf, "ISO-8859-1"));
    }

    public JsonScalar(Object value) {
        // A JsonScalar argument gives its body rather than being nested, and its type is not
        // carried over, so the new scalar starts at 34. A StringBuffer is stored as a String
        // snapshot, so later changes to the buffer don't show through.
        if (value instanceof JsonScalar) {
            value = ((JsonScalar) value).value;
        }
        if (value instanceof StringBuffer) {
            value = value.toString();
        }
        this.value = value;
    }

    public final void invoke(SqlErrorHandler handler, CharBuilder quoted, String encoding) throws SQLException {
        // Writes the raw body with the stored type, whereas JsonArray and JsonObject pass
        // themselves together with get2.
        ValueWriter.writeValue(type, handler, quoted, value, encoding);
        CharBuilder.flushTo(handler, quoted, encoding);
    }

    private void writeBody(ObjectOutputStream out) throws IOException {
        out.writeObject(value);
    }

    private void readBody(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        value = in.readObject();
    }

    public void readRow(ByteBuilder bb, CustomTypeHandler _params) throws SQLException {
        ValueCodec.writeValueWith(bb, value, _params);
    }

    public SqlRecordSource fromBytes(byte[] buff, int[] pos, CustomTypeHandler _params) throws SQLException {
        value = ValueCodec.readBytesWith(buff, pos, _params);
        return this;
    }

    public boolean matches(Object obj, boolean caseSensitive) {
        // Compares only the body, so the result does not depend on the type byte. Against another
        // JsonScalar, jsonEquals swaps the sides and compares the two bodies through kind 34.
        return JsonHelper.jsonEquals(getValue2(), obj, caseSensitive);
    }
}
