/*
 * Holds the settings bound from keys under com.ellerel.preparation, with field initializers as
 * defaults for absent keys, and exposes them through getters. EhCacheConfiguration reads
 * cacheTimeToIdleSeconds from it to set the idle time of the preparation cache. Because the class
 * is @Validated, a bound value that breaks a constraint, such as a missing cacheDir, stops the
 * properties bean from being created. clone copies it field by field through the setters, so
 * setting values on the copy leaves the bound instance unchanged.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.service.StorageDirectoryFilesWatcher;

import java.nio.file.Path;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from keys under com.ellerel.preparation; the field values below are the defaults used
 * when a key is absent.
 */
@Validated
@ConfigurationProperties("com.ellerel.preparation")
public class CachePreparationProperties implements Cloneable {

    /**
     * Spring Boot's relaxed binding maps each field to a dashed key; for example,
     * com.ellerel.preparation.core-thread-count sets coreThreadCount. A key that is left out keeps
     * the initializer, here 5.
     */
    @NotNull
    private int coreThreadCount = 5;
    @NotNull
    private int maxThreadCount = 40;
    @NotNull
    private int workQueueSize = 120;
    @NotNull
    private int threadTimeoutSeconds = 120;
    @NotNull
    private int maxRetriesOnFail = 3;
    @NotNull
    private int multiFrameThreadCount = 5;
    @NotNull
    private int multiFrameThreadTimeoutSeconds = 300;
    @NotNull
    private Path cacheDir;

    private boolean enabled = true;

    /**
     * No default: it stays null when no storages are configured, and clone passes that null on.
     */
    private List<StorageDirectoryFilesWatcher.WatchedStorage> watchingStorages;
    /**
     * Two separate persistence flags: cachePersistenceEnabled here and persistCache below. Both
     * default to false, are set by different keys (cache-persistence-enabled and persist-cache),
     * and clone copies each one.
     */
    private boolean cachePersistenceEnabled;
    /**
     * A long that stays 0 when its key is absent; EhCacheConfiguration writes this value as the
     * time-to-idle of the preparation cache.
     */
    private long cacheTimeToIdleSeconds;

    private boolean cacheFreeSpaceCleaningEnabled = false;

    /**
     * A long holding the product 3 * 60 = 180 seconds until the
     * cache-free-space-cleaning-interval-seconds key overrides it.
     */
    private long cacheFreeSpaceCleaningIntervalSeconds = 3 * 60; //3min
    /**
     * In megabytes: the low default is 1024 MB and the high default is 1024 * 2 = 2048 MB, so out
     * of the box the high watermark sits 1024 MB above the low one.
     */
    private long cacheFreeSpaceLowWatermarkMegabytes = 1024L;
    private long cacheFreeSpaceHighWatermarkMegabytes = 1024L * 2;
    @NotNull
	private int cacheFirstSeriesInstances = 16;

	private boolean persistCache;

    /**
     * Builds a new instance through the setters rather than super.clone, copying all 18 fields. A
     * field added to the class must also be copied here, or the copy keeps its initializer. The
     * Path and the watchingStorages list are passed by reference, so the copy and the original
     * share the same list object.
     */
    public Object clone() {
        CachePreparationProperties cacheProperties = new CachePreparationProperties();

        cacheProperties.setEnabled(isEnabled());
        cacheProperties.setCacheDir(getCacheDir());
        cacheProperties.setCachePersistenceEnabled(isCachePersistenceEnabled());
        cacheProperties.setCacheFreeSpaceCleaningEnabled(isCacheFreeSpaceCleaningEnabled());
        cacheProperties.setCacheFreeSpaceCleaningIntervalSeconds(getCacheFreeSpaceCleaningIntervalSeconds());
        cacheProperties.setCacheTimeToIdleSeconds(getCacheTimeToIdleSeconds());
        cacheProperties.setCacheFreeSpaceLowWatermarkMegabytes(getCacheFreeSpaceLowWatermarkMegabytes());
        cacheProperties.setCacheFreeSpaceHighWatermarkMegabytes(getCacheFreeSpaceHighWatermarkMegabytes());
        cacheProperties.setCoreThreadCount(getCoreThreadCount());
        cacheProperties.setMaxThreadCount(getMaxThreadCount());
        cacheProperties.setMaxRetriesOnFail(getMaxRetriesOnFail());
        cacheProperties.setMultiFrameThreadCount(getMultiFrameThreadCount());
        cacheProperties.setMultiFrameThreadTimeoutSeconds(getMultiFrameThreadTimeoutSeconds());
        cacheProperties.setThreadTimeoutSeconds(getThreadTimeoutSeconds());
        cacheProperties.setWatchingStorages(getWatchingStorages());
        cacheProperties.setWorkQueueSize(getWorkQueueSize());
		cacheProperties.setCacheFirstSeriesInstances(getCacheFirstSeriesInstances());
		cacheProperties.setPersistCache(isPersistCache());

        return cacheProperties;
    }

