package com.ellerel.pacs.gateway.model;

import com.ellerel.pacs.gateway.sdk.model.Study;

/**
 * A study found by the gateway, with the ID of the PACS it came from.
 */
public class StudyResponse
{
    private final String pacsId;
    private final Study study;

    public StudyResponse(String pacsId, Study study)
    {
        this.pacsId = pacsId;
        this.study = study;
    }

    public String getPacsId()
    {
        return this.pacsId;
    }

    public Study getStudy()
    {
        return this.study;
    }
}
