package com.valsalia.global;

/**
 * One entry of IntHashtable's bucket chains: the key's hash, key, int value and the next entry.
 */
class HashEntry {
    int hash;
    Object key;
    int value;
    HashEntry next;

    HashEntry(int hash, Object key, int value, HashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
