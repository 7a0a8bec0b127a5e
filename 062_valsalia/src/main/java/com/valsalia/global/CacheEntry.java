package com.valsalia.global;

/**
 * One entry of a hashed bucket chain: the key's hash, key, value and the next entry of the
 * bucket.
 */
class CacheEntry implements Cloneable {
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

    /**
     * A copy of this entry and the rest of its chain; keys and values are shared.
     */
    public Object clone() {
        return new CacheEntry(hash, key, value, next == null ? null : (CacheEntry) next.clone());
    }

    /**
     * As clone, with each value copied through KeyEquality.copyElement.
     */
    public Object copy() {
        return new CacheEntry(hash, key, KeyEquality.copyElement(value), next == null ? null : (CacheEntry) next.copy());
    }
}
