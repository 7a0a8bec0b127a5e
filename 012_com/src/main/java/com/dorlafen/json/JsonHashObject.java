/*
 * Stores JSON members in an ObjectHashMap and implements the container primitives directly on it,
 * so reads and writes go straight to the map, and clear and setEntry call fireChanged(null).
 * Members are kept as plain key/value pairs rather than JsonPair objects, so setEntry never calls
 * newEntry or the owner serializer. Copies come from the superclass clone with the map field
 * replaced. The binary form written by writeTo is the map alone, tagged by typeCode.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * HashMap based JSON structure class.
 */
public class JsonHashObject extends JsonContainer implements Serializable {
    /**
     * Key matching is whatever this map does; the per-call ignoreCase arguments of containsKey,
     * getRaw and setEntry are not passed to it.
     */
    private ObjectHashMap map;
    private static final long VERSION = 1L;

    @Override
    public boolean equals(Object o) {
        // Another JsonHashObject is unwrapped to its map, so equality is map equality; a raw
        // ObjectHashMap is also compared directly, and two objects whose maps are both null count
        // as equal.
        if (o instanceof JsonHashObject) {
            o = ((JsonHashObject) o).map;
        }
        if (o == map) {
            return true;
        } else if (map != null) {
            return map.equals(o);
        }
        return false;
    }

    public ObjectHashMap getHashMap() {
        return map;
    }

    @Override
    public int size() {
        return map.getCount();
    }

    @Override
    public void clear() {
        map.clear();
        fireChanged(null);
    }

    @Override
    public Object[] keys() {
        return map.keys();
    }

    @Override
    public boolean containsKey(String key, boolean ignoreCase) {
        return map.containsKey(key);
    }

    @Override
    public Object getRaw(String key, boolean ignoreCase) {
        return getValue(key);
    }

    @Override
    public void setEntry(String key, Object value, boolean ignoreCase) {
        map.put(key, value);
        fireChanged(null);
    }

    @Override
    public Object getValue(String key) {
        return map.get(key);
    }

    @Override
    public String keyOf(Object value) {
        return (String) map.findKey(value);
    }

    @Override
    public Object lookupValue(String key, boolean ignoreCase) {
        return map.remove(key);
    }

    @Override
    public Object clone() {
        JsonHashObject obj = (JsonHashObject) super.clone();
        obj.map = (ObjectHashMap) map.clone();
        return obj;
    }

    @Override
    public Object getValue() {
        JsonHashObject obj = (JsonHashObject) super.clone();
        obj.map = (ObjectHashMap) map.getValue();
        return obj;
    }

    public JsonHashObject() {
        this(new ObjectHashMap(16, true));
    }

    public JsonHashObject(ObjectHashMap map) {
        this.map = map;
    }

    public JsonHashObject(ObjectList array, boolean ignoreCase) {
        // Capacity is twice the member count; each JsonPair is unwrapped into its name and
        // getValue2(), and any element that is not a JsonPair makes the cast throw
        // ClassCastException.
        map = new ObjectHashMap(array.size() * 2, ignoreCase);
        for (int i = 0; i < array.size(); i++) {
            JsonPair entry = (JsonPair) array.get(i);
            map.put(entry.getName(), entry.getValue2());
        }
    }

    private void writeMap(ObjectOutputStream out) throws IOException {
        out.writeObject(map);
    }

    private void readMap(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        map = (ObjectHashMap) in.readObject();
    }

    @Override
    public byte typeCode() {
        // Tag written ahead of the body by JsonSerializer.write; JsonSerializer.read decodes tag
        // 32 as a JsonObject.
        return 32;
    }

    @Override
    public void writeTo(Buffer out, Context table) throws SQLException {
        out.writeObject(map, table);
    }

    @Override
    public Node readFrom(byte[] buffer, int[] pos, Context table) throws SQLException {
        // Replaces the map wholesale and returns this, so JsonSerializer.read can hand back the
        // result directly.
        map = (ObjectHashMap) Buffer.readObject(buffer, pos, table);
        return this;
    }
}
