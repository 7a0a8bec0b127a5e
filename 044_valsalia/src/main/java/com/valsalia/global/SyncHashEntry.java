package com.valsalia.global;

/**
 * An entry of SyncHashTable's chained buckets: the key's hash, the key, its value and the next
 * entry of the same bucket.
 */
class SyncHashEntry {
    int hash;
    Object key;
    Object value;
    SyncHashEntry next;

    SyncHashEntry(int hash, Object key, Object value, SyncHashEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
