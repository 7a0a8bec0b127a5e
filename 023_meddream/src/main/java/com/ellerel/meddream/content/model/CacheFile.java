/*
 * A value object naming one cached file by study, series, instance, optional frame number and
 * storage id. The shorter constructors delegate to the five-argument one, and the fields are
 * final. equals and hashCode use all five fields, so instances can serve as hash keys.
 */
package com.ellerel.meddream.content.model;

import java.util.Objects;

public class CacheFile {
    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    final Integer frameId;
    final String storageId;

    /**
     * Study-level form: series, instance and frame stay null, and storageId is not checked for
     * null.
     */
    public CacheFile(String studyUid, String storageId) {
        this(studyUid, null, null, null, storageId);
    }

    /**
     * Only this form rejects a null storageId, and it checks after delegating, so the exception
     * discards the object already built.
     */
    public CacheFile(String studyUid, String seriesUid, String instanceUid, String storageId) {
        this(studyUid, seriesUid, instanceUid, null, storageId);
        if (storageId == null) {
            throw new IllegalArgumentException("Missing storage id");
        }
    }

    public CacheFile(String studyUid, String seriesUid, String instanceUid, Integer frameId, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.frameId = frameId;
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getInstanceUid() {
        return instanceUid;
    }

    public Integer getFrameId() {
        return frameId;
    }

    public String getStorageId() {
        return storageId;
    }

    /**
     * Null fields equal only null fields, so a null frameId and a frame 0 make different keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CacheFile cacheFile = (CacheFile) o;
        return Objects.equals(studyUid, cacheFile.studyUid) &&
                Objects.equals(seriesUid, cacheFile.seriesUid) &&
                Objects.equals(instanceUid, cacheFile.instanceUid) &&
                Objects.equals(frameId, cacheFile.frameId) &&
                Objects.equals(storageId, cacheFile.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, frameId, storageId);
    }
}
