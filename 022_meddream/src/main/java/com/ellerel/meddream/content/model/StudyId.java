/*
 * Names one study in a storage. Equality and hash cover both fields, and the class defines no key
 * method of its own.
 */
package com.ellerel.meddream.content.model;

import java.util.Objects;

public class StudyId implements Cacheable {

    final String studyUid;
    final String storageId;

    public StudyId(String studyUid, String storageId) {
        this.studyUid = studyUid;
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getStorageId() {
        return storageId;
    }

    /**
     * Only another `StudyId` with the same study uid and storage id is equal; nulls compare equal
     * through `Objects.equals`.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StudyId studyId = (StudyId) o;
        return Objects.equals(studyUid, studyId.studyUid) &&
               Objects.equals(storageId, studyId.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, storageId);
    }

    @Override
    public String toString() {
        return "StudyId{" +
                "studyUid='" + studyUid + '\'' +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
