/*
 * Maps a row of the instance table: one object with its SOP class and instance UIDs, its instance
 * number, its series and its stored files. The series_fk column is mapped twice, once as the
 * read-only integer seriesFk and once as the series relation. Because the integer copy is
 * read-only, only the relation could write the column. PacsDao fetches instances both from a
 * study, through SeriesEntity's instances, and directly by UID together with their files.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import java.util.Collections;
import java.util.List;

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

@Entity
@Table(name = "instance")
public class InstanceEntity {

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "sop_cuid", insertable = false, updatable = false)
    private String sopClassUID;
    @Column(name = "sop_iuid", insertable = false, updatable = false)
    private String sopInstanceUID;
    /**
     * The instance number is held as text. PacsDao.findStudy casts it to an integer to sort,
     * treating "*" as -1 and null as -2.
     */
    @Column(name = "inst_no", insertable = false, updatable = false)
    private String instanceNumber;
    /**
     * This is a read-only copy of the same column the series relation uses. It gives the raw key
     * without loading the series.
     */
    @Column(name = "series_fk", insertable = false, updatable = false)
    private Integer seriesFk;
    /**
     * The files are loaded through FileEntity.instance and sorted by pk in descending order, so
     * the file with the highest key comes first. The default is an immutable empty list: a new
     * instance gets a list set with setFiles before any files are added, while loaded rows get the
     * collection JPA supplies.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToMany(mappedBy = "instance")
    @OrderBy("pk desc")
    private List<FileEntity> files = Collections.emptyList();
    @ManyToOne
    @JoinColumn(name = "series_fk")
    private SeriesEntity series;

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public String getSopClassUID() {
        return sopClassUID;
    }

    public void setSopClassUID(String sopClassUID) {
        this.sopClassUID = sopClassUID;
    }

    public String getSopInstanceUID() {
        return sopInstanceUID;
    }

    public void setSopInstanceUID(String sopInstanceUID) {
        this.sopInstanceUID = sopInstanceUID;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public void setInstanceNumber(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public Integer getSeriesFk() {
        return seriesFk;
    }

    public void setSeriesFk(Integer seriesFk) {
        this.seriesFk = seriesFk;
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public void setFiles(List<FileEntity> files) {
        this.files = files;
    }

    public SeriesEntity getSeries() {
        return series;
    }

    public void setSeries(SeriesEntity series) {
        this.series = series;
    }
}
