/*
 * Summary row for one study in a search result, filled through the nested Builder and identified
 * by the pair of study UID and storageId. anonymize() overwrites the patient fields in place;
 * because equals and hashCode ignore those fields, an anonymized object still matches its original
 * in sets and maps.
 */
package com.ellerel.meddream.api.resource;

import com.ellerel.meddream.Anonymizable;

import java.util.Objects;

public class StudyResource implements Anonymizable {

    private String uid;
    private String patientId;
    private String patientName;
    private String modality;
    private String date;
    private String time;
    private String description;
    private String accessionNumber;

    private String storageId;
    private String receivedDate;
    private String receivedTime;
    private String sourceAE;

    /**
     * Defaults to true. The Builder has no method for isRead, hasReport, hasAnnotations or
     * receivedTime, so built instances keep the defaults: true, false, false and null.
     */
    private boolean isRead = true;
    private boolean hasReport;

    private boolean hasAnnotations;

    /**
     * Replaces only the patient ID and name with fixed placeholders; the accession number,
     * description and other fields stay as they are.
     */
    public void anonymize() {
        patientId = "0";
        patientName = "Anonymized";
    }

    public StudyResource() {
    }

    /**
     * Private, so code outside this class gets instances from the Builder or from the public
     * no-arg constructor.
     */
    private StudyResource(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getModality() {
        return modality;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public String getSourceAE() {
        return sourceAE;
    }

    public String getStorageId() {
        return storageId;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isHasReport() {
        return hasReport;
    }

    public boolean isHasAnnotations() {
        return hasAnnotations;
    }

    /**
     * Two resources are equal when both uid and storageId match; for example, the same study UID
     * from two storages gives two distinct entries. The instanceof check lets a subclass instance
     * compare equal to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StudyResource)) return false;
        StudyResource that = (StudyResource) o;
        return Objects.equals(uid, that.uid) &&
                Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, storageId);
    }

    /**
     * Mutates one shared instance: build() returns that same object every time, so with-calls made
     * after build() change results already handed out.
     */
    public static final class Builder {

        private final StudyResource resource;

        public Builder(String uid) {
            this.resource = new StudyResource(uid);
        }

        public Builder withPatientId(String patientId) {
            resource.patientId = patientId;
            return this;
        }

        public Builder withPatientName(String patientName) {
            resource.patientName = patientName;
            return this;
        }

        public Builder withModality(String modality) {
            resource.modality = modality;
            return this;
        }

        public Builder withDate(String date) {
            resource.date = date;
            return this;
        }

        public Builder withTime(String time) {
            resource.time = time;
            return this;
        }

        public Builder withDescription(String description) {
            resource.description = description;
            return this;
        }

        public Builder withAccessionNumber(String accessionNumber) {
            resource.accessionNumber = accessionNumber;
            return this;
        }

        public Builder withSourceAET(String sourceAET) {
            resource.sourceAE = sourceAET;
            return this;
        }

        public Builder withReceivedDate(String receivedDate) {
            resource.receivedDate = receivedDate;
            return this;
        }

        /**
         * storageId is half of the identity used by equals and hashCode, so set it before the
         * result goes into a hash-based collection.
         */
        public Builder withStorageId(String storageId) {
            resource.storageId = storageId;
            return this;
        }

        public StudyResource build() {
            return resource;
        }
    }


}
