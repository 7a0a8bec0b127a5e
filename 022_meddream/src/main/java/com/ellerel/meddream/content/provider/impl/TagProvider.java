/*
 * Serves instance-keyed tag content by plugging TagsStorage into InputStreamProviderFromInstanceId
 * through getStorage, so the inherited logic works against that cache.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.TagsStorage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TagProvider extends InputStreamProviderFromInstanceId {
    @Autowired
    TagsStorage tagsStorage;

    public TagProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        // Returns the injected field, so the value is null until Spring has finished field
        // injection after the constructor.
        return tagsStorage;
    }
}
