/*
 * Base for providers whose content must be in a file cache before it can be read. prepareContent
 * builds the cache key and asks the subclass's storage whether that key is cached. On a miss, it
 * blocks on the shared DICOM data cache until the instance is stored.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.exception.storage.FileCacheException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.CacheableInstance;
import com.ellerel.meddream.content.model.ImageId;

import java.util.concurrent.Future;

import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

public abstract class PreparableContentProvider<T, V> extends BaseContentProvider<T, V> {

    public PreparableContentProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    /**
     * Each subclass names the storage whose isCached check decides whether a fetch is needed.
     */
    public abstract BaseFileStorage getStorage();

    public CacheFile prepareContent(CacheableInstance param) throws Exception {
        final String studyUid = param.getStudyUid();
        final String seriesUid = param.getSeriesUid();
        final String instanceUid = param.getInstanceUid();
        final String storageId = param.getStorageId();

        // Non-image parameters are keyed as frame 0.
        final Integer frameId = param instanceof ImageId ? ((ImageId) param).getFrameId() : 0;
        CacheFile cacheFile = new CacheFile(studyUid, seriesUid, instanceUid, frameId, storageId);

        if (!getStorage().isCached(cacheFile)) {
            Future<Boolean> future = dicomDataCache.storeToCache(studyUid, seriesUid, instanceUid, storageId);
            Assert.notNull(future, "sync error/handler not present");
            // Blocks until the store completes; a false result becomes a 422 FileCacheException. A
            // null future has already failed the assertion above with IllegalArgumentException.
            boolean success = future.get();
            if (!success) {
                throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY);
            }
        }
        return cacheFile;
    }
}
