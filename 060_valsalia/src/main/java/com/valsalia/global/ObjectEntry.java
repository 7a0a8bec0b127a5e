package com.valsalia.global;

/**
 * One key and its value in a TableCache bucket chain.
 */
class ObjectEntry {
    int hash;
    Object key;
    Object value;
    ObjectEntry next;

    ObjectEntry(int hash, Object key, Object value, ObjectEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
