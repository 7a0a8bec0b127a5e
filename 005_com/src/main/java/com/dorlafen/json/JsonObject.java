/*
 * Abstract named JSON value with one body slot, holding either a single value or, once a second
 * item arrives, an ObjectList tagged with format code 33. add and insert promote a single value to
 * a list that holds the old value first. remove drops the slot back to null when the list empties.
 * Every change clears the cached text kept in JsonValue, and text form, equality, copying and byte
 * encoding go through ValueWriter, JsonHelper, ValueConverter and ValueCodec.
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

public abstract class JsonObject extends JsonValue implements TextSource2, Serializable {
    private Object value;

    /**
     * Kind 35, which jsonEquals treats as the same kind as -93.
     */
    public byte get2() {
        return 35;
    }

    public Object getValue2() {
        return value;
    }

    public Object getAt(long idx) {
        return JsonHelper.getElement(value, idx);
    }

    public void add(Object item) {
        // A null slot simply takes the item, so the first add never makes a list. With value 7,
        // add(8) turns the slot into the list [7, 8].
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
        // Same promotion as add. A promoted single value becomes the list [old], so idx 0 puts the
        // item before it.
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
            list.insert(idx, item);
        }
        setCachedText(null);
    }

    public void clear() {
        // An Indexable body is emptied in place and kept; any other body is dropped to null. A
        // null slot changes nothing and keeps the cached text.
        if (value != null) {
            if (value instanceof Indexable) {
                ((Indexable) value).clear();
                setCachedText(null);
            } else {
                value = null;
                setCachedText(null);
            }
        }
    }

    public Object replaceAt(int idx, Object value) {
        // The cached text is cleared before the index check, so it is cleared even when this
        // throws. A single-value slot accepts only index 0, and the exception reports
        // JsonHelper.size, which is 1 for a single value and 0 for an empty slot.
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
        // The slot itself is matched by reference first. Inside a list, the list's own remove
        // decides the match, and an emptied list resets the slot to null rather than leaving an
        // empty list.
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

    public final void invoke(SqlErrorHandler handler, CharBuilder quoted, String encoding) throws SQLException {
        ValueWriter.writeValue(get2(), handler, quoted, this, encoding);
        CharBuilder.flushTo(handler, quoted, encoding);
    }

    public void setValue(Object value) {
        this.value = value;
        setCachedText(null);
    }

    public boolean matches(Object obj, boolean caseSensitive) {
        // A String argument is matched against this node's name, with the wildcard rules of
        // matchesStrings, rather than against its value.
        if (obj instanceof String) {
            return JsonHelper.matchesStrings(asText(), (String) obj, caseSensitive);
        }
        return JsonHelper.jsonEquals(this, obj, caseSensitive);
    }

    public Object clone() {
        // super.clone leaves the copy sharing this body, so the copy's body is replaced with
        // ValueConverter.deepCopy of it.
        JsonObject newone = (JsonObject) super.clone();
        newone.value = ValueConverter.deepCopy(value);
        return newone;
    }

    public Object getValue3() {
        JsonObject newone = (JsonObject) super.clone();
        newone.value = ValueConverter.deepCopyCopyable(value);
        return newone;
    }

    protected JsonObject(Object value) {
        // Stored without promotion, so a ValueList passed here is used directly as the body.
        this.value = value;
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
        // Replaces the body with the decoded value and returns this.
        value = ValueCodec.readBytesWith(buff, pos, _params);
        return this;
    }
}
