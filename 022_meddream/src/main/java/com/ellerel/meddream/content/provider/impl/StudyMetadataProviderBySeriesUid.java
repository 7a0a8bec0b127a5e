/*
 * Resolves a Series Instance UID to study metadata that keeps only the matching series. It asks
 * the PACS gateway for the study by series UID, evicts that study from StudyStructureStorage,
 * reloads the full structure through StudyMetadataProvider and filters its series list in place.
 * NoSuchSeriesException is thrown only when the gateway returns no study.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.exception.NoSuchSeriesException;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.StudyStructureStorage;
import com.ellerel.meddream.content.model.SeriesId;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProviderBySeriesUid extends BaseContentProvider<StudyStructureResource, SeriesId> {
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;
    @Autowired
    StudyMetadataProvider studyMetadataProvider;
    @Autowired
    StudyStructureStorage studyStructureStorage;

    public StudyMetadataProviderBySeriesUid(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public StudyStructureResource getContent(SeriesId seriesId) throws Exception {
        SearchAPI.Query query = new SearchAPI.Query();
        // (0020,000E) Series Instance UID
        query.addFilter(0x0020000E, seriesId.getSeriesUid());

        Optional<StudyResponse> response = pacsGatewayWrapper.findStudy(query);
        if (response.isPresent()) {

            Study study = response.get().getStudy();
            // The cached structure is dropped before StudyMetadataProvider loads the study again
            // on the next line.
            studyStructureStorage.removeFromCache(new StudyStructureResource(study.getUid(), response.get().getPacsId()), response.get().getPacsId());
            StudyStructureResource resource = studyMetadataProvider.getContent(new StudyId(study.getUid(), response.get().getPacsId()));

            // The matches are collected into a separate list before the clear, because clearing
            // first would empty the stream's source. If no series matches, the resource comes back
            // with an empty series list and no exception is thrown.
            List<StudyStructureResource.Series> filteredSeries = resource.getSeries().stream()
                    .filter(series -> seriesId.getSeriesUid().equals(series.getSeriesInstanceUID()))
                    .collect(Collectors.toList());

            resource.getSeries().clear();
            resource.getSeries().addAll(filteredSeries);

            return resource;
        }

        throw new NoSuchSeriesException(seriesId.getSeriesUid());
    }
}
