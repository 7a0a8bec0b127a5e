/*
 * Holds an ordered list of arbitrary values as a JSON array element, backed by an ObjectArrayList
 * that every read and write goes through. Mutators change the list and then call
 * notifyChanged(null), so listeners see each edit; set pads with nulls and so fires one
 * notification per padding element. Typed getters throw an SQLException from ErrorFactory on null
 * and leave conversion failures to ObjectUtil, while opt getters fall back to a default. Output
 * goes to JSON text through JsonCodec.writeArray and to binary form through SerialBuffer, and both
 * hand over the whole item list.
 */
package com.dorlafen.json;

import com.dorlafen.global.Context;
import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.Restorable;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ErrorFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * json array
 */
public class JsonArray extends JsonElement implements Serializable, Iterable {

    /**
     * Builds a plain DefaultJsonEntry; unlike JsonObjectBase.newEntry it consults no factory.
     */
    public JsonEntry createEntry(String key, Object value) {
        return new DefaultJsonEntry(key, value);
    }

    private ObjectArrayList items;
    private static final long SERIAL_VERSION_UID = 1L;

    public ObjectArrayList getItems() {
        return this.items;
    }

    protected void setItems(ObjectArrayList arr) {
        this.items = arr;
    }

    /**
     * Unwraps another JsonArray to its list and then compares lists, so a JsonArray also equals a
     * bare ObjectArrayList holding equal items.
     */
    public boolean equals(Object obj) {
        if(obj instanceof JsonArray) {
            obj = ((JsonArray) obj).getItems();
        }
        if (obj == this.getItems()) {
            return true;
        } else {
            return this.getItems() != null ? this.getItems().equals(obj) : false;
        }
    }

    public int size() {
        return this.getItems().getSize();
    }

    /**
     * A negative index counts from the end: with 3 items, get(-1) reads itemAt(2); an index still
     * out of range after that is left to ObjectArrayList.
     */
    public Object get(int idx) {
        if(idx < 0) {
            idx += this.getItems().getSize();
        }
        return this.getItems().itemAt(idx);
    }

    public void set(int idx, Object value) {
        // Appends nulls until idx is a valid position, then replaces that slot: with size 2,
        // set(4, x) adds three nulls and puts x at 4. Each add also calls notifyChanged.
        for(;  this.size() <= idx; this.add(null));
        this.getItems().replace(idx, value);
        this.notifyChanged(null);
    }

    public void add(Object o) {
        this.getItems().add(o);
        this.notifyChanged(null);
    }

    public void insert(int idx, Object o) {
        this.getItems().insert(idx, o);
        this.notifyChanged(null);
    }

    public Object remove(int idx) {
        Object removed = this.getItems().removeIndex(idx);
        this.notifyChanged(null);
        return removed;
    }

    /**
     * Tests identity first, so a null value finds the first null item, then tests equals; returns
     * -1 when nothing matches.
     */
    public int indexOf(Object value) {
        int count = this.getItems().getSize();

        for (int i = 0; i < count; ++i) {
            Object item = this.getItems().itemAt(i);
            if (item == value || item != null && item.equals(value)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Looks only at JsonEntry items and returns the first whose key matches, using
     * equalsIgnoreCase when ignoreCase is set and equals otherwise; other items are skipped, and a
     * null key throws NullPointerException at the first JsonEntry reached.
     */
    public int indexOfKey(String key, boolean ignoreCase) {
        int count = this.getItems().getSize();

        for (int i = 0; i < count; ++i) {
            Object item = this.getItems().itemAt(i);
            if (!(item instanceof JsonEntry)) {
                continue;
            }
            JsonEntry jsonEntry = (JsonEntry) item;
            if (!(ignoreCase && key.equalsIgnoreCase(jsonEntry.getKey())) && (ignoreCase || !key.equals(jsonEntry.getKey()))) {
                continue;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * super.clone() keeps the same list reference, so the clone is given the list returned by
     * ObjectUtil.shallowCopy instead; deepCopy does the same with ObjectUtil.deepCopy.
     */
    public Object clone() {
        JsonArray jsonArr = (JsonArray) super.clone();
        jsonArr.setItems(ObjectUtil.shallowCopy(this.getItems()));
        return jsonArr;
    }

    public Object deepCopy() {
        JsonArray jsonArr = (JsonArray) super.clone();
        jsonArr.setItems(ObjectUtil.deepCopy(this.getItems()));
        return jsonArr;
    }

    public JsonArray(ObjectArrayList items) {
        this.setItems(items);
    }

    public JsonArray(List collection) {
        this.setItems(new ObjectArrayList(collection));
    }

    protected void writeJson(StringBuffer buffer) throws SQLException {
        JsonCodec.writeArray(buffer, this.getItems());
    }

    private void writeItems(ObjectOutputStream stream) throws IOException {
        stream.writeObject(this.getItems());
    }

    private void readItems(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.setItems((ObjectArrayList) stream.readObject());
    }

    public byte getTypeCode() {
        // Type code for this class, distinct from 31, 32 and 34 used by PairJsonObject,
        // MapJsonObject and JsonValue.
        return (byte) 33;
    }

    public void writeTo(SerialBuffer buffer, Context ctx) throws SQLException {
        buffer.serialize(this.getItems(), ctx);
    }

    /**
     * Replaces the whole item list with the object SerialBuffer decodes at index, which must be an
     * ObjectArrayList or the cast fails, and returns this same instance.
     */
    public Restorable readFrom(byte[] data, int[] index, Context ctx) throws SQLException {
        this.setItems((ObjectArrayList) SerialBuffer.readObject(data, index, ctx));
        return this;
    }

    public Iterator iterator() {
        return this.items.iterator();
    }

    /**
     * A missing or null item raises a mismatch error; any other value is converted by
     * ObjectUtil.toInt, whose SQLException passes to the caller. getFloat follows the same
     * pattern.
     */
    public int getInt(int n) throws SQLException {
        Object v = this.get(n);
        if (v != null) {
            return ObjectUtil.toInt(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "an int value");
        }
    }

    public float getFloat(int n) throws SQLException {
        Object v = this.get(n);
        if (v != null) {
            return ObjectUtil.toFloat(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "a float value");
        }
    }

    /**
     * Falls back to defaultValue both for a null item and when ObjectUtil.toInt rejects the value
     * with an SQLException.
     */
    public int optInt(int n, int defaultValue) {
        Object v = this.get(n);
        if (v != null) {
            try {
                return ObjectUtil.toInt(v, null);
            } catch (SQLException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public double optDouble(int n, double defaultValue) {
        Object v = this.get(n);
        if (v != null) {
            try {
                return ObjectUtil.toDouble(v, null, null);
            } catch (SQLException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public JsonArray getArray(int n) {
        Object v = this.get(n);
        return v instanceof JsonArray ? (JsonArray) v : null;
    }

    /**
     * Returns Strings as they are and Numbers or Booleans as their toString text; any other type,
     * including nested arrays and objects, gives null rather than an error.
     */
    public String optString(int n) {
        Object v = this.get(n);
        return v instanceof String ? (String) v : (v instanceof Number ? ((Number) v).toString() : (v instanceof Boolean ? ((Boolean) v).toString() : null));
    }

    /**
     * Unlike optString, converts any non-null item through ObjectUtil.toStr and throws on null.
     */
    public String getString(int n) throws SQLException {
        Object v = this.get(n);
        if (v != null) {
            return ObjectUtil.toStr(v, null);
        } else {
            throw ErrorFactory.mismatch(v, "a string value");
        }
    }
}
