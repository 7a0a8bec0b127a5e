/*
 * Holds a json object as an ordered list of JsonPair entries, so key order is kept and lookups
 * scan linearly. indexOfKey finds a key with or without case folding, and getValue and putValue
 * build on it. Every mutation resets the inherited cache. Text output goes through
 * JsonUtil.writeObject and binary encoding through JsonCodec under type code 49.
 */
package com.valsalia.json;

import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.StructuredValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * A json object kept as an ordered list of key/value pairs.
 */
public class JsonObject extends StructuredValue implements Serializable {

    ObjectArrayList items;

    public byte getTypeCode() {
        return 49;
    }

    public int size() {
        // A null list counts as empty here.
        return items == null ? 0 : items.size();
    }

    public JsonPair getPair(int i) {
        return (JsonPair) items.get(i);
    }

    public void insertPair(int i, JsonPair pair) {
        // Overwrites the pair at i rather than shifting later pairs.
        items.replace(i, pair);
        setCache(null);
    }

    public void addPair(JsonPair pair) {
        items.add(pair);
        setCache(null);
    }

    public int indexOfKey(String key, boolean ignoreCase) {
        int count = size();
        for (int i = 0; i < count; ++i) {
            JsonPair pair = getPair(i);
            if (ignoreCase && key.equalsIgnoreCase(pair.getKey())) {
                return i;
            } else if (!ignoreCase && key.equals(pair.getKey())) {
                return i;
            }
        }
        return -1;
    }

    public Object getValue(String key, boolean ignoreCase) {
        int index = indexOfKey(key, ignoreCase);
        // Null comes back both for a missing key and for a key whose value is null.
        if (index >= 0) {
            JsonPair pair = getPair(index);
            if (pair != null) {
                return pair.getValue();
            }
        }
        return null;
    }

    public void putValue(String key, Object value, boolean ignoreCase) {
        int index = indexOfKey(key, ignoreCase);
        if (index >= 0) {
            // The new pair also takes the given key spelling: putValue("name", v, true) over an
            // existing "Name" leaves key "name" at the same position.
            insertPair(index, new JsonPair(key, value));
        } else {
            addPair(new JsonPair(key, value));
        }
    }

    public Object clone() {
        return new JsonObject((ObjectArrayList) KeyEquality.shallowCopy(items));
    }

    public Object copy() {
        return new JsonObject((ObjectArrayList) KeyEquality.deepCopy(items));
    }

    public JsonObject(ObjectArrayList items) {
        this.items = items;
    }

    protected void appendText(StringBuffer buffer) throws SQLException {
        JsonUtil.writeObject(buffer, this);
    }

    private void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(items);
    }

    private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        items = (ObjectArrayList) stream.readObject();
    }

    private static final long VERSION = 1L;
}
