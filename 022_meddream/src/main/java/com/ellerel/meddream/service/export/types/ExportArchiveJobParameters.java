/*
 * Mutable holder for the inputs of one archive export job: a job id, a format string, the studies
 * to export, a storage id, optional study, series and image UIDs, and a temporary directory. It
 * only stores and returns values through plain getters and setters and does no validation or
 * defaulting, so every field, including the boxed job id, stays null until it is set. toString
 * renders all eight fields on one line for logging.
 */
package com.ellerel.meddream.service.export.types;

import com.ellerel.meddream.api.resource.export.ExportStudyResource;

import java.nio.file.Path;
import java.util.List;

public class ExportArchiveJobParameters {
    /**
     * A boxed Long, so an unset job id reads as null rather than 0.
     */
    private Long jobId;
    private String formatStr;
    private List<ExportStudyResource> studiesList;
    private String storageId;
    private String studyUid;
    private String seriesUid;
    private String imageUid;
    private Path tempDir;

    public String getSeriesUid() {
        return seriesUid;
    }

    public void setSeriesUid(String seriesUid) {
        this.seriesUid = seriesUid;
    }

    public String getImageUid() {
        return imageUid;
    }

    public void setImageUid(String imageUid) {
        this.imageUid = imageUid;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public List<ExportStudyResource> getStudiesList() {
        return studiesList;
    }

    public void setStudiesList(List<ExportStudyResource> studiesList) {
        this.studiesList = studiesList;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public Path getTempDir() {
        return tempDir;
    }

    public void setTempDir(Path tempDir) {
        this.tempDir = tempDir;
    }

    public String getFormatStr() {
        return formatStr;
    }

    public void setFormatStr(String formatStr) {
        this.formatStr = formatStr;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and an unset one prints as 'null' because
        // StringBuilder appends null as the text null; for example, formatStr=null gives ",
        // formatStr='null'", while the list, the path and the id are appended unquoted.
        final StringBuilder sb = new StringBuilder("ExportArchiveJobParameters{");
        sb.append("jobId=").append(jobId);
        sb.append(", formatStr='").append(formatStr).append('\'');
        sb.append(", studiesList=").append(studiesList);
        sb.append(", storageId='").append(storageId).append('\'');
        sb.append(", studyUid='").append(studyUid).append('\'');
        sb.append(", seriesUid='").append(seriesUid).append('\'');
        sb.append(", imageUid='").append(imageUid).append('\'');
        sb.append(", tempDir=").append(tempDir);
        sb.append('}');
        return sb.toString();
    }
}
