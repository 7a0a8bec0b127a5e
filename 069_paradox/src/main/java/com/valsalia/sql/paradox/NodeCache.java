/*
 * Holds IndexBlock objects in a KeyedCache, looked up and removed by integer offset or removed by
 * block.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.KeyedCache;

import java.sql.SQLException;

/**
 * Caches index blocks by their offset.
 */
class NodeCache {
    private final static int MAX_SIZE = 500;
    private KeyedCache cache = new KeyedCache(833);

    protected IndexBlock get(int offset) throws SQLException {
        return (IndexBlock) cache.get(new Integer(offset));
    }

    protected void put(IndexBlock b) {
        // At 500 or more entries, one entry is evicted before the new block goes in.
        if (cache.size() >= MAX_SIZE) {
            cache.evict();
        }
        cache.put(b);
    }

    protected void remove(IndexBlock block) {
        cache.remove(block);

    }

    protected void removeKey(int key) {
        cache.remove(new Integer(key));
    }

    protected void clear() {
        cache.clear();
    }

}
