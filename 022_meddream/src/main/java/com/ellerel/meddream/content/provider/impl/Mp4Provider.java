/*
 * Spring service that maps an instance id to its file in the MP4 storage. Unlike the preparable
 * providers, it neither calls prepareContent nor touches the DICOM data cache. Its key holds only
 * study, series, instance and storage id, with no frame number, so every frame of an instance
 * resolves to the same file.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.cache.filesystem.Mp4Storage;
import com.ellerel.meddream.content.model.CacheFile;
import com.ellerel.meddream.content.model.InstanceId;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Mp4Provider extends BaseContentProvider<File, InstanceId> {
    @Autowired
    Mp4Storage mp4Storage;

    public Mp4Provider(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public File getContent(InstanceId param) {
        final String studyUid = param.getStudyUid();
        final String seriesUid = param.getSeriesUid();
        final String instanceUid = param.getInstanceUid();
        final String storageId = param.getStorageId();

        CacheFile cacheFile = new CacheFile(studyUid, seriesUid, instanceUid, storageId);

        return mp4Storage.getCacheFile(cacheFile);
    }
}
