package com.valsalia.global;

/**
 * One entry of a hashed bucket chain: the key's hash, key, value and the next entry of the
 * bucket.
 */
class CacheEntry {
    int hash;
    Object key;
    Object value;
    CacheEntry next;

    CacheEntry(int hash, Object key, Object value, CacheEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
