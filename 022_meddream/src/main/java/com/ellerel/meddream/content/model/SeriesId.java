/*
 * Names one series in a storage, with value equality over study, series and storage. Unlike the
 * instance-level ids it has a key without an instance part.
 */
package com.ellerel.meddream.content.model;

import java.util.Objects;

public class SeriesId implements Cacheable {

    final String studyUid;
    final String seriesUid;
    final String storageId;

    /**
     * Uses an empty study uid, so series "2" in storage "s" gets the key "-2_s". It does not equal
     * a `SeriesId` built with the actual study uid.
     */
    public SeriesId(String seriesUid, String storageId) {
        this("", seriesUid, storageId);
    }

    public SeriesId(String studyUid, String seriesUid, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    /**
     * Study "1", series "2" and storage "s" give "1-2_s".
     */
    public String getKey() {
        return studyUid + '-' + seriesUid + '_' + storageId;
    }

    public String getStorageId() {
        return storageId;
    }

    /**
     * The study uid is compared too, so the same series looked up with and without its study
     * counts as two different ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SeriesId seriesId = (SeriesId) o;
        return Objects.equals(studyUid, seriesId.studyUid) &&
               Objects.equals(seriesUid, seriesId.seriesUid) &&
               Objects.equals(storageId, seriesId.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, storageId);
    }

    @Override
    public String toString() {
        return "SeriesId{" +
                "studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
