package com.valsalia.global;

/**
 * A chained entry of IntHashMap: int key, value and the next entry of its bucket.
 */
public class HashEntry {
    int key;
    Object value;
    HashEntry next;

    protected HashEntry() {
    }

    HashEntry(int key, Object value, HashEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
