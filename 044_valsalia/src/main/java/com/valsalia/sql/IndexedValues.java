package com.valsalia.sql;

/**
 * Groups one key with two parallel lists, so that indexes.get(i) goes with values.get(i).
 */
class IndexedValues {
    protected Object key;
    protected com.valsalia.global.IntList indexes;
    protected com.valsalia.global.ObjectList values;

    /**
     * Starts with one index/value pair already added.
     */
    protected IndexedValues(Object key, int index, Object value) {
        this.key = key;
        this.indexes = new com.valsalia.global.IntList(5);
        this.values = new com.valsalia.global.ObjectList(5);
        this.add(index, value);
    }

    /**
     * Appends to both lists together, which keeps their positions aligned.
     */
    protected void add(int index, Object value) {
        this.indexes.add(index);
        this.values.add(value);
    }
}
