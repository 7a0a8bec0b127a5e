/*
 * Hands every caller one shared factory, whose newBufferPool builds a BlockBuffer in the
 * configured temp directory, passing 8 * 1024 * 1024.
 */
package com.valsalia.storage;

class BufferCacheFactory extends PathHelper {
    private static BufferCacheFactory INSTANCE = new BufferCacheFactory();

    protected static BufferCacheFactory getInstance(MemoryFile caller) {
        return INSTANCE;
    }

    protected BlockBuffer newBufferPool() {
        return new BlockBuffer(CompressFile.config.getTempDir(), 8 * 1024 * 1024);
    }
}
