package com.ellerel.pacs.gateway.plugin.clearcanvas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The FileSystemStudyStorage table structure.
 * Used for mapping the table using Hibernate.
 */
@Entity
@Table(name = "FileSystemStudyStorage")
public class FileSystemStudyStorageEntity {
    /** The filesystem study storage guid column. */
    @Id
    @Column(name = "GUID")
    private String guid;

    /** The study storage guid column. */
    @Column(name = "StudyStorageGUID")
    private String studyStorageGUID;

    /** The filesystem guid column. */
    @Column(name = "FilesystemGUID")
    private String filesystemGUID;

    /** The study folder column. */
    @Column(name = "StudyFolder")
    private String studyFolder;
}
