package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Mapping of the instance table, read through HQL only.
 */
@Entity
@Table(name = "instance")
public class InstanceEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "series_fk", insertable = false, updatable = false)
    private Integer seriesFk;
    @Column(name = "sop_iuid", insertable = false, updatable = false)
    private String sopInstanceUID;
    @Column(name = "sop_cuid", insertable = false, updatable = false)
    private String sopClassUID;
    @Column(name = "inst_no", insertable = false, updatable = false)
    private Integer instanceNumber;
    @Column(name = "num_frames", insertable = false, updatable = false)
    private Integer numberOfFrames;
    @OneToMany
    @JoinColumn(name = "instance_fk", insertable = false, updatable = false)
    private Set<LocationEntity> location;
}
