package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The Patient table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "Patient")
public class PatientEntity {
    /** The patient guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The patient name column. */
    @Column(name = "PatientsName")
    private String patientName;

    /** The patient number column. */
    @Column(name = "PatientId")
    private String patientID;
}
