package com.valsalia.storage;

import com.valsalia.global.CacheValue;

/**
 * One cached block of a file's bytes, a value of BlockCachedFile's block cache. Written from its
 * calls.
 */
class CacheBlock extends CacheValue {

    final byte[] data;

    CacheBlock(byte[] data) {
        this.data = data;
    }
}
