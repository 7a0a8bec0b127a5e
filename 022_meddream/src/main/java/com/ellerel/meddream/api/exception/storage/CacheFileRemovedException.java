/*
 * Storage error for a removed cache file; the message uses the file's name, not its full path.
 */
package com.ellerel.meddream.api.exception.storage;

import java.io.File;

public class CacheFileRemovedException extends BaseStorageException {

    public CacheFileRemovedException(File file) {
        super("Cache file '" + file.getName() + "' was removed.");
    }
}
