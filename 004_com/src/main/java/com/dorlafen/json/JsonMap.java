/*
 * Keyed JSON node whose entries live in a ValueMap and are written by JsonSerializer.writeMap,
 * unlike the list-based JsonObject. put clears the inherited cache after writing to the map. clone
 * and deepCopy copy the map with its own clone or deepCopy.
 */
package com.dorlafen.json;

import com.dorlafen.global.ValueMap;
import com.dorlafen.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keyed node backed by a ValueMap. Lookups, puts and removals are handed straight to the
 * map, so key matching follows the map.
 */
public class JsonMap extends JsonNode implements Serializable {

    private static final long SERIAL_VERSION = 1L;

    private ValueMap map;

    @Override
    public byte typeCode() {
        return 50;
    }

    @Override
    public boolean equals(Object o) {
        // As in JsonArray, unwrapping lets a JsonMap equal a bare ValueMap, with the test
        // delegated to ValueMap.equals.
        if (o instanceof JsonMap) {
            o = ((JsonMap) o).map;
        }
        if (o == this.map) {
            return true;
        }
        if (this.map != null) {
            return this.map.equals(o);
        }
        return false;
    }

    public ValueMap getMap() {
        return map;
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public Object[] keys() {
        return this.map.keys();
    }

    @Override
    public boolean containsKey(final String key, final boolean ignoreCase) {
        return this.map.containsKey(key);
    }

    /**
     * Goes through get, which this class overrides to read the map. Without that override,
     * JsonNode.get would call getValue again and recurse without end.
     */
    @Override
    public Object getValue(final String key, final boolean ignoreCase) {
        return this.get(key);
    }

    @Override
    public void put(String key, Object value, boolean ignoreCase) {
        this.map.put(key, value);
        this.setCache(null);
    }

    @Override
    public Object get(String key) {
        return this.map.get(key);
    }

    @Override
    public String keyOf(Object value) {
        return (String) this.map.keyOf(value);
    }

    @Override
    public Object findRaw(String key, boolean ignoreCase) {
        // Returns the key's value, leaving the key in place.
        return this.map.get(key);
    }

    @Override
    public Object clone() {
        final JsonMap clone = (JsonMap) super.clone();
        clone.map = (ValueMap) this.map.clone();
        return clone;
    }

    @Override
    public Object deepCopy() {
        final JsonMap copy = (JsonMap) super.clone();
        copy.map = (ValueMap) this.map.deepCopy();
        return copy;
    }

    public JsonMap() {
        // Builds the map with capacity 16 and the second argument true, the same slot that the
        // ObjectList constructor fills with its ignoreCase flag.
        this(new ValueMap(16, true));
    }

    public JsonMap(ValueMap map) {
        this.map = map;
    }

    public JsonMap(ObjectList items, boolean ignoreCase) {
        // Capacity is twice the entry count. Each item must be a JsonEntry or the cast throws
        // ClassCastException. Entries are put in list order, so a repeated key is settled by
        // ValueMap.put for the later entry.
        this.map = new ValueMap(items.size() * 2, ignoreCase);
        for (int i = 0; i < items.size(); ++i) {
            final JsonEntry e = (JsonEntry) items.get(i);
            this.map.put(e.getKey(), e.getValue());
        }
    }

    private void writeState(ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.map);
    }

    private void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.map = (ValueMap) ois.readObject();
    }
}
