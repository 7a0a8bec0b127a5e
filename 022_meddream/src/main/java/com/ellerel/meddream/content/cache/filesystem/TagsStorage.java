/*
 * Caches the DICOM tag map of one instance as a JSON file and reads it back. `storeToCache`
 * serializes the map with Jackson into a temp file from the base storage, then passes that file to
 * `renameTempFileAndStoreInCache`. `getFromCache` reads the same TAG-suffixed file through
 * `InstanceMetadataTags`. The two sides share the file, so that reader must understand the JSON
 * Jackson writes here.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.InstanceMetadataTags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TagsStorage extends BaseFileStorage<Map<String, DicomTag>> {

    /**
     * One shared Jackson mapper serves every write, since the class holds no other per-call state.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public TagsStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.TAG);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.TAG);
    }

    @Override
    public void storeToCache(Map<String, DicomTag> tags, InstanceId instanceId) throws Exception {
        var cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        var tempFile = createTempFile(cacheFile, CachedFileSuffix.TAG.getString());
        try (var outputStream = new FileOutputStream(tempFile)) {
            OBJECT_MAPPER.writeValue(outputStream, tags);
        }
        // Only runs after the try block has closed the stream, so the file is complete when it is
        // handed on. If `writeValue` throws, the rename is skipped and the temp file stays where
        // it is.
        renameTempFileAndStoreInCache(tempFile);
    }

    /**
     * Reads the file that `getCacheFile` points to without first calling `isCached`, so a missing
     * file surfaces as the exception from the reader.
     */
    public Map<String, DicomTag> getFromCache(final CacheFile cacheFile) throws IOException {
        return InstanceMetadataTags.getFromFile(getCacheFile(cacheFile, CachedFileSuffix.TAG));
    }
}
