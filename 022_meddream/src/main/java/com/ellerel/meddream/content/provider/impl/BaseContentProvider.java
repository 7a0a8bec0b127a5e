/*
 * Shared base for the content providers. It holds the cache preparation settings that each
 * subclass passes to its constructor, along with two field-injected cache beans. Being abstract,
 * it leaves getContent to the subclasses.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.CacheStorage;
import com.ellerel.meddream.content.cache.DicomDataCache;
import com.ellerel.meddream.content.provider.ContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseContentProvider<T, V> implements ContentProvider<T, V> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(BaseContentProvider.class);
    protected final CachePreparationProperties cachePreparationProperties;

    @Autowired
    CacheStorage cacheStorage;
    @Autowired
    protected DicomDataCache dicomDataCache;

    public BaseContentProvider(CachePreparationProperties cachePreparationProperties) {
        this.cachePreparationProperties = cachePreparationProperties;
    }
}
