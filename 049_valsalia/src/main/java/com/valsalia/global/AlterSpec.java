package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values keyed by int, in the order they were first put: the options of an ALTER, CREATE or SET
 * statement by option code, row locks by row number, aggregate states by group.
 */
public class AlterSpec {
    private final LinkedHashMap<Integer, Object> map;

    public AlterSpec() {
        this(16);
    }

    /** Room for about capacity values before the map grows, as the row lock table asks for. */
    public AlterSpec(int capacity) {
        map = new LinkedHashMap<>(capacity);
    }

    public boolean has(int key) {
        return map.containsKey(key);
    }

    public boolean hasOption(int key) {
        return has(key);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public Object fetch(int key) {
        return get(key);
    }

    /** Returns the value the key had, or null. */
    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public void setList(int key, ObjectList list) {
        put(key, list);
    }

    /** Returns the value the key had, or null. */
    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** The keys, in the order of keys() and values() alike. */
    public int[] keys() {
        int[] k = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet())
            k[i++] = key;
        return k;
    }

    public Object[] values() {
        Object[] v = new Object[map.size()];
        int i = 0;
        for (Map.Entry<Integer, Object> e : map.entrySet())
            v[i++] = e.getValue();
        return v;
    }
}
