package com.valsalia.global;

/**
 * An entry of IntHashTable's chains: a key, its hash, its int value and the next entry of the
 * same bucket.
 */
class IntHashEntry {
    int hash;
    Object key;
    int value;
    IntHashEntry next;

    IntHashEntry(int hash, Object key, int value, IntHashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
