package com.dorlafen.global;

/**
 * One entry that ExpiryCleaner has scheduled: the key of a cache and the msecs left.
 */
class CacheEntry {
    final ObjectCache cache;
    final int key;
    int expiry;

    CacheEntry(ObjectCache cache, int key, int expiry) {
        this.cache = cache;
        this.key = key;
        this.expiry = expiry;
    }

    /** The same key of the same cache, whatever the time left. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CacheEntry && ((CacheEntry) o).cache == cache && ((CacheEntry) o).key == key;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(cache) * 31 + key;
    }
}
