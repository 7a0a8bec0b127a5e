package com.ellerel.report.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * One saved version of a study's report; a newer save of the same study and storage is a new row.
 */
@Entity
@Table(name = "report")
public class ReportEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "study_uid")
    private String studyUid;

    @Column(name = "storage_id")
    private String storageId;

    @Column(name = "content")
    private String content;

    @Column(name = "user_name")
    private String user;

    @Column(name = "created")
    private LocalDateTime created;

    // Versions of one study share their attachments. Loaded with the report: the DAOs hand the list
    // on after their entity manager is closed.
    @ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @javax.persistence.JoinTable(name = "report_attachment",
        joinColumns = @javax.persistence.JoinColumn(name = "report_id"),
        inverseJoinColumns = @javax.persistence.JoinColumn(name = "attachment_id"))
    private List<AttachmentEntity> attachments = new ArrayList<>();

    @PrePersist
    void onCreate() {
        created = LocalDateTime.now();
    }

    public Long getId() {
        return id;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public void setStudyUid(String studyUid) {
        this.studyUid = studyUid;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public List<AttachmentEntity> getAttachments() {
        return attachments;
    }

    public void addAttachment(AttachmentEntity attachment) {
        attachments.add(attachment);
    }

    public void removeAttachment(AttachmentEntity attachment) {
        attachments.remove(attachment);
    }
}
