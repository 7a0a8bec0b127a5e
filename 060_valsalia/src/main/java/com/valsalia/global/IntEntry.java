package com.valsalia.global;

/**
 * One key and its int value in a TypeMapper bucket chain.
 */
class IntEntry {
    int hash;
    Object key;
    int value;
    IntEntry next;

    IntEntry(int hash, Object key, int value, IntEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
