package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapping of the filesystem table: the directory that file paths are relative to.
 */
@Entity
@Table(name = "filesystem")
public class FileSystemEntity {

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Integer pk;
    @Column(name = "dirpath", insertable = false, updatable = false)
    private String dirPath;

    public String getDirPath() {
        return dirPath;
    }
}
