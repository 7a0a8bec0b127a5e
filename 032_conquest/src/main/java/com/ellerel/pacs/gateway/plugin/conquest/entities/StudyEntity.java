/*
 * Maps DICOMStudies rows keyed by study UID; every study query in QueryBuilder selects from it as
 * study, and searches order by studyDate then studyTime.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DICOMStudies")
public class StudyEntity {
    @Id
    @Column(name = "StudyInsta", nullable = false, unique = true)
    private String studyUID;

    @Column(name = "StudyID")
    private String studyID;

    /**
     * Join key to PatientEntity.patientID when patient data is needed.
     */
    @Column(name = "PatientID")
    private String patientID;

    @Column(name = "StudyDate")
    private String studyDate;

    @Column(name = "StudyTime")
    private String studyTime;

    @Column(name = "StudyDescr")
    private String studyDescription;

    @Column(name = "AccessionN")
    private String accessionNumber;

    @Column(name = "ReferPhysi")
    private String referringPhysician;
}
