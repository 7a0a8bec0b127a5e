package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The Study table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "Study")
public class StudyEntity {
    /** The study guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The study storage guid column. */
    @Column(name = "StudyStorageGUID")
    private String studyStorageGUID;

    /** The patient guid column. */
    @Column(name = "PatientGUID")
    private String patientGUID;

    /** The study UID column. */
    @Column(name = "StudyInstanceUid")
    private String studyUID;

    /** The study date column. */
    @Column(name = "StudyDate")
    private String studyDate;

    /** The study time column. */
    @Column(name = "StudyTime")
    private String studyTime;

    /** The accession number column. */
    @Column(name = "AccessionNumber")
    private String accessionNumber;

    /** The study id column. */
    @Column(name = "StudyId")
    private String studyID;

    /** The study description column. */
    @Column(name = "StudyDescription")
    private String studyDescription;

    /** The referring physician name column. */
    @Column(name = "ReferringPhysiciansName")
    private String referringPhysiciansName;
}
