/*
 * Request body that lists the studies to export and the image format to use.
 */
package com.ellerel.meddream.api.resource.archive;

import com.ellerel.meddream.api.resource.export.ExportStudyResource;

import java.util.List;

public class StudiesRequestBody {

    private List<ExportStudyResource> studies;

    private String format;

    /**
     * This returns exactly the list stored by setStudies.
     */
    public List<ExportStudyResource> getPartialStudies() { return studies; }

    public void setStudies(List<ExportStudyResource> studies) { this.studies = studies; }

    /**
     * "jpg" is reported as "jpeg", and Format.get maps "jpeg" back to JPEG. A null format throws
     * NullPointerException here.
     */
    public String getFormat() {
        if (format.equals("jpg")) {
            return "jpeg";
        }
        return format;
    }

    public void setFormat(String format) { this.format = format; }

    @Override
    public String toString() {
        return "StudiesRequestBody{"
                + "studies=" + studies
                + ", format='" + format + '\''
                + '}';
    }
}
