package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One tag of the server's full tag form, as in /studies/{id}/shared-tags: keyed by "gggg,eeee",
 * with its "Name", "Type" and "Value"; only the value is read.
 */
public class AttributeElement {

    /**
     * A string for plain tags, a list for sequences, null for empty ones.
     */
    @JsonProperty("Value")
    private Object value;

    public Object getValue() {
        return value;
    }
}
