/*
 * Describes the full hierarchy of one study for the client: study-level fields, then Series, then
 * Instance. Each level has a no-arg constructor with setters as well as a full constructor. The
 * Builder turns a PACS gateway StudyResponse into this tree in one pass by reading DICOM
 * attributes at each level. Identity is the study UID plus storageId, and anonymize() rewrites the
 * patient fields without touching it. Getters marked JsonInclude NON_NULL drop null values from
 * the JSON, while the other getters write null explicitly.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.Anonymizable;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.util.NumberUtils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.springframework.core.annotation.Order;

public class StudyStructureResource implements Anonymizable {

    private String studyInstanceUID;
    private String sourceApplicationEntityTitle;
    private String studyDate;
    private String studyTime;
    private String studyDescription;
    private String patientName;
    private String patientID;
    /**
     * Two separate report flags. The Builder sets both to false, so only the setters or the full
     * constructor can make them true.
     */
    private boolean hasReport;
    private boolean reportIsAvailable;
    /**
     * Second half of the identity used by equals and hashCode; the Builder fills it from the
     * response's PACS id.
     */
    private String storageId;
    private List<Series> series;

    public StudyStructureResource() {
    }

    /**
     * Sets only the identity pair; every other field, including series, stays null or false until
     * setters fill it.
     */
    public StudyStructureResource(String studyInstanceUID, String storageId) {
        this.studyInstanceUID = studyInstanceUID;
        this.storageId = storageId;
    }

    public StudyStructureResource(final String studyInstanceUID,
                                  final String sourceApplicationEntityTitle,
                                  final String studyDate,
                                  final String studyTime,
                                  final String studyDescription,
                                  final String patientName,
                                  final String patientID,
                                  final boolean hasReport,
                                  final boolean reportIsAvailable,
                                  final String storageId,
                                  final List<Series> series) {
        this.studyInstanceUID = studyInstanceUID;
        this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
        this.studyDate = studyDate;
        this.studyTime = studyTime;
        this.studyDescription = studyDescription;
        this.patientName = patientName;
        this.patientID = patientID;
        this.hasReport = hasReport;
        this.reportIsAvailable = reportIsAvailable;
        this.storageId = storageId;
        this.series = series;
    }

    /**
     * Overwrites the patient ID and name in place with fixed placeholders and leaves every other
     * field, including the series tree, as it is. Because equals and hashCode read only
     * studyInstanceUID and storageId, anonymizing an object held in a HashSet does not lose it.
     */
    @Order
    public void anonymize() {
        patientID = "0";
        patientName = "Anonymized";
    }

    @NotNull
    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    /**
     * With NON_NULL the property is left out of the JSON when the title is null, instead of being
     * written as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getSourceApplicationEntityTitle() {
        return sourceApplicationEntityTitle;
    }

    @NotNull
    public String getStudyDate() {
        return studyDate;
    }

    @NotNull
    public String getStudyTime() {
        return studyTime;
    }

    @NotNull
    public String getStudyDescription() {
        return studyDescription;
    }

    /**
     * Has no JsonInclude, so a null name is written as an explicit null.
     */
    public String getPatientName() {
        return patientName;
    }

    @NotNull
    public String getPatientID() {
        return patientID;
    }

    @NotNull
    public boolean isHasReport() {
        return hasReport;
    }

    @NotNull
    public boolean isReportIsAvailable() {
        return reportIsAvailable;
    }

    @NotNull
    public List<Series> getSeries() {
        return series;
    }

    @NotNull
    public String getStorageId() {
        return storageId;
    }

    /**
     * Changing studyInstanceUID here, or storageId below, changes equals and hashCode, so don't
     * call these on an object already stored in a hash-based collection.
     */
    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    public void setSourceApplicationEntityTitle(String sourceApplicationEntityTitle) {
        this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setHasReport(boolean hasReport) {
        this.hasReport = hasReport;
    }

    public void setReportIsAvailable(boolean reportIsAvailable) {
        this.reportIsAvailable = reportIsAvailable;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain
     * StudyStructureResource, even with the same UID and storageId. Example: UID 1.2.3 from
     * storage A and UID 1.2.3 from storage B are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StudyStructureResource resource = (StudyStructureResource) o;
        return Objects.equals(studyInstanceUID, resource.studyInstanceUID) && Objects.equals(storageId, resource.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyInstanceUID, storageId);
    }

    @Override
    public String toString() {
        // Renders the series tree recursively through the toString of Series and Instance; a null
        // series list and an empty one both print as series=[]. The output includes the patient
        // name and ID unless anonymize() has run first.
        return "StudyStructureResource{" +
                "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", sourceApplicationEntityTitle='" + sourceApplicationEntityTitle + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", studyTime='" + studyTime + '\'' +
                ", studyDescription='" + studyDescription + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientID='" + patientID + '\'' +
                ", hasReport=" + hasReport +
                ", reportIsAvailable=" + reportIsAvailable +
                ", storageId='" + storageId + '\'' +
                ", series=[" + (series != null ? series.stream().map(Series::toString).collect(Collectors.joining(",")) : "") + "]" +
                '}';
    }

    /**
     * Modality and instances have no JsonInclude, so they are written even when null, while
     * seriesDescription is dropped when null.
     */
    public static class Series {
        private String seriesInstanceUID;
        private String modality;
        private String seriesDescription;
        private List<Instance> instances;

        public Series() {
        }

        public Series(final String seriesInstanceUID,
                      final String modality,
                      final String seriesDescription,
                      final List<Instance> instances) {
            this.seriesInstanceUID = seriesInstanceUID;
            this.modality = modality;
            this.seriesDescription = seriesDescription;
            this.instances = instances;
        }

        @NotNull
        public String getSeriesInstanceUID() {
            return seriesInstanceUID;
        }

        @NotNull
        public String getModality() {
            return modality;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getSeriesDescription() {
            return seriesDescription;
        }

        @NotNull
        public List<Instance> getInstances() {
            return instances;
        }

        public void setSeriesInstanceUID(String seriesInstanceUID) {
            this.seriesInstanceUID = seriesInstanceUID;
        }

        public void setModality(String modality) {
            this.modality = modality;
        }

        public void setSeriesDescription(String seriesDescription) {
            this.seriesDescription = seriesDescription;
        }

        public void setInstances(List<Instance> instances) {
            this.instances = instances;
        }

        @Override
        public String toString() {
            return "Series{" +
                    "seriesInstanceUID='" + seriesInstanceUID + '\'' +
                    ", modality='" + modality + '\'' +
                    ", seriesDescription='" + seriesDescription + '\'' +
                    ", instances=[" + (instances != null ? instances.stream().map(Instance::toString).collect(Collectors.joining(",")) : "") + "]" +
                    '}';
        }
    }

    /**
     * One image. Only sopInstanceUID is written when null; the transfer syntax, SOP class and
     * frame count are left out of the JSON when null.
     */
    public static class Instance {
        private String transferSyntaxUID;
        private String sopInstanceUID;
        private String sopClassUID;
        /**
         * Boxed Integer, so a missing frame count can stay null and be left out of the JSON
         * instead of showing as 0.
         */
        private Integer numberOfFrames;

        public Instance() {
        }

        public Instance(final String transferSyntaxUID,
                        final String sopInstanceUID,
                        final String sopClassUID,
                        final Integer numberOfFrames) {
            this.transferSyntaxUID = transferSyntaxUID;
            this.sopInstanceUID = sopInstanceUID;
            this.sopClassUID = sopClassUID;
            this.numberOfFrames = numberOfFrames;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getTransferSyntaxUID() {
            return transferSyntaxUID;
        }

        @NotNull
        public String getSopInstanceUID() {
            return sopInstanceUID;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getSopClassUID() {
            return sopClassUID;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Integer getNumberOfFrames() {
            return numberOfFrames;
        }

        public void setTransferSyntaxUID(String transferSyntaxUID) {
            this.transferSyntaxUID = transferSyntaxUID;
        }

        public void setSopInstanceUID(String sopInstanceUID) {
            this.sopInstanceUID = sopInstanceUID;
        }

        public void setSopClassUID(String sopClassUID) {
            this.sopClassUID = sopClassUID;
        }

        public void setNumberOfFrames(Integer numberOfFrames) {
            this.numberOfFrames = numberOfFrames;
        }

        @Override
        public String toString() {
            return "Instance{" +
                    "transferSyntaxUID='" + transferSyntaxUID + '\'' +
                    ", sopInstanceUID='" + sopInstanceUID + '\'' +
                    ", sopClassUID='" + sopClassUID + '\'' +
                    ", numberOfFrames=" + numberOfFrames +
                    '}';
        }
    }

    /**
     * resource starts out null and is replaced only by withStudyResponse. If no non-null response
     * has been given, build() returns null.
     */
    public static class Builder {

        private StudyStructureResource resource;

        // Attribute keys are DICOM tags written as (group << 16) | element
        public Builder withStudyResponse(StudyResponse response) {
            // A null response is skipped, which leaves any earlier resource in place.
            if (response != null) {
                final Study study = response.getStudy();
                // The arguments are positional, so each tag fills the parameter in its slot:
                // 0x00080054 becomes sourceApplicationEntityTitle and 0x00100020 becomes
                // patientID. Tags follow the formula above: group 0x0010 shifted left by 16 gives
                // 0x00100000, and OR-ing element 0x0020 gives 0x00100020. Each (String) cast
                // passes null through but throws ClassCastException if a non-String object is
                // stored there. Both report flags are fixed to false, and storageId comes from
                // getPacsId.
                this.resource = new StudyStructureResource(
                        study.getUid(),
                        (String) study.getAttribute(0x00080054),
                        (String) study.getAttribute(0x00080020),
                        (String) study.getAttribute(0x00080030),
                        (String) study.getAttribute(0x00081030),
                        (String) study.getAttribute(0x00100010),
                        (String) study.getAttribute(0x00100020),
                        false,
                        false,
                        response.getPacsId(),
                        study.getSeries().stream().map(series -> new Series(
                                series.getUid(),
                                (String) series.getAttribute(0x00080060),
                                (String) series.getAttribute(0x0008103E),
                                series.getImages().stream().map(instance -> {
                                    // The frame count is not cast to String like the other values;
                                    // the raw value and null are passed to NumberUtils.toInteger.
                                    Object numberOfFrames = instance.getAttribute(0x00280008);
                                    // Argument order follows Instance's constructor: transfer
                                    // syntax, SOP instance UID, SOP class UID, frame count.
                                    return new Instance(
                                            (String) instance.getAttribute(0x00020010),
                                            (String) instance.getAttribute(0x00080018),
                                            (String) instance.getAttribute(0x00080016),
                                            NumberUtils.toInteger(numberOfFrames, null));
                                }).collect(Collectors.toList()))).collect(Collectors.toList()));
            }
            // Returns this even when nothing was built, so chaining continues.
            return this;
        }

        /**
         * Hands out the built object itself, not a copy, so later setter calls on it are visible
         * to everyone holding that reference.
         */
        public StudyStructureResource build() {
            return resource;
        }
    }

}