    public int getCoreThreadCount() {
        return coreThreadCount;
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    public int getWorkQueueSize() {
        return workQueueSize;
    }

    public int getThreadTimeoutSeconds() {
        return threadTimeoutSeconds;
    }

    public int getMaxRetriesOnFail() {
        return maxRetriesOnFail;
    }

    public int getMultiFrameThreadCount() {
        return multiFrameThreadCount;
    }

    public int getMultiFrameThreadTimeoutSeconds() {
        return multiFrameThreadTimeoutSeconds;
    }

    public Path getCacheDir() {
        return cacheDir;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public List<StorageDirectoryFilesWatcher.WatchedStorage> getWatchingStorages() {
        return watchingStorages;
    }


    public boolean isCachePersistenceEnabled() {
        return cachePersistenceEnabled;
    }


    public long getCacheTimeToIdleSeconds() {
        return cacheTimeToIdleSeconds;
    }

    public boolean isCacheFreeSpaceCleaningEnabled() {
        return cacheFreeSpaceCleaningEnabled;
    }

    public long getCacheFreeSpaceCleaningIntervalSeconds() {
        return cacheFreeSpaceCleaningIntervalSeconds;
    }

    public long getCacheFreeSpaceLowWatermarkMegabytes() {
        return cacheFreeSpaceLowWatermarkMegabytes;
    }

    public long getCacheFreeSpaceHighWatermarkMegabytes() {
        return cacheFreeSpaceHighWatermarkMegabytes;
    }

	public int getCacheFirstSeriesInstances() {
		return cacheFirstSeriesInstances;
	}

	public boolean isPersistCache() {
		return persistCache;
	}

	public void setCoreThreadCount(final int coreThreadCount) {
        this.coreThreadCount = coreThreadCount;
    }

    public void setMaxThreadCount(final int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    public void setWorkQueueSize(final int workQueueSize) {
        this.workQueueSize = workQueueSize;
    }

    public void setThreadTimeoutSeconds(final int threadTimeoutSeconds) {
        this.threadTimeoutSeconds = threadTimeoutSeconds;
    }

    public void setMaxRetriesOnFail(final int maxRetriesOnFail) {
        this.maxRetriesOnFail = maxRetriesOnFail;
    }

    public void setMultiFrameThreadCount(final int multiFrameThreadCount) {
        this.multiFrameThreadCount = multiFrameThreadCount;
    }

    public void setMultiFrameThreadTimeoutSeconds(final int multiFrameThreadTimeoutSeconds) {
        this.multiFrameThreadTimeoutSeconds = multiFrameThreadTimeoutSeconds;
    }

    public void setCacheDir(final Path cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen through
     * getWatchingStorages and by any clone.
     */
    public void setWatchingStorages(final List<StorageDirectoryFilesWatcher.WatchedStorage> watchingStorages) {
        this.watchingStorages = watchingStorages;
    }

    public void setCachePersistenceEnabled(final boolean cachePersistenceEnabled) {
        this.cachePersistenceEnabled = cachePersistenceEnabled;
    }

    public void setCacheTimeToIdleSeconds(final long cacheTimeToIdleSeconds) {
        this.cacheTimeToIdleSeconds = cacheTimeToIdleSeconds;
    }

    public void setCacheFreeSpaceCleaningEnabled(final boolean cacheFreeSpaceCleaningEnabled) {
        this.cacheFreeSpaceCleaningEnabled = cacheFreeSpaceCleaningEnabled;
    }

    public void setCacheFreeSpaceCleaningIntervalSeconds(final long cacheFreeSpaceCleaningIntervalSeconds) {
        this.cacheFreeSpaceCleaningIntervalSeconds = cacheFreeSpaceCleaningIntervalSeconds;
    }

    public void setCacheFreeSpaceLowWatermarkMegabytes(final long cacheFreeSpaceLowWatermarkMegabytes) {
        this.cacheFreeSpaceLowWatermarkMegabytes = cacheFreeSpaceLowWatermarkMegabytes;
    }

    public void setCacheFreeSpaceHighWatermarkMegabytes(final long cacheFreeSpaceHighWatermarkMegabytes) {
        this.cacheFreeSpaceHighWatermarkMegabytes = cacheFreeSpaceHighWatermarkMegabytes;
    }

	public void setCacheFirstSeriesInstances(final int cacheFirstSeriesInstances) {
		this.cacheFirstSeriesInstances = cacheFirstSeriesInstances;
	}

	public void setPersistCache(final boolean persistCache) {
		this.persistCache = persistCache;
	}
}
