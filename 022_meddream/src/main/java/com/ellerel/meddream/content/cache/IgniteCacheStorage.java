/*
 * Keeps preparation-file attributes and cache events in Ignite caches reached through the thin
 * client's `ClientCache`. Preparation entries are keyed by the file's path relative to the
 * configured cache directory, with forward slashes. Events are keyed by their cacheable instance's
 * key. Each method looks up, or creates, its cache by name on every call, so no cache handle is
 * held between calls. `getOldestPreparationFileAttributes` returns dir-relative `File`s in age
 * order, and these match the keys that `removeFromPreparationCache(Set)` expects.
 */
package com.ellerel.meddream.content.cache;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.ignite.CacheName;
import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;
import com.ellerel.meddream.content.model.CacheEvent;
import com.ellerel.meddream.service.IgniteService;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.client.ClientCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("!ehcache")
@Service
public class IgniteCacheStorage implements CacheStorage {
    private static final Logger log = LoggerFactory.getLogger(IgniteCacheStorage.class);

    /**
     * Supplies the cache directory that every preparation key is made relative to.
     */
    protected final CachePreparationProperties preparationProperties;
    private final IgniteService igniteService;

    public IgniteCacheStorage(IgniteService igniteService, CachePreparationProperties preparationProperties) {
        this.preparationProperties = preparationProperties;
        this.igniteService = igniteService;
    }

    @Override
    public void addToPreparationCache(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file);
        // The first call creates the cache if absent; `put` overwrites any existing entry for the
        // same relative key.
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        cache.put(cacheDirRelatedPath, new CachedFileAttributes(file));
    }

    @Override
    public void removeFromPreparationCache(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file);
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        cache.remove(cacheDirRelatedPath);
    }

    @Override
    public boolean isPreparationFileCached(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file);
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        // Presence of the key only; unlike the Ehcache storage, the file on disk is not checked.
        return cache.containsKey(cacheDirRelatedPath);
    }

    @Override
    public CachedFileAttributes getPreparationFileAttributes(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file);
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        // Returns `null` when no entry exists for the key.
        return cache.get(cacheDirRelatedPath);
    }

    @Override
    public void addEventToCache(CacheEvent cacheEvent) {
        ClientCache<String, CacheEvent> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.FILE_CACHE_EVENTS.toString());
        // The key matches the argument of `getFileCacheEvent`, so a second event for the same
        // instance replaces the first.
        cache.put(cacheEvent.getCacheableInstance().getKey(), cacheEvent);
    }

    @Override
    public void removeEventFromCache(CacheEvent cacheEvent) {
        ClientCache<String, CacheEvent> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.FILE_CACHE_EVENTS.toString());
        cache.remove(cacheEvent.getCacheableInstance().getKey());
    }

    @Override
    public CacheEvent getFileCacheEvent(String key) {
        ClientCache<String, CacheEvent> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.FILE_CACHE_EVENTS.toString());
        return cache.get(key);
    }


    @Override
    public Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int limit) {
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        // Rows with `lastModifiedTime` of 0 or less are skipped, and the rest come oldest first.
        // For example, with times 5, 3, 0 and 9 and `limit` 2, the keys for 3 and then 5 are
        // returned.
        SqlFieldsQuery sql = new SqlFieldsQuery("select _key, lastModifiedTime from CachedFileAttributes where lastModifiedTime > 0 order by lastModifiedTime limit " + limit);
        List<List<?>> keyValues = cache.query(sql).getAll();
        // `LinkedHashMap` preserves the query's ascending-time order for callers that iterate it.
        Map<File, CachedFileAttributes> attributesByFile = new LinkedHashMap<>(keyValues.size());
        keyValues.forEach(
                result -> {
                    // The key is the dir-relative string, so this `File` holds a relative path,
                    // not one under the cache directory.
                    File cachedFile = new File((String) result.get(0));
                    CachedFileAttributes fileAttributes = new CachedFileAttributes(cachedFile);
                    // Overwrites whatever time the constructor set with the stored value, so the
                    // returned attributes carry the same time the query ordered by.
                    fileAttributes.setLastModifiedTime((Long) result.get(1));
                    attributesByFile.put(cachedFile, fileAttributes);
                }
        );
        return attributesByFile;
    }

    @Override
    public void removeFromPreparationCache(Set<File> dirRelatedFiles) {
        ClientCache<String, CachedFileAttributes> cache = igniteService.getIgniteClient().getOrCreateCache(CacheName.PREPARATION.toString());
        // Each path string, with forward slashes, is used as the key, so callers pass dir-relative
        // files such as those returned by getOldestPreparationFileAttributes.
        cache.removeAll(dirRelatedFiles.stream().map(file -> file.toPath().toString().replace('\\', '/')).collect(Collectors.toSet()));
    }

    private String getPreparationCacheDirRelatedPath(File file) {
        // Both paths are made absolute first, so relative inputs are compared from the same
        // working directory.
        Path cacheDir = preparationProperties.getCacheDir().toAbsolutePath();
        Path dirRelatedPath;
        try {
            // For example, a cache dir of `/data/cache` and a file `/data/cache/a/b.dcm` give
            // `a/b.dcm`. A file outside the directory yields a path starting with `..`.
            dirRelatedPath = cacheDir.relativize(file.toPath().toAbsolutePath());
        } catch (Exception e) {
            // Paths that cannot be relativized, such as different roots, are reported with both
            // paths in the message.
            throw new IllegalArgumentException(String.format("Failed to relativize cacheDir path '%s' with path '%s'", cacheDir, file), e);
        }
        // Backslash separators become `/`, so keys are the same on every platform.
        return dirRelatedPath.toString().replace('\\', '/');
    }
}
