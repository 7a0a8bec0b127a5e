/*
 * Puts video content for an instance into the cache under the MPEG suffix. When the DICOM object
 * already has a temp file, that file itself is moved into place. Otherwise a small JSON file
 * holding the pixel-data offset and length is written and cached in its place. A reader of the
 * cached file has to handle either form.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.springframework.stereotype.Service;

@Service
public class VideoStorage extends BaseFileStorage<CustomDicomObject> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * These are the JSON keys of the fallback file: an object written here looks like
     * {"offset":1234,"length":5678}.
     */
    public static final String OFFSET_PARAMETER = "offset";
    public static final String LENGTH_PARAMETER = "length";

    public VideoStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.MPEG);
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.MPEG);
    }

    @Override
    public void storeToCache(CustomDicomObject customDicomObject, InstanceId instanceId)
            throws Exception {

        // Taken before anything else; its being null decides which of the two file forms gets
        // cached.
        var tempFile = customDicomObject.getTempFile();

        var cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        // The directory is created even when the object's own temp file is used, so the target
        // location exists before the rename.
        createTempDir(cacheFile);

        if (tempFile == null) {
            // create temp file with the pixel data offset and length parameters

            tempFile = Files.createTempFile("dicom-data-cache", ".customDicomObject");

            HashMap<String, Long> params = new HashMap<>();
            params.put(OFFSET_PARAMETER, customDicomObject.getPixelDataOffset());
            params.put(LENGTH_PARAMETER, customDicomObject.getPixelDataLength());

            OBJECT_MAPPER.writeValue(tempFile.toFile(), params);
        }

        // Unlike the other storages, this passes an explicit target, the MPEG cache file for this
        // instance.
        renameTempFileAndStoreInCache(tempFile.toFile(), 
                getCacheFile(cacheFile, CachedFileSuffix.MPEG));
    }
}
