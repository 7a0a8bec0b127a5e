/*
 * Bundles the five service interfaces into one object so they can be passed together, with public
 * final fields set once by the constructor.
 */
package com.ellerel.medcad.services;

public class Services {

    public final StorageService storage;
    public final StudyService study;
    public final InstanceService instance;
    public final DicomService dicom;
    public final ConfigurationService config;

    /**
     * Arguments are stored as given without null checks, so a null service fails only when first
     * used.
     */
    public Services(StorageService storage,
                    StudyService study,
                    InstanceService instance,
                    DicomService dicom,
                    ConfigurationService config) {
        this.storage = storage;
        this.study = study;
        this.instance = instance;
        this.dicom = dicom;
        this.config = config;
    }
}
