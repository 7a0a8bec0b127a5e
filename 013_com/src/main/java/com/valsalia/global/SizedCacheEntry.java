package com.valsalia.global;

import com.dorlafen.global.IntHashtableEntry;

/**
 * An entry of WeightedHashCache, counting how often it was looked up.
 */
class SizedCacheEntry extends IntHashtableEntry {
    int hits;

    SizedCacheEntry(int key, Object value, IntHashtableEntry next) {
        super(key, value, next);
    }
}
