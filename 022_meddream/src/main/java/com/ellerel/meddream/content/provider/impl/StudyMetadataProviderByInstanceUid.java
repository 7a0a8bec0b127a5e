/*
 * Resolves a SOP Instance UID to study metadata cut down to the single series and single instance
 * that hold it. It asks the PACS gateway for the study matching the UID, which yields the study
 * UID and PACS id. It then drops that study's entry from StudyStructureStorage, reloads the full
 * structure through StudyMetadataProvider and prunes it in place. NoSuchInstanceException is
 * thrown when the gateway finds no study or the reloaded structure has no matching instance.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.exception.NoSuchInstanceException;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.configuration.CachePreparationProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.cache.filesystem.StudyStructureStorage;
import com.ellerel.meddream.content.model.InstanceId;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StudyMetadataProviderByInstanceUid extends BaseContentProvider<StudyStructureResource, InstanceId> {
    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;
    @Autowired
    StudyMetadataProvider studyMetadataProvider;
    @Autowired
    StudyStructureStorage studyStructureStorage;

    public StudyMetadataProviderByInstanceUid(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Override
    public StudyStructureResource getContent(InstanceId instanceId) throws Exception {
        SearchAPI.Query query = new SearchAPI.Query();
        // (0008,0018) SOP Instance UID
        query.addFilter(0x00080018, instanceId.getInstanceUid());

        Optional<StudyResponse> response = pacsGatewayWrapper.findStudy(query);
        if (response.isPresent()) {
            Study study = response.get().getStudy();
            // The cached structure for this study and PACS is removed before the reload on the
            // next line, so the order of these two calls matters.
            studyStructureStorage.removeFromCache(new StudyStructureResource(study.getUid(), response.get().getPacsId()), response.get().getPacsId());
            StudyStructureResource resource = studyMetadataProvider.getContent(new StudyId(study.getUid(), response.get().getPacsId()));

            // Example: the study has series A with instances i1 and i2, and series B with i3, and
            // the UID is i3; the result is series B holding only i3. The series and instance
            // references are kept in loop variables, so they survive the clears. The method
            // returns right after the lists are rewritten, so neither for-each iterator runs again
            // over a list that has been changed.
            for (StudyStructureResource.Series series : resource.getSeries()) {
                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    if (instance.getSopInstanceUID().equals(instanceId.getInstanceUid())) {
                        resource.getSeries().clear();
                        series.getInstances().clear();

                        resource.getSeries().add(series);
                        series.getInstances().add(instance);

                        return resource;
                    }
                }
            }
        }

        // Reached both when the gateway returns nothing and when no instance in the loaded
        // structure has the requested UID.
        throw new NoSuchInstanceException(instanceId.getInstanceUid());
    }
}
