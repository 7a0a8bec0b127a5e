package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Mapping of the patient table. The patient ID and the name are rows of their own tables.
 */
@Entity
@Table(name = "patient")
public class PatientEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @ManyToOne
    @JoinColumn(name = "patient_id_fk", insertable = false, updatable = false)
    private PatientIdEntity patientId;
    @ManyToOne
    @JoinColumn(name = "pat_name_fk", insertable = false, updatable = false)
    private PersonNameEntity personName;
}
