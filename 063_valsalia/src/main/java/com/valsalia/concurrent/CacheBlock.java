package com.valsalia.concurrent;

/**
 * One cached block of a BlockCachedFile: its aligned start in the file and its bytes. Blocks are
 * equal when they start at the same place, which is how the pool finds them.
 */
class CacheBlock {
    long start;
    byte[] data;

    CacheBlock(long start, byte[] data) {
        this.start = start;
        this.data = data;
    }

    public boolean equals(Object o) {
        return o instanceof CacheBlock && ((CacheBlock) o).start == start;
    }

    public int hashCode() {
        return (int) (start ^ (start >>> 32));
    }
}
