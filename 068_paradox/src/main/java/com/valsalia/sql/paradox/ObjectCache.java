/*
 * Keeps up to 500 PageBlock objects keyed by block number; put evicts an entry through
 * IntHashMap.evict whenever the map already holds 500, even when the new block replaces an
 * existing key.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.IntHashMap;

import java.sql.SQLException;

class ObjectCache {
    private static final int MAX_SIZE = 500;
    private IntHashMap cache = new IntHashMap(833);

    protected ObjectCache() {
    }

    protected PageBlock get(int blockNumber) throws SQLException {
        PageBlock result = (PageBlock)this.cache.get(blockNumber);
        return result;
    }

    protected void put(PageBlock block) {
        if (this.cache.size() >= 500) {
            this.cache.evict();
        }
        this.cache.put(block.blockNumber, block);
    }

    protected void remove(PageBlock block) {
        this.removeKey(block.blockNumber);
    }

    protected void removeKey(int blockNumber) {
        this.cache.remove(blockNumber);
    }

    protected void clear() {
        this.cache.clear();
    }
}
