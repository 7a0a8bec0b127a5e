/*
 * Spring service that returns files from the SR storage for an instance. Preparation and lookup
 * are inherited from the file provider base; this class only chooses the storage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.SrStorage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SrProvider extends BaseFileProviderFromInstanceId {
    @Autowired
    SrStorage srStorage;

    public SrProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        return srStorage;
    }
}
