/*
 * Frees disk space for the preparation cache on a schedule. When free space on the cache
 * directory's filesystem drops below a low watermark, it deletes the oldest cached preparation
 * files in batches of 100 until free space reaches a high watermark. Free space comes from
 * DiskFreeSpaceCalculator; CacheStorage supplies the files, removes them, and reports whether each
 * one is still cached. With two watermarks, a run that starts below the low mark carries on past
 * it. For example, with low 500 MB, high 1000 MB and 400 MB free, it cleans until at least 1000 MB
 * are free.
 */
package com.ellerel.meddream.service.preparation;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class PreparationCacheCleaner {

    private static final Logger log = LoggerFactory.getLogger(PreparationCacheCleaner.class);

    CachePreparationProperties properties;
    CacheStorage cacheStorage;
    DiskFreeSpaceCalculator freeSpaceCalculator;


    @Autowired
    public PreparationCacheCleaner(CachePreparationProperties properties, CacheStorage cacheStorage, DiskFreeSpaceCalculator freeSpaceCalculator) {
        this.properties = properties;
        this.cacheStorage = cacheStorage;
        this.freeSpaceCalculator = freeSpaceCalculator;
    }

    /**
     * Waits 20 s after startup, then waits the configured number of seconds after each run ends,
     * multiplied by 1000 to give ms. For example, 300 gives 300000 ms.
     */
    @Scheduled(initialDelay = 20000,
               fixedDelayString = "#{${com.ellerel.preparation.cacheFreeSpaceCleaningIntervalSeconds} * 1000}")
    public void checkFreeSpaceAndClean() {
        // The enabled flag is read on every run, not once at startup.
        if (!properties.isCacheFreeSpaceCleaningEnabled()) {
            log.debug("Free space clean up is disabled");
            return;
        }
        Path cacheDir = properties.getCacheDir();
        log.debug("Checking for Free space to clean up at: {}",
                cacheDir.toAbsolutePath().getRoot());

        long freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(cacheDir);
        if (freeSpaceInMegaBytes < properties.getCacheFreeSpaceLowWatermarkMegabytes()) {
            log.info("Current free space {} MB is lower than specified low watermark. Attempt to clean cache.",
                    freeSpaceInMegaBytes);

            cleanOldestCacheRecordsTillHighWatermark();
        } else {
            log.info("Current free space {} MB is above low watermark. No need to clean up yet.",
                    freeSpaceInMegaBytes);
        }
    }

    private void cleanOldestCacheRecordsTillHighWatermark() {

        // Free space is measured again here and becomes the loop's starting value.
        long freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(properties.getCacheDir());

        log.info("Cleaning cache files to free up space till {} MB",
                properties.getCacheFreeSpaceHighWatermarkMegabytes());



        Map<File, CachedFileAttributes> oldestCachedFiles =
                cacheStorage.getOldestPreparationFileAttributes(100);
        int filesRemoved = 0;
        int filesRemoveFailed = 0;

        if (oldestCachedFiles.isEmpty()) {
            log.debug("No cached files found. Nothing to clean.");
        }

        // The loop stops when the high watermark is reached, cleaning is switched off, no
        // cached files are left, or a whole batch fails to be removed.
        while (freeSpaceInMegaBytes < properties.getCacheFreeSpaceHighWatermarkMegabytes() &&
        // in case value is changed to false while we are deleting
               properties.isCacheFreeSpaceCleaningEnabled() &&
                !oldestCachedFiles.isEmpty()) {

            int removedBeforeBatch = filesRemoved;
            // The whole batch is removed in one call. Each file is then checked again, and only
            // files no longer cached count as removed.
            cacheStorage.removeFromPreparationCache(oldestCachedFiles.keySet());

            for (Map.Entry<File, CachedFileAttributes> cachedEntry : oldestCachedFiles.entrySet()) {
                File cachedFile = cachedEntry.getKey();
                if (cacheStorage.isPreparationFileCached(cachedFile)) {
                    log.warn("File {} was not removed from cache.", cachedFile);
                    filesRemoveFailed++;
                } else {
                    filesRemoved++;

                    if (log.isDebugEnabled()) {
                        String lastModifiedDate =
                                DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                                        Instant.ofEpochMilli(
                                                cachedEntry.getValue().getLastModifiedTime()));
                        log.debug("Removed from cache {}, lastModified at {}",
                                cachedFile.getName(), lastModifiedDate);
                    }
                }
            }

            // load more
            freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(properties.getCacheDir());
            // Ends cleaning when no file of the batch was removed, even if free space is still
            // below the high watermark.
            if (filesRemoved == removedBeforeBatch) {
                break;
            }
            // The next batch is fetched only after the previous one has left the cache, so it
            // holds the next oldest files.
            oldestCachedFiles = cacheStorage.getOldestPreparationFileAttributes(100);
        }

        log.info("{} preparation files removed ({} failed to remove). Clean up free space to {} MB.",
                filesRemoved, filesRemoveFailed, freeSpaceInMegaBytes);
    }
}
