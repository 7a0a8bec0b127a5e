/*
 * Maps rows of the DICOMImages table, one per instance keyed by instance UID, for
 * QueryBuilder.instancesQuery, which selects from it under the alias instance.
 */
package com.ellerel.pacs.gateway.plugin.conquest.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DICOMImages")
public class ImageEntity {
    @Id
    @Column(name = "SOPInstanc", nullable = false, unique = true)
    private String instanceUID;

    @Column(name = "SeriesInst")
    private String seriesUID;

    @Column(name = "SOPClassUI")
    private String sopClassUID;

    @Column(name = "ImageNumbe")
    private String instanceNumber;

    /**
     * Integer rather than int, so an empty column can be held as null.
     */
    @Column(name = "NumberOfFr")
    private Integer numberOfFrames;

    @Column(name = "BitsStored")
    private Integer bitsStored;

    @Column(name = "ObjectFile")
    private String filename;

    @Column(name = "DeviceName")
    private String deviceName;
}
