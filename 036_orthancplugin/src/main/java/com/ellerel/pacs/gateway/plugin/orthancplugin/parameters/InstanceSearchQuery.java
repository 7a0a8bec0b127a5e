package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "Query" of an instance-level find request: the three UIDs, matched exactly.
 */
public class InstanceSearchQuery {

    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;

    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;

    @JsonProperty("SOPInstanceUID")
    private String sopInstanceUID;

    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    public void setSopInstanceUID(String sopInstanceUID) {
        this.sopInstanceUID = sopInstanceUID;
    }

    @Override
    public String toString() {
        return "{" +
                "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", seriesInstanceUID='" + seriesInstanceUID + '\'' +
                ", sopInstanceUID='" + sopInstanceUID + '\'' +
                '}';
    }
}
