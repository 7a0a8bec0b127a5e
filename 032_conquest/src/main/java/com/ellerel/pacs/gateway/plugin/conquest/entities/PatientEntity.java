/*
 * Maps DICOMPatients rows keyed by patient ID; QueryBuilder joins it to StudyEntity on patientID
 * when a query needs patient data.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DICOMPatients")
public class PatientEntity {
    @Id
    @Column(name = "PatientID", nullable = false, unique = true)
    private String patientID;

    @Column(name = "PatientNam")
    private String patientName;
}
