/*
 * Maps a row of the study table to a read-only entity: UID, modalities, description, study
 * date-time, accession number, row creation time, study id, patient and series. All plain columns
 * have insertable and updatable set to false, so changes to these fields are never written back.
 * PacsDao.findStudy looks a study up by uid and fetch-joins its series, their instances and their
 * files, so the whole tree is filled before its EntityManager closes. The key is an int primitive,
 * unlike the Integer keys of InstanceEntity and FileEntity, so it reads 0 until a value is set.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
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

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private int pk;
    /**
     * findStudy matches this study_iuid value against its uid parameter.
     */
    @Column(name = "study_iuid", insertable = false, updatable = false)
    private String uid;
    /**
     * All modalities of the study are held in this one string column, mods_in_study.
     */
    @Column(name = "mods_in_study", insertable = false, updatable = false)
    private String modalities;
    @Column(name = "study_desc", insertable = false, updatable = false)
    private String description;
    /**
     * Two separate columns are mapped here: study_datetime, read into dateTime, and created_time,
     * read into createdTime below. Both map to LocalDateTime.
     */
    @Column(name = "study_datetime", insertable = false, updatable = false)
    private LocalDateTime dateTime;
    @Column(name = "accession_no", insertable = false, updatable = false)
    private String accessionNumber;
    @Column(name = "created_time", insertable = false, updatable = false)
    private LocalDateTime createdTime;
    @Column(name = "study_id", insertable = false, updatable = false)
    private String studyId;
    /**
     * The patient is joined through patient_fk. It is not in findStudy's fetch list, so it is not
     * loaded by that query.
     */
    @ManyToOne
    @JoinColumn(name = "patient_fk")
    private PatientEntity patient;
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToMany(mappedBy = "study")
    @OrderBy("seriesNumber ASC")
    private Set<SeriesEntity> series = Collections.emptySet();

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getModalities() {
        return modalities;
    }

    public void setModalities(String modalities) {
        this.modalities = modalities;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public LocalDateTime getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(LocalDateTime createdTime) {
        this.createdTime = createdTime;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public PatientEntity getPatient() {
        return patient;
    }

    public void setPatient(PatientEntity patient) {
        this.patient = patient;
    }

    public Set<SeriesEntity> getSeries() {
        return series;
    }

    public void setSeries(Set<SeriesEntity> series) {
        this.series = series;
    }

}
