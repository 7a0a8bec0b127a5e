package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The ServerPartition table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "ServerPartition")
public class ServerPartitionEntity {
    /** The partition guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The partition path column. */
    @Column(name = "PartitionFolder")
    private String partitionFolder;
}
