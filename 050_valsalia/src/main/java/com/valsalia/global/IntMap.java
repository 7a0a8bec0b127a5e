package com.valsalia.global;

/**
 * Ints under int keys, as ExpressionBinder2's plan builders record the select slot of each ORDER
 * BY, GROUP BY or output entry (put), and selectMatching reads them back (keys, get); KeyEntryIndex
 * keeps an entry's position under its key.
 */
public class IntMap {
    private final IntHashMap map;

    public IntMap(int capacity) {
        map = new IntHashMap(capacity);
    }

    public void put(int key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    /** The value under key; -1 when there is none. */
    public int get(int key) {
        Object value = map.get(key);
        return value == null ? -1 : ((Integer) value).intValue();
    }

    /** Removes key; its value, or -1 when there was none. */
    public int remove(int key) {
        Object value = map.remove(key);
        return value == null ? -1 : ((Integer) value).intValue();
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    public int[] keys() {
        return map.keys();
    }
}
