package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Read-only mapping of the "patient" table, joined from the study on study.patientId. Only the
 * searches read it, through HQL, so it has no accessors.
 */
@Entity
@Table(name = "patient")
public class PatientEntity
{
    @Id
    @Column(name = "origid", unique = true, insertable = false, updatable = false)
    private String patientId;
    @Column(name = "lastname", insertable = false, updatable = false)
    private String lastName;
    @Column(name = "firstname", insertable = false, updatable = false)
    private String firstName;
    @Column(name = "middlename", insertable = false, updatable = false)
    private String middleName;
}
