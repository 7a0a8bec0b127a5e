package com.valsalia.global;

/**
 * One chained entry of a BucketTable slot: the key's hash, the key, the value and the next entry
 * of the same slot.
 */
public class BucketEntry {
    int hash;
    Object key;
    Object value;
    BucketEntry next;

    protected BucketEntry(int hash, Object key, Object value, BucketEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
