/*
 * Keeps cache files on disk in the tree cacheDir/storageId/hashed path of the CacheFile, with a
 * file name taken from a suffix. Writes go through a temp file: createTempFile makes the directory
 * and an empty "_tmp"+suffix file, the subclass fills it, and renameTempFileAndStoreInCache moves
 * it to its final name and registers it in CacheStorage. Lookups trust the CacheStorage registry
 * but drop entries whose file is gone. On Windows, paths over 260 characters are refused.
 */
package com.ellerel.meddream.content.cache.filesystem;

import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.util.HashedPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.Setter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFileStorage<T> {

    private static final Logger log = LoggerFactory.getLogger(BaseFileStorage.class);

    /**
     * Evaluated once at class load; if the property is absent, the "na" default counts as not
     * Windows.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "na").startsWith("Windows");
    /**
     * Root of every path built here; set from the properties in the constructor and replaceable
     * through the setter.
     */
    @Setter
    private Path cacheDir;
    final CacheStorage cacheStorage;

    /**
     * Age limit in seconds that separates an in-use temp file from a stale one in createTempFile.
     */
    final int threadTimeoutSeconds;

    public BaseFileStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage) {
        cacheDir = cacheProperties.getCacheDir();
        this.cacheStorage = cacheStorage;
        threadTimeoutSeconds = cacheProperties.getThreadTimeoutSeconds();
    }

    public CachedFileAttributes getCachedFileAttributes(File cachedFile) {
        return cacheStorage.getPreparationFileAttributes(cachedFile);
    }

    /**
     * Throws unless overridden; among the storages here only StudyStructureStorage overrides it.
     */
    public void removeFromCache(T t, String storageId) {
        throw new UnsupportedOperationException("Method 'removeFromCache' not implemented in class '" + getClass().getName() + "'");
    }

    abstract public File getCacheFile(final CacheFile cacheFile);

    abstract public boolean isCached(final CacheFile cacheFile);

    abstract public void storeToCache(T t, InstanceId instanceId) throws Exception;

    /**
     * Deletes the file on disk only, without touching the CacheStorage registry; any IOException,
     * including a missing file, is logged and gives false.
     */
    public boolean remove(final CacheFile cacheFile) {
        boolean ret = false;
        try {
            Files.delete(getCacheFile(cacheFile).toPath());
            ret = true;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return ret;
    }

    protected File createTempFile(final CacheFile cacheFile, String suffix) throws Exception {
        File dir = createTempDir(cacheFile);
        File file = new File(getPath(suffix, dir));
        try {
            Files.createFile(file.toPath());
            validateFile(file);
        } catch (FileAlreadyExistsException e) {
            // Example: with a 60 s timeout the cutoff is now minus 60000 ms. A temp file modified
            // after that is treated as in use and the exception propagates; an older one is
            // returned and reused.
            long time = (new Date()).getTime() - TimeUnit.SECONDS.toMillis(threadTimeoutSeconds);
            // if the file is fresh - throw exception
            if (FileUtils.isFileNewer(file, time)) {
                throw e;
            }
        }
        return file;
    }

    protected File createTempDir(final CacheFile cacheFile) throws IOException {
        File dir =  getCacheDir(cacheFile);
        Files.createDirectories(dir.toPath());
        return dir;
    }

    private String getPath(String suffix, File dir) {
        // The temp name is "_tmp" plus the suffix, for example "_tmpmeta", which the rename turns
        // into "meta".
        return dir.getAbsolutePath() + "/_tmp" + suffix;
    }

    private File getCacheDir(final CacheFile cacheFile) {
        // Throws only when both series and study UID are empty; either one alone is enough.
        if (!StringUtils.isNotEmpty(cacheFile.getSeriesUid()) && !StringUtils.isNotEmpty(cacheFile.getStudyUid())) {
            throw new RuntimeException("Empty CacheFile");
        }
        return cacheDir.resolve(cacheFile.getStorageId()).resolve(getPath(cacheFile)).toFile();
    }

    protected File getCacheFile(final CacheFile cacheFile, CachedFileSuffix suffix) {
        // Builds the same path as getCacheDir but skips the empty-UID check and creates no
        // directory.
        File parentDir = cacheDir.resolve(cacheFile.getStorageId()).resolve(getPath(cacheFile)).toFile();
        File ret = new File(parentDir, suffix.getString());

        validateFile(ret);
        return ret;
    }

    private Path getPath(CacheFile cacheFile) {
        return HashedPath.forCacheFile(cacheFile);
    }

    /**
     * A registry entry whose file no longer exists is removed, so the next call also reports
     * false.
     */
    protected boolean isCached(final CacheFile cacheFile, final CachedFileSuffix suffix) {
        File file = getCacheFile(cacheFile, suffix);
        boolean inCache = cacheStorage.isPreparationFileCached(file);
        if (inCache && !file.exists()) {
            cacheStorage.removeFromPreparationCache(file);
            inCache = false;
        }
        return inCache;
    }

    protected void renameTempFileAndStoreInCache(File file) throws IOException {
        // "_tmp" is removed from the file name only, so the result is always the sibling file.
        File destFile = new File(file.getParentFile(), file.getName().replace("_tmp", ""));
        renameTempFileAndStoreInCache(file, destFile);
    }

    /**
     * REPLACE_EXISTING overwrites any finished copy, and the file is registered only after the
     * move succeeds. NoSuchFile and AccessDenied are logged as errors and other
     * FileSystemExceptions as info; all are swallowed, so the caller sees success, while other
     * IOExceptions propagate.
     */
    protected void renameTempFileAndStoreInCache(File source, File dest) throws IOException {
        try{
            Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            cacheStorage.addToPreparationCache(dest);
        } catch (NoSuchFileException | AccessDeniedException e) {
            log.error(e.getMessage(), e);
        } catch (FileSystemException e) {
            log.info(e.getMessage(), e);
        }
    }

    // Windows paths longer than 260 characters are rejected
    protected void validateFile(File file) {
        if (IS_WINDOWS && file.getAbsolutePath().length() > 260) {
            log.error("File path is too long '" + file.getAbsolutePath() + "'");
            throw new MedDreamException("File path is too long.");
        }
    }
}
