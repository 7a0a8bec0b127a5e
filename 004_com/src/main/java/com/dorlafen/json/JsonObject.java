/*
 * Keyed JSON node that stores its entries as JsonEntry elements of an ordered ObjectList and finds
 * keys by a linear scan, with the first match winning. addEntry always appends, so duplicate keys
 * can exist. Lookups see only the first of them, while keys() and JsonSerializer.writeObject,
 * which reads items directly, emit them all. insertEntry and addEntry clear the inherited cache.
 */
package com.dorlafen.json;

import com.dorlafen.global.Coerce;
import com.dorlafen.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JsonObject extends JsonNode implements Serializable {

    private static final long SERIAL_VERSION = 1L;

    /**
     * Package-private so that JsonSerializer can read it; size tolerates a null list but the entry
     * accessors do not.
     */
    ObjectList items;

    @Override
    public byte typeCode() {
        return 49;
    }

    public ObjectList getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JsonObject) {
            o = ((JsonObject) o).items;
        }
        // Delegates to the entry list's equals, whereas JsonNode.sameContent compares by key
        // lookup.
        if (o == this.items) {
            return true;
        }
        if (this.items != null) {
            return this.items.equals(o);
        }
        return false;
    }

    @Override
    public int size() {
        return this.items == null ? 0 : this.items.size();
    }

    public JsonEntry getEntry(int index) {
        return (JsonEntry) this.items.get(index);
    }

    public void insertEntry(int index, JsonEntry e) {
        // Replaces the element at index rather than inserting, so the list length stays the same.
        this.items.set(index, e);
        this.setCache(null);
    }

    public void addEntry(String key, Object value) {
        this.items.add(new JsonEntry(key, value));
        this.setCache(null);
    }

    @Override
    public Object findRaw(String key, boolean ignoreCase) {
        // Returns the value of the matching entry, leaving the entry in place.
        final int index = this.indexOf(key, ignoreCase);
        if (index >= 0) {
            return this.getEntry(index).getValue();
        }
        return null;
    }

    @Override
    public boolean containsKey(String key, boolean ignoreCase) {
        return this.indexOf(key, ignoreCase) >= 0;
    }

    public int indexOf(String key, boolean ignoreCase) {
        final int rows = this.size();
        for (int i = 0; i < rows; ++i) {
            final JsonEntry entry = this.getEntry(i);
            // The search key is dereferenced for each entry, so a null key throws
            // NullPointerException on a non-empty object; a null entry key simply fails to match.
            if (ignoreCase && key.equalsIgnoreCase(entry.getKey())) {
                return i;
            } else if (!ignoreCase && key.equals(entry.getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] keys() {
        final Object[] vs = new Object[this.size()];
        for (int i = 0; i < vs.length; ++i) {
            vs[i] = this.getEntry(i).getKey();
        }
        return vs;
    }

    @Override
    public Object getValue(String key, boolean ignoreCase) {
        final int index = this.indexOf(key, ignoreCase);
        if (index >= 0) {
            final JsonEntry entry = this.getEntry(index);
            // Guards against a null element in the list.
            if (entry != null) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public String keyOf(Object value) {
        final int rows = this.size();
        for (int i = 0; i < rows; ++i) {
            final JsonEntry entry = this.getEntry(i);
            // Returns the key of the first entry whose value is equal, compared null-safely, so
            // keyOf(null) finds the first null value.
            if ((value == entry.getValue()) || ((value != null) && value.equals(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void put(String key, Object value, boolean ignoreCase) {
        int index = this.indexOf(key, ignoreCase);
        // A matching entry is replaced with a new JsonEntry carrying the key as passed. With
        // ignoreCase, put("ID", 2) over "id" leaves the key spelled "ID"; without a match the pair
        // is appended.
        if (index >= 0) {
            this.insertEntry(index, new JsonEntry(key, value));
        } else {
            this.addEntry(key, value);
        }
    }

    @Override
    public Object clone() {
        final JsonObject clone = (JsonObject) super.clone();
        clone.items = (ObjectList) Coerce.cloneValue(this.items);
        return clone;
    }

    @Override
    public Object deepCopy() {
        final JsonObject copy = (JsonObject) super.clone();
        copy.items = (ObjectList) Coerce.deepCopyValue(this.items);
        return copy;
    }

    public JsonObject() {
        this(new ObjectList());
    }

    public JsonObject(ObjectList items) {
        // The list is adopted as is, and every element must be a JsonEntry for getEntry's cast to
        // succeed.
        this.items = items;
    }

    private void writeState(ObjectOutputStream oos) throws IOException {
        oos.writeObject(this.items);
    }

    private void readState(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.items = (ObjectList) ois.readObject();
    }
}
