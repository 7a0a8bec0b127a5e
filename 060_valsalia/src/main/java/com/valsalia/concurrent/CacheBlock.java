package com.valsalia.concurrent;

/**
 * One cached block of a BlockCache.
 */
class CacheBlock {
    final byte[] data;

    CacheBlock(byte[] data) {
        this.data = data;
    }
}
