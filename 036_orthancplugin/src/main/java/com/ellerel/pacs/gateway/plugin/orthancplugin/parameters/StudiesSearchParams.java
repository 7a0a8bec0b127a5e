/*
 * JSON body for a study-level search, serialized as "Level" set to "Study" and "Query" holding an
 * initially empty query that callers fill through getQuery.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StudiesSearchParams {

    @JsonProperty("Level")
    private String level = "Study";

    @JsonProperty("Query")
    private StudiesSearchQuery query = new StudiesSearchQuery();

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public StudiesSearchQuery getQuery() {
        return query;
    }

    public void setQuery(StudiesSearchQuery query) {
        this.query = query;
    }

    /**
     * Readable form for logging only; the JSON shape comes from the annotations.
     */
    @Override
    public String toString() {
        return "{" +
                "level='" + level + '\'' +
                ", query=" + query +
                '}';
    }
}
