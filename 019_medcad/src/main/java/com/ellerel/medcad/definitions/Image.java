package com.ellerel.medcad.definitions;

/**
 * Image representation. Instead of storing image itself, image locator IDs are stored.
 * These ids may later be used (by using Services service) to acquire image data from platform (PACS) if needed.
 */
public class Image {
    /**
     * Only locators are held here; each may be null.
     */
    private String storageId;
    private String studyUid;
    private String seriesUid;
    private String instanceUid;

    /**
     * Leaves every locator null; the package-private setters fill them in, as
     * SubmitInformationBuilder does.
     */
    public Image() {

    }

    public Image(String storageId, String studyUid, String seriesUid, String instanceUid) {
        this.storageId = storageId;
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
    }

    /**
     * Storage device unique identifier.
     */
    public String getStorageId() {
        return storageId;
    }

    /**
     * Storage ID setter.
     */
    void setStorageId(String storageId) {
        // Setters are package-private, so code outside this package cannot change an Image after
        // construction.
        this.storageId = storageId;
    }

    /**
     * DICOM study instance UID.
     */
    public String getStudyUid() {
        return studyUid;
    }

    /**
     * Study UID setter.
     */
    void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    /**
     * DICOM series instance UID.
     */
    public String getSeriesUid() {
        return seriesUid;
    }

    /**
     * Series UID setter.
     */
    void setSeriesUid(String seriesUid) {
        this.seriesUid = seriesUid;
    }

    /**
     * DICOM SOP instance UID.
     */
    public String getInstanceUid() {
        return instanceUid;
    }

    /**
     * SOP instance UID setter.
     */
    void setInstanceUid(String instanceUid) {
        this.instanceUid = instanceUid;
    }
}
