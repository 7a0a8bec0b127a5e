/*
 * Single-payload JSON node for named values: the payload starts as whatever the constructor
 * receives and becomes an ObjectArrayList stamped 33 once a second element is added, so readers
 * see a lone value or a list through JsonQuery.itemAt and size. matches compares string rules with
 * getName and everything else through JsonQuery.deepEquals. Mutators clear the JsonNode text cache
 * after changing the payload.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.JsonWriter;
import com.dorlafen.global.NamedValue;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Output;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.ValueConverter;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * 带键的JSON表达式
 * @see JsonObject2
 * @see JsonArray2
 */
public abstract class JsonValue extends JsonNode implements NamedValue, Serializable {
    /**
     * Null, a scalar, or an ObjectList once several elements exist; clear can also leave an empty
     * IndexedList here.
     */
    private Object value;

    public byte getType() {
        return 35;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public Object getAt(long i) {
        return JsonQuery.itemAt(value, i);
    }

    /**
     * A null payload simply becomes obj; a scalar is first wrapped as element 0 of a new list, so
     * value "a" after add("b") is the list ["a", "b"]; an existing list is appended to.
     */
    public void add(Object obj) {
        if (value == null) {
            value = obj;
        } else {
            ObjectList arr;
            if (value instanceof ObjectList) {
                arr = (ObjectList) value;
            } else {
                arr = new ObjectArrayList();
                arr.add(value);
                arr.setType((byte) 33);
                value = arr;
            }
            arr.add(obj);
        }
        invalidateCache(null);
    }

    /**
     * Same promotion as add, then inserts through ObjectList.insert at i; on a null payload i is
     * ignored.
     */
    public void addAt(int i, Object obj) {
        if (value == null) {
            value = obj;
        } else {
            ObjectList arr;
            if (value instanceof ObjectList) {
                arr = (ObjectList) value;
            } else {
                arr = new ObjectArrayList();
                arr.add(value);
                arr.setType((byte) 33);
                value = arr;
            }
            arr.insert(i, obj);
        }
        invalidateCache(null);
    }

    /**
     * A list payload is emptied in place and kept, so the node holds an empty list rather than
     * null; a scalar is dropped to null; a null payload changes nothing, cache included.
     */
    public void clear() {
        if (value != null) {
            if (value instanceof IndexedList) {
                ((IndexedList) value).clear();
                invalidateCache(null);
            } else {
                value = null;
                invalidateCache(null);
            }
        }
    }

    /**
     * The cache is cleared before the branch, even when it throws. Without a list only index 0
     * exists: it swaps the whole payload and returns the old one; any other index throws
     * IndexOutOfBoundsException reporting size 1 for a scalar or 0 for null.
     */
    public Object set(int index, Object elem) {
        invalidateCache(null);
        if (value instanceof ObjectList) {
            return ((ObjectList) value).replace(index, elem);
        } else {
            if (index == 0) {
                Object old = value;
                value = elem;
                return old;
            }
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + JsonQuery.size(value));

        }
    }

    /**
     * Mirrors set but writes through ObjectList.set and returns nothing.
     */
    public void insert(int i, Object elem) {
        invalidateCache(null);
        if (value instanceof ObjectList) {
            ((ObjectList) value).set(i, elem);
        } else {
            if (i == 0) {
                value = elem;
            } else {
                throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + JsonQuery.size(value));
            }
        }
    }

    /**
     * Identity with the whole payload clears it and reports index 0. Otherwise only a list is
     * searched, and a list emptied by the removal turns the payload back to null, so removing "a"
     * from ["a"] returns 0 and leaves null. -1 means nothing changed.
     */
    public int remove(Object elem) {
        if (value == elem) {
            value = null;
            invalidateCache(null);
            return 0;
        } else {
            if (value instanceof ObjectList) {
                ObjectList items = (ObjectList) value;
                int index = items.removeObject(elem);
                if (index >= 0) {
                    if (items.size() == 0) {
                        value = null;
                    }
                    invalidateCache(null);
                    return index;
                }
            }
        }
        return -1;
    }

    public final void appendJson(Output out, CharArrayBuffer controller, String key) throws SQLException {
        JsonWriter.writeNode(getType(), out, controller, this, key);
        CharArrayBuffer.appendTo(out, controller, key);
    }

    @Override
    public void setValue(Object v) {
        this.value = v;
        invalidateCache(null);
    }
    /**
     * A string rule is a name test, so "*" or the node's own name matches regardless of payload.
     */
    public boolean matches(Object rule,boolean ignoreCase) {
        if (rule instanceof String) {
            return JsonQuery.namesMatch(getName(), (String)rule, ignoreCase);
        }
        return JsonQuery.deepEquals(this, rule, ignoreCase);
    }
    
    /**
     * Field copy from JsonNode.clone, then the payload is replaced by shallowCopy; copy below uses
     * deepCopy instead.
     */
    public Object clone() {
        JsonValue rs = (JsonValue) super.clone();
        rs.value = ValueConverter.shallowCopy(value);
        return rs;
    }

    public Object copy() {
        JsonValue rs = (JsonValue) super.clone();
        rs.value = ValueConverter.deepCopy(value);
        return rs;
    }

    protected JsonValue(Object v) {
        this.value = v;
    }

    /**
     * Only the payload is serialized; the transient cache and extras are not.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.writeObject(value);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        value = in.readObject();
    }

    public void writeBinary(BinaryWriter memo, TypeHandler context) throws SQLException {
        ObjectCodec.writeValue(memo, value, context);
    }

    /**
     * Replaces the payload with the decoded value and returns this node.
     */
    public BinaryReadable readBinary(byte[] memo, ByteReader reader, TypeHandler context) throws SQLException {
        value = ObjectCodec.readValue(memo, reader, context);
        return this;
    }

}
