package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "Query" of a study-level find request: tag name to the value to match, wildcards allowed.
 * Unset tags are left out of the JSON, so they do not constrain the search.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StudiesSearchQuery {

    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;

    @JsonProperty("StudyDate")
    private String studyDate;

    @JsonProperty("PatientID")
    private String patientID;

    @JsonProperty("PatientName")
    private String patientName;

    @JsonProperty("AccessionNumber")
    private String accessionNumber;

    /**
     * At study level the server matches the series' modalities through this key.
     */
    @JsonProperty("ModalitiesInStudy")
    private String modality;

    @JsonProperty("StudyDescription")
    private String studyDescription;

    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    @Override
    public String toString() {
        return "{" +
                "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", patientID='" + patientID + '\'' +
                ", patientName='" + patientName + '\'' +
                ", accessionNumber='" + accessionNumber + '\'' +
                ", modality='" + modality + '\'' +
                ", studyDescription='" + studyDescription + '\'' +
                '}';
    }
}
