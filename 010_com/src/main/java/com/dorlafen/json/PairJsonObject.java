/*
 * Keeps a JSON object as an ordered list of JsonEntry items and answers every key operation by a
 * linear scan, so member order is insertion order and cost grows with size. indexOfKey is the
 * shared search: getRaw, containsKey and putRaw all act on the first entry whose key matches.
 * Stores go through newEntry, so the base class factory decides the entry type, and each store
 * ends in notifyChanged. JsonCodec.writePairObject reads the items field directly to produce JSON
 * text.
 */
package com.dorlafen.json;

import com.dorlafen.global.Context;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.Restorable;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * json object kept as a list of JsonEntry key/value pairs
 */
public class PairJsonObject extends JsonObjectBase implements Serializable {

    /**
     * Package-visible so JsonCodec can read it; size treats null as empty.
     */
    ObjectArrayList items;
    private static final long SERIAL_VERSION_UID = 1L;

    public ObjectArrayList getItems() {
        return this.items;
    }

    /**
     * Compares entry lists, so an instance also equals a bare ObjectArrayList with equal entries.
     */
    public boolean equals(Object obj) {
        if(obj instanceof PairJsonObject) {
            obj = ((PairJsonObject) obj).items;
        }
        if(obj == this.items) {
            return true;
        } else {
            return this.items != null?this.items.equals(obj):false;
        }
    }

    public int size() {
        return this.items == null?0:this.items.getSize();
    }

    public JsonEntry getEntry(int idx) {
        return (JsonEntry)this.items.itemAt(idx);
    }

    public void setEntry(int idx, JsonEntry value) {
        this.items.replace(idx, value);
        this.notifyChanged(null);
    }

    public Object lookup(String key, boolean ignoreCase) {
        int idx = this.indexOfKey(key, ignoreCase);
        if(idx >= 0) {
            return ((JsonEntry)this.items.removeIndex(idx)).getValue();
        } else {
            return null;
        }
    }

    public boolean containsKey(String key, boolean ignoreCase) {
        return this.indexOfKey(key, ignoreCase) >= 0;
    }

    /**
     * Returns the first entry whose key matches, by equalsIgnoreCase or equals depending on
     * ignoreCase; a null key throws NullPointerException once an entry is checked.
     */
    public int indexOfKey(String key, boolean ignoreCase) {
        int size = this.size();

        for(int i = 0; i < size; ++i) {
            JsonEntry entry = this.getEntry(i);
            if(ignoreCase && key.equalsIgnoreCase(entry.getKey()) || !ignoreCase && key.equals(entry.getKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Keys come out in list order, and a key stored twice appears twice.
     */
    public Object[] keys() {
        Object[] keys = new Object[this.size()];

        for(int i = 0; i < keys.length; ++i) {
            keys[i] = this.getEntry(i).getKey();
        }

        return keys;
    }

    public Object getRaw(String key, boolean ignoreCase) {
        int idx = this.indexOfKey(key, ignoreCase);
        if(idx >= 0) {
            JsonEntry entry = this.getEntry(idx);
            if(entry != null) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Returns the key of the first entry whose value is identical or equal to v; a null v matches
     * the first null value.
     */
    public String keyOf(Object v) {
        int size = this.size();

        for(int i = 0; i < size; ++i) {
            JsonEntry entry = this.getEntry(i);
            if(v == entry.getValue() || v != null && v.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * An existing key is replaced in place by a new entry that carries the given key spelling:
     * with ignoreCase, putting "ID" = 2 over an entry id = 1 leaves one entry ID = 2 at the same
     * index. A new key is appended at the end.
     */
    public void putRaw(String key, Object value, boolean ignoreCase) throws SQLException {
        int idx = this.indexOfKey(key, ignoreCase);
        if(idx >= 0) {
            this.setEntry(idx, this.newEntry(key, value));
        } else {
            this.items.add(this.newEntry(key, value));
            this.notifyChanged(null);
        }

    }

    /**
     * The clone is given the list from ObjectUtil.shallowCopy rather than this object's list
     * reference.
     */
    public Object clone() {
        PairJsonObject JsonObject = (PairJsonObject)super.clone();
        JsonObject.items = com.dorlafen.global.ObjectUtil.shallowCopy(this.items);
        return JsonObject;
    }

    public Object deepCopy() {
        PairJsonObject JsonObject = (PairJsonObject)super.clone();
        JsonObject.items = com.dorlafen.global.ObjectUtil.deepCopy(this.items);
        return JsonObject;
    }

    public PairJsonObject() {
        this(new ObjectArrayList());
    }

    public PairJsonObject(ObjectArrayList items) {
        this.items = items;
    }

    private void writeItems(ObjectOutputStream stream) throws IOException {
        stream.writeObject(this.items);
    }

    private void readItems(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.items = (ObjectArrayList)stream.readObject();
    }

    /**
     * Type code for this class, distinct from 32, 33 and 34.
     */
    public byte getTypeCode() {
        return (byte)31;
    }

    public void writeTo(SerialBuffer buffer, Context ctx) throws SQLException {
        buffer.serialize(this.items, ctx);
    }

    public Restorable readFrom(byte[] data, int[] index, Context ctx) throws SQLException {
        this.items = (ObjectArrayList)SerialBuffer.readObject(data, index, ctx);
        return this;
    }
}
