package com.valsalia.global;

import java.util.HashMap;

/**
 * Positions by name, as the index entries of a table by their expression text.
 */
public class NameIndex {
    private final HashMap positions = new HashMap();

    public void put(String name, int position) {
        positions.put(name, Integer.valueOf(position));
    }

    /**
     * The position put under name, or -1.
     */
    public int indexOf(String name) {
        Integer position = (Integer) positions.get(name);
        return position == null ? -1 : position.intValue();
    }

    public void clear() {
        positions.clear();
    }
}
