package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Mapping of the series table, read through HQL only.
 */
@Entity
@Table(name = "series")
public class SeriesEntity {

    @Id
    @Column(name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "study_fk", insertable = false, updatable = false)
    private Integer studyFk;
    @Column(name = "series_iuid", insertable = false, updatable = false)
    private String seriesInstanceUID;
    @Column(name = "series_no", insertable = false, updatable = false)
    private Integer seriesNumber;
    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;
    @Column(name = "series_desc", insertable = false, updatable = false)
    private String seriesDescription;
    @Column(name = "src_aet", insertable = false, updatable = false)
    private String sourceAE;
    @OneToMany
    @JoinColumn(name = "series_fk", insertable = false, updatable = false)
    private Set<InstanceEntity> instance;
}
