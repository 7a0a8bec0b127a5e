/*
 * Base for providers that open an instance's cached file as a stream, after prepareContent has
 * made sure the entry exists. Subclasses choose the storage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;

import java.io.FileInputStream;
import java.io.InputStream;

public abstract class InputStreamProviderFromInstanceId extends PreparableContentProvider<InputStream, InstanceId> {
    public InputStreamProviderFromInstanceId(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public InputStream getContent(InstanceId param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        // A new stream is opened on every call, and the caller must close it.
        return new FileInputStream(getStorage().getCacheFile(cacheFile));
    }
}
