package com.valsalia.global;

/**
 * Key and value pairs in the order they were added; keys may repeat.
 */
public class ObjectPairList implements java.io.Serializable {
    private final ObjectArrayList keys = new ObjectArrayList();
    private final ObjectArrayList values = new ObjectArrayList();

    public void add(Object key, Object value) {
        keys.add(key);
        values.add(value);
    }

    public int size() {
        return keys.size();
    }

    public Object[] keys() {
        return keys.toArray();
    }

    public Object[] values() {
        return values.toArray();
    }
}
