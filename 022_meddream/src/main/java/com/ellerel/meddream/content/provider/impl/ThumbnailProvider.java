/*
 * Serves instance-keyed thumbnails by plugging ThumbnailsStorage into
 * BaseFileProviderFromInstanceId through getStorage, so the inherited logic works against that
 * cache.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.ThumbnailsStorage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThumbnailProvider extends BaseFileProviderFromInstanceId {
    @Autowired
    ThumbnailsStorage thumbnailsStorage;

    public ThumbnailProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        // Returns the injected field, so the value is null until Spring has finished field
        // injection after the constructor.
        return thumbnailsStorage;
    }
}
