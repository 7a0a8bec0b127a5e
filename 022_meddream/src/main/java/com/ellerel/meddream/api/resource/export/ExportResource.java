/*
 * Holds an export request's media string and study list, with getters that never return null.
 */
package com.ellerel.meddream.api.resource.export;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ExportResource {

    private String media;
    private List<ExportStudyResource> studies;

    public String getMedia() {
        // A null media is replaced by an empty string and kept, so later reads see the stored
        // value.
        if (this.media == null) {
            this.media = "";
        }
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public List<ExportStudyResource> getStudies() {
        // The empty list is new on each call and is not stored, so items added to it do not reach
        // this object.
        if (this.studies == null) {
            return new ArrayList<>();
        }
        return studies;
    }

    public void setStudies(List<ExportStudyResource> studies) {
        this.studies = studies;
    }

    @Override
    public String toString() {
        return "{" +
                "media=" + media +
                ", studies=" + studies +
                '}';
    }
}
