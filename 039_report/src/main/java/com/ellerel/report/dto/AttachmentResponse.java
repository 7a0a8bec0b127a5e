package com.ellerel.report.dto;

public class AttachmentResponse {
    private final Long id;
    private final String fileName;

    public AttachmentResponse(Long id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    public Long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
