/*
 * Shared column mappings of the study table, inherited by the MySQL and PostgreSQL entities; as a
 * mapped superclass it has no table of its own. There are no accessors, so these fields are
 * reached only through HQL property names.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class StudyEntity
{
    @Id
    @Column(name = "uuid", unique = true, nullable = false)
    private String studyUID;
    @Column(name = "id")
    private String studyID;
    @Column(name = "studytime")
    private String studyTime;
    @Column(name = "description")
    private String studyDescription;
    @Column(name = "modalities")
    private String modality;
    @Column(name = "accessionnum")
    private String accessionNumber;
    @Column(name = "sourceae")
    private String sourceAE;
    @Column(name = "received")
    private String studyReceivedDate;
    @Column(name = "private")
    private boolean isPrivate;
    @Column(name = "referringphysician")
    private String referringPhysician;
    @Column(name = "readingphysician")
    private String readingPhysician;
    /**
     * The patient join in SearchBuilder matches this column against patient.patientId.
     */
    @Column(name = "patientid")
    private String patientId;
}
