package com.valsalia.global;

import java.util.HashMap;

/**
 * The options of a parsed statement (sequence, transaction, alter): each value under its
 * option's int key.
 */
public class ParamMap {
    private final HashMap values = new HashMap();

    public Object put(int key, Object value) {
        return values.put(Integer.valueOf(key), value);
    }

    public Object get(int key) {
        return values.get(Integer.valueOf(key));
    }

    public boolean containsKey(int key) {
        return values.containsKey(Integer.valueOf(key));
    }
}
