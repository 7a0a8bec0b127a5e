/*
 * Caches one study's structure as a JSON "struct" file keyed only by study UID and storage id.
 * isCached and getFromCache take the read lock and removeFromCache the write lock, so removing the
 * registry entry never interleaves with a read. storeToCache does not take that lock; it is
 * synchronized on the bean, so only one write runs at a time.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.exception.storage.CacheFileRemovedException;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.stereotype.Service;

@Service
public class StudyStructureStorage extends BaseFileStorage<StudyStructureResource> {

    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Shared by all readers and removers of this bean; the read lock lets lookups run in parallel.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public StudyStructureStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        super(cacheProperties, cacheStorage);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile){
        return super.getCacheFile(cacheFile, CachedFileSuffix.STRUCT);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        try {
            lock.readLock().lock();
            return super.isCached(cacheFile, CachedFileSuffix.STRUCT);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public synchronized void storeToCache(StudyStructureResource studyStructureResource, InstanceId instanceId) throws Exception {
        // The study UID comes from the resource and only the storage id from instanceId; with no
        // series UID, getCacheDir accepts this only if the study UID is non-empty.
        CacheFile cacheFile = new CacheFile(studyStructureResource.getStudyInstanceUID(), instanceId.getStorageId());
        File file = createTempFile(cacheFile, CachedFileSuffix.STRUCT.getString());
        try (OutputStream outputStream = new FileOutputStream(file)) {
            objectMapper.writeValue(outputStream, studyStructureResource);
        }
        renameTempFileAndStoreInCache(file);
    }

    @Override
    public void removeFromCache(StudyStructureResource studyStructureResource, String storageId) {
        try {
            lock.writeLock().lock();
            CacheFile cacheFile = new CacheFile(studyStructureResource.getStudyInstanceUID(), storageId);
            File file = getCacheFile(cacheFile, CachedFileSuffix.STRUCT);
            cacheStorage.removeFromPreparationCache(file);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public StudyStructureResource getFromCache(final CacheFile cacheFile) throws IOException {
        try {
            lock.readLock().lock();
            // The registry is not consulted here; a file that was removed from the registry but is
            // still on disk is still read.
            File file = getCacheFile(cacheFile, CachedFileSuffix.STRUCT);
            // A file missing from disk gives CacheFileRemovedException rather than a read error.
            if (!file.exists()) {
                throw new CacheFileRemovedException(file);
            }
            try (InputStream inputStream = new FileInputStream(file)) {
                return objectMapper.readValue(inputStream, StudyStructureResource.class);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
}
