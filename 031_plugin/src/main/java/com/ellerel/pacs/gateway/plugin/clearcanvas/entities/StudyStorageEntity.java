package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The StudyStorage table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "StudyStorage")
public class StudyStorageEntity {
    /** The study storage guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The partition storage guid column. */
    @Column(name = "ServerPartitionGUID")
    private String serverPartitionGUID;

    /** The study insert time column. */
    @Column(name = "InsertTime")
    private Date insertTime;
}
