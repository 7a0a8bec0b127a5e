package com.ellerel.pacs.gateway.plugin.dcm4chee5.db;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.config.Config;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.LocationEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientIdEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.StudyEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StringType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one SessionFactory, with its connection pool, per storage id, so the search and image
 * APIs of one archive share it.
 */
public final class DBConnect {
    private static final Logger log = LoggerFactory.getLogger(DBConnect.class);
    private static final Map<String, SessionFactory> sessionFactories = new HashMap<>();

    /**
     * Hibernate's query parser (ANTLR 2) loads its token classes through the thread's context
     * class loader, which in the back end also holds ANTLR: the plugin's own copy must be used.
     */
    static {
        System.setProperty("ANTLR_USE_DIRECT_CLASS_LOADING", "true");
    }

    private DBConnect() {
    }

    /**
     * The connection settings are read only when the factory is built. A closed factory is built
     * again.
     */
    public static synchronized SessionFactory getSessionFactory(Config config) {
        SessionFactory sessionFactory = sessionFactories.get(config.getId());
        if (sessionFactory == null || sessionFactory.isClosed()) {
            log.debug("Creating session factory for config:{}", config);
            sessionFactory = getConfiguration(config).buildSessionFactory();
            sessionFactories.put(config.getId(), sessionFactory);
        }
        return sessionFactory;
    }

    /**
     * The database is told by the URL. GROUP_CONCAT_DISTINCT, which the study search uses to
     * aggregate series values per study, maps to each database's own distinct aggregate.
     */
    private static Configuration getConfiguration(Config config) {
        Configuration cfg = new Configuration()
            .addAnnotatedClass(StudyEntity.class)
            .addAnnotatedClass(SeriesEntity.class)
            .addAnnotatedClass(InstanceEntity.class)
            .addAnnotatedClass(LocationEntity.class)
            .addAnnotatedClass(PatientEntity.class)
            .addAnnotatedClass(PatientIdEntity.class)
            .addAnnotatedClass(PersonNameEntity.class)
            .setProperty("hibernate.connection.provider_class", "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
            .setProperty("hibernate.hikari.jdbcUrl", config.getUrl())
            .setProperty("hibernate.hikari.username", config.getUserName())
            .setProperty("hibernate.hikari.password", config.getPassword())
            .setProperty("hibernate.hikari.minimumIdle", "0")
            .setProperty("hibernate.hikari.maximumPoolSize", "30");

        if (config.getUrl().startsWith("jdbc:mysql")) {
            cfg.setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
                .addSqlFunction("GROUP_CONCAT_DISTINCT",
                    new SQLFunctionTemplate(StringType.INSTANCE, "group_concat(distinct ?1 SEPARATOR ', ')"));
        } else if (config.getUrl().startsWith("jdbc:postgresql")) {
            cfg.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
                .addSqlFunction("GROUP_CONCAT_DISTINCT",
                    new SQLFunctionTemplate(StringType.INSTANCE, "array_to_string(array_agg(distinct ?1), ', ')"));
        } else {
            throw new Dcm4chee5PluginException("Unsupported database in the connection URL");
        }
        return cfg;
    }
}
