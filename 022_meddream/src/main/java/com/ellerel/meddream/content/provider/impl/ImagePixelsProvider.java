/*
 * Serves cached pixel files for an image instance or for one of its frames. It overrides the
 * inherited preparation so that a request for a frame above zero fills the cache through the
 * frame-level store call. Frame zero and non-image parameters use the whole-instance store
 * instead. Both branches block on the returned future and fail when it yields false.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.exception.storage.FileCacheException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.PixelsStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.CacheableInstance;
import com.ellerel.meddream.content.model.ImageId;

import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class ImagePixelsProvider extends BaseFileProviderFromInstanceId {
    @Autowired
    PixelsStorage pixelsStorage;

    public ImagePixelsProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        return pixelsStorage;
    }

    @Override
    public CacheFile prepareContent(CacheableInstance param) throws Exception {
        final String studyUid = param.getStudyUid();
        final String seriesUid = param.getSeriesUid();
        final String instanceUid = param.getInstanceUid();
        final String storageId = param.getStorageId();

        // Only an ImageId carries a frame number. Any other parameter is keyed as frame 0 and so
        // takes the whole-instance branch.
        final Integer frameId = param instanceof ImageId ? ((ImageId) param).getFrameId() : 0;
        CacheFile cacheFile = new CacheFile(studyUid, seriesUid, instanceUid, frameId, storageId);

        if (!getStorage().isCached(cacheFile)) {
            if (frameId > 0) {
                Future<Boolean> future = dicomDataCache.storeFramesToCache(studyUid, seriesUid, instanceUid, storageId);
                // A null future means no handler ran; Assert.notNull then throws
                // IllegalArgumentException with this message rather than a null pointer error.
                Assert.notNull(future, "sync error/handler not present");
                // get blocks until the store finishes, and a failure inside it surfaces as
                // ExecutionException. A false result becomes a 422 FileCacheException naming the
                // parameter.
                boolean success = future.get();
                if (!success) {
                    throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY);
                }
            } else {
                Future<Boolean> future = dicomDataCache.storeToCache(studyUid, seriesUid, instanceUid, storageId);
                Assert.notNull(future, "sync error/handler not present");
                future.get();
                boolean success = future.get();
                if (!success) {
                    throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY);
                }
            }
        }
        return cacheFile;
    }
}
