package com.ellerel.report.dto;

public class Report {
    private final Long id;
    private final String content;
    private final String created;
    private final String user;

    public Report(Long id, String content, String created, String user) {
        this.id = id;
        this.content = content;
        this.created = created;
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    public String getUser() {
        return user;
    }
}
