package com.ellerel.meddream.content.cache;

import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;
import com.ellerel.meddream.content.model.CacheEvent;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * Storage of the preparation cache entries and cache events.
 */
public interface CacheStorage {
    /**
     * Adds filePath to preparation cache.
     *
     * @param filePath path of file in raw cache directory (ends with .dcm)
     */
    void addToPreparationCache(File filePath);

    /**
     * Removes filePath from the preparation cache.
     */
    void removeFromPreparationCache(File filePath);

    /**
     * Checks if file is preparation cached.
     * @param filePath path of file in raw cache directory (ends with .dcm)
     * @return True, if files exist in preparation cache. False if not.
     */
    boolean isPreparationFileCached(File filePath);

    /**
     * Obtains the attributes for given file.
     *
     * @param filePath path of file in raw cache directory (ends with .dcm)
     * @return Obtains the attributes for given file.
     */
    CachedFileAttributes getPreparationFileAttributes(File filePath);

    /**
     * Add cache event
     */
    void addEventToCache(CacheEvent cacheEvent);

    /**
     * Removes the file events of file
     *
     * @param cacheEvent file event to remove
     */
    void removeEventFromCache(CacheEvent cacheEvent);

    /**
     * Returns the cache event of the file.
     */
    CacheEvent getFileCacheEvent(String fileName);

    /**
     * Obtains oldest used cache files.
     *
     * @param numberOfLastPreviewedFiles used to exclude from truncation.
     * @return The first files that should be removed from cache.
     */
    Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int numberOfLastPreviewedFiles);

    /**
     * Removes a collection of old preparation files from cache
     */
    void removeFromPreparationCache(Set<File> filesToRemove);
}
