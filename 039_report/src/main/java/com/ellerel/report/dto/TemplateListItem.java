package com.ellerel.report.dto;

public class TemplateListItem {
    private final Long id;
    private final String group;
    private final String name;

    public TemplateListItem(Long id, String group, String name) {
        this.id = id;
        this.group = group;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }
}
