package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapping of the patient_id table.
 */
@Entity
@Table(name = "patient_id")
public class PatientIdEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "pat_id", insertable = false, updatable = false)
    private String patientId;
}
