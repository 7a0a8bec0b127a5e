/*
 * Identifies one frame of one instance in a given storage, with value equality over all five
 * fields. `getKey` leaves the frame out, so every frame of an instance shares one key while the
 * objects stay unequal.
 */
package com.ellerel.meddream.content.model;

import java.util.Objects;

public class ImageId implements CacheableInstance {

    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    /**
     * The frame number takes part in `equals`, `hashCode` and `toString`, but not in `getKey`.
     */
    final int frameId;
    final String storageId;

    public ImageId(String studyUid, String seriesUid, String instanceUid, int frameId, String storageId) {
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

    public int getFrameId() {
        return frameId;
    }

    /**
     * Study "1", series "2", instance "3" and storage "s" give "1-2-3_s", the same format
     * `InstanceId` uses. A null part shows up as "null".
     */
    public String getKey() {
        return studyUid + '-' + seriesUid + '-' + instanceUid + '_' + storageId;
    }

    @Override
    public String getStorageId() {
        return storageId;
    }

    /**
     * Requires the exact same class, so an `ImageId` never equals another `CacheableInstance` type
     * that has the same uids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageId imageId = (ImageId) o;
        return frameId == imageId.frameId &&
               Objects.equals(studyUid, imageId.studyUid) &&
               Objects.equals(seriesUid, imageId.seriesUid) &&
               Objects.equals(instanceUid, imageId.instanceUid) &&
               Objects.equals(storageId, imageId.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, frameId, storageId);
    }

    @Override
    public String toString() {
        return "ImageId{" +
                "studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", instanceUid='" + instanceUid + '\'' +
                ", frameId=" + frameId +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
