package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * The index handlers of a table by name, in the order they were added.
 */
public class IndexHandlers {
    private final ObjectArrayList names = new ObjectArrayList();
    private final ObjectArrayList values = new ObjectArrayList();

    /** Where NAME stands, case ignored, or -1. */
    public int indexOf(String name) {
        for (int i = 0; i < names.getSize(); i++) {
            if (((String) names.getElement(i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public Object get(int index) {
        return values.getElement(index);
    }

    public Object get(String name) {
        int i = indexOf(name);
        return i < 0 ? null : values.getElement(i);
    }

    public String getName(int index) {
        return (String) names.getElement(index);
    }

    public int size() {
        return names.getSize();
    }

    /** Puts VALUE under NAME, replacing what NAME had. */
    public void put(String name, Object value) {
        int i = indexOf(name);
        if (i >= 0) {
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    /** Drops every name and its value. */
    public void clear() {
        names.clear();
        values.clear();
    }

    /** Puts the column index INDEX under NAME (the pseudo columns a cursor answers to). */
    public void putIndex(String name, int index) {
        put(name, Integer.valueOf(index));
    }

    public Object remove(String name) {
        int i = indexOf(name);
        if (i < 0) {
            return null;
        }
        names.removeIndex(i);
        return values.removeIndex(i);
    }

    /** MAP, or a new one when null, with VALUE put under NAME. */
    public static IndexHandlers withValue(IndexHandlers map, String name, Object value) {
        if (map == null) {
            map = new IndexHandlers();
        }
        map.put(name, value);
        return map;
    }
}
