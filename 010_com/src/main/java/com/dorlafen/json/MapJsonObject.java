/*
 * Stores a JSON object's members in an EncodingMap and maps the JsonObjectBase primitives straight
 * onto it: size, keys, get, containsKey, lookup and keyOf delegate to the map, and putRaw stores
 * there and then calls notifyChanged. The map is the only state, so equality, cloning and both
 * serialized forms work on it. Instances are built empty, around a given map, or from a list of
 * JsonEntry items.
 */
package com.dorlafen.json;

import com.dorlafen.global.Context;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.Restorable;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * map json object
 */
public class MapJsonObject extends JsonObjectBase implements Serializable {

    private EncodingMap map;

    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Compares the backing maps, so an instance also equals a bare EncodingMap with equal
     * contents.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MapJsonObject) {
            obj = ((MapJsonObject) obj).map;
        }
        if (obj == this.map) {
            return true;
        } else {
            return this.map != null ? this.map.equals(obj) : false;
        }
    }


    public EncodingMap getMap() {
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
    public boolean containsKey(String key, boolean ignoreCase) {
        return this.map.containsKey(key);
    }

    @Override
    public Object getRaw(String key, boolean ignoreCase) {
        return this.get(key);
    }

    @Override
    public void putRaw(String key, Object value, boolean ignoreCase) {
        this.map.put(key, value);
        this.notifyChanged(null);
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
    public Object lookup(String key, boolean ignoreCase) {
        return this.map.lookup(key);
    }

    /**
     * super.clone() keeps the same map reference, so the clone is given the result of
     * EncodingMap.clone(); deepCopy uses the map's own deepCopy.
     */
    @Override
    public Object clone() {
        MapJsonObject JsonObject = (MapJsonObject) super.clone();
        JsonObject.map = (EncodingMap) this.map.clone();
        return JsonObject;
    }

    @Override
    public Object deepCopy() {
        MapJsonObject JsonObject = (MapJsonObject) super.clone();
        JsonObject.map = this.map.deepCopy();
        return JsonObject;
    }

    /**
     * Starts with an initial capacity of 16 and passes true where the entries constructor passes
     * orderedMap.
     */
    public MapJsonObject() {
        this(new EncodingMap(16, true));
    }

    public MapJsonObject(EncodingMap map) {
        this.map = map;
    }

    /**
     * Every item must be a JsonEntry or the cast fails; the capacity is twice the entry count, and
     * entries are put in list order.
     */
    public MapJsonObject(ObjectArrayList entries, boolean orderedMap) {
        this.map = new EncodingMap(entries.getSize() * 2, orderedMap);

        for (int i = 0; i < entries.getSize(); ++i) {
            JsonEntry entry = (JsonEntry) entries.itemAt(i);
            this.map.put(entry.getKey(), entry.getValue());
        }

    }

    private void writeMap(ObjectOutputStream stream) throws IOException {
        stream.writeObject(this.map);
    }

    private void readMap(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.map = (EncodingMap) stream.readObject();
    }

    public byte getTypeCode() {
        return (byte) 32;
    }

    public void writeTo(SerialBuffer buffer, Context ctx) throws SQLException {
        buffer.serialize(this.map, ctx);
    }

    /**
     * Replaces the map with the decoded object, which must be an EncodingMap or the cast fails,
     * and returns this same instance.
     */
    public Restorable readFrom(byte[] data, int[] index, Context ctx) throws SQLException {
        this.map = (EncodingMap) SerialBuffer.readObject(data, index, ctx);
        return this;
    }
}
