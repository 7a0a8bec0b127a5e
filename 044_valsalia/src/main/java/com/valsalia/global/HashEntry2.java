package com.valsalia.global;

/**
 * An entry of SyncHashTable's chained buckets: the key's hash, the key, its value and the next
 * entry of the same bucket.
 */
class HashEntry2 {
    int hash;
    Object key;
    Object value;
    HashEntry2 next;

    HashEntry2(int hash, Object key, Object value, HashEntry2 next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
