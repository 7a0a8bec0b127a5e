/*
 * Maps DICOMSeries rows keyed by series UID; QueryBuilder joins it to StudyEntity on studyUID for
 * study queries and reads it alone in seriesQuery.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DICOMSeries")
public class SeriesEntity {
    @Id
    @Column(name = "SeriesInst", nullable = false, unique = true)
    private String seriesUID;

    @Column(name = "StudyInsta")
    private String studyUID;

    @Column(name = "SeriesNumb")
    private String seriesNumber;

    @Column(name = "SeriesDesc")
    private String seriesDescription;

    @Column(name = "Modality")
    private String modality;
}
