/*
 * Mutable holder for the settings of one export job: a job id, a time value, a version string, an
 * ISO size, a target directory, the owning session id, the studies to export and a list of extra
 * software paths. It has getters and setters only, with no checks or toString. The numeric fields
 * are primitives that default to 0, while the object fields start as null.
 */
package com.ellerel.meddream.service.export.types;

import com.ellerel.meddream.api.resource.export.ExportStudyResource;

import java.nio.file.Path;
import java.util.List;

public class ExportJobParameters {

    /**
     * A primitive long, so an unset job id reads as 0, not null.
     */
    private long jobId;

    private long time;

    private String version;

    private long isoSize;

    private Path directory;

    private String sessionId;

    private List<ExportStudyResource> studies;

    /**
     * Starts as null and holds the list reference it is given; callers must set it before
     * iterating.
     */
    private List<Path> additionalSoftwarePath;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getIsoSize() {
        return isoSize;
    }

    public void setIsoSize(long isoSize) {
        this.isoSize = isoSize;
    }

    public Path getDirectory() {
        return directory;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<ExportStudyResource> getStudies() {
        return studies;
    }

    public void setStudies(List<ExportStudyResource> studies) {
        this.studies = studies;
    }

    public List<Path> getAdditionalSoftwarePath() {
        return additionalSoftwarePath;
    }

    public void setAdditionalSoftwarePath(List<Path> additionalSoftwarePath) {
        this.additionalSoftwarePath = additionalSoftwarePath;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

}
