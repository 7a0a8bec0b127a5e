/*
 * Maps a row of the files table: one stored file of an instance, with the filesystem it lives on,
 * its path, its transfer syntax UID, its MD5 value and its creation time. Every plain column is
 * declared with insertable and updatable set to false, so Hibernate reads these values but never
 * writes them; only the two join columns have no such limit. PacsDao.findInstance fetch-joins both
 * relations, and InstanceEntity.files lists the files of an instance through the instance field.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2.entity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "files")
public class FileEntity {

    @Id
    @Column(unique = true, name = "pk", insertable = false, updatable = false)
    private Integer pk;
    /**
     * This is resolved through filesystem_fk. findInstance fetch-joins it as f.fileSystem, so it
     * is loaded before that method's EntityManager closes.
     */
    @OneToOne
    @JoinColumn(name = "filesystem_fk")
    private FileSystemEntity fileSystem;
    /**
     * This is the owning side of InstanceEntity.files, which names this field in its mappedBy. The
     * instance_fk column decides which instance a file belongs to.
     */
    @ManyToOne
    @JoinColumn(name = "instance_fk")
    private InstanceEntity instance;
    @Column(name = "filepath", insertable = false, updatable = false)
    private String filePath;
    @Column(name = "file_tsuid", insertable = false, updatable = false)
    private String transferSyntaxUID;
    @Column(name = "file_md5", insertable = false, updatable = false)
    private String fileMd5;
    @Column(name = "created_time", insertable = false, updatable = false)
    private LocalDateTime createdDateTime;

    public Integer getPk() {
        return pk;
    }

    public void setPk(Integer pk) {
        this.pk = pk;
    }

    public FileSystemEntity getFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(FileSystemEntity fileSystem) {
        this.fileSystem = fileSystem;
    }

    public InstanceEntity getInstance() {
        return instance;
    }

    public void setInstance(InstanceEntity instance) {
        this.instance = instance;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTransferSyntaxUID() {
        return transferSyntaxUID;
    }

    public void setTransferSyntaxUID(String transferSyntaxUID) {
        this.transferSyntaxUID = transferSyntaxUID;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public LocalDateTime getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(LocalDateTime createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
