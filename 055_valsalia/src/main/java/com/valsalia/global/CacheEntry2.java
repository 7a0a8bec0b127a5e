package com.valsalia.global;

/**
 * One chained entry of a BucketTable slot: the key's hash, the key, the value and the next entry
 * of the same slot.
 */
public class CacheEntry2 {
    int hash;
    Object key;
    Object value;
    CacheEntry2 next;

    protected CacheEntry2(int hash, Object key, Object value, CacheEntry2 next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
