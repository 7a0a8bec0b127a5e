/*
 * Returns one shared instance whatever MemoryFile is passed, and builds BlockBuffer caches in the
 * default temp directory with argument 8388608 (8 × 1024 × 1024).
 */
package com.valsalia.concurrent;

class PageCacheFactory extends PathUtil {

    private static PageCacheFactory INSTANCE = new PageCacheFactory();

    protected static PageCacheFactory getInstance(MemoryFile mf) {
        return INSTANCE;
    }

    protected BlockBuffer createCache() {
        return new BlockBuffer(ArchiveSession.defaultOptions.getTempDir(), 8388608);
    }

}
