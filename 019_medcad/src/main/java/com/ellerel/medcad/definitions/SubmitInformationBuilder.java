package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.Map;

/**
 * Builder class to smaller space encode class without using a lot of constructors
 */
public class SubmitInformationBuilder {
    private SubmitInformation submitInformation = new SubmitInformation();

    /**
     * Every call returns the same instance, so setters used after build still change the object
     * already returned.
     */
    public SubmitInformation build() {
        return submitInformation;
    }

    /**
     * DICOM studyInstanceUID for Image
     * @param studyUid DICOM studyInstanceUID
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setStudyUid(String studyUid) {
        // Setters may be called in any order; any locator never set stays null.
        submitInformation.setStudyUid(studyUid);
        return this;
    }
    /**
     * seriesInstanceUID for Image
     * @param seriesUid DICOM seriesInstanceUID
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setSeriesUid(String seriesUid) {
        submitInformation.setSeriesUid(seriesUid);
        return this;
    }
    /**
     * SOPInstanceUID for Image
     * @param instanceUid DICOM SOPInstanceUID
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setInstanceUid(String instanceUid) {
        submitInformation.setInstanceUid(instanceUid);
        return this;
    }

    /**
     * @param storageId id of the image
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setStorageId(String storageId){
        submitInformation.setStorageId(storageId);
        return this;
    }

    /**
     * @param measurementAttributes DICOM tag Map
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setMeasurementAttributes(Map<String, DicomAttributeResource> measurementAttributes) {
        // The map is stored as given, e.g. the result of DicomBuilder.build, so later changes to
        // it show through.
        submitInformation.setMeasurementAttributes(measurementAttributes);
        return this;
    }

    /**
     * Form groups for Image
     * @param formGroups form groups
     * @return SubmitInformationBuilder
     */
    public SubmitInformationBuilder setFormGroups(FormGroup[] formGroups) {
        // Passing null replaces the empty-array default with null.
        submitInformation.setFormGroups(formGroups);
        return this;
    }
}
