package com.valsalia.global;

/**
 * An entry of ObjectHashTable's chains: a key, its hash, its value and the next entry of the
 * same bucket.
 */
class ObjectHashEntry {
    int hash;
    Object key;
    Object value;
    ObjectHashEntry next;

    ObjectHashEntry(int hash, Object key, Object value, ObjectHashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
