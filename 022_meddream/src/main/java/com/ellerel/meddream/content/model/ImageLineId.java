/*
 * Identifies one step of a stepped request on an instance in a storage, with value equality over
 * all six fields. The key is built only from the uids and the storage, matching the key format of
 * `InstanceId` and `ImageId`.
 */
package com.ellerel.meddream.content.model;

import java.util.Objects;

public class ImageLineId implements CacheableInstance {

    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    /**
     * These are the total number of steps and the current one; the class does not check that
     * `step` stays within `stepCount`.
     */
    final int stepCount;
    final int step;
    final String storageId;

    public ImageLineId(String studyUid, String seriesUid, String instanceUid, int stepCount, int step, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.stepCount = stepCount;
        this.step = step;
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

    public int getStepCount() {
        return stepCount;
    }

    public int getStep() {
        return step;
    }

    /**
     * Omits `stepCount` and `step`, so every step of the same instance and storage yields one key,
     * such as "1-2-3_s".
     */
    public String getKey() {
        return studyUid + '-' + seriesUid + '-' + instanceUid + '_' + storageId;
    }

    @Override
    public String getStorageId() {
        return storageId;
    }

    /**
     * Two ids are equal only when both step values also match; ids that share a key are therefore
     * not necessarily equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageLineId that = (ImageLineId) o;
        return stepCount == that.stepCount &&
               step == that.step &&
               Objects.equals(studyUid, that.studyUid) &&
               Objects.equals(seriesUid, that.seriesUid) &&
               Objects.equals(instanceUid, that.instanceUid) &&
               Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, stepCount, step, storageId);
    }

    @Override
    public String toString() {
        return "ImageLineId{" +
                "studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", instanceUid='" + instanceUid + '\'' +
                ", stepCount=" + stepCount +
                ", step=" + step +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
