/*
 * Records which preparation files are cached in a Spring `Cache` named after
 * `CacheName.PREPARATION`. Each entry is keyed by the file's absolute path and holds the `File`
 * itself. After Spring sets properties, if persistence is enabled and `cache.keys` exists, each
 * line of that file is added again as an entry. A lookup counts as cached only when the entry is
 * present and the file can still be opened. This storage keeps no event entries and no age
 * ordering.
 */
package com.ellerel.meddream.content.cache;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.ignite.CacheName;
import com.ellerel.meddream.content.cache.ignite.CachedFileAttributes;
import com.ellerel.meddream.content.model.CacheEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("ehcache")
@Service
@ConfigurationProperties(prefix = "com.ellerel.ehcache")
public class EhCacheCacheStorage implements CacheStorage, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(EhCacheCacheStorage.class);

    /**
     * The same cache name `IgniteCacheStorage` uses for preparation entries.
     */
    public static final String FILE_CACHE = CacheName.PREPARATION.toString();
    /**
     * A relative path, so `java.io.File` resolves it against the process working directory; each
     * line holds one path.
     */
    public static final File CACHE_KEYS_FILE = new File("cache.keys");

    private final CacheManager cacheManager;
    private final CachePreparationProperties cachePreparationProperties;

    public EhCacheCacheStorage(CacheManager cacheManager, CachePreparationProperties cachePreparationProperties) {
        this.cacheManager = cacheManager;
        this.cachePreparationProperties = cachePreparationProperties;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Both conditions must hold; otherwise startup leaves the cache as the `CacheManager`
        // built it.
        if(cachePreparationProperties.isPersistCache() && CACHE_KEYS_FILE.exists()) {
            try (Scanner scanner = new Scanner(new FileInputStream(CACHE_KEYS_FILE))) {
                while(scanner.hasNextLine()) {
                    addToPreparationCache(new File(scanner.nextLine()));
                }
            }
        }
    }

    @Override
    public void addToPreparationCache(File file) {
        Cache cache = getCache(FILE_CACHE);
        // Keying by absolute path makes a relative and an absolute spelling of one location, from
        // the same working directory, share a single entry.
        cache.put(file.getAbsolutePath(), file);
    }

    @Override
    public void removeFromPreparationCache(File file) {
        Cache cache = getCache(FILE_CACHE);
        cache.evict(file.getAbsolutePath());
    }

    @Override
    public boolean isPreparationFileCached(File file) {
        Cache cache = getCache(FILE_CACHE);
        // The `&&` short-circuits, so the disk is touched only when an entry exists. An entry
        // whose file was deleted or is unreadable reports `false`, but the entry stays in the
        // cache.
        return cache.get(file.getAbsolutePath()) != null && checkCanRead(file);
    }

    @Override
    public CachedFileAttributes getPreparationFileAttributes(File file) {
        // Built from the given file alone; the cache is not consulted.
        return new CachedFileAttributes(file);
    }

    @Override
    public void addEventToCache(CacheEvent cacheEvent) {
        throw new NotImplementedException("Method not implemented");
    }

    @Override
    public void removeEventFromCache(CacheEvent cacheEvent) {
        throw new NotImplementedException("Method not implemented");
    }

    private Cache getCache(String cacheName) {
        return cacheManager.getCache(cacheName);
    }

    @Override
    public CacheEvent getFileCacheEvent(String key) {
        throw new NotImplementedException("Method not implemented");
    }


    @Override
    public Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int limit) {
        // No modification times are kept here, so age-based selection finds nothing.
        return Collections.emptyMap();
    }

    @Override
    public void removeFromPreparationCache(Set<File> dirRelatedFiles) {
        // no-op for the ehcache storage
    }


    /**
     * Opens and immediately closes a stream to prove readability. A missing file returns `false`
     * without logging. An `IOException` is logged as a warning and also yields `false`.
     */
    protected boolean checkCanRead(File file) {
        boolean ret = false;
        if (file.exists()) {
            try (FileInputStream ignored = new FileInputStream(file)) {
                ret = true;
            } catch (IOException e) {
                log.warn(e.getMessage(), e);
            }
        }
        return ret;
    }
}
