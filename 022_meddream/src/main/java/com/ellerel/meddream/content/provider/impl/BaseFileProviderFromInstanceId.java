/*
 * Base for providers that return a cached file for an instance. getContent first makes sure the
 * entry exists through prepareContent, then asks the subclass's storage for the file of the key it
 * returned.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.CacheableInstance;

import java.io.File;

public abstract class BaseFileProviderFromInstanceId extends PreparableContentProvider<File, CacheableInstance> {
    public BaseFileProviderFromInstanceId(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public File getContent(CacheableInstance param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        return getStorage().getCacheFile(cacheFile);
    }
}
