/*
 * Maps rows of the series table to a read-only entity that carries its instances. Search queries
 * reach it through study.series and join instances from it.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.entities;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "series")
public class SeriesEntity {
    /**
     * Every column here is marked not insertable and not updatable, so Hibernate never writes
     * these fields back, even after a setter changes them.
     */
    @Id
    @Column(name = "uuid", unique = true, insertable = false, updatable = false)
    private String seriesInstanceUID;
    @Column(name = "studyuid", insertable = false, updatable = false)
    private String studyUID;
    @Column(name = "modality", insertable = false, updatable = false)
    private String modality;
    @Column(name = "description", insertable = false, updatable = false)
    private String seriesDescription;
    @Column(name = "seriesnumber", insertable = false, updatable = false)
    private String seriesNumber;

    /**
     * Loaded from InstanceEntity rows whose seriesUID points here, sorted by instanceNumber
     * ascending. The field starts as an empty set, so getInstances returns null only after
     * setInstances(null).
     */
    @ElementCollection
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "seriesUID")
    @OrderBy("instanceNumber ASC")
    private Set<InstanceEntity> instances = new HashSet<>();

    /**
     * Like the other string getters here, it maps a null column to an empty string, so callers
     * need no null checks.
     */
    public String getSeriesInstanceUID() {
        if (this.seriesInstanceUID == null) return "";
        return seriesInstanceUID;
    }

    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    public String getModality() {
        if (this.modality == null) return "";
        return modality;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public String getSeriesDescription() {
        if (this.seriesDescription == null) return "";
        return seriesDescription;
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    public Set<InstanceEntity> getInstances() {
        return instances;
    }

    public void setInstances(Set<InstanceEntity> instances) {
        this.instances = instances;
    }

    public String getStudyUID() {
        if (this.studyUID == null) return "";
        return studyUID;
    }

    public void setStudyUID(String studyUID) {
        this.studyUID = studyUID;
    }

    public String getSeriesNumber() {
        if (this.seriesNumber == null) return "";
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }
}
