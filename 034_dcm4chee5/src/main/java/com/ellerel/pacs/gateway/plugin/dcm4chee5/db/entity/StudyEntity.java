package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Mapping of the study table, read through HQL only. Dates and times are kept as the DICOM text
 * "yyyyMMdd" and "HHmmss".
 */
@Entity
@Table(name = "study")
public class StudyEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "study_iuid", insertable = false, updatable = false)
    private String studyUID;
    @Column(name = "study_date", insertable = false, updatable = false)
    private String studyDate;
    @Column(name = "study_time", insertable = false, updatable = false)
    private String studyTime;
    @Column(name = "accession_no", insertable = false, updatable = false)
    private String accessionNumber;
    @Column(name = "study_desc", insertable = false, updatable = false)
    private String studyDescription;
    @Column(name = "study_id", insertable = false, updatable = false)
    private String studyID;
    /**
     * A timestamp, read as text "yyyy-MM-dd HH:mm:ss.S" that the search cuts to whole seconds.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_time", insertable = false, updatable = false)
    private Date createdTime;
    @ManyToOne
    @JoinColumn(name = "patient_fk", insertable = false, updatable = false)
    private PatientEntity patient;
    @ManyToOne
    @JoinColumn(name = "ref_phys_name_fk", insertable = false, updatable = false)
    private PersonNameEntity referringPhysician;
    @OneToMany
    @JoinColumn(name = "study_fk", insertable = false, updatable = false)
    private Set<SeriesEntity> series;
}
