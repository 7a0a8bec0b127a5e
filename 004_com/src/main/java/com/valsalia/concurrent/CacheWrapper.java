package com.valsalia.concurrent;

import java.io.File;

/**
 * A file or folder of a database held by a CacheFile: the same name, found in the cache's
 * folder.
 */
public class CacheWrapper extends VirtualFile {
    public CacheWrapper(VirtualFile source, CacheFile cache) {
        super(new File(cache.getFolder(), source.getName()));
    }
}
