package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * The indexes a table or result can use, in the order they were added, found by name ignoring
 * case: an index handle, or for the pseudo-indexes RECNO() and _rowid_ their codes -2 and -1.
 */
public class HandleTable {
    private final ObjectList names = new ObjectList();
    private final ObjectList values = new ObjectList();

    /** Adds the name, or replaces the value of a name already there. */
    public synchronized void put(String name, Object value) {
        int i = indexOf(name);
        if (i >= 0) {
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    /** The position of the name, or -1. */
    public synchronized int indexOf(String name) {
        for (int i = 0; i < names.size(); i++)
            if (((String) names.get(i)).equalsIgnoreCase(name))
                return i;
        return -1;
    }

    public synchronized Object get(int position) {
        return values.get(position);
    }

    public synchronized int size() {
        return names.size();
    }

    public synchronized void clear() {
        names.clear();
        values.clear();
    }
}
