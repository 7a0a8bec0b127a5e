/*
 * JSON body for an instance-level search, serialized with the keys "Level" and "Query", where the
 * query holds the study, series and SOP instance UIDs given to the constructor.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InstanceSearchParams {

    @JsonProperty("Level")
    private String level = "Instance";

    @JsonProperty("Query")
    private InstanceSearchQuery query = new InstanceSearchQuery();

    /**
     * The query already exists from its field initializer, so the three UIDs can be set on it
     * directly.
     */
    public InstanceSearchParams(String studyUid, String seriesUid, String instanceUid) {
        query.setStudyInstanceUID(studyUid);
        query.setSeriesInstanceUID(seriesUid);
        query.setSopInstanceUID(instanceUid);
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public InstanceSearchQuery getQuery() {
        return query;
    }

    public void setQuery(InstanceSearchQuery query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "{" +
                "level='" + level + '\'' +
                ", query=" + query +
                '}';
    }
}
