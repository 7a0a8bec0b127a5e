package com.valsalia.sql.paradox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The blocks of a file last read, by block number; the least recently used ones are dropped past
 * 64 blocks.
 */
class PageCache {
    private static final int CAPACITY = 64;

    private final LinkedHashMap<Integer, DataBlock> blocks = new LinkedHashMap<Integer, DataBlock>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<Integer, DataBlock> eldest) {
            return size() > CAPACITY;
        }
    };

    synchronized DataBlock get(int blockNumber) {
        return blocks.get(Integer.valueOf(blockNumber));
    }

    synchronized void put(DataBlock block) {
        blocks.put(Integer.valueOf(block.blockNumber), block);
    }

    synchronized void remove(DataBlock block) {
        Integer key = Integer.valueOf(block.blockNumber);
        if (blocks.get(key) == block) {
            blocks.remove(key);
        }
    }

    synchronized void removeBlock(int blockNumber) {
        blocks.remove(Integer.valueOf(blockNumber));
    }

    synchronized void clear() {
        blocks.clear();
    }
}
