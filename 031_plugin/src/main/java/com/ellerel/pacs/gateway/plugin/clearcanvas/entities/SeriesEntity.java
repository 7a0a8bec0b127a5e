package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The Series table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "Series")
public class SeriesEntity {
    /** The series guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The study guid column. */
    @Column(name = "StudyGUID")
    private String studyGUID;

    /** The series UID column. */
    @Column(name = "SeriesInstanceUid")
    private String seriesUID;

    /** The Modality column. */
    @Column(name = "Modality")
    private String modality;

    /** The series number column. */
    @Column(name = "SeriesNumber")
    private String seriesNumber;

    /** The series description column. */
    @Column(name = "SeriesDescription")
    private String seriesDescription;

    /** The source AET column. */
    @Column(name = "SourceApplicationEntityTitle")
    private String sourceAET;
}
