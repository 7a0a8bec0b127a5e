/*
 * Takes an MP4 that already exists elsewhere and moves it into the cache as the instance's "mp4"
 * file. It writes no bytes of its own and uses no "_tmp" file.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Mp4Storage extends BaseFileStorage<Mp4Storage.Mp4StorageParam> {

    private static final Logger log = LoggerFactory.getLogger(Mp4Storage.class);

    @Autowired
    public Mp4Storage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.MP4);
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.MP4);
    }

    @Override
    public void storeToCache(Mp4StorageParam storageParam, InstanceId instanceId) throws Exception {
        CacheFile cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
        // Only the directory is wanted here: this checks the UIDs and creates the parent folder so
        // the move has a target.
        createTempDir(cacheFile);
        // The source is moved, not copied, and replaces any existing "mp4". If the source is
        // missing, the error is logged and nothing is registered.
        renameTempFileAndStoreInCache(storageParam.srcFile, getCacheFile(cacheFile, CachedFileSuffix.MP4));
    }

    /**
     * Wraps the source file; storeToCache moves it away, so it cannot be stored twice.
     */
    public static class Mp4StorageParam {
        private final File srcFile;

        public Mp4StorageParam(File srcFile) {
            this.srcFile = srcFile;
        }
    }
}
