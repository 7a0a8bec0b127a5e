package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapping of the patient table. id is the patient ID, not the key.
 */
@Entity
@Table(name = "patient")
public class PatientEntity {

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "pat_id", insertable = false, updatable = false)
    private String id;
    /**
     * In DICOM form, with '^' between the name parts.
     */
    @Column(name = "pat_name", insertable = false, updatable = false)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
