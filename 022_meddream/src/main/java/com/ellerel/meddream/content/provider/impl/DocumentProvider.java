/*
 * Spring service that returns cached document files for an instance. The preparation and lookup
 * logic is inherited; this class only supplies the documents storage through getStorage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.cache.filesystem.DocumentsStorage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentProvider extends BaseFileProviderFromInstanceId {
    @Autowired
    DocumentsStorage documentsStorage;

    public DocumentProvider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public BaseFileStorage getStorage() {
        return documentsStorage;
    }
}
