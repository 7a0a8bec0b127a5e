/*
 * Caches the encapsulated document of a DICOM object as one "rawdoc" file per instance, using the
 * base class's temp-file-then-rename flow.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.toolkit.jdt.document.EncapsulatedDocumentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.springframework.stereotype.Service;

@Service
public class DocumentsStorage extends BaseFileStorage<DicomObject> {

    public DocumentsStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.RAWDOC);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return super.isCached(cacheFile, CachedFileSuffix.RAWDOC);
    }

    @Override
    public void storeToCache(DicomObject dicomObject, InstanceId instanceId) throws Exception {
        // All four ids go into the CacheFile, so the path matches lookups made with the same ids.
        CacheFile cacheFile = new CacheFile(instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
        // Creates "_tmprawdoc" and throws if a fresh temp file from another writer already exists.
        File file = createTempFile(cacheFile, CachedFileSuffix.RAWDOC.getString());
        doSave(dicomObject, file);
        // Dropping "_tmp" gives "rawdoc", the name that getCacheFile and isCached look for.
        renameTempFileAndStoreInCache(file);
    }

    void doSave(DicomObject dicomObject, File file) throws Exception {
        // FileOutputStream truncates, so a reused stale temp file is fully overwritten.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            EncapsulatedDocumentUtils.save(dicomObject, outputStream);
        }
    }
}
