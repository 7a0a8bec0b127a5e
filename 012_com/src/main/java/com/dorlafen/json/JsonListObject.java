/*
 * Stores JSON members as an ordered ObjectList of JsonPair entries, so member order is kept and
 * each lookup by name is a linear scan through indexOf. setEntry replaces a matching member in
 * place or appends a new one, building entries with newEntry so that the owner serializer decides
 * whether names are stored as text or as table indexes. Copies replace the list with
 * Equality.deepCopy(entries). The binary form written by writeTo is the list alone, tagged 31.
 */
package com.dorlafen.json;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.Context;
import com.dorlafen.global.Equality;
import com.dorlafen.global.Node;
import com.dorlafen.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * ObjectList based JSON structure class.
 */
public class JsonListObject extends JsonContainer implements Serializable {
    /**
     * May be null, as when JsonSerializer.read passes null until readFrom fills it; size treats
     * null as empty, but the other members dereference it.
     */
    ObjectList entries;
    private static final long VERSION = 1L;

    public ObjectList getEntries() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JsonListObject) {
            o = ((JsonListObject) o).entries;
        }
        if (o == entries) {
            return true;
        } else if (entries != null) {
            return entries.equals(o);
        }
        return false;
    }

    @Override
    public int size() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public void clear() {
        entries.clear();
        fireChanged(null);
    }

    public JsonPair getEntry(int i) {
        return (JsonPair) entries.get(i);
    }

    /**
     * Replacement keeps the member's position, which setEntry relies on to update a key without
     * reordering.
     */
    public void putEntry(int index, JsonPair entry) {
        entries.set(index, entry);
        fireChanged(null);
    }

    @Override
    public Object lookupValue(String key, boolean ignoreCase) {
        int i = indexOf(key, ignoreCase);
        if (i >= 0) {
            return ((JsonPair) entries.fetchAt(i)).getValue2();
        }
        return null;
    }

    @Override
    public boolean containsKey(String key, boolean ignoreCase) {
        return indexOf(key, ignoreCase) >= 0;
    }

    public int indexOf(String name, boolean ignoreCase) {
        // Returns the first match, so with ignoreCase a list holding both "Id" and "ID" always
        // resolves to the earlier one; name must not be null, and a member with a null name never
        // matches.
        for (int i = 0, cnt = size(); i < cnt; i++) {
            JsonPair pair = getEntry(i);
            if (ignoreCase && name.equalsIgnoreCase(pair.getName())
                    || !ignoreCase && name.equals(pair.getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] keys() {
        Object[] keys = new Object[size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = getEntry(i).getName();
        }
        return keys;
    }

    @Override
    public Object getRaw(String key, boolean ignoreCase) {
        int i = indexOf(key, ignoreCase);
        if (i >= 0) {
            JsonPair entry = getEntry(i);
            if (entry != null) {
                return entry.getValue2();
            }
        }
        return null;
    }

    @Override
    public String keyOf(Object value) {
        for (int i = 0, cnt = size(); i < cnt; i++) {
            JsonPair pair = getEntry(i);
            // Matches by identity or equals and returns the first hit, so two members holding
            // equal values report the earlier name; a null value finds the first member whose
            // value is null.
            if (value == pair.getValue2()
                    || value != null && value.equals(pair.getValue2())) {
                return pair.getName();
            }
        }
        return null;
    }

    @Override
    public void setEntry(String key, Object value, boolean ignoreCase)
            throws SQLException {
        // Example: for [a:1, b:2], setEntry("B", 3, true) finds index 1 and replaces it, giving
        // [a:1, B:3] with the caller's spelling of the key; with ignoreCase false the same call
        // appends a third member.
        int i = indexOf(key, ignoreCase);
        if (i >= 0) {
            putEntry(i, newEntry(key, value));
        } else {
            entries.add(newEntry(key, value));
            // putEntry fires the change itself, so only the append branch needs this call.
            fireChanged(null);
        }
    }

    @Override
    public Object clone() {
        JsonListObject obj = (JsonListObject) super.clone();
        obj.entries = (ObjectList) Equality.deepCopy(entries);
        return obj;
    }

    @Override
    public Object getValue() {
        JsonListObject obj = (JsonListObject) super.clone();
        obj.entries = (ObjectList) Equality.deepCopy(entries);
        return obj;
    }

    public JsonListObject() {
        this(new ObjectList());
    }

    public JsonListObject(ObjectList entries) {
        this.entries = entries;
    }

    private void writeList(ObjectOutputStream out) throws IOException {
        out.writeObject(entries);
    }

    private void readList(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        entries = (ObjectList) in.readObject();
    }

    @Override
    public byte typeCode() {
        // Tag 31, which JsonSerializer.read decodes back into a JsonListObject owned by that
        // serializer.
        return 31;
    }

    @Override
    public void writeTo(Buffer out, Context table) throws SQLException {
        out.writeObject(entries, table);
    }

    @Override
    public Node readFrom(byte[] buffer, int[] pos, Context table) throws SQLException {
        entries = (ObjectList) Buffer.readObject(buffer, pos, table);
        return this;
    }
}
