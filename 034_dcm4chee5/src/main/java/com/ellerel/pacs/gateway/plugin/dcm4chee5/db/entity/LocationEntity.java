package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapping of the location table: the file of an instance, as a path relative to a storage.
 */
@Entity
@Table(name = "location")
public class LocationEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "instance_fk", insertable = false, updatable = false)
    private Integer instanceFk;
    @Column(name = "storage_id", insertable = false, updatable = false)
    private String storageId;
    @Column(name = "storage_path", insertable = false, updatable = false)
    private String path;
    @Column(name = "tsuid", insertable = false, updatable = false)
    private String transferSyntaxUID;
}
