package com.valsalia.global;

/**
 * One entry of a KeyedCache table: the key's hash, the key, the value, and the next entry of the
 * same bucket.
 */
public class RowSource {
    public final int hash;
    public final Object key;
    public Object value;
    public RowSource next;
    /**
     * When KeyedCache.put added the entry, in puts counted from 1; evictOldest removes the lowest.
     */
    long order;

    public RowSource(int hash, Object key, Object value, RowSource next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
