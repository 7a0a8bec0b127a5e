package com.valsalia.global;

import java.util.HashMap;

/**
 * The options of a statement under their int codes, each code at most once.
 */
public class OptionMap {
    private final HashMap values = new HashMap();

    public boolean contains(int key) {
        return values.containsKey(Integer.valueOf(key));
    }

    public Object get(int key) {
        return values.get(Integer.valueOf(key));
    }

    public void put(int key, Object value) {
        values.put(Integer.valueOf(key), value);
    }
}
