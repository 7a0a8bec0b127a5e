package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import java.util.Collections;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Mapping of the series table. The plain columns are neither inserted nor updated through this
 * entity.
 */
@Entity
@Table(name = "series")
public class SeriesEntity {

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "series_iuid", insertable = false, updatable = false)
    private String uid;
    /**
     * Stored as a string and may be null or '*', like the instance number.
     */
    @Column(name = "series_no", insertable = false, updatable = false)
    private String seriesNumber;
    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;
    @Column(name = "series_desc", insertable = false, updatable = false)
    private String description;
    @Column(name = "src_aet", insertable = false, updatable = false)
    private String sourceAet;
    @ManyToOne
    @JoinColumn(name = "study_fk")
    private StudyEntity study;
    /**
     * A set, so that a study can fetch its series, instances and files in one query. The default
     * empty set keeps the getter from returning null.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToMany(mappedBy = "series")
    @OrderBy("instanceNumber ASC")
    private Set<InstanceEntity> instances = Collections.emptySet();

    public String getUid() {
        return uid;
    }

    public String getModality() {
        return modality;
    }

    public String getDescription() {
        return description;
    }

    public StudyEntity getStudy() {
        return study;
    }

    public Set<InstanceEntity> getInstances() {
        return instances;
    }
}
