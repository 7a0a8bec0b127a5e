/*
 * Holds a single JSON value that turns into a NodeList once a further item is added, so one node
 * stands for either a scalar or an array. add and addAt wrap an existing non-list value in an
 * ObjectArrayList before appending, while setAt and insertAt on a non-list value accept only index
 * 0. Mutators other than setType call invalidateCache(null); setAt and insertAt call it first,
 * even when they then throw. The type field drives serializeTo and the tag of lists made by addAt,
 * whereas writeTo and readFrom carry only the value.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.Named;
import com.dorlafen.global.NodeList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.TextBuilder;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonValue2 extends JsonNode implements
        Serializable {

    private byte type = 34;
    protected Object value;
    private static final long STREAM_VERSION = 1L;

    /**
     * Returns the fixed code whatever setType stored in the type field.
     */
    public byte getType() {
        return 34;
    }

    public void setType(byte nodeType) {
        type = nodeType;

        // For 31 through 33 a non-null value that is not already a NodeList is wrapped in a
        // one-element ObjectArrayList, and the list is tagged with the code; e.g. value "x" and
        // setType(32) leave a list holding "x" tagged 32. A null value stays null.
        switch (nodeType) {
            case 31: //specific json types
            case 32:
            case 33:
                if (value != null) {
                    NodeList lst;
                    if (!(value instanceof NodeList)) {
                        lst = new ObjectArrayList();
                        lst.add(value);
                        this.value = lst;
                    } else {
                        lst = (NodeList) value;
                    }
                    lst.setNodeType(nodeType);
                }
                break;
            default:
                break;
        }
    }

    public String getStringValue() {
        if (value instanceof Named) {
            return ((Named) value).getName();
        } else {
            return "";
        }
    }

    public Object getValue() {
        return this.value;
    }

    public Object getAt(long idx) {
        return JsonQuery.itemAt(this.value, idx);
    }

    public void add(Object node) {
        // e.g. value 5 then add(6) gives an ObjectArrayList [5, 6] tagged 33, and a further add(7)
        // appends to that list; lists made here are always tagged 33, unlike addAt, which uses the
        // type field.
        if (this.value == null) {
            this.value = node;
        } else {
            NodeList lst;
            if (this.value instanceof NodeList) {
                lst = (NodeList) this.value;
            } else {
                lst = new ObjectArrayList();
                lst.add(this.value);
                lst.setNodeType((byte) 33);
                this.value = lst;
            }
            lst.add(node);
        }
        invalidateCache(null);
    }

    public void addAt(int idx, Object node) {
        if (this.value == null) {
            this.value = node;
        } else {
            NodeList lst;
            if (this.value instanceof NodeList) {
                lst = (NodeList) this.value;
            } else {
                lst = new ObjectArrayList();
                lst.add(this.value);
                lst.setNodeType(type);
                this.value = lst;
            }
            lst.addAt(idx, node);
        }
        invalidateCache(null);
    }

    public Object setAt(int idx, Object node) {
        invalidateCache(null);
        if (this.value instanceof NodeList) {
            return ((NodeList) this.value).setAt(idx, node);
        } else {
            // A non-list value, including null, acts as a one-item sequence: index 0 is replaced
            // and the old value returned, and any other index throws with the size JsonQuery.size
            // reports.
            if (idx == 0) {
                Object old = this.value;
                this.value = node;
                return old;
            } else {
                throw new IndexOutOfBoundsException("Index: " + idx + ", Size: "
                        + JsonQuery.size(this.value));
            }
        }
    }

    public void insertAt(int idx, Object node) {
        invalidateCache(null);
        if (this.value instanceof NodeList) {
            ((NodeList) this.value).insertAt(idx, node);
        } else if (idx == 0) {
            // Index 0 overwrites the held value; no list is created.
            this.value = node;
        } else {
            throw new IndexOutOfBoundsException("Index: " + idx + ", Size: "
                    + JsonQuery.size(this.value));
        }
    }

    public int remove(Object node) {
        // The match is by identity, not equals; a hit on the held value clears it and reports
        // index 0.
        if (this.value == node) {
            this.value = null;
            invalidateCache(null);
            return 0;
        } else if (this.value instanceof NodeList) {
            NodeList lst = (NodeList) this.value;
            int idx = lst.remove(node);
            if (idx >= 0) {
                // e.g. a list holding only a, after remove(a) returns 0, leaves value null instead
                // of an empty list.
                if (0 == lst.size())
                {
                    this.value = null;
                }
                invalidateCache(null);
                return idx;
            }
        }
        // A miss returns -1 without invalidating the cache.
        return -1;
    }

    // Clears the held list, if the value is one
    public void compact() {
        // The value itself is kept, so an IndexedList remains as an empty list; other values are
        // left untouched with no cache invalidation.
        if (this.value == null) {
            return;
        } else if (this.value instanceof IndexedList) {            
             ((IndexedList) this.value).clear();
            invalidateCache(null);                   
        } 
    }

    public final void setValue(Object value) {
        this.value = value;
        invalidateCache(null);
    }

    public Object clone() {
        JsonValue2 v = (JsonValue2) super.clone();
        v.value = ValueConverter.shallowCopy(value);
        return v;
    }

    public Object copy() {
        JsonValue2 v = (JsonValue2) super.clone();
        v.value = ValueConverter.deepCopy(value);
        return v;
    }

    /**
     * construct from byte
     */
    public JsonValue2(byte[] buffer) throws SQLException {
        // Bytes are decoded with the ISO-8859-1 charset name and the result goes through the
        // Object constructor.
        this(ValueConverter.decodeBytes(buffer, "ISO-8859-1"));
    }

    public JsonValue2(Object value) {
        super();
        // Another JsonValue2 is unwrapped so this node holds its inner value object, assigned
        // rather than copied; the type field stays at its default, not the source's type.
        if (value instanceof JsonValue2) {
            value = ((JsonValue2) value).value;
        }
        if (value instanceof StringBuffer)
        {
            // A StringBuffer is turned into a String here, so later edits to the buffer do not
            // reach this node.
            value = value.toString();
        }

        this.value = value;
    }

    public final void serializeTo(TextBuilder builder, CharArrayBuffer buffer, String dateFormat) throws SQLException {
        // Uses the type field rather than getType(), so a setType call changes how the value is
        // written.
        ValueWriter.write(type, builder, buffer, value, dateFormat);
        CharArrayBuffer.flush(builder, buffer, dateFormat);
    }

    private void writeState(ObjectOutputStream out) throws IOException {
        out.writeObject(this.value);
    }

    private void readState(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        this.value = in.readObject();
    }

    public void writeTo(BinaryWriter w, TypeHandler encoding) throws SQLException {
        ObjectCodec.write(w, value, encoding);
    }

    public BinaryReadable readFrom(byte[] buf, ByteReader r, TypeHandler encoding) throws SQLException {
        this.value = ObjectCodec.read(buf, r, encoding);
        return this;
    }

    public boolean equalsValue(Object obj, boolean ignoreCase) {
        return JsonQuery.deepEquals(this.getValue(), obj, ignoreCase);
    }

}
