package com.ellerel.meddream.configuration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The report store: its data source settings and extra JPA properties.
 */
@ConfigurationProperties("report")
public class ReportProperties {

    private Map<String, Object> datasource = new HashMap<>();

    private Map<String, String> jpaProperties = new HashMap<>();

    public Map<String, Object> getDatasource() {
        return datasource;
    }

    public void setDatasource(Map<String, Object> datasource) {
        this.datasource = datasource;
    }

    public Map<String, String> getJpaProperties() {
        return jpaProperties;
    }

    public void setJpaProperties(Map<String, String> jpaProperties) {
        this.jpaProperties = jpaProperties;
    }
}
