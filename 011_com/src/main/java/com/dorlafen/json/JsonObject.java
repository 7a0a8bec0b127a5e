/*
 * Keeps JSON members in an ObjectMap and passes name-based operations straight to the map.
 * Position-based operations do not apply. getAt always returns NOT_FOUND, addAt ignores its index,
 * and set and setAt always throw. Named values reach the map through add, storeValue or the
 * ItemList constructor. The map is serialized whole, under type code 32 in binary form, which
 * JsonHelper.createValue maps back to this class.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.ItemList;
import com.dorlafen.global.Named;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TypeHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/** Object-like JSON container backed by an {@link ObjectMap}. */
public class JsonObject extends JsonObject2 implements Serializable {

    private static final long VERSION = 1L;

    private ObjectMap map;

    public Object getValue() {
        return map;
    }

    /** JSON objects have no indexed access. */
    public Object getAt(long index) {
        return Sentinels.NOT_FOUND;
    }

    /** Add a named value to the object (JSON objects have no indexed add). */
    public void add(Object val) {
        if (val instanceof Named) {
            if (val instanceof IndexedList) {
                // The value is popped from the argument, so the caller's list shrinks by one.
                // Inputs that are not both Named and IndexedList change nothing, yet the cache is
                // still invalidated.
                map.put(((Named) val).getName(), ((IndexedList) val).removeLast());
            }
        }
        invalidateCache(null);
    }

    /** Add via add(). */
    public void addAt(int i, Object val) {
        add(val);
    }

    public Object set(int i, Object o) {
        // Index-based writes are rejected here and in setAt, even for index 0.
        throw new IndexOutOfBoundsException("Index: " + i + " for hashtable:(");
    }

    public void setAt(int i, Object element) {
        throw new IndexOutOfBoundsException("Index: " + i + " for hashtable:(");
    }

    /** Return 0 if the map yields a value for the key's name, otherwise -1. */
    public int indexOfKey(Object key) {
        if (key instanceof Named) {
            invalidateCache(null);
            // Only reads the map; a key mapped to null counts as absent.
            if (map.get(((Named) key).getName()) != null) return 0;
        }
        return -1;
    }

    /** Number of entries in this object. */
    public int size() {
        return map.count();
    }

    public void clear() {
        map.clear();
        invalidateCache(null);
    }

    public Object[] toArray() {
        return map.toArray();
    }

    public boolean hasKeyFlag(String name, boolean ignoreCase) {
        // With ignoreCase, a key that getRaw finds with the same flag also counts as present.
        return map.containsKey(name) || (ignoreCase && map.getIgnoreCase(name, true) != null);
    }

    public Object getRaw(String key, boolean ignoreCase) {
        return map.getIgnoreCase(key, ignoreCase);
    }

    public void storeValue(String key, Object value, boolean ignoreCase) {
        // The ignoreCase flag has no effect; the key is stored exactly as given.
        map.put(key, value);
        invalidateCache(null);
    }

    public Object getRawValue(String key) {
        return map.getRawValue(key);
    }

    public String encodeString(Object value) {
        // Reverse lookup from a value to its key; the cast assumes keys are Strings.
        return (String) map.keyOf(value);
    }

    public Object getObjectChecked(String name, boolean notJson) {
        // Reads without removing, yet still invalidates the cache first.
        invalidateCache(null);
        return map.get(name);
    }

    public Object clone() {
        JsonObject r = (JsonObject) super.clone();
        r.map = (ObjectMap) map.clone();
        return r;
    }

    public Object deepClone() {
        JsonObject r = (JsonObject) super.clone();
        r.map = (ObjectMap) map.deepCopy();
        return r;
    }

    public JsonObject() {
        // Starts with capacity 16 and passes true in the position the ItemList constructor fills
        // with caseSensitiveLookup.
        this(new ObjectMap(16, true));
    }

    public JsonObject(ObjectMap m) {
        map = m;
    }

    /** Copy entries from an ItemList into a new ObjectMap. */
    public JsonObject(ItemList list, boolean caseSensitiveLookup) {
        // Capacity is twice the entry count, so 5 entries give 10. Every element must be a
        // JsonValue or the cast throws.
        map = new ObjectMap(list.size() * 2, caseSensitiveLookup);
        for (int i = 0; i < list.size(); i++) {
            JsonValue entry = (JsonValue) list.get(i);
            map.put(entry.getName(), entry.getValue());
        }
    }


    private void writeMap(ObjectOutputStream out) throws IOException {
        out.writeObject(map);
    }

    private void readMap(ObjectInputStream in) throws IOException, ClassNotFoundException {
        map = (ObjectMap) in.readObject();
    }

    public byte getTypeCode() {
        return (byte) 32;
    }

    public void writeBinary(BinaryWriter buf, TypeHandler ti) throws SQLException {
        ObjectCodec.write(buf, map, ti);
    }

    public BinaryReadable readBinary(byte[] data, ByteReader q, TypeHandler ti) throws SQLException {
        map = (ObjectMap) ObjectCodec.read(data, q, ti);
        return this;
    }
}
