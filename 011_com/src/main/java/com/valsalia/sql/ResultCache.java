package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * Named entries in the order they were put, looked up by name without regard to case.
 */
public class ResultCache {
    private final ObjectArrayList names = new ObjectArrayList();
    private final ObjectArrayList values = new ObjectArrayList();

    public synchronized void put(String name, Object value) {
        int i = indexOf(name);
        if (i >= 0) {
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    public synchronized int indexOf(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.get(i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized Object get(int i) {
        return values.get(i);
    }

    public synchronized int size() {
        return names.size();
    }

    public synchronized void clear() {
        names.clear();
        values.clear();
    }
}
