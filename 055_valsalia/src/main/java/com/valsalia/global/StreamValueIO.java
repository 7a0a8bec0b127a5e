package com.valsalia.global;

/**
 * Maps names (or other keys) to int positions, such as column names to column indexes, optionally
 * without regard to case; -1 stands for an absent name.
 */
public class StreamValueIO {
    private final BucketTable map;

    public StreamValueIO(int capacity, boolean ignoreCase) {
        map = new BucketTable(capacity, ignoreCase);
    }

    /** Maps name to index; returns the index name had before, or -1. */
    public int put(Object name, int index) {
        Object old = map.put(name, Integer.valueOf(index));
        return old == null ? -1 : ((Integer) old).intValue();
    }

    /** The index of name, or -1. */
    public int indexOf(Object name) {
        Object v = map.get(name);
        return v == null ? -1 : ((Integer) v).intValue();
    }

    /** The names held. */
    public Object[] keys() {
        return map.keys();
    }

    public void clear() {
        map.clear();
    }
}
