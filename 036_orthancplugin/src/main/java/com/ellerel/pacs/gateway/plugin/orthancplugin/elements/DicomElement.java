package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The tags of one instance in the server's simplified form, as in
 * /studies/{id}/instances-tags?simplify: keyed by tag name, every value a string.
 */
public class DicomElement {

    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;

    @JsonProperty("StudyDate")
    private String studyDate;

    @JsonProperty("StudyTime")
    private String studyTime;

    @JsonProperty("StudyID")
    private String studyID;

    @JsonProperty("StudyDescription")
    private String studyDescription;

    @JsonProperty("AccessionNumber")
    private String accessionNumber;

    @JsonProperty("ReferringPhysicianName")
    private String referringPhysicianName;

    @JsonProperty("PatientID")
    private String patientID;

    @JsonProperty("PatientName")
    private String patientName;

    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;

    @JsonProperty("SeriesNumber")
    private String seriesNumber;

    @JsonProperty("SeriesDescription")
    private String seriesDescription;

    @JsonProperty("Modality")
    private String modality;

    @JsonProperty("SOPInstanceUID")
    private String sopInstanceUID;

    @JsonProperty("SOPClassUID")
    private String sopClassUID;

    @JsonProperty("InstanceNumber")
    private String instanceNumber;

    @JsonProperty("NumberOfFrames")
    private String numberOfFrames;

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public String getStudyID() {
        return studyID;
    }

    public String getStudyDescription() {
        return studyDescription;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getReferringPhysicianName() {
        return referringPhysicianName;
    }

    public String getPatientID() {
        return patientID;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSeriesInstanceUID() {
        return seriesInstanceUID;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public String getSeriesDescription() {
        return seriesDescription;
    }

    public String getModality() {
        return modality;
    }

    public String getSopInstanceUID() {
        return sopInstanceUID;
    }

    public String getSopClassUID() {
        return sopClassUID;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public String getNumberOfFrames() {
        return numberOfFrames;
    }
}
