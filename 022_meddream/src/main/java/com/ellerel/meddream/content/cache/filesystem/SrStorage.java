/*
 * Serializes a structured report's tag map with SrUtils into the instance's "rawsr" file, using
 * the temp-file-then-rename flow.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.document.SrUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SrStorage extends BaseFileStorage<Map<String, DicomTag>> {
    public SrStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.RAWSR);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.RAWSR);
    }

    @Override
    public void storeToCache(Map<String, DicomTag> map, InstanceId instanceId) throws Exception {
        CacheFile cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
        // Temp file "_tmprawsr", renamed to "rawsr" below.
        File file = createTempFile(cacheFile, CachedFileSuffix.RAWSR.getString());
        // Try-with-resources closes and flushes the stream before the rename, so the file is
        // complete when it is moved and registered.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            SrUtils.save(map, outputStream);
        }
        renameTempFileAndStoreInCache(file);
    }
}
