/*
 * Lists the key object and presentation state instances of one study for medcad. It reads the
 * study structure from the metadata provider and turns each instance of every series with the
 * wanted modality into an Image. Both public methods share one helper and differ only in the
 * modality code.
 */
package com.ellerel.meddream.service.medcad;

import com.ellerel.medcad.MedCadException;
import com.ellerel.medcad.definitions.Image;
import com.ellerel.medcad.services.StudyService;
import com.ellerel.meddream.api.resource.StudyStructureResource;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProvider;

import org.springframework.beans.factory.annotation.Autowired;

public class MedcadStudyService implements StudyService {

    /**
     * Spring sets this field by injection, since no constructor sets it.
     */
    @Autowired
    private StudyMetadataProvider studyMetadataProvider;

    @Autowired
    PacsGatewayWrapper pacsGatewayWrapper;

    @Override
    public Image[] getKoObjects(String storage, String studyUid) {
        return getStudyInstances(storage, studyUid, "KO");
    }

    @Override
    public Image[] getPrObjects(String storage, String studyUid) {
        return getStudyInstances(storage, studyUid, "PR");
    }

    private Image[] getStudyInstances(String storageId, String studyUid, String modality) {
        try {
            StudyStructureResource structureResource =
                    studyMetadataProvider.getContent(new StudyId(studyUid, storageId));

            // A series matches only if its modality equals the code exactly and case by case; a
            // series with a null modality is skipped. The storage id in each Image comes from the
            // returned structure, not from the argument. No match gives an empty array.
            return structureResource.getSeries().stream()
                    .filter(series -> modality.equals(series.getModality()))
                    .flatMap(series -> series.getInstances().stream()
                            .map(instance -> new Image(
                                    structureResource.getStorageId(),
                                    structureResource.getStudyInstanceUID(),
                                    series.getSeriesInstanceUID(),
                                    instance.getSopInstanceUID()
                            ))
                    ).toArray(Image[]::new);
        } catch (Exception e) {
            // Any failure, whether from the provider or while building Images, reaches the caller
            // as an unchecked MedCadException that names the modality.
            throw new MedCadException("Get study instances of modality " + modality + " failed.", e);
        }

    }

}
