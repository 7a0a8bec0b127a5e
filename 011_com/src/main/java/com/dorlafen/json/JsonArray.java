/*
 * Stores JSON entries in order in an ItemList and answers name-based requests by scanning that
 * list for JsonValue entries. Lookups go through JsonQuery. getObjectChecked removes the first
 * entry that matches and returns its value. storeValue overwrites a matching entry's value or
 * appends a new entry built by valueFor. Methods that change the list call invalidateCache(null).
 * The list is written and read whole, either through Java object streams or through ObjectCodec
 * under type code 31.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.IndexedList;
import com.dorlafen.global.ItemList;
import com.dorlafen.global.Named;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/** Ordered array of JSON values backed by an {@link ItemList}. */
public class JsonArray extends JsonObject2 implements Serializable {

    private static final long VERSION = 1L;

    private ItemList list;

    public Object getValue() {
        return list;
    }

    /** Return the value at the given index, or NOT_FOUND when there is no list. */
    public Object getAt(long index) {
        return list == null ? Sentinels.NOT_FOUND : ((ItemList) getValue()).getAt(index);
    }

    /** Append a value (or named/indexed pair) to the array. */
    public void add(Object val) {
        // A JsonValue is appended as is, so duplicate names are possible. A Named IndexedList
        // instead loses its last element, which is stored under its name through storeValue with
        // exact-case matching, so an existing entry of that name is overwritten. Any other value
        // is dropped without changing the list.
        if (val instanceof JsonValue) {
            list.add(val);
            invalidateCache(null);
        } else if (val instanceof Named && val instanceof IndexedList) {
            try {
                storeValue(((Named) val).getName(), ((IndexedList) val).removeLast(), false);
            } catch (SQLException e) {
                // ignore
            }
        }
    }

    /** The index is ignored; delegates to {@link #add(Object)}. */
    public void addAt(int i, Object val) {
        add(val);
    }

    /** Remove the named entry; return 0 if one was removed, otherwise -1. */
    public int indexOfKey(Object key) {
        if (key instanceof Named) {
            invalidateCache(null);
            // The lookup removes the first match as a side effect. If that entry's value is null,
            // the entry is still removed but -1 is returned.
            if (getObjectChecked(((Named) key).getName(), false) != null) return 0;
        }
        return -1;
    }

    public boolean equals(Object that) {
        // Unwraps another JsonArray so that two arrays compare by their lists, and an array also
        // compares equal to a bare list that equals its own.
        if (that instanceof JsonArray) that = ((JsonArray) that).list;
        if (that == list) return true;
        if (list != null) return list.equals(that);
        return false;
    }

    /** Return the number of entries in the underlying list. */
    public int size() {
        return list == null ? 0 : list.size();
    }

    /** Clear the underlying list and invalidate caches. */
    public void clear() {
        list.clear();
        invalidateCache(null);
    }

    public JsonValue getEntry(int i) {
        // Assumes every entry is a JsonValue; any other entry throws ClassCastException here and
        // in the methods built on this one.
        return (JsonValue) list.get(i);
    }

    public Object set(int i, Object o) {
        invalidateCache(null);
        return list.replace(i, o);
    }

    /** Replace the element at the given index. */
    public void setAt(int i, Object element) {
        invalidateCache(null);
        list.setAt(i, element);
    }

    /**
     * Linear scan in list order; it returns at the first match, so a later entry with the same
     * name stays in place.
     */
    public Object getObjectChecked(String name, boolean notJson) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object entry = list.get(i);
                if ((entry instanceof JsonValue) && JsonQuery.find((JsonValue) entry, name, notJson)) {
                    list.removeAt(i);
                    invalidateCache(null);
                    return ((JsonValue) entry).getValue();
                }
            }
        }
        return null;
    }

    public boolean hasKeyFlag(String name, boolean ignoreCase) {
        return getRaw(name, ignoreCase) != null;
    }

    public Object[] toArray() {
        Object[] result = new Object[size()];
        for (int i = 0; i < result.length; i++) {
            // Returns the entries' names, not their values, in list order.
            result[i] = getEntry(i).getName();
        }
        return result;
    }

    public Object getRaw(String key, boolean ignoreCase) {
        return JsonQuery.getNamed(list, key, ignoreCase);
    }

    public JsonValue getEntryByKey(String key) {
        // Always matches case-insensitively.
        return findEntry(key, true);
    }

    public JsonValue findEntry(String key, boolean ignoreCase) {
        return (JsonValue) JsonQuery.findNode(list, key, ignoreCase);
    }

    public String encodeString(Object value) {
        int size = size();
        for (int i = 0; i < size; i++) {
            JsonValue entry = getEntry(i);
            // Matches by identity or equals, so a null value finds the first entry whose value is
            // null. With duplicate values, the earliest entry's name wins.
            if (value == entry.getValue() || (value != null && value.equals(entry.getValue()))) {
                return entry.getName();
            }
        }
        return null;
    }

    public void storeValue(String key, Object value, boolean ignoreCase) throws SQLException {
        // The instanceof test also rejects a null result, which is the case that appends a new
        // entry at the end.
        JsonValue node = findEntry(key, ignoreCase);
        if (node instanceof JsonValue) node.setValue(value);
        else list.add(valueFor(key, value));
        invalidateCache(null);
    }

    public Object clone() {
        JsonArray r = (JsonArray) super.clone();
        r.list = (ItemList) ValueConverter.shallowCopy(list);
        return r;
    }

    public Object deepClone() {
        // Like clone, it starts from super.clone and differs only in how the list is copied into
        // the copy.
        JsonArray r = (JsonArray) super.clone();
        r.list = (ItemList) ValueConverter.deepCopy(list);
        return r;
    }

    /** Construct a JsonArray backed by a fresh ObjectArrayList. */
    public JsonArray() {
        this(new ObjectArrayList());
    }

    public JsonArray(ItemList list) {
        this.list = list;
        // A null list is accepted. getAt, size and getObjectChecked guard against it, but most
        // other methods dereference the list directly.
        if (list != null) this.list.setOwnerType(getTypeCode());
    }


    private void writeList(ObjectOutputStream out) throws IOException {
        out.writeObject(list);
    }

    private void readList(ObjectInputStream in) throws IOException, ClassNotFoundException {
        list = (ItemList) in.readObject();
    }

    public byte getTypeCode() {
        // Matches case 31 in JsonHelper.createValue, which rebuilds a JsonArray around a decoded
        // list.
        return (byte) 31;
    }

    public void writeBinary(BinaryWriter buf, TypeHandler ti) throws SQLException {
        ObjectCodec.write(buf, list, ti);
    }

    public BinaryReadable readBinary(byte[] data, ByteReader q, TypeHandler ti) throws SQLException {
        // Replaces the whole list with the decoded one and returns this. Unlike the constructor,
        // it does not call setOwnerType on the new list.
        list = (ItemList) ObjectCodec.read(data, q, ti);
        return this;
    }
}
