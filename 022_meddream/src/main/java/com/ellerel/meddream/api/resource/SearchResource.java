/*
 * Result of a search, carrying the studies found and any messages together in one response.
 */
package com.ellerel.meddream.api.resource;

import java.util.ArrayList;
import java.util.List;

public class SearchResource {

    final List<StudyResource> studies;
    final List<MessageResource> messages;

    /**
     * Starts with empty mutable lists, giving an empty result that callers can add to.
     */
    public SearchResource() {
        this.studies = new ArrayList<>();
        this.messages = new ArrayList<>();
    }

    public SearchResource(List<StudyResource> studies, List<MessageResource> messages) {
        this.studies = studies;
        this.messages = messages;
    }

    public List<StudyResource> getStudies() {
        return studies;
    }

    public List<MessageResource> getMessages() {
        return messages;
    }
}
