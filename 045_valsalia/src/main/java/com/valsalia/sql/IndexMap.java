package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A table's open indexes by name, in the order they were put: found by name (case ignored, as
 * SQL names are) or by position.
 */
public class IndexMap {
    private final ObjectList names = new ObjectList();
    private final ObjectList indexes = new ObjectList();

    public synchronized void put(String name, Object index) {
        int pos = indexOf(name);
        if (pos >= 0) {
            indexes.set(pos, index);
        } else {
            names.add(name);
            indexes.add(index);
        }
    }

    /** The position of the index named name, or -1. */
    public synchronized int indexOf(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.get(i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized Object get(int pos) {
        return indexes.get(pos);
    }

    public synchronized int size() {
        return indexes.size();
    }

    public synchronized void clear() {
        names.clear();
        indexes.clear();
    }
}
