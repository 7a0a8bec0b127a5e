package com.dorlafen.global;

/** Values by key, in the order the keys came. */
public class ValueMap implements java.io.Serializable {
    private final java.util.LinkedHashMap<Object, Object> map = new java.util.LinkedHashMap<Object, Object>();

    public ValueMap() {
    }

    public ValueMap(int capacity, boolean ignoreCase) {
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    /** The entries as {key, value} pairs. */
    public Object[][] toArrays() {
        Object[][] r = new Object[map.size()][];
        int i = 0;
        for (java.util.Map.Entry<Object, Object> e : map.entrySet()) {
            r[i++] = new Object[] {e.getKey(), e.getValue()};
        }
        return r;
    }

    public int size() {
        return map.size();
    }
}
