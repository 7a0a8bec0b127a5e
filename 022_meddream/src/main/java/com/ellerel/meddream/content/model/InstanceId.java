/*
 * Names one DICOM instance in a storage by study, series and instance uid, and is the key type the
 * filesystem storages turn into cache files. Equality, hash and key all use the four fields.
 * Unlike the other ids it is mutable, with a no-argument constructor and setters, so its hash
 * changes whenever a field is set.
 */
package com.ellerel.meddream.content.model;

import java.io.Serializable;
import java.util.Objects;

public class InstanceId implements CacheableInstance, Serializable {
    /**
     * These fields are not final, because the setters and the empty constructor fill them after
     * construction.
     */
    String studyUid;
    String seriesUid;
    String instanceUid;
    String storageId;

    /**
     * Fills study and series with empty strings, so instance "3" in storage "s" gives the key
     * "--3_s". Such an id never equals one built with the real study and series.
     */
    public InstanceId(String instanceUid, String storageId) {
        this("", "", instanceUid, storageId);
    }

    public InstanceId(String studyUid, String seriesUid, String instanceUid, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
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

    /**
     * Study "1", series "2", instance "3" and storage "s" give "1-2-3_s".
     */
    @Override
    public String getKey() {
        return studyUid + '-' + seriesUid + '-' + instanceUid + '_' + storageId;
    }

    @Override
    public String getStorageId() {
        return storageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceId that = (InstanceId) o;
        return Objects.equals(studyUid, that.studyUid) && Objects.equals(seriesUid, that.seriesUid) && Objects.equals(instanceUid, that.instanceUid) && Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, storageId);
    }

    @Override
    public String toString() {
        // The label reads "ImageInstanceId" rather than the class name; keep this in mind when
        // searching logs.
        return "ImageInstanceId{" +
                "studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", instanceUid='" + instanceUid + '\'' +
                ", storageId='" + storageId + '\'' +
                '}';
    }

    /**
     * Leaves all four fields null until the setters run. In that state `getKey` yields
     * "null-null-null_null".
     */
    public InstanceId() {
    }

    public void setStudyUid(final String studyUid) {
        this.studyUid = studyUid;
    }

    public void setSeriesUid(final String seriesUid) {
        this.seriesUid = seriesUid;
    }

    public void setInstanceUid(final String instanceUid) {
        this.instanceUid = instanceUid;
    }

    public void setStorageId(final String storageId) {
        this.storageId = storageId;
    }
}
