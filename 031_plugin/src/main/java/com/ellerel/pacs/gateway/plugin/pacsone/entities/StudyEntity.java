/*
 * Maps a study table row to the root entity that search queries select from, with links to its
 * patient and its series. String getters turn null columns into empty strings, except the study
 * UID and the accession number, which are returned as stored. The private flag and the two
 * physician fields match the arguments that CommonUtil.allowStudy uses to decide whether a user
 * may see a study.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "study")
public class StudyEntity {
    /**
     * The primary key must be non-null, and SeriesEntity.studyUID refers back to it.
     */
    @Id
    @Column(name = "uuid", unique = true, nullable = false)
    private String studyUID;
    @Column(name = "id")
    private String studyID;
    @Column(name = "studydate")
    private String studyDate;
    @Column(name = "studytime")
    private String studyTime;
    @Column(name = "description")
    private String studyDescription;
    /**
     * The entity field named modality holds the study's modalities column, while SeriesEntity
     * keeps one modality per series.
     */
    @Column(name = "modalities")
    private String modality;
    @Column(name = "accessionnum")
    private String accessionNumber;
    @Column(name = "sourceae")
    private String sourceAE;
    @Column(name = "received")
    private String studyReceivedDate;
    /**
     * A primitive boolean, so a study row always has a value. False means the study is not
     * private.
     */
    @Column(name = "private")
    private boolean isPrivate;
    @Column(name = "referringphysician")
    private String referringPhysician;
    @Column(name = "readingphysician")
    private String readingPhysician;

    /**
     * NotFound IGNORE makes a patientId with no matching patient row load as a null patient
     * instead of failing, so callers of getPatient must handle null.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumn(name = "patientId")
    private PatientEntity patient;

    /**
     * Loaded lazily from SeriesEntity rows whose studyUID matches, ordered by seriesNumber
     * ascending. Reading it after the session closes fails unless it was fetch-joined, as the
     * single-study query does.
     */
    @ElementCollection
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "studyUID")
    @OrderBy("seriesNumber ASC")
    private Set<SeriesEntity> series = new HashSet<>();

    /**
     * Returns the raw column, so the value can be null, unlike most getters here.
     */
    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public PatientEntity getPatient() {
        return patient;
    }

    public void setPatient(PatientEntity patient) {
        this.patient = patient;
    }

    /**
     * Returns the key as stored, without the null-to-empty mapping.
     */
    public String getStudyUID() {
        return studyUID;
    }

    public void setStudyUID(String studyUID) {
        this.studyUID = studyUID;
    }

    public String getStudyID() {
        if (this.studyID == null) return "";
        return studyID;
    }

    public void setStudyID(String studyID) {
        this.studyID = studyID;
    }

    public String getStudyDate() {
        if (this.studyDate == null) return "";
        return studyDate;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public String getStudyTime() {
        if (this.studyTime == null) return "";
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getStudyDescription() {
        if (this.studyDescription == null) return "";
        return studyDescription;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    public String getModality() {
        if (this.modality == null) return "";
        return modality;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public Set<SeriesEntity> getSeries() {
        return series;
    }

    public void setSeries(Set<SeriesEntity> series) {
        this.series = series;
    }

    public String getSourceAE() {
        if (this.sourceAE == null) return "";
        return sourceAE;
    }

    public void setSourceAE(String sourceAE) {
        this.sourceAE = sourceAE;
    }

    public String getStudyReceivedDate() {
        if (this.studyReceivedDate == null) return "";
        return studyReceivedDate;
    }

    public void setStudyReceivedDate(String studyReceivedDate) {
        this.studyReceivedDate = studyReceivedDate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public String getReferringPhysician() {
        if (this.referringPhysician == null) return "";
        return referringPhysician;
    }

    public void setReferringPhysician(String referringPhysician) {
        this.referringPhysician = referringPhysician;
    }

    public String getReadingPhysician() {
        if (this.readingPhysician == null) return "";
        return readingPhysician;
    }

    public void setReadingPhysician(String readingPhysician) {
        this.readingPhysician = readingPhysician;
    }
}
