/*
 * Collects the study responses of a search together with any error messages produced along the
 * way.
 */
package com.ellerel.meddream.content.model;

import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.pacs.gateway.model.StudyResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

    /**
     * Both lists start empty and are returned as-is by the getters, so callers fill them by adding
     * to the returned lists.
     */
    List<StudyResponse> studyResponses = new ArrayList<>();
    List<PacsGatewayWrapper.ErrorMessage> messages = new ArrayList<>();

    public List<StudyResponse> getStudyResponses() {
        return studyResponses;
    }

    public List<PacsGatewayWrapper.ErrorMessage> getMessages() {
        return messages;
    }
}
