/*
 * Spring service that returns the cached per-instance metadata file. Preparation and lookup are
 * inherited, and this class only binds the instance metadata storage. SeriesMetadataProvider calls
 * it once for each instance of a series.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.InstanceMetadataStorage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstanceMetadataProvider extends BaseFileProviderFromInstanceId {
    @Autowired
    InstanceMetadataStorage instanceMetadataStorage;

    public InstanceMetadataProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        return instanceMetadataStorage;
    }
}
