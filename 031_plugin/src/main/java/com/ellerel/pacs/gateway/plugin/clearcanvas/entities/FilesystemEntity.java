package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The Filesystem table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "Filesystem")
public class FilesystemEntity {
    /** The filesystem guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The filesystem path column. */
    @Column(name = "FilesystemPath")
    private String filesystemPath;
}
