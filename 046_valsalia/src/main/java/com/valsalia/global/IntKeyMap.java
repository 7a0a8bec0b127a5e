package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to objects.
 */
public class IntKeyMap {
    private final HashMap map = new HashMap();

    public boolean containsKey(int key) {
        return map.containsKey(Integer.valueOf(key));
    }

    public Object get(int key) {
        return map.get(Integer.valueOf(key));
    }

    public Object put(int key, Object value) {
        return map.put(Integer.valueOf(key), value);
    }
}
