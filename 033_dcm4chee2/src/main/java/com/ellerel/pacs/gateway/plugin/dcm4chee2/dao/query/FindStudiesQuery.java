package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import java.util.Map;

/**
 * A study search: the JPQL and the values of its named parameters.
 */
public class FindStudiesQuery {

    private final String jpql;
    private final Map<String, Object> parameters;

    public FindStudiesQuery(String jpql, Map<String, Object> parameters) {
        this.jpql = jpql;
        this.parameters = parameters;
    }

    public String getJpql() {
        return jpql;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
