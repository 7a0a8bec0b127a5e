/*
 * Resolves a series to its instances by loading the study structure through StudyMetadataProvider
 * and picking the series whose UID matches. getContent then fetches each instance's cached
 * metadata file, one at a time, through InstanceMetadataProvider, which may block while filling
 * the cache. getSeriesInstances only builds the instance ids. If no series matches, both methods
 * return an empty list.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.model.SeriesId;
import com.ellerel.meddream.content.model.StudyId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SeriesMetadataProvider extends BaseContentProvider<List<File>, SeriesId> {
    private final StudyMetadataProvider studyMetadataProvider;
    private final InstanceMetadataProvider instanceMetadataProvider;

    public SeriesMetadataProvider(CachePreparationProperties cachePreparationProperties,
                                  StudyMetadataProvider studyMetadataProvider,
                                  InstanceMetadataProvider instanceMetadataProvider) {
        super(cachePreparationProperties);
        this.studyMetadataProvider = studyMetadataProvider;
        this.instanceMetadataProvider = instanceMetadataProvider;
    }

    @Override
    public List<File> getContent(SeriesId seriesId) throws Exception {
        List<File> result = new ArrayList<>();

        String studyUid = seriesId.getStudyUid();
        String seriesUid = seriesId.getSeriesUid();
        String storageId = seriesId.getStorageId();
        // The study call may itself fetch the structure from the PACS and cache it when it is not
        // yet cached.
        StudyStructureResource studyStructure = studyMetadataProvider.getContent(new StudyId(studyUid, storageId));

        //stream hack as we know only one series
        Optional<List<InstanceId>> instanceIds = studyStructure.getSeries().stream().filter(series -> seriesUid.equals(series.getSeriesInstanceUID())).map(series ->
            series.getInstances().stream().map(instance -> new InstanceId(studyUid, series.getSeriesInstanceUID(), instance.getSopInstanceUID(), storageId)).collect(Collectors.toList())
        ).findFirst();
        // Only the first series with a matching UID is used. Each id carries the caller's study
        // UID and storage id.
        if (instanceIds.isPresent()) {
            List<InstanceId> instances = instanceIds.get();
            for (InstanceId instanceId : instances) {
                result.add(instanceMetadataProvider.getContent(instanceId));
            }
        }

        return result;
    }

    /**
     * Same lookup as getContent, but it does not touch instance metadata, so it fills no instance
     * cache.
     */
    public List<InstanceId> getSeriesInstances(SeriesId seriesId) throws Exception {
        String studyUid = seriesId.getStudyUid();
        String seriesUid = seriesId.getSeriesUid();
        String storageId = seriesId.getStorageId();
        StudyStructureResource studyStructure = studyMetadataProvider.getContent(new StudyId(studyUid, storageId));

        //stream hack as we know only one series
        Optional<List<InstanceId>> instanceIds = studyStructure.getSeries().stream()
                .filter(series -> seriesUid.equals(series.getSeriesInstanceUID()))
                .map(series ->
                        series.getInstances().stream()
                                .map(instance -> new InstanceId(studyUid, series.getSeriesInstanceUID(), instance.getSopInstanceUID(), storageId)
                                )
                                .collect(Collectors.toList())
                )
                .findFirst();

        // An unmatched series yields the immutable empty list, so callers must not add to the
        // result.
        return instanceIds.orElse(Collections.emptyList());
    }
}
